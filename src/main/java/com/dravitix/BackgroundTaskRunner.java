/*
 * Runs submitted work on one lazily started HandlerThread and stops that thread once it has been
 * idle for idleTimeoutMs. runAsync and callWithTimeout wrap a Callable in a Runnable and pass it
 * to post, which starts the thread if needed and queues a run message. The handler callback runs
 * it and then schedules a delayed quit. The thread and handler fields are only touched while
 * holding lock.
 */
package com.dravitix;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class BackgroundTaskRunner {

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    private final Object lock = new Object();

    private final String threadName;
    private final int threadPriority;
    private final int idleTimeoutMs;

    private HandlerThread thread;
    private Handler handler;
    private int startCount;

    public BackgroundTaskRunner(String threadName, int threadPriority, int idleTimeoutMs) {
        this.threadName = threadName;
        this.threadPriority = threadPriority;
        this.idleTimeoutMs = idleTimeoutMs;
        this.startCount = 0;
    }

    /**
     * Creates the thread and its handler when none is running, so the first post after an idle
     * shutdown starts a new one.
     */
    private void post(Runnable runnable) {
        synchronized (lock) {
            if (thread == null) {
                thread = new HandlerThread(threadName, threadPriority);
                thread.start();

                handler = new Handler(thread.getLooper(), handlerCallback);
                startCount ++;
            }
            // What 0 is MSG_WHAT_QUIT: dropping a pending quit keeps the thread alive for this new
            // work, and runAndScheduleQuit schedules the quit again after the run finishes.
            handler.removeMessages(0);
            handler.sendMessage(handler.obtainMessage(MSG_WHAT_RUN, runnable));
        }
    }

    public <T> void runAsync(Callable<T> task, final ResultCallback<T> callback) {
        // Binds to the calling thread's looper, so runAsync must be called from a thread that has
        // one; the callback is delivered there.
        final Handler mainHandler = new Handler();
        post(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = task.call();
                } catch (Exception ignored) {
                }
                // If the task throws, the exception is dropped and the callback receives null.
                final T resultValue = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(resultValue);
                    }
                });
            }
        });
    }

    /**
     * Blocks until the task has run on the background thread and returns its result, or null if it
     * threw; throws InterruptedException with message timeout if it has not finished within
     * timeoutMs.
     */
    public <T> T callWithTimeout(final Callable<T> task, int timeoutMs) throws InterruptedException {
        final ReentrantLock reentrantLock = new ReentrantLock();
        final Condition condition = reentrantLock.newCondition();
        final AtomicReference result = new AtomicReference();
        final AtomicBoolean pending = new AtomicBoolean(true);

        post(new Runnable() {
            @Override
            public void run() {
                try {
                    result.set(task.call());
                } catch (Exception ignored) {
                }
                reentrantLock.lock();
                try {
                    pending.set(false);
                    condition.signal();
                } finally {
                    reentrantLock.unlock();
                }
            }
        });

        reentrantLock.lock();
        try {
            // The task may already have finished before this lock was taken, and then there is no
            // signal left to wait for.
            if (!pending.get())
                return (T) result.get();

            long timeout = TimeUnit.MILLISECONDS.toNanos(timeoutMs);
            while (true) {
                try {
                    // awaitNanos returns the time still left, so for timeoutMs 500 a wake-up after
                    // 200 ms leaves about 300 ms for the next wait.
                    timeout = condition.awaitNanos(timeout);
                } catch (InterruptedException ignored) {
                }
                if (!pending.get())
                    return (T) result.get();
                if (timeout <= 0)
                    throw new InterruptedException("timeout");
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    private static final int MSG_WHAT_QUIT = 0;
    private static final int MSG_WHAT_RUN = 1;

    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_QUIT:
                    quitIfIdle();
                    return true;

                case MSG_WHAT_RUN:
                    runAndScheduleQuit((Runnable) msg.obj);
                    return true;
            }
            return true;
        }
    };

    void runAndScheduleQuit(Runnable runnable) {
        runnable.run();
        synchronized (lock) {
            handler.removeMessages(MSG_WHAT_QUIT);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_WHAT_QUIT), idleTimeoutMs);
        }
    }

    /**
     * Stops the thread only when no run message is queued; otherwise the next run schedules a
     * fresh quit.
     */
    void quitIfIdle() {
        synchronized (lock) {
            if (handler.hasMessages(MSG_WHAT_RUN))
                return;
            thread.quit();
            thread = null;
            handler = null;
        }
    }
}

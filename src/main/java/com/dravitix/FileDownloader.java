/*
 * download returns a RequestBuilder, and build turns it into a Request. start gives the request an
 * id, registers it in RUNNING and queues it on a three-thread pool, ordered by priority and then
 * by build order. run streams the body to a .part file, renames it to the target name, and posts
 * the start, progress and end callbacks through MAIN. cancel removes the id from RUNNING and
 * raises the request's flag. The worker checks that flag before starting, after each read and
 * before the rename; once it is set, nothing more is posted.
 */
package com.dravitix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads files over HTTP into a folder, on background threads; listeners are called on the
 * main thread. A file is written under a temporary name and renamed when complete, so a cancelled
 * or failed download never leaves a partial file under the requested name.
 */
public final class FileDownloader {
    /**
     * Each request reads this as it runs, so a config set by initialize applies to requests that
     * start afterwards; until then the builder defaults of 20-second timeouts apply.
     */
    private static FileDownloaderConfig config = FileDownloaderConfig.newBuilder().build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Ids start at 1 and are never reused while the process runs.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final AtomicInteger SEQUENCE = new AtomicInteger();
    /**
     * Guarded by its own lock. It holds started requests until they finish or are cancelled.
     */
    private static final Map<Integer, Request> RUNNING = new HashMap<>();
    /**
     * The first three requests run at once; later ones wait in the priority queue and leave it in
     * compareTo order.
     */
    private static final ExecutorService EXECUTOR = new ThreadPoolExecutor(3, 3, 0, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>());

    private FileDownloader() {
    }

    /**
     * Only the config is kept; context is not used.
     */
    public static void initialize(Context context, FileDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static RequestBuilder download(String url, String dirPath, String fileName) {
        return new RequestBuilder(url, dirPath, fileName);
    }

    /**
     * Unknown or already finished ids are ignored. A running request stops at its next check, and
     * a completion callback that is already posted is dropped when it sees the flag.
     */
    public static void cancel(int downloadId) {
        Request request;
        synchronized (RUNNING) {
            request = RUNNING.remove(downloadId);
        }
        if (request != null) {
            request.cancelled = true;
        }
    }

    /**
     * The ids are copied under the lock first, because cancel takes the same lock and removes
     * entries.
     */
    public static void cancelAll() {
        Integer[] ids;
        synchronized (RUNNING) {
            ids = RUNNING.keySet().toArray(new Integer[0]);
        }
        for (Integer id : ids) {
            cancel(id);
        }
    }

    public static class RequestBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private DownloadPriority priority = DownloadPriority.MEDIUM;

        RequestBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public RequestBuilder setPriority(DownloadPriority priority) {
            this.priority = priority;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }

    public static class Request implements Runnable, Comparable<Request> {
        private final RequestBuilder spec;
        /**
         * Taken when the request is built, not when it starts, so among equal priorities the
         * earlier-built request runs first.
         */
        private final int sequence = SEQUENCE.getAndIncrement();
        private ProgressListener progressListener;
        private StartListener startListener;
        private DownloadListener listener;
        private int id;
        private volatile boolean cancelled;

        Request(RequestBuilder spec) {
            this.spec = spec;
        }

        public Request setOnProgressListener(ProgressListener progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        public Request setOnStartListener(StartListener startListener) {
            this.startListener = startListener;
            return this;
        }

        /**
         * Queues the download and returns its id, for {@link FileDownloader#cancel(int)}.
         */
        public int start(DownloadListener downloadListener) {
            // The listener and id are set before the request is queued, so the worker thread sees
            // both.
            listener = downloadListener;
            id = NEXT_ID.getAndIncrement();
            synchronized (RUNNING) {
                RUNNING.put(id, this);
            }
            EXECUTOR.execute(this);
            return id;
        }

        @Override
        public int compareTo(Request other) {
            // Lower enum ordinal runs first, so IMMEDIATE comes before LOW. Ties go by sequence;
            // for example, two MEDIUM requests built as 4 and 7 run 4 first.
            int byPriority = spec.priority.compareTo(other.spec.priority);
            return byPriority != 0 ? byPriority : Integer.compare(sequence, other.sequence);
        }

        @Override
        public void run() {
            // Cancelled while still queued: the request ends without posting any callback.
            if (cancelled) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (startListener != null) {
                        startListener.onStart();
                    }
                }
            });
            File target = new File(spec.dirPath, spec.fileName);
            // The body goes to the .part name and is renamed only once fully read, so the target
            // name only ever appears for a complete file.
            File temp = new File(spec.dirPath, spec.fileName + ".part");
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(spec.url).openConnection();
                connection.setConnectTimeout(config.connectTimeout);
                connection.setReadTimeout(config.readTimeout);
                int status = connection.getResponseCode();
                // Any status outside 200 to 299 ends with a server error that carries the status,
                // and no file is written.
                if (status < 200 || status >= 300) {
                    finish(new DownloadError(false, status, null));
                    return;
                }
                // This is -1 when the server sends no length; progress callbacks are then skipped
                // by the totalBytes > 0 check.
                long total = connection.getContentLengthLong();
                target.getParentFile().mkdirs();
                long written = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // Checked after each read, so a cancel stops writing within one 8192-byte
                        // buffer; the finally block deletes the partial file.
                        if (cancelled) {
                            return;
                        }
                        out.write(buffer, 0, read);
                        written += read;
                        final DownloadProgress progress = new DownloadProgress(written, total);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressListener != null && progress.totalBytes > 0) {
                                    progressListener.onProgress(progress);
                                }
                            }
                        });
                    }
                }
                // A cancel that arrives after the last read ends here without a callback.
                if (cancelled || !temp.renameTo(target)) {
                    return;
                }
                finish(null);
            } catch (IOException e) {
                // Connection, read and write failures are all reported as connectionError with
                // status 0.
                finish(new DownloadError(true, 0, e));
            } finally {
                temp.delete();
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Removed from RUNNING on the worker thread before posting. The posted callback checks
         * cancelled again, because a cancel may arrive in between.
         */
        private void finish(final DownloadError error) {
            synchronized (RUNNING) {
                RUNNING.remove(id);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled || listener == null) {
                        return;
                    }
                    if (error == null) {
                        listener.onDownloadComplete();
                    } else {
                        listener.onError(error);
                    }
                }
            });
        }

        /**
         * Nothing is posted once cancelled, but progress callbacks already posted still run.
         */
        private void post(Runnable runnable) {
            if (!cancelled) {
                MAIN.post(runnable);
            }
        }
    }
}

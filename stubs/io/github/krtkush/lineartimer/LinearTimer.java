// Stand-in for the LinearTimer library (io.github.krtkush:lineartimer, not served by the
// registries here): a countdown that fills a LinearTimerView's arc and reports ticks and its end.
package io.github.krtkush.lineartimer;

import android.os.CountDownTimer;

public class LinearTimer {
    public interface TimerListener {
        void animationComplete();

        void timerTick(long tickUpdateInMillis);

        void onTimerReset();
    }

    private final LinearTimerView view;
    private final long duration;
    private final long interval;
    private final TimerListener listener;
    private CountDownTimer countDown;

    private LinearTimer(Builder builder) {
        view = builder.view;
        duration = builder.duration;
        interval = builder.interval;
        listener = builder.listener;
    }

    public void startTimer() {
        resetCountDown();
        countDown = new CountDownTimer(duration, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                view.setProgress(1f - (float) millisUntilFinished / duration);
                if (listener != null) listener.timerTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                view.setProgress(1f);
                if (listener != null) listener.animationComplete();
            }
        }.start();
    }

    public void resetTimer() {
        resetCountDown();
        view.setProgress(0f);
        if (listener != null) listener.onTimerReset();
    }

    private void resetCountDown() {
        if (countDown != null) countDown.cancel();
        countDown = null;
    }

    public static class Builder {
        private LinearTimerView view;
        private long duration;
        private long interval = 1000;
        private TimerListener listener;

        public Builder linearTimerView(LinearTimerView view) {
            this.view = view;
            return this;
        }

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder timerListener(TimerListener listener) {
            this.listener = listener;
            return this;
        }

        /** countType picks the tick values the library reports; the stand-in reports the time left. */
        public Builder getCountUpdate(int countType, long updateInterval) {
            this.interval = updateInterval;
            return this;
        }

        public LinearTimer build() {
            return new LinearTimer(this);
        }
    }
}

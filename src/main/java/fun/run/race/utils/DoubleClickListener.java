package fun.run.race.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Tells a single click from a double click: a second click within 300 ms is a double click;
 * otherwise the single click is reported once that time has passed.
 */
public abstract class DoubleClickListener implements View.OnClickListener {
    private static final long DOUBLE_CLICK_MS = 300;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingSingle;

    @Override
    public void onClick(final View v) {
        if (pendingSingle != null) {
            handler.removeCallbacks(pendingSingle);
            pendingSingle = null;
            onDoubleClick(v);
            return;
        }
        pendingSingle = new Runnable() {
            @Override
            public void run() {
                pendingSingle = null;
                onSingleClick(v);
            }
        };
        handler.postDelayed(pendingSingle, DOUBLE_CLICK_MS);
    }

    public abstract void onSingleClick(View v);

    public abstract void onDoubleClick(View v);
}

package fun.run.race.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The scrolling list of the top colorists: one row under another.
 */
public class RollingLayoutManager extends LinearLayoutManager {
    public RollingLayoutManager(Context context) {
        super(context);
    }
}

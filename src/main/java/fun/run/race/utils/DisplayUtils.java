package fun.run.race.utils;

import android.content.Context;

public class DisplayUtils {
    /** dp to whole pixels, rounded to the nearest. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

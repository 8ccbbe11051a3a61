/*
 * Shared UI helpers. They set up RecyclerView layout managers, refresh a dialog's window, format
 * large counts with k/M/G suffixes, and format elapsed time as short or long relative text. They
 * also cache typefaces loaded from assets, set immersive system-bar flags and configure a toolbar.
 * All members are static, and the only state kept between calls is the typeface cache and the
 * suffix table.
 */
package com.dravitix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fun.run.race.MyApplication;
import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfMain;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class UiHelper {
    private final static Pattern durationPattern = Pattern.compile(
            "([-+]?)" + // Sign
                    "P" + // designator
                    "(?:([-+]?[0-9]+)Y)?" + // Years
                    "(?:([-+]?[0-9]+)M)?" + // Months
                    "(?:([-+]?[0-9]+)W)?" + // Weeks
                    "(?:([-+]?[0-9]+)D)?", // Days
            Pattern.CASE_INSENSITIVE);

    /**
     * A configured column count of 0 falls back to 3 columns. The adapter is set even when it is
     * null.
     */
    public static void setupGridList(Context context, RecyclerView recyclerView, RecyclerView.Adapter adapter){
        if(recyclerView == null){
            Log.e("HelperUI", "null recyclerview passed!");
            return;
        }
        Integer columns = context.getResources().getInteger(R.integer.library_grid_columns);
        if(columns == 0)columns = 3;
        recyclerView.setLayoutManager(new GridLayoutManager(context, columns));
        recyclerView.setAdapter(adapter);
    }

    /**
     * When MyApplication.isTestMode reports test mode, the list is a two-column grid; otherwise it
     * is a vertical single-column list. The fragments pass a null adapter here and attach their
     * own later.
     */
    public static void setupAdaptiveList(Context context, RecyclerView recyclerView, RecyclerView.Adapter adapter){
        if(recyclerView == null){
            Log.e("HelperUI", "null recyclerview passed!");
            return;
        }
        if(MyApplication.isTestMode()){
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        } else{
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        recyclerView.setAdapter(adapter);
    }

    public static void updateDialogLayout(Activity activity, Dialog dialog) {
        // Returns without doing anything when any of the three is missing, because the window is
        // needed for both the flag change and the layout update.
        if(activity == null || dialog == null || dialog.getWindow() == null)return;
        // Make the dialog focusable again
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Re-apply the dialog window's attributes
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.updateViewLayout(dialog.getWindow().getDecorView(), dialog.getWindow().getAttributes());
    }




    /*
    * Here, you have the list of suffixes like "k", "M" etc.
    *
    * Having a NavigableMap lets you get the traditional String
    * suffix (exponent) and the required Long divisor,
    * both by 1 single call.
    */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();
    static {
        // Keys are powers of 1000, so floorEntry returns the largest unit not above the value; for
        // example, 1_234_567 maps to 1_000_000 and "M".
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    public static String formatCount(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        // A negative value formats its magnitude and adds a leading "-", so -1500 gives "-1.5k".
        // Values below 1000, such as 999, are returned unchanged.
        if (value < 0) return "-" + formatCount(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the unit keeps one decimal digit: 1_234_567 / 100_000 = 12,
        // meaning 1.2M.
        Long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only when that digit is non-zero and the whole part is a single
        // digit. So 12 gives "1.2M" and 10 gives "1M", while 12_345 truncates to 123 and gives
        // "12k".
        boolean hasDecimal = truncated / 10d != truncated / 10 && truncated < 100;
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    public static class TypefaceCache{
        /**
         * Static map keyed by asset path, so each font file is created once per process and then
         * reused. If createFromAsset throws, nothing is cached.
         */
        private static Map<String, Typeface> cache = new HashMap<>();
        public static Typeface getTypeface(Context context, String fontPath){
            if(cache.containsKey(fontPath))return cache.get(fontPath);
            Typeface font = Typeface.createFromAsset( context.getAssets(), fontPath);
            cache.put(fontPath, font);
            return font;
        }

    }

    public static class TimeAgoShort {

        /**
         * Months are fixed at 30 days and years at 12 such months, so a year here is 360 days.
         */
        static int secondsPerMinute = 60;
        static int secondsPerHour = 60 * secondsPerMinute;
        static int secondsPerDay = 24 * secondsPerHour;
        static int secondsPerMonth = 30 * secondsPerDay;

        static int millisPerSecond = 1000;
        static int secondsPerWeek = 7 * secondsPerDay;
        static int secondsPerYear = 12 * secondsPerMonth;

        public TimeAgoShort() {
        }

        public static String formatRelative(long time) {
            long diff = System.currentTimeMillis() - time;
            // The difference is taken in whole seconds and made absolute, so a time 90 s in the
            // future formats the same as one 90 s in the past.
            diff = Math.abs((int) (diff / millisPerSecond));
            // Each branch picks the largest unit that fits: 7200 s is under a day, so it returns
            // 7200 / 3600 = "2h", and 10 days gives 864000 / 604800 = "1w".
            if (diff < secondsPerMinute) {
                return diff + "s";
            } else if ((diff / secondsPerHour) < 1) {
                // From 60 to 119 seconds the result is the bare "m" with no number. The letter "m"
                // is also used for months further down.
                if ((diff / secondsPerMinute) <= 1) {
                    return "m";
                } else
                    return (diff / secondsPerMinute) + "m";
            } else if ((diff / secondsPerDay) < 1) {
                return (diff / secondsPerHour) + "h";
            } else if ((diff / secondsPerWeek) < 1) {
                return (diff / secondsPerDay) + "d";
            } else if ((diff / secondsPerMonth) < 1) {
                return (diff / secondsPerWeek) + "w";
            } else if ((diff / secondsPerYear) < 1) {
                return (diff / secondsPerMonth) + "m";
            } else {
                return (diff / secondsPerYear) + "y";
            }
        }
    }

    public static class TimeAgoLong {

        static int secondsPerMinute = 60;
        static int secondsPerHour = 60 * secondsPerMinute;
        static int secondsPerDay = 24 * secondsPerHour;
        static int secondsPerMonth = 30 * secondsPerDay;

        static int millisPerSecond = 1000;
        static int secondsPerWeek = 7 * secondsPerDay;
        static int secondsPerYear = 12 * secondsPerMonth;

        public TimeAgoLong() {
        }

        /**
         * Uses the same thresholds as TimeAgoShort but returns words instead of letters: 60 to 119
         * s give "A minute ago", and 3 hours gives "3 hour ago".
         */
        public static String formatRelative(long time) {
            long diff = System.currentTimeMillis() - time;
            diff = Math.abs((int) (diff / millisPerSecond));
            if (diff < secondsPerMinute) {
                return diff + " seconds ago";
            } else if ((diff / secondsPerHour) < 1) {
                if ((diff / secondsPerMinute) <= 1) {
                    return "A minute ago";
                } else
                    return (diff / secondsPerMinute) + " minutes ago";
            } else if ((diff / secondsPerDay) < 1) {
                return (diff / secondsPerHour) + " hour ago";
            } else if ((diff / secondsPerWeek) < 1) {
                return (diff / secondsPerDay) + " days ago";
            } else if ((diff / secondsPerMonth) < 1) {
                return (diff / secondsPerWeek) + " week ago";
            } else if ((diff / secondsPerYear) < 1) {
                return (diff / secondsPerMonth) + " month ago";
            } else {
                return (diff / secondsPerYear) + " year ago";
            }
        }
    }

    /**
     * The flags are set in steps, and each later setSystemUiVisibility call replaces the earlier
     * value. So when ActOfMain.sdkVersion is KitKat or newer, the final combination with hidden
     * navigation and sticky immersive mode is the one that stays. Passing false changes nothing
     * and does not clear flags set earlier.
     */
    public static void setImmersiveMode(Window window, boolean enableImmersive){
        if(enableImmersive && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            Window w = window;
            // Lets the window draw its own system bar backgrounds and makes the status bar fully
            // transparent instead of translucent.
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(0x00000000);
        }
        if(enableImmersive && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1){
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        if(ActOfMain.sdkVersion >= android.os.Build.VERSION_CODES.KITKAT && enableImmersive) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }

    /**
     * Installs the toolbar as the support action bar and turns off its title, up arrow and home
     * button. Nothing is changed if either argument is null.
     */
    public static void setupToolbar(Toolbar toolbar, androidx.appcompat.app.AppCompatActivity activity){
        if(toolbar != null && activity != null) {
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            activity.getSupportActionBar().setHomeButtonEnabled(false);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
    }

}

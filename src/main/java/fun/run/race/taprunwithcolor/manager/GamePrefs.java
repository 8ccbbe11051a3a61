/*
 * Static accessors over one private SharedPreferences file hold the low-res flag, the sound and
 * music switches, a hint counter and a finished-levels counter. Every call fetches the preferences
 * again from the Context it is given. Writes use apply(), so they reach disk asynchronously but
 * are visible to later reads in the same process. Sound and music default to on, and hints default
 * to 3 while unset.
 */
package fun.run.race.taprunwithcolor.manager;

import android.content.Context;
import android.content.SharedPreferences;

import fun.run.race.MyApplication;

public class GamePrefs {
    private static String lowResKey = "low_res_version";
    private static String soundEnabledKey = "is_sound_enabled";
    private static String musicEnabledKey = "is_music_enabled";
    private static String hintsKey = "no_of_hint";
    private static String prefsName = "coloring_book_prefs";

    public static boolean isLowRes(Context context) {
        return getPrefs(context).getBoolean(lowResKey, false);
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void setSoundEnabled(Context context, boolean isEnabled) {
        getPrefs(context).edit().putBoolean(soundEnabledKey, isEnabled).apply();
    }

    public static boolean isSoundEnabled(Context context) {
        return getPrefs(context).getBoolean(soundEnabledKey, true);
    }

    public static void setMusicEnabled(Context context, boolean isEnabled) {
        getPrefs(context).edit().putBoolean(musicEnabledKey, isEnabled).apply();
    }

    public static boolean isMusicEnabled(Context context) {
        return getPrefs(context).getBoolean(musicEnabledKey, true);
    }

    /**
     * Decrements only while the count is above zero, so it never goes negative; with nothing
     * stored yet, the first use writes 2.
     */
    public static void useHint(Context context) {
        if (getHints(context) > 0) {
            getPrefs(context).edit().putInt(hintsKey, getHints(context) - 1).apply();
        }
    }

    /**
     * Adds to the current count, which is 3 while unset, so adding 2 to a fresh install stores 5;
     * a negative argument lowers it with no floor.
     */
    public static void addHints(Context context, int noOfHint) {
        getPrefs(context).edit().putInt(hintsKey, getHints(context) + noOfHint).apply();
    }

    public static int getHints(Context context) {
        return getPrefs(context).getInt(hintsKey, 3);
    }

    /**
     * Uses the application context, not a caller's, and a key of its own;
     * GameProgressStore.markAchievementFinished calls this only the first time a given file name
     * is marked.
     */
    public static void incrementFinishedLevels() {
        Context context = MyApplication.getAppContext();
        SharedPreferences prefs = getPrefs(context);
        int current = prefs.getInt("achievement_finished_levels", 0);
        prefs.edit().putInt("achievement_finished_levels", current + 1).apply();
    }
}

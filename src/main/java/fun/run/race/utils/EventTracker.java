/*
 * Keeps one running count per event type in private preferences, raised by one on each track call.
 */
package fun.run.race.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Counts the app's user events by type, kept in the app's preferences across runs.
 */
public final class EventTracker {
    /**
     * Preferences file holding one int per event type, keyed by the enum name.
     */
    private static final String PREFS = "event_tracker";

    public enum EventType {
        TAP
    }

    private EventTracker() {
    }

    /**
     * Only logs how many event types exist; no state is set up.
     */
    public static void init(Application application) {
        Log.d("EventTracker", "tracking " + EventType.values().length + " event types");
    }

    public static void track(Context context, EventType type) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Reads the count, adds one, and writes it back asynchronously; a type never seen before
        // starts at 0 and is stored as 1.
        prefs.edit().putInt(type.name(), prefs.getInt(type.name(), 0) + 1).apply();
    }
}

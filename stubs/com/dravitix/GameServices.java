package com.dravitix;

/**
 * Stand-in for the game-services sign-in (not rebuilt here): it keeps the two flags the save
 * file stores and hands out a ScoreTracker that is never signed in.
 */
public class GameServices {
    public static final GameServices accessor = new GameServices();

    private final ScoreTracker tracker = new ScoreTracker();
    private boolean tracking;
    private boolean enabled;

    public ScoreTracker getInstance() {
        return tracker;
    }

    public void onStart() {
        tracking = true;
    }

    public boolean isTracking() {
        return tracking;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

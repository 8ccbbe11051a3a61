package com.dravitix;

/**
 * Local notifications as the engine sees them; the platform sets instance to its implementation
 * before the game starts.
 */
public abstract class NotificationManager {
    public static NotificationManager instance;

    public abstract boolean isEnabled();

    public abstract void setEnabled(boolean enabled);

    public abstract void toggle();

    public abstract void activate();

    public abstract void schedule(int slotIndex, int delaySeconds, String message, String title);

    public abstract void cancelAll();
}

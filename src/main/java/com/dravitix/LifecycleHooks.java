/*
 * Empty lifecycle callbacks plus static flags, with one shared instance created at class load.
 */
package com.dravitix;

public class LifecycleHooks
{
    public static LifecycleHooks sInstance;
    public static boolean ready;
    public static boolean active;
    public static boolean locked;

    static {
        sInstance = new LifecycleHooks();
    }

    public void onTick() {
    }

    public void onEnter() {
    }

    public void onExit() {
    }
}

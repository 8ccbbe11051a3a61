package com.dravitix;

/**
 * Stand-in for the cloud save sync of the game-services account (not rebuilt here): there is no
 * account, so a sync sends nothing and no sync is ever running.
 */
public class GameSync {
    public static void sync() {
    }

    public static void sync(String reason) {
    }

    public static boolean isActive() {
        return false;
    }
}

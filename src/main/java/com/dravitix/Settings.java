package com.dravitix;

import com.badlogic.gdx.Gdx;

/**
 * Display settings read from the game's preferences before a screen is built.
 */
public class Settings {
    public static boolean highContrast = false;

    public static void load() {
        highContrast = Gdx.app.getPreferences("TapTapRunner").getBoolean("highContrast", false);
    }
}

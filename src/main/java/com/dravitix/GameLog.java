/*
 * Static helpers that send messages, object text and errors with a throwable to libGDX's
 * application logger under one fixed tag. Each helper does nothing while Gdx.app is null.
 */
package com.dravitix;

import com.badlogic.gdx.Gdx;

public class GameLog {
    public static boolean enabled;

    public static void log(String message) {
        if (Gdx.app != null) {
            Gdx.app.log("taptaprush", message);
        }
    }

    public static void logValue(Object value) {
        if (Gdx.app != null) {
            Gdx.app.log("taptaprush", value.toString());
        }
    }

    public static void logError(String message, Throwable thrown) {
        if (Gdx.app != null) {
            Gdx.app.error("taptaprush", message, thrown);
        }
    }
}

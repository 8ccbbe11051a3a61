package com.badlogic.gdx.backends.android;

/**
 * The libGDX Android application that AndroidLauncher extends: AndroidApplication itself holds
 * everything the launcher uses (initializeForView, graphics, firstResume, postRunnable, logging
 * and the activity callbacks).
 */
public class AndroidApplicationOverride extends AndroidApplication {
}

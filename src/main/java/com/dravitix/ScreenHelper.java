package com.dravitix;

import android.app.Activity;

import fun.run.race.MyApplication;

/**
 * Screen setup that an activity runs before it sets its content.
 */
public class ScreenHelper {
    public static void setup(Activity activity) {
        MyApplication.lockPortrait(activity);
    }
}

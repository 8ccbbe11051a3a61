package com.dravitix;

/**
 * Draws the player's eye to one button of the screen on show: the target shakes and pulses.
 */
public class Screens {
    public static final Screens instance = new Screens();
    public MenuButton target;

    public void show() {
        if (target == null) return;
        target.shakeEnabled = true;
        target.scaleAmplitude = 0.2f;
        target.tiltAmplitude = 0.2f;
    }
}

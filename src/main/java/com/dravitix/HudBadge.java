package com.dravitix;

/**
 * Debug HUD line with the app version reported by the platform.
 */
public class HudBadge extends TextLabel {
    public HudBadge() {
        super(false);
        setText(LocalSettings.instance.getAppVersion());
        setY(40.0f);
    }
}

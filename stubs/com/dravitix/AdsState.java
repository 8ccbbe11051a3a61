package com.dravitix;

import com.badlogic.gdx.utils.Array;

/**
 * Stand-in for the game's ad SDK state (ads are not rebuilt here): ads are ready at once, the
 * banner is shown or hidden on request, rewarded and offer videos are always ready, and there is
 * no native ad panel. Buttons handed to trackButton are shown only while an ad is ready.
 */
public class AdsState {
    public static AdsState instance = new AdsState();
    public static int screenId;

    public String videoHitTopVersion = "";
    public String videoHitTopPlayed = "";
    public boolean adReady = true;
    public boolean available = false;
    public boolean bannerShown = true;
    public boolean enabled = true;
    public final Array<MenuButton> trackedButtons = new Array<MenuButton>();

    public void refresh() {
        for (MenuButton button : trackedButtons) setVisible(button, adReady);
    }

    public void showAds() {
        bannerShown = true;
    }

    public void hideAds() {
        bannerShown = false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void trackButton(MenuButton button) {
        if (!trackedButtons.contains(button, true)) trackedButtons.add(button);
    }

    public void setVisible(MenuButton button, boolean visible) {
        button.setVisible(visible);
    }

    public void attach(MenuButton panel, float width) {
    }

    public void update(MenuButton panel) {
    }

    public boolean isRewardedReady(boolean show) {
        return enabled;
    }

    public boolean isOfferReady(boolean show) {
        return enabled;
    }
}

// Stand-in for Facebook Audience Network (not served by the registries here): ads load at once,
// show and close; a rewarded video reports completion. No network, no real ads.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends StandInAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** Plays the video to its end: completion is reported, then the close. */
    public boolean show() {
        if (!isAdLoaded()) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            listener.onLoggingImpression(this);
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        }
        return true;
    }
}

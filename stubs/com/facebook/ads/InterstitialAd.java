// Stand-in for Facebook Audience Network (not served by the registries here): ads load at once,
// show and close; a rewarded video reports completion. No network, no real ads.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends StandInAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** Shows the ad, which the stand-in closes at once. */
    public boolean show() {
        if (!isAdLoaded()) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            listener.onInterstitialDismissed(this);
        }
        return true;
    }
}

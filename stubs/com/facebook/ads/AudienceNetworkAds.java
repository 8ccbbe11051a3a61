// Stand-in for Facebook Audience Network (not served by the registries here): ads load at once,
// show and close; a rewarded video reports completion. No network, no real ads.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    /** The stand-in never runs a separate ads process. */
    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}

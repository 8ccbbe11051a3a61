// Stand-in for Facebook Audience Network (not served by the registries here): ads load at once,
// show and close; a rewarded video reports completion. No network, no real ads.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();

    String getPlacementId();
}

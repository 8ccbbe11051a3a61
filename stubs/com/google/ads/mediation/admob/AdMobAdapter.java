// Stand-in for Google Mobile Ads (pre-v19 API; not served by the registries here): ads load at
// once, show and close; a rewarded video reports its reward. No network, no real ads.
package com.google.ads.mediation.admob;

/** The AdMob network's adapter class, named in AdRequest's network extras. */
public final class AdMobAdapter {
}

/*
 * Loads and shows full-screen ads from two networks held in static fields, with Facebook tried
 * first and AdMob as its fallback. MyApplication.fbInterstitialAds and admobInterstitialAds decide
 * where a load goes. Load callbacks clear these flags, and close callbacks set them again after a
 * 15000 ms Handler delay, then reload through loadFbInterstitial. showInterstitial shows whichever
 * ad is loaded. new Handler() binds to the calling thread's Looper, so calls need a thread with
 * one, such as the main thread.
 */
package fun.run.race.taprunwithcolor.manager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import fun.run.race.MyApplication;
import fun.run.race.R;

/**
 * fbInterstitialAds gates Facebook loading and admobInterstitialAds gates AdMob loading. Each flag drops to false
 * when its ad loads or is shown, and returns to true 15000 ms after an ad closes.
 */
public class InterstitialAdManager {
    /**
     * One ad per network at a time; each load replaces the field, and the listeners and
     * showInterstitial read the field, not the Ad passed to the callback.
     */
    public static com.facebook.ads.InterstitialAd fbInterstitialAd;
    public static com.google.android.gms.ads.InterstitialAd admobInterstitialAd;
    public static String TAG = "TapGameAdMamagement";

    /**
     * With showOnLoaded true, the ad shows as soon as it loads; with false, it is only preloaded
     * for showInterstitial. When the Facebook flag is clear, the call goes to AdMob if its flag is
     * set; otherwise nothing loads.
     */
    public static void loadFbInterstitial(final Activity activity, final boolean showOnLoaded) {
        Log.d(TAG, "fbInterstitialAds: " + MyApplication.fbInterstitialAds);
        if (MyApplication.fbInterstitialAds) {
            if (fbInterstitialAd != null) {
                // Releases the earlier Facebook ad before the field is replaced, so only the
                // newest instance holds a listener.
                fbInterstitialAd.destroy();
                fbInterstitialAd = null;
            }
            fbInterstitialAd = new InterstitialAd(activity, activity.getResources().getString(R.string.fb_interstial));
            Log.d(TAG, "fbInterstitialAds: " + fbInterstitialAd);
            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Preloads AdMob at once without showing it, so an ad can be ready during the
                    // 15000 ms wait before Facebook reloads.
                    loadAdmobInterstitial(activity, false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MyApplication.fbInterstitialAds = true;
                            // fbInterstitialAds is true at this point, so loadFbInterstitial destroys
                            // this new object and creates another.
                            fbInterstitialAd = new InterstitialAd(activity, activity.getResources().getString(R.string.fb_interstial));
                            loadFbInterstitial(activity, false);
                            Log.d(TAG, "fb_full_ad: " + MyApplication.fbInterstitialAds);
                        }
                    }, 15000);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d(TAG, "onError: " + adError.getErrorMessage() + "   " + adError.getErrorCode());
                    // The fallback runs only while admobInterstitialAds is set.
                    if (MyApplication.admobInterstitialAds) {
                        InterstitialAdManager.loadAdmobInterstitial(activity, showOnLoaded);
                    }
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(TAG, "onAdLoaded: ");
                    // Later loadFbInterstitial calls go to AdMob until this ad is dismissed and
                    // the delayed handler sets the flag back.
                    MyApplication.fbInterstitialAds = false;
                    // Interstitial ad is loaded and ready to be displayed
                    if (showOnLoaded) {
                        // Uses the static field, which is this ad unless a later load has replaced
                        // it.
                        fbInterstitialAd.show();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }
            });
            fbInterstitialAd.loadAd();
        } else if (MyApplication.admobInterstitialAds) {
            loadAdmobInterstitial(activity, showOnLoaded);
        }
    }


    /**
     * Ignores admobInterstitialAds; callers check it. The network extras request non-personalized
     * ads ("npa") and cap the content rating at G.
     */
    public static void loadAdmobInterstitial(final Activity activity, final boolean showOnLoaded) {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        extras.putString("max_ad_content_rating", "G");
        admobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);
        admobInterstitialAd.setAdUnitId(activity.getResources().getString(R.string.admob_interstial_id));
        AdRequest bannerRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        admobInterstitialAd.loadAd(bannerRequest);

        admobInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "onAdLoaded: ");
                if (showOnLoaded) {
                    admobInterstitialAd.show();
                }
                // Cleared whether or not the ad was shown, so loadFbInterstitial skips its AdMob
                // branch until an AdMob ad closes and 15000 ms pass.
                MyApplication.admobInterstitialAds = false;
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed: ");
                // After the delay, AdMob is allowed again, and loadFbInterstitial loads Facebook
                // if its flag is set, or otherwise AdMob.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyApplication.admobInterstitialAds = true;
                        if (MyApplication.fbInterstitialAds)
                            fbInterstitialAd = new InterstitialAd(activity, activity.getResources().getString(R.string.fb_interstial));
                        loadFbInterstitial(activity, false);
                        Log.d(TAG, "fb_full_ad: " + MyApplication.fbInterstitialAds +" AdmobShown:  "+MyApplication.admobInterstitialAds);
                    }
                }, 15000);

            }

            @Override
            public void onAdLeftApplication() {
                Log.d(TAG, "onAdLeftApplication: ");
            }

        });
    }


    /**
     * Returns true on every branch, including when no ad was ready. The readiness check reads
     * InterstitialAdManager.fbInterstitialAd, while the delayed show checks this class's fbInterstitialAd
     * again after 2000 ms.
     */
    public static boolean showInterstitial(final Activity activity) {
        boolean adShown = true;
        if (InterstitialAdManager.fbInterstitialAd != null && InterstitialAdManager.fbInterstitialAd.isAdLoaded()) {
            // The show happens 2000 ms after this method returns. The flag is cleared then even if
            // the ad is no longer loaded.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyApplication.fbInterstitialAds = false;
                    if (fbInterstitialAd.isAdLoaded())
                        fbInterstitialAd.show();
                }
            }, 2000);
            adShown = true;
        } else if (InterstitialAdManager.admobInterstitialAd != null && InterstitialAdManager.admobInterstitialAd.isLoaded()) {
            MyApplication.admobInterstitialAds = false;
            InterstitialAdManager.admobInterstitialAd.show();
            adShown = true;
        }
        else
            adShown = true;

        return adShown;
    }
}

package fun.run.race.taprunwithcolor.manager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.dravitix.ButtonController;
import com.dravitix.GameState;
import com.dravitix.HeroRoster;
import com.dravitix.Analytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;

import fun.run.race.MyApplication;
import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfNumberGame;

/**
 * Holds one Facebook and one AdMob rewarded ad in static fields. MyApplication.fbRewardedAds picks
 * which network loadRewardedAd tries. rewardEarned carries the completion signal from the playback
 * callbacks to the close callbacks.
 */
public class RewardedAdsManager {
    public static RewardedVideoAd fbRewardedAd;
    public static String TAG = "RewardedAds";
    public static boolean rewardEarned;
    public static com.google.android.gms.ads.reward.RewardedVideoAd admobRewardedAd;

    /**
     * The runner's rewards, the same for both networks: restartPending unlocks the hero for
     * selectedLevel, worldSwitchPending passes selectedLevel to GameState.recordBeaten and logs
     * the view, and any context but ActOfNumberGame gets the reward ButtonController set up.
     * Returns false for the picture app's hint, which each close path grants itself.
     */
    private static boolean grantRunnerReward(Context context) {
        if (ButtonController.restartPending) {
            HeroRoster.unlockHero(ButtonController.selectedLevel);
            ButtonController.restartPending = false;
        } else if (ButtonController.worldSwitchPending) {
            GameState.recordBeaten(ButtonController.selectedLevel);
            Analytics.instance.logVideoWatched(0, false, ButtonController.selectedLevel, 0);
            ButtonController.worldSwitchPending = false;
        } else if (!(context instanceof ActOfNumberGame)) {
            ButtonController.onVideoWatched();
        } else {
            return false;
        }
        return true;
    }

    /**
     * The hint reward goes to an ActOfNumberGame context; any other context (the runner game's
     * AndroidLauncher) gets the reward ButtonController set up and a new video loads. Each call
     * destroys any earlier Facebook ad first, so only one listener stays attached.
     */
    public static void loadRewardedAd(final Context context) {
        Log.d(TAG, "fbRewardedAds: " + MyApplication.fbRewardedAds);
        if (MyApplication.fbRewardedAds) {
            if (fbRewardedAd != null) {
                fbRewardedAd.destroy();
                fbRewardedAd = null;
            }
            fbRewardedAd = new RewardedVideoAd(context, context.getString(R.string.fb_rewarded_ads));
            fbRewardedAd.setAdListener(new RewardedVideoAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Rewarded video ad failed to load
                    Log.e(TAG, "Rewarded video ad failed to load: " + adError.getErrorMessage());
                    // A Facebook load error falls through to AdMob, so a failed load still leaves
                    // the other network loading.
                    loadAdmobRewardedAd(context);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The ad is loaded and ready to be displayed
                    Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
                    // Clearing the flag sends later loadRewardedAd calls to AdMob until the
                    // delayed reload or the runner reload below sets it back to true.
                    MyApplication.fbRewardedAds = false;
                    Log.d(TAG, "fbRewardedAds: " + MyApplication.fbRewardedAds);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // The ad was clicked
                    Log.d(TAG, "Rewarded video ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // The ad impression was logged
                    Log.d(TAG, "Rewarded video ad impression logged!");
                }

                @Override
                public void onRewardedVideoCompleted() {
                    // The Rewarded Video ad was played to completion
                    Log.d(TAG, "Rewarded video completed!");
                    // This is set only on full completion. Both close callbacks read it to decide
                    // whether anything is granted.
                    rewardEarned = true;
                }

                @Override
                public void onRewardedVideoClosed() {
                    // If the ad is closed early, nothing is granted, but restartPending is still
                    // cleared so it does not carry over to the next ad.
                    if (rewardEarned) {
                        // The runner's rewards first; otherwise the reward is a hint.
                        if (!grantRunnerReward(context)) {
                            ((ActOfNumberGame) context).showHintAnimation();
                            ((ActOfNumberGame) context).startHintCooldown();
                            // AdMob loads at once to cover the 15000 ms before Facebook reloads on
                            // the same ad object and listener.
                            loadAdmobRewardedAd(context);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MyApplication.fbRewardedAds = true;
                                    fbRewardedAd.loadAd();
                                    Log.d(TAG, "fbRewardedAds: " + MyApplication.fbRewardedAds);
                                }
                            }, 15000);
                            Log.d(TAG, "Rewarded video ad closed!");
                            // The Rewarded Video ad panel is closed
                        }
                        // Cleared so the next ad has to be completed again before it grants
                        // anything.
                        rewardEarned = false;
                        if (!(context instanceof ActOfNumberGame)) {
                            MyApplication.fbRewardedAds = true;
                            loadRewardedAd(context);
                        }
                    } else {
                        if (ButtonController.restartPending) {
                            ButtonController.restartPending = false;
                        }
                    }
                }
            });
            fbRewardedAd.loadAd();
        } else {
            loadAdmobRewardedAd(context);
        }
    }

    /**
     * Each call replaces admobRewardedAd and its listener.
     */
    public static void loadAdmobRewardedAd(final Context context) {
        admobRewardedAd = MobileAds.getRewardedVideoAdInstance(context);

        admobRewardedAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int error) {
                Log.d(TAG, "onRewardedVideoAdFailedToLoad: ");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Same reward rules as the Facebook close path.
                if (rewardEarned) {
                    if (!grantRunnerReward(context)) {
                        ((ActOfNumberGame) context).showHintAnimation();
                        ((ActOfNumberGame) context).startHintCooldown();
                        admobRewardedAd.loadAd(context.getString(R.string.admob_rewarded_id), new AdRequest.Builder().build());
                    }
                    rewardEarned = false;
                }
                // This runs after every close, rewarded or not, so the fbRewardedAds choice of network
                // applies again.
                loadRewardedAd(context);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoCompleted() {
                rewardEarned = true;
                //Reward Earned

            }

        });
        admobRewardedAd.loadAd(context.getString(R.string.admob_rewarded_id), new AdRequest.Builder().build());
    }


    /**
     * Tries Facebook first, then AdMob. If neither check passes, it retries AdMob once after 2000
     * ms; otherwise nothing is shown.
     */
    public static void showRewardedAd(final Context context) {
        // Check if rewardedVideoAd has been loaded successfully
        if (fbRewardedAd != null && fbRewardedAd.isAdLoaded()) {
            fbRewardedAd.show();
        } else if (admobRewardedAd != null && admobRewardedAd.isLoaded()) {
            admobRewardedAd.show();
        } else {
            System.out.println("No Ad available currenty");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (admobRewardedAd != null && admobRewardedAd.isLoaded()) {
                        admobRewardedAd.show();
                    }
                }
            }, 2000);
        }
    }
}

/*
 * Connects game code to rewarded ads on the Android side. notifyUi posts
 * RewardedAdsManager.showRewardedAd to the UI thread of ActOfLaunch.currentActivity, and isLoaded
 * checks the two rewarded-ad objects that manager holds; one shared instance is created when the
 * class loads.
 */
package com.dravitix;

import fun.run.race.ActOfLaunch;
import fun.run.race.taprunwithcolor.manager.RewardedAdsManager;

public class PlatformBridge {

	public static float scale = 0f;
	public static PlatformBridge instance = new PlatformBridge();

	public void notifyUi (final int lane, final boolean status, final int c, final int points) {
		// This is posted through runOnUiThread because Android view work must run on the UI
		// thread, so notifyUi returns before the ad appears.
		ActOfLaunch.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RewardedAdsManager.showRewardedAd(ActOfLaunch.currentActivity);
			}
		});
	}

	public boolean isReady () {
		return false;
	}

	/** Whether a rewarded video is loaded and can be shown now. */
	public boolean isLoaded () {
		return RewardedAdsManager.fbRewardedAd != null && RewardedAdsManager.fbRewardedAd.isAdLoaded()
			|| RewardedAdsManager.admobRewardedAd != null && RewardedAdsManager.admobRewardedAd.isLoaded();
	}

	public boolean isShowing () {
		return false;
	}

	public int getState () {
		return 0;
	}

	public void pause () {}
	public void resume () {}

	public void dispose () {}

}

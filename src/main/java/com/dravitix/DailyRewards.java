/*
 * Decides when a daily reward becomes due and which of two reward types it is, and schedules local
 * notifications for it. Time comes from the wall clock as whole seconds and whole days since the
 * epoch, while elapsedMillis counts playtime in 16 ms ticks. start enables checkReward, and
 * tickElapsed calls checkReward once when the 180000 ms gate is first reached. scheduleReward only
 * sets a future reward day after that gate. rewardDay, rewardType and fireDate are written by
 * scheduleReward and saved, and scheduleNotifications reads fireDate and rewardType.
 */
package com.dravitix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;

public class DailyRewards {
	public static boolean active = false;
	public static int		fireDate = 0;
	public static int		rewardDay;
	public static int		rewardType = 0;

	/**
	 * tickElapsed stops raising this at its first value at or above 180000, and checkReward resets
	 * it to 0 after a reward is shown.
	 */
	public static int		elapsedMillis = 0;

	public static void start() {
		GameLog.log("##DAILY REWARDS CONTROLLER: STARTED");
		active = true;
		checkReward();
	}

	/**
	 * A rewardDay at or below 0 means no reward is prepared yet. A due reward is shown on the
	 * render thread and followed by scheduleReward, which, with elapsedMillis just reset, leaves
	 * rewardDay at -1 until the gate is reached again.
	 */
	public static void checkReward() {

		// Exit if not active
		if (!active)  return;

		// Exit if there is no popup controller or some popup is active
		if (GameState.gameMain == null || GameState.gameMain.popupActive)  return;

		// Exit during tutorial
		if (!Boosters.snailsUnlocked)  return;

		GameLog.log("##DAILY REWARDS CONTROLLER: CHECK");

		// Prepare reward if not yet
		if (DailyRewards.rewardDay <= 0) {
			scheduleReward();

		} else {

			// Show reward if its day has just come
			int today = DailyRewards.currentDay();
			if (DailyRewards.rewardDay <= today) {
				// The day is stored in a field of the runnable so it keeps the value read now, not
				// the day at the time it runs.
				Gdx.app.postRunnable(new Runnable() {
					private final int dayValue = today;

					@Override
					public void run() {
						DailyRewards.onRewardAppear(this.dayValue);
					}
				});
				elapsedMillis = 0;
				scheduleReward();
				return;
			}

			// The reward is rescheduled when the stored type no longer matches pickRewardType, or
			// when its day is sooner than today plus prizeDay1; with today 100 and prizeDay1 2, a
			// rewardDay of 101 is moved to 102 once the gate has passed.
			boolean regenerate = false;

			// Regenerate reward if its type is not up-to-date
			int practicalAuto = pickRewardType();
			if (DailyRewards.rewardType != practicalAuto) {
				regenerate = true;
			}

			// If reward day is earlier than the check period
			if (DailyRewards.rewardDay < today + Dimens.prizeDay1) {
				regenerate = true;
			}

			if (regenerate) {
				scheduleReward();
			}
		}
	}

	public static void onRewardAppear(int dayValue) {
		GameLog.log("Daily reward appears");
	}

	/**
	 * Before 180000 ms of ticks, the reward is cleared to -1 instead, so the next checkReward call
	 * tries again.
	 */
	public static void scheduleReward() {
		if (elapsedMillis >= 180000) {
			// Set reward's appearance day
			DailyRewards.rewardDay = currentDay() + Dimens.prizeDay1;

			// RESET AIM OF DATE when the aim is too early
			if (toDays(fireDate) < currentDay() + Dimens.prizeDay1) {
				// A fireDate of 0 falls on day 0, which is before the current day plus any
				// non-negative prizeDay1, so the first scheduling moves fireDate to now plus
				// prizeDay1 days.
				fireDate = nowSeconds() + daysToSeconds(Dimens.prizeDay1);
				GameLog.log("##CHANGING FIRE DATE! " + toDays(fireDate));
			}

			NotificationManager.instance.activate();

			// Select reward type
			DailyRewards.rewardType = pickRewardType();
			GameLog.log("##DAILY REWARDS CONTROLLER: PREPARED REWARD = " + rewardType);

			SaveManager.saveProgress();
		} else {
			DailyRewards.rewardDay = -1;
			SaveManager.saveProgress();
		}
	}

	public static void refreshRewards() {
		NotificationManager.instance.activate();
	}

	public static void scheduleNotifications() {
		// Follow-ups are offsets from fireDate. With prizeDay2 3 and prizeDay1 1, date2 is
		// fireDate plus 172800 s.
		int date2 = DailyRewards.fireDate + daysToSeconds(Dimens.prizeDay2 - Dimens.prizeDay1);
		int date3 = DailyRewards.fireDate + daysToSeconds(Dimens.prizeDay3 - Dimens.prizeDay1);
		int date4 = DailyRewards.fireDate + daysToSeconds(Dimens.prizeDay4 - Dimens.prizeDay1);
		int date5 = DailyRewards.fireDate + daysToSeconds(Dimens.prizeDay5 - Dimens.prizeDay1);
		String title = "Tap Tap Dash";

		// Nothing is scheduled once fireDate has passed, and each delay is counted in seconds from
		// now. Type B uses ids 0 and 2 to 5, and type A uses ids 1 and 6 to 9.
		if (DailyRewards.fireDate > nowSeconds()) {
			if (rewardType == 2) {

				// TYPE B
				NotificationManager.instance.schedule(0, DailyRewards.fireDate - nowSeconds(), Localizer.translate("N_LOCAL_messageB1"), title);
				NotificationManager.instance.schedule(2, date2 - nowSeconds(), Localizer.translate("N_LOCAL_messageB2"), title);
				NotificationManager.instance.schedule(3, date3 - nowSeconds(), Localizer.translate("N_LOCAL_messageB3"), title);
				NotificationManager.instance.schedule(4, date4 - nowSeconds(), Localizer.translate("N_LOCAL_messageB4"), title);
				NotificationManager.instance.schedule(5, date5 - nowSeconds(), Localizer.translate("N_LOCAL_messageB5"), title);

			} else {

				// TYPE A
				NotificationManager.instance.schedule(1, DailyRewards.fireDate - nowSeconds(), Localizer.translate("N_LOCAL_messageA1"), title);
				NotificationManager.instance.schedule(6, date2 - nowSeconds(), Localizer.translate("N_LOCAL_messageA2"), title);
				NotificationManager.instance.schedule(7, date3 - nowSeconds(), Localizer.translate("N_LOCAL_messageA3"), title);
				NotificationManager.instance.schedule(8, date4 - nowSeconds(), Localizer.translate("N_LOCAL_messageA4"), title);
				NotificationManager.instance.schedule(9, date5 - nowSeconds(), Localizer.translate("N_LOCAL_messageA5"), title);
			}
		}
	}
	
	public static int pickRewardType() {
		for (int raceId : Dimens.raceIds) {
			if (GameState.getStars(raceId) < Dimens.totalDistanceByRace.get(raceId, 0)) {
				break;
			}
		}

		// Pick reward based on progression
		int rewardType;

		// Operator precedence groups the three && tests together. Type 2 is chosen either when
		// levelsPlayed has reached prizeSkipFails, no skips remain and race 0 stars are below its
		// track length minus one, or when race 1 stars alone are below its track length minus one.
		if (
			(GameState.levelsPlayed >= Dimens.prizeSkipFails &&
			Boosters.getTotalSkips() <= 0 &&
			GameState.getStars(0) < Dimens.getTrackLength(0) - 1) ||
			GameState.getStars(1) < Dimens.getTrackLength(1) - 1
		) {
			rewardType = 2;
		} else {
			rewardType = 1;
		}

		return rewardType;
	}

	public static int currentDay() {
		return toDays(nowSeconds());
	}

	/**
	 * Wall-clock milliseconds are truncated to whole seconds and narrowed to int.
	 */
	public static int nowSeconds() {
		return (int)(TimeUtils.millis() / 1000L);
	}

	/**
	 * Integer division counts whole days since the epoch, so 90000 seconds is day 1.
	 */
	public static int toDays(int seconds) {
		return seconds / 60 / 60 / 24;
	}

	/**
	 * Each call adds 16, so the gate is reached on call 11250 (180000 / 16), which triggers
	 * exactly one checkReward.
	 */
	public static void tickElapsed() {
		if (elapsedMillis >= 180000) return;
		elapsedMillis += 16;

		if (elapsedMillis >= 180000) {
			checkReward();
		}
	}

	public static int daysToSeconds(int days) {
		return days * 24 * 60 * 60;
	}
}

/*
 * Holds game-wide state in static fields: per-slot star and bonus scores, crown slots per race,
 * run counters, score, tilt offsets and many UI flags. resetRun prepares a run: it sizes
 * slotValues to the current track, clears run flags and the crystal multiplier, and recomputes the
 * tilt. Gem events feed score and distanceHits, and isUnlocked combines stars, bonuses,
 * distanceHits and worldUnlockVideos to decide which slots are open. recordBeaten changes unlock
 * progress and then triggers a layout refresh and a save.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;

public class GameState {
	public static String appVersion = "";
	public static float timeLimit = 60f;
	/**
	 * Star count per slot. getStars treats a missing slot as 0.
	 */
	public static IntIntMap levelStars = Dimens.createZeroScores();
	public static int combo = 0;
	public static IntIntMap levelBonuses = Dimens.createZeroScores();
	public static int lastScore = 0;
	public static float speedScale = 1.0f;
	public static int totalCoins = 0;
	public static int lapsDone = 0;
	public static int levelsPlayed = 0;
	public static boolean isRacing;
	public static boolean hasStarted = false;
	public static int appOpenedTimes;
	public static boolean pendingReset = false;
	public static boolean bonusActive = false;
	public static float cameraScale = 1.0f;
	public static float runSpeed;
	public static GameplayStage gameplayStage = null;
	public static float tiltOffsetX = 0.0f;
	public static float tiltOffsetY = 0.0f;
	public static float tiltAngle = 0.0f;
	public static float runnerScale = 1.0f;
	public static int crystalIndex = 1;
	public static int distanceHits = 0;
	public static int scoreEvents = 0;
	public static boolean tutorialShown = false;
	public static GameMain gameMain = null;
	public static void init() {
	}
	public static final Vector2 origin = new Vector2(0.0f, 0.0f);
	public static float accumulatedTime = 0.0f;
	/**
	 * One BooleanArray per race id, sized to that race's track length and filled with false. It is
	 * built when the class initialises, so Dimens.raceIds and the track lengths must be ready by
	 * then.
	 */
	public static final IntMap<BooleanArray> levelCrowns =
			new IntMap<BooleanArray>() {
				{
					for (int raceId : Dimens.raceIds) {
						BooleanArray slots = new BooleanArray(Dimens.getTrackLength(raceId));
						for (int j = 0; j < Dimens.getTrackLength(raceId); j++) {
							slots.add(false);
						}
						put(raceId, slots);
					}
				}
			};

	public static float distance = 0.0f;
	/**
	 * Stays null until the first resetRun.
	 */
	public static IntArray slotValues = null;
	public static MenuScreen menuScreen = null;
	public static float progressFraction = 0.0f;
	public static boolean isBonusActive = false;
	public static boolean isWarmup = false;
	public static int lastLevelIndex = 0;
	public static float lapTimer = 0.0f;
	public static float totalTime = 0.0f;
	public static int score = 0;
	public static boolean gameOver = false;
	public static boolean completed = false;
	public static boolean isFrozen = false;
	public static int selectionCount = 0;
	public static boolean hasCrystal = false;
	public static boolean soundOn = true;
	public static boolean vibrating = true;
	public static int currentWorld = -1;
	public static boolean levelActive = false;
	/**
	 * World numbers whose unlock dialog has been shown. Each dialog adds its own number only once.
	 */
	public static final IntArray shownWorlds = new IntArray();
	/**
	 * Count per slot toward worldUnlockVideosNeeded. recordBeaten increments it and isUnlocked
	 * compares it with the threshold.
	 */
	public static final IntIntMap worldUnlockVideos = Dimens.createZeroScores();
	public static float progress = 0.0f;
	public static float timeScale = 1.0f;
	public static float screenOffset = 0.0f;
	public static int bestScore = 0;
	public static int gemsGot = 0;
	public static int gemsInHand = 0;
	public static int failCount = 0;
	public static int pageIndex = 0;
	public static boolean pageChanged = false;
	public static int playButtonMode = 0;
	public static int playSlowShownTimes = 0;
	public static int finalLevelReached = 0;
	public static int worldOthersChecked = 0;
	public static int fbConnectFails = 0;
	public static boolean sfxDisabled = false;
	public static boolean shownUnlock = false;
	public static boolean worldUnlocked = false;
	public static boolean introShown = false;
	public static boolean hintShown = false;
	public static boolean petChooseVisited = false;
	public static boolean shareReminder = false;
	public static boolean progressReady = false;
	public static int userScoreValue = 0;
	public static boolean runActive = false;
	public static boolean runStarted = false;
	public static boolean waitForFbPopup = false;
	public static boolean waitForFbSavesPopup = false;

	/**
	 * The offset points opposite to tiltAngle minus the shadow angle, and is flipped by π on the
	 * special stage. Its length is gridUnit × 0.105. At an angle of 0, X is 0 and Y is −0.105 ×
	 * gridUnit.
	 */
	public static void updateTilt() {
		float angle = tiltAngle - Dimens.shadowAngle;
		if (Dimens.isSpecialStage) angle += 3.1415927f;
		tiltOffsetX = -MathUtils.sin(angle) * Dimens.gridUnit * 0.07f * 1.5f;
		tiltOffsetY = -MathUtils.cos(angle) * Dimens.gridUnit * 0.07f * 1.5f;
	}

	/**
	 * The array is reused and only ever grows. size is set by hand because IntArray.set rejects
	 * indexes at or beyond size. If the array is longer than the current track, entries past the
	 * track length keep their old values.
	 */
	public static void resetRun() {
		if (slotValues == null) {
			slotValues = new IntArray(Dimens.getCurrentTrackLength());
			slotValues.size = Dimens.getCurrentTrackLength();
		} else if (slotValues.size < Dimens.getCurrentTrackLength()) {
			slotValues.ensureCapacity(Dimens.getCurrentTrackLength());
			slotValues.size = Dimens.getCurrentTrackLength();
		}
		for (int i = 0; i < Dimens.getCurrentTrackLength(); i++) {
			slotValues.set(i, 0);
		}

		completed = false;
		hasCrystal = false;
		selectionCount = 0;
		accumulatedTime = 0.0f;
		tiltAngle = 0.0f;
		updateTilt();
		resetMultiplier();
	}

	/**
	 * Marks the run completed once the current world holds 7 or more stars. Below that, completed
	 * is left as it is.
	 */
	public static void markCompletedIfReady() {
		if (getStars(currentWorld) < 7) return;
		else completed = true;
	}

	/**
	 * currentWorld must be a key of levelCrowns. When every slot is taken this returns the last
	 * index, which looks the same as the last slot being free.
	 */
	public static int nextFreeSlot() {
		BooleanArray slots = levelCrowns.get(currentWorld);
		for (int i = 0; i < Dimens.getCurrentTrackLength(); i++)
			if (slots.get(i) == false) return i;

		return Dimens.getCurrentTrackLength() - 1;
	}

	public static void refreshAppVersion() {
		String version = Dimens.getAppVersion();
		// LevelTracker flags reset only when the app version actually changes.
		if (appVersion.equals(version) == false) {
			appVersion = version;

			LevelTracker.rated = false;
			LevelTracker.rateLocked = false;
		}
	}

	public static void resetMultiplier() {
		crystalIndex = 1;
	}
	/**
	 * In tuning mode one fixed sound plays and crystalIndex is left unchanged. Otherwise a random
	 * pick from 1 to 8 chooses the sound, and crystalIndex then holds the pick plus one; a pick of
	 * 8 leaves 9.
	 */
	public static void playCrystalSound() {
		if (DeviceConfig.tuningMode) {
			SoundManager.playSound("tuning_crystal_take");
		} else {
			crystalIndex = MathUtils.random(1, 8);
			String key;
			switch (crystalIndex) {
				case 1:
					key = "crystal_take1";
					break;
				case 2:
					key = "crystal_take2";
					break;
				case 3:
					key = "crystal_take3";
					break;
				case 4:
					key = "crystal_take4";
					break;
				case 5:
					key = "crystal_take5";
					break;
				case 6:
					key = "crystal_take6";
					break;
				case 7:
					key = "crystal_take7";
					break;
				default:
					key = "crystal_take8";
					break;
			}
			SoundManager.playSound(key);
			crystalIndex = crystalIndex + 1;
			if (crystalIndex > 14) crystalIndex = 14;
		}
	}

	/**
	 * The distance is truncated before 10 is added. A distance of 12.7 adds 22 here, and
	 * addBonusScore would add 5 × 22 = 110.
	 */
	public static void addDistanceScore() {
		score += (int) GameState.distance + 10;
		distanceHits++;
		scoreEvents++;
	}

	public static void addBonusScore() {
		score += 5 * ((int) GameState.distance + 10);
	}

	public static void resetCombo() {
		GameState.combo = 0;
	}

	/**
	 * Race id 1000 is left out of the total.
	 */
	public static int sumLevelStars() {
		int sum = 0;
		for (int i = 0; i < Dimens.raceIds.length; i++)
			if (Dimens.raceIds[i] != 1000) sum += getStars(Dimens.raceIds[i]);

		return sum;
	}

	public static String getCurrentName() {
		return getNameFor(currentWorld);
	}

	/**
	 * A slot with no grade letter yields "".
	 */
	public static String getNameFor(int slot) {
		return Dimens.gradeLetters.get(slot, "");
	}

	/**
	 * Any stars or bonus unlocks a slot. Otherwise, a slot with a worldUnlockVideosNeeded threshold needs
	 * that many videos. Slot 1 needs star total ≥ worldBUnlockLevel. Slot 2 needs distanceHits ≥
	 * worldCGems unless hits exceed 1,000,000. Slot 3 needs star total ≥ worldDUnlockLevel. All other
	 * slots are open.
	 */
	public static boolean isUnlocked(int slot) {
		if (getStars(slot) == 0 && getBonus(slot) == 0) {
			// A video threshold takes precedence: a slot that has one skips the slot-number rules
			// below.
			if (Dimens.worldUnlockVideosNeeded.get(slot, 0) > 0) {
				if (worldUnlockVideos.get(slot, 0) < Dimens.worldUnlockVideosNeeded.get(slot, 0)) {
					return false;
				}
			} else if (slot == 1) {
				if (GameState.sumLevelStars() < Dimens.worldBUnlockLevel) {
					return false;
				}
			} else if (slot == 2) {
				if (GameState.distanceHits <= 1000000) {
					if (GameState.distanceHits < Dimens.worldCGems) return false;
				}
			} else if (slot == 3 && GameState.sumLevelStars() < Dimens.worldDUnlockLevel) {
				return false;
			}
		}

		return true;
	}

	/**
	 * A slot missing from the map counts as −1, so its first record stores 0; a stored 0 becomes
	 * 1. The sound tells whether the threshold has been reached. The layout is then applied and
	 * the progress saved.
	 */
	public static void recordBeaten(int slot) {
		int count = worldUnlockVideos.get(slot, -1) + 1;
		worldUnlockVideos.put(slot, count);
		if (count >= Dimens.worldUnlockVideosNeeded.get(slot, 0)) {
			SoundManager.playSound("fb_friend_beaten");
		} else {
			SoundManager.playSound("star_coloured");
		}

		LayoutConfig.applySlot(slot);
		LayoutConfig.refreshGame();
		SaveManager.saveProgress();
	}
	public static int getStars(int slot) {
		return levelStars.get(slot, 0);
	}
	public static void setStars(int slot, int stars) {
		levelStars.put(slot, stars);
	}
	public static int getBonus(int slot) {
		return levelBonuses.get(slot, 0);
	}
	public static void setBonus(int slot, int stars) {
		levelBonuses.put(slot, stars);
	}

	// The run (GameplayStage): segment index of the runner's tile, its move this frame, and the
	// gems still lying in each level.
	public static int currentIndex = 0;
	public static float deltaX = 0.0f;
	public static float deltaY = 0.0f;
	/**
	 * Gems still lying in each level, keyed by level.
	 */
	public static final IntIntMap remainingGems = new IntIntMap();

	/**
	 * Collecting a gem only counts it and plays a sound. Score is added later, in onGemPassed.
	 */
	public static void onGemCollected() {
		gemsGot++;
		playCrystalSound();
	}

	/**
	 * A gem counts once the runner moves on from it: score, and the gem count that opens world 2.
	 */
	public static void onGemPassed() {
		addDistanceScore();
	}
}

package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

/**
 * Counters and cooldown that decide when the double-reward banner is shown.
 */
public class BonusTimer {

    public static int spawnCountdown;
    public static int bonusCount;
    public static float cooldown;

    /** Counts down and shows the banner once every condition is met. */
    public static void tick() {
        // Runs only while a boost is added and the race's stars are below track length - 1.
        if (Boosters.snailsUnlocked && (GameState.getStars(GameState.currentWorld) < Dimens.getCurrentTrackLength() - 1)) {
            if (GameState.distance >= GameState.getStars(GameState.currentWorld)) {
                bonusCount++;
            }
            spawnCountdown--;
            // The banner also needs bonusCount at least x2PrizeFails, no cooldown left and a loaded
            // platform ad.
            if (spawnCountdown <= 0 && bonusCount >= Dimens.x2PrizeFails && cooldown <= 0 && PlatformBridge.instance.isLoaded()) {
                // Only the countdown and cooldown restart here; bonusCount keeps its value.
                spawnCountdown = Dimens.x2PrizeShowTimes;
                rollCooldown();
                Analytics.instance.logDoubleRewardBanner();
            }
        }
    }

    /** Reset the bonus counter and cooldown. */
    public static void clearBonus() {
        resetBonusCount();
        cooldown = 0;
    }

    /** Reset the countdown and roll a new cooldown. */
    public static void reset() {
        spawnCountdown = 0;
        resetBonusCount();
        rollCooldown();
    }

    public static void resetBonusCount() {
        bonusCount = 0;
    }

    public static void rollCooldown() {
        // Uniform between x2PrizeTimeMin and x2PrizeTimeMax, e.g. 800 and 1200 give 800 to 1200.
        cooldown = Dimens.x2PrizeTimeMin + (Dimens.x2PrizeTimeMax - Dimens.x2PrizeTimeMin) * MathUtils.random();
    }

    /**
     * True when the bonus banner is eligible to appear right now.
     */
    public static boolean canSpawn() {
        // A race missing from either map reads as 0, and 0 < -1 is false, so no spawn.
        return Boosters.snailsUnlocked
            && GameState.levelStars.get(GameState.currentWorld, 0) < Dimens.totalDistanceByRace.get(GameState.currentWorld, 0) - 1
            && spawnCountdown > 0
            && PlatformBridge.instance.isLoaded();
    }
}

/*
 * Keeps static level-play counters: tick counts calls while not paused and raises waitRate
 * whenever the summed level stars equal any value in Dimens.scoreMilestones.
 */
package com.dravitix;

public class LevelTracker {
    public static boolean paused;
    public static int count;
    public static boolean rateLocked;
    public static boolean rated;
    public static boolean waitRate;

    /**
     * While rateLocked is set, reset, tick and pause all do nothing.
     */
    public static void reset() {
        if (!LevelTracker.rateLocked) {
            LevelTracker.paused = false;
            LevelTracker.count = 0;
        }
    }

    public static void tick() {
        if (!LevelTracker.rateLocked) {
            if (!LevelTracker.paused) {
                ++LevelTracker.count;
            }
            // waitRate is only set here and is never cleared by this class; reset leaves it alone.
            for (int n = 0; n < Dimens.scoreMilestones.length; ++n) {
                if (Dimens.scoreMilestones[n] == GameState.sumLevelStars()) {
                    LevelTracker.waitRate = true;
                }
            }
        }
    }

    /**
     * Counting stays stopped until reset clears paused.
     */
    public static void pause() {
        if (!LevelTracker.rateLocked) {
            LevelTracker.paused = true;
        }
    }
}

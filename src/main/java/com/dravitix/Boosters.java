package com.dravitix;

public class Boosters {

    public static int		snailBoosters;
    public static int		pendingBoosters;

    public static int		snailBonuses;
    public static int		pendingBonuses;

    public static boolean	hasGrown;

    public static int		consumeCount;
    public static int		level;
    public static int		growthProgress;
    public static boolean	boostAdded;
    public static int		tick;

    /**
     * Threshold is snailsPerSkip plus snailsPerSkipIncrement per level, capped at snailsPerSkipMax. With snailsPerSkip 5,
     * snailsPerSkipIncrement 2 and level 3 it is 11, unless snailsPerSkipMax is lower.
     */
    public static int getLevelThreshold() {
        return Math.min(Dimens.snailsPerSkipMax, Dimens.snailsPerSkip + (level * Dimens.snailsPerSkipIncrement));
    }

    public static int getPendingTotal() {
        return pendingBoosters + pendingBonuses;
    }

    public static int getTotalSnails() {
        return snailBoosters + snailBonuses;
    }

    /**
     * Pending boosters are drained before pending bonuses. Returns false only when both are zero.
     * The tick counts the snails used.
     */
    public static boolean consumeBooster() {
        if (pendingBoosters > 0 || pendingBonuses > 0) {
            tick++;
            Analytics.instance.logSnailUsed(tick);
            GameSync.sync();
        }

        if (pendingBoosters > 0) {
            pendingBoosters--;
            advanceGrowth();
            SaveManager.saveProgress();
            return true;
        } else if (pendingBonuses > 0) {
            pendingBonuses--;
            advanceGrowth();
            SaveManager.saveProgress();
            return true;
        }

        return false;
    }

    /**
     * Does nothing while snailsPerSkip is not positive. Reaching the threshold grants one snail
     * booster and raises the level, so the next threshold grows.
     */
    public static void advanceGrowth() {
        if (Dimens.snailsPerSkip > 0) {
            hasGrown = true;
            growthProgress++;

            int threshold = getLevelThreshold();
            if (growthProgress >= threshold) {
                growthProgress = 0;
                snailBoosters++;
                level++;
                Analytics.instance.logSkipFromSnails(threshold);
            }

            GameState.gameplayStage.gameState.updateButtonStates();
        }
    }

    public static int addBoosters(int amount) {
        return addBoostersNotify(amount, true, false);
    }

    public static int addBoostersNotify(int amount, boolean notify, boolean fromInAppPurchase) {
        GameLog.log("Boosters: Added snail");
        // The amount goes to the pending pool, not to snailBonuses.
        pendingBonuses += amount;
        SaveManager.saveProgress();

        GameplayStage stage = GameState.gameplayStage;
        if (stage != null && notify) {
            stage.gameState.showRewardPopup(amount, !fromInAppPurchase);
            GameSync.sync();
        }

        boostAdded = true;
        return getPendingTotal();
    }

    public static boolean consumeSnail() {
        // Counted on every call, including calls that find nothing to consume.
        consumeCount++;

        // Boosters are spent before bonuses, and only the bonus path syncs.
        if (snailBoosters > 0) {
            Analytics.instance.logSkipUsed(consumeCount);
            snailBoosters--;
            SaveManager.saveProgress();
            return true;
        } else if (snailBonuses > 0) {
            Analytics.instance.logSkipUsed(consumeCount);
            snailBonuses--;
            SaveManager.saveProgress();
            GameSync.sync();
            return true;
        }

        return false;
    }

    public static int addBonuses(int amount) {
        snailBonuses += amount;
        SaveManager.saveProgress();
        GameSync.sync();
        return getTotalSnails();
    }
}

package com.dravitix;

public class Boosters {

    public static int		defaultSkips;
    public static int		defaultSnails;

    public static int		purchasedSkips;
    public static int		purchasedSnails;

    public static boolean	skipUnlocked;

    public static int		usedSkips;
    public static int		skipsFromSnails;
    public static int		snailsTowardSkip;
    public static boolean	snailsUnlocked;
    public static int		usedSnails;

    /**
     * Threshold is snailsPerSkip plus snailsPerSkipIncrement per skip from snails, capped at snailsPerSkipMax. With snailsPerSkip 5,
     * snailsPerSkipIncrement 2 and skipsFromSnails 3 it is 11, unless snailsPerSkipMax is lower.
     */
    public static int getLevelThreshold() {
        return Math.min(Dimens.snailsPerSkipMax, Dimens.snailsPerSkip + (skipsFromSnails * Dimens.snailsPerSkipIncrement));
    }

    public static int getTotalSnails() {
        return defaultSnails + purchasedSnails;
    }

    public static int getTotalSkips() {
        return defaultSkips + purchasedSkips;
    }

    /**
     * Default snails are drained before purchased snails. Returns false only when both are zero.
     * usedSnails counts the snails used.
     */
    public static boolean consumeSnail() {
        if (defaultSnails > 0 || purchasedSnails > 0) {
            usedSnails++;
            Analytics.instance.logSnailUsed(usedSnails);
            GameSync.sync();
        }

        if (defaultSnails > 0) {
            defaultSnails--;
            advanceGrowth();
            SaveManager.saveProgress();
            return true;
        } else if (purchasedSnails > 0) {
            purchasedSnails--;
            advanceGrowth();
            SaveManager.saveProgress();
            return true;
        }

        return false;
    }

    /**
     * Does nothing while snailsPerSkip is not positive. Reaching the threshold grants one skip
     * and raises skipsFromSnails, so the next threshold grows.
     */
    public static void advanceGrowth() {
        if (Dimens.snailsPerSkip > 0) {
            skipUnlocked = true;
            snailsTowardSkip++;

            int threshold = getLevelThreshold();
            if (snailsTowardSkip >= threshold) {
                snailsTowardSkip = 0;
                defaultSkips++;
                skipsFromSnails++;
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
        // The amount goes to purchasedSnails, not to purchasedSkips.
        purchasedSnails += amount;
        SaveManager.saveProgress();

        GameplayStage stage = GameState.gameplayStage;
        if (stage != null && notify) {
            stage.gameState.showRewardPopup(amount, !fromInAppPurchase);
            GameSync.sync();
        }

        snailsUnlocked = true;
        return getTotalSnails();
    }

    public static boolean consumeSkip() {
        // Counted on every call, including calls that find nothing to consume.
        usedSkips++;

        // Default skips are spent before purchased skips, and only the purchased path syncs.
        if (defaultSkips > 0) {
            Analytics.instance.logSkipUsed(usedSkips);
            defaultSkips--;
            SaveManager.saveProgress();
            return true;
        } else if (purchasedSkips > 0) {
            Analytics.instance.logSkipUsed(usedSkips);
            purchasedSkips--;
            SaveManager.saveProgress();
            GameSync.sync();
            return true;
        }

        return false;
    }

    public static int addSkips(int amount) {
        purchasedSkips += amount;
        SaveManager.saveProgress();
        GameSync.sync();
        return getTotalSkips();
    }
}

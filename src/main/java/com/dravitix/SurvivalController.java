/*
 * Holds the daily survival mode's shared static state: the life count, the local day number, a
 * seed and rank key per track row, and the seconds left until the next day. initSeeds must run
 * before rebuildRows, which picks one of 400 fixed seed sets by day and draws five values per row.
 * checkDay is reached from start, getRow and a countdown below zero; when the local day has
 * changed it runs reset, which clears the day's results and rebuilds rows and countdown. markDirty
 * sets SurvivalPanel.dirty so the panel recounts its rows on its next shown update.
 */
package com.dravitix;

import com.badlogic.gdx.utils.IntArray;

import java.util.ArrayList;
import java.util.TimeZone;

public class SurvivalController {
    /**
     * Days since the epoch in local time. checkDay stores 0 in place of a negative day.
     */
    public static int day;
    public static int lives;
    public static ArrayList<long[]> seeds;
    public static double remainingSeconds;
    public static final IntArray rankKeys = new IntArray();
    public static float elapsed = 0.0f;
    public static int currentLevel = 1001;
    public static final ArrayList<long[]> rowSeeds = new ArrayList<>();
    public static int lastPushedLevel = -1;
    public static float tickTimer = 0.0f;
    public static IntArray dailyBest = new IntArray();
    /** Rows whose reward was granted today. */
    public static final IntArray claimed = new IntArray();

    public static void clearState() {
    }

    public static void setActive(boolean isActive) {
    }

    /**
     * Restoring a fixed generator state first makes the 400 seed sets the same on every run, so a
     * given day always maps to the same rows.
     */
    public static void initSeeds() {
        seeds = new ArrayList<>(400);
        XorShiftRandom.restore(new long[]{325416211, 711259123, 456322264, 582710340});
        for (int i = 0; i < 400; i++) {
            seeds.add(new long[]{XorShiftRandom.nextPositiveInt(), XorShiftRandom.nextPositiveInt(), XorShiftRandom.nextPositiveInt(), XorShiftRandom.nextPositiveInt()});
        }
    }

    public static void rebuildRows() {
        rowSeeds.clear();
        rankKeys.clear();
        // The day wraps over the 400 sets, so day 401 uses set 1.
        XorShiftRandom.restore(seeds.get(day % seeds.size()));
        for (int i = 0; i < Dimens.getTrackLength(1000); i++) {
            GridCell2 range = Dimens.speedRanges[i];
            rankKeys.add((int) XorShiftRandom.nextInRange(range.column, range.row));
            long first = XorShiftRandom.nextPositiveInt();
            long second = XorShiftRandom.nextPositiveInt();
            long third = XorShiftRandom.nextPositiveInt();
            long fourth = XorShiftRandom.nextPositiveInt();
            // Each row takes five draws in a fixed order (the rank key, then four seed values), so
            // reordering the draws changes every later row.
            rowSeeds.add(new long[]{fourth, third, first, second});
        }
    }

    public static void reset() {
        GameState.setStars(1000, 0);
        GameState.setBonus(1000, 0);
        // Lives are topped up to at least survivalLives but never lowered.
        lives = Math.max(lives, Dimens.survivalLives);
        clearState();
        elapsed = 0.0f;
        resetState();
        lastPushedLevel = -1;
        dailyBest = new IntArray();
        claimed.clear();
        rebuildRows();
        updateCountdown();
        markDirty();
    }

    public static void markDirty() {
        SurvivalPanel.dirty = true;
    }

    /**
     * Returns true and resets only when the local day differs from the stored one; returns false
     * and changes nothing otherwise.
     */
    public static boolean checkDay() {
        GameLog.log("SurvivalController :: check_day day = " + day);
        int currentDay = currentDay();
        if (day == currentDay) {
            return false;
        }
        GameLog.log("TimeZone offset: " + TimeZone.getDefault().getOffset(System.currentTimeMillis()));
        GameLog.log("Current time: " + System.currentTimeMillis());
        day = currentDay;
        if (day < 0) {
            day = 0;
        }
        GameLog.log("SurvivalController :: check_day curr_day = " + currentDay);
        reset();
        return true;
    }

    public static void onVideoWatched() {
        GameLog.log("Survival: Video Watched");
        SoundManager.playSound("fb_friend_beaten");
        lives += Dimens.survivalLives;
        markDirty();
        SaveManager.saveProgress();
    }

    /**
     * At 0 lives this returns false without saving, so lives never drop below 0 through this
     * method.
     */
    public static boolean consumeLife() {
        if (lives > 0) {
            lives--;
            SaveManager.saveProgress();
            return true;
        }
        return false;
    }

    /**
     * Stores the local seconds left until the next day's midnight. At local second 5 * 86400 +
     * 3600 that is 6 * 86400 minus that, or 82800. A negative value means the day has rolled over,
     * so checkDay resets and the caller gets true.
     */
    public static boolean updateCountdown() {
        remainingSeconds = secondsForDays(day + 1).doubleValue() - nowSeconds();
        if (remainingSeconds >= 0.0d) {
            return false;
        }
        checkDay();
        return true;
    }

    /**
     * Recomputes the countdown on every tenth call. Because tickTimer starts at 0, the first call
     * after load recomputes at once.
     */
    public static void tick() {
        tickTimer -= 1.0f;
        if (tickTimer <= 0.0f) {
            tickTimer = 10.0f;
            updateCountdown();
        }
    }

    /**
     * Splits whole seconds into H:MM:SS with unpadded hours, so 3725 gives 1:02:05. The second
     * value is -1 when more than an hour remains and -16776961 otherwise; SurvivalPanel uses it as
     * the label colour.
     */
    public static Pair2<String, Integer> formatCountdown() {
        int total = (int) remainingSeconds;
        int hours = total / 3600;
        int rest = total - (hours * 3600);
        int minutes = rest / 60;
        int seconds = rest - (minutes * 60);
        String minutePad = minutes >= 10 ? "" : "0";
        String secondPad = seconds >= 10 ? "" : "0";
        return new Pair2<>(String.valueOf(hours) + ":" + (minutePad + minutes) + ":" + (secondPad + seconds), Integer.valueOf(remainingSeconds > 3600.0d ? -1 : -16776961));
    }

    public static void start() {
        if (!checkDay()) {
            setActive(true);
        }
        reportDay();
    }

    /**
     * Cycles the level through 1001, 1002 and 1003, then back to 1001.
     */
    public static void advanceLevel() {
        setActive(false);
        currentLevel++;
        if (currentLevel > 1003) {
            currentLevel = 1001;
        }
    }

    public static void flushPending() {
        reportProgress();
    }

    /**
     * A row is granted only when its label is non-empty and its count is at least 1. A snail label
     * adds boosters and a skip label adds skips. Every granted row is added to claimed, including
     * rows with other labels.
     */
    public static void applyReward(int row) {
        reportProgress();
        // The panel recounts its rows for the new result.
        markDirty();
        LabeledCount labeledCount = Dimens.survivalRewards[row];
        if (!labeledCount.label.equals("") && labeledCount.count >= 1) {
            if (labeledCount.label.equals("snail")) {
                Boosters.addBoostersNotify(labeledCount.count, false, false);
            }
            if (labeledCount.label.equals("skip")) {
                Boosters.addSkips(labeledCount.count);
            }
            claimed.add(row);
        }
    }

    /**
     * Rows past the track's length get fresh draws from the generator's current state, so those
     * rows don't repeat by day. A short rowSeeds list is rebuilt, and the day checked, before the
     * lookup.
     */
    public static long[] getRow(int row) {
        int currentTrackLength = Dimens.getTrackLength(1000);
        if (row >= currentTrackLength) {
            return new long[]{XorShiftRandom.nextPositiveInt(), XorShiftRandom.nextPositiveInt(), XorShiftRandom.nextPositiveInt(), XorShiftRandom.nextPositiveInt()};
        }
        if (rowSeeds.size() < currentTrackLength) {
            rebuildRows();
            checkDay();
        }
        return rowSeeds.get(row);
    }

    public static void resetState() {
        setActive(false);
    }

    /**
     * Logs the day and level only when the stars for level 1000 exceed lastPushedLevel, which
     * reset sets back to -1.
     */
    public static void reportProgress() {
        int stars = GameState.getStars(1000);
        if (lastPushedLevel < stars) {
            String postString = "day=" + day + "&level=" + stars;
            GameLog.log("#SURVIVAL CONTROLLER: TOTAL PUSHED postString = " + postString);
        }
    }

    public static void reportDay() {
        String postString = "day=" + day;
        GameLog.log("#SURVIVAL CONTROLLER: TOTAL GET postString = " + postString);
    }

    public static int currentDay() {
        return dayOf(nowSeconds());
    }

    /**
     * Adds the default zone's offset at this instant to the UTC millis. The long division by 1000
     * drops the leftover milliseconds before the value becomes a double.
     */
    public static double nowSeconds() {
        long currentTimeMillis = System.currentTimeMillis();
        return (currentTimeMillis + TimeZone.getDefault().getOffset(currentTimeMillis)) / 1000;
    }

    /**
     * Floors at each step, so 90061 seconds gives 1501 minutes, then 25 hours, then day 1.
     * Negative seconds give negative days.
     */
    public static int dayOf(double seconds) {
        return (int) Math.floor(Math.floor(Math.floor(seconds / 60.0d) / 60.0d) / 24.0d);
    }

    /**
     * The multiplication is done in doubles, so day 1 gives 86400.0 and large day numbers don't
     * overflow an int.
     */
    public static Double secondsForDays(int days) {
        return Double.valueOf(days * 24.0d * 60.0d * 60.0d);
    }
}

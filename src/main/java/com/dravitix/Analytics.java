/*
 * Builds analytics event names and labels from game progress and routes them to sendEvent, either
 * directly or through logEvent, and to logEventWithValue. Most progress events choose an "NL" or
 * "OL" action by checking whether progressLevel is at least the current world's star count plus
 * one. They use progressLevel, zero-padded to three digits, as the label, so callers should update
 * progressLevel before logging. The static instance serves the static helpers, and the static
 * watchVideoCount remembers across calls whether the first-video event has already been sent.
 */
package com.dravitix;

public class Analytics
{
    public static Analytics instance = new Analytics();

    public static int watchVideoCount;
    public static int interstitialShownCount;

    public int progressLevel = 0;
    public final StringBuilder builder = new StringBuilder(64);
    public String worldSuffix = "";

    public Analytics()
    {

    }

    /**
     * World 0 yields an empty suffix; any other world yields an en dash, "WORLD " and that world's
     * entry in Dimens.gradeLetters.
     */
    public void updateWorldSuffix()
    {
        if (GameState.currentWorld == 0)
            worldSuffix = "";
        else
            worldSuffix = " \u2013 WORLD " + Dimens.gradeLetters.get(GameState.currentWorld);
    }

    /**
     * Forwards with reset set to false; the methods that need reset true call sendEvent directly.
     */
    public void logEvent(String eventCategory, String eventAction, String eventLabel)
    {
        sendEvent(eventCategory, eventAction, eventLabel, false);
    }

    public void logEventWithValue(String eventCategory, Object parameterValue)
    {

    }

    public void logLevelFailed()
    {
        logEventWithValue("failedLevel - " + Dimens.gradeLetters.get(GameState.currentWorld), 1);

        // The NL/OL test used by the progress events: with 3 stars in the current world, a
        // progressLevel of 4 or more picks NL and 3 or less picks OL.
        if (progressLevel >= GameState.getStars(GameState.currentWorld) + 1)
        {
            logEvent("PROGRESS", "Level Failed - NL", progressKey());
        } else
        {
            logEvent("PROGRESS", "Level Failed - OL", progressKey());
        }

        // A failure while HeroRoster.boostActive is set also produces the snail-failed events.
        if (HeroRoster.boostActive)
            logSnailFailed();

        logSimpleEvent("fail");
    }

    public static int counterA, counterB;

    public void logLevelFinished()
    {
        logEventWithValue("levelFinished - " + Dimens.gradeLetters.get(GameState.currentWorld), 1);

        if (progressLevel >= GameState.getStars(GameState.currentWorld) + 1)
        {
            logEvent("PROGRESS", "Level Complete - NL", progressKey());
        } else
        {
            logEvent("PROGRESS", "Level Complete - OL", progressKey());
        }
    }

    public void logSnailUsed(int count)
    {
        if (progressLevel >= GameState.getStars(GameState.currentWorld) + 1)
        {
            logEvent("PROGRESS", "Snail Used - NL", progressKey());
        } else
        {
            logEvent("PROGRESS", "Snail Used - OL", progressKey());
        }

        // The extra "First" event goes out only when the caller passes a count of exactly 1.
        if (count == 1)
        {
            if (progressLevel >= GameState.getStars(GameState.currentWorld) + 1)
            {
                logEvent("PROGRESS", "Snail Used First - NL", progressKey());
            } else
            {
                logEvent("PROGRESS", "Snail Used First - OL", progressKey());
            }
        }

        logSimpleEvent("snailstart");
    }

    private void logSnailFailed()
    {
        if (progressLevel >= GameState.getStars(GameState.currentWorld) + 1)
        {
            logEvent("PROGRESS", "Snail Failed - NL", progressKey());
        } else
        {
            logEvent("PROGRESS", "Snail Failed - OL", progressKey());
        }

        logSimpleEvent("snailfail");
    }

    public void logSkipUsed(int count)
    {
        logEvent("PROGRESS", "Skip Used", progressKey());

        if (count == 1)
            logEvent("PROGRESS", "Skip Used First", progressKey());

        logSimpleEvent("skipused");
    }

    public void logSkipFromSnails(int count)
    {
        // Labelled with the passed count rather than the progress level, and sent with reset true.
        sendEvent("PROGRESS", "Skip Got from Snails", formatCount(count), true);
    }

    public void logLevelUnlocked(int totalLevelsUnlocked)
    {
        logEvent("PROGRESS", "Level Unlocked", formatCount(totalLevelsUnlocked));

        // The star total reaches logEventWithValue only at milestones: every 10 up to 100, every
        // 50 from 101 to 500, and every 100 above 500. For example, 30, 100, 150, 500 and 600
        // qualify, while 120 and 550 do not, and 0 never does.
        final int value = GameState.sumLevelStars();

        boolean trinaryThresholdReached;

        if (value > 0 && (value > 100 ? (value > 500 ? value % 100 == 0 : value % 50 == 0) : value % 10 == 0))
            trinaryThresholdReached = true;
        else
            trinaryThresholdReached = false;

        if (trinaryThresholdReached)
        {
            logEventWithValue("levelsBeat - " + value, 1);
        }
    }

    public void logCrownAchieved(int levelCount)
    {
        // Compares the passed levelCount, not progressLevel, with the current world's star count
        // plus one.
        if (levelCount >= GameState.getStars(GameState.currentWorld) + 1)
            logEvent("PROGRESS", "Crown achieved - NL", formatCount(levelCount));
        else
            logEvent("PROGRESS", "Crown achieved - OL", formatCount(levelCount));
    }

    public void logDoubleRewardBanner()
    {
        logEvent("IAP", "Double Reward Banner shown", progressKey());
    }

    public void logVideoWatched(int p, boolean gotLives, int worldsUnlocked, int openedCrates)
    {
        // The ANY event is sent on every call; each specific event below is sent only when its
        // count is positive or gotLives is set.
        sendEvent("VIDEO_WATCHED", "ANY", "1", true);

        if (p > 0)
        {
            sendEvent("VIDEO_WATCHED", "Snail", formatCount(p), true);
        }
        if (gotLives)
        {
            sendEvent("VIDEO_WATCHED", "Lives", "1", true);
        }
        if (openedCrates > 0)
        {
            sendEvent("VIDEO_WATCHED", "Opened Crate", formatCount(openedCrates), true);
        }
        if (worldsUnlocked > 0)
        {
            sendEvent("VIDEO_WATCHED", "World Unlock", formatCount(worldsUnlocked), true);
        }

        // A world value of 1000 selects the lives action; any other world gets an action naming
        // the platform bridge state and AchievementRewardPanel.rewardsGiven.
        if (GameState.currentWorld == 1000)
        {
            logEvent("IAP", "VIDEO - Lives", progressKey());
        } else
        {
            logEvent("IAP", "VIDEO - Snail " + PlatformBridge.instance.getState() + " - p " + AchievementRewardPanel.rewardsGiven, progressKey());
        }

        logWatchVideo();
    }

    public void logTutorialSnails()
    {
        logEvent("IAP", "Got Tutorial Snails", progressKey());
    }

    public void logRateUs()
    {
        // The "First" event is sent only while LevelTracker.rated is false.
        if (!LevelTracker.rated)
            logEvent("SOCIAL", "Rate Us Pressed First", progressKey());

        logEvent("SOCIAL", "Rate Us Pressed", progressKey());
    }

    /**
     * Values below 10 get two leading zeros and values below 100 get one: 7 gives "007", 42 gives
     * "042", and 123 or 1000 stay as they are. For negatives the zeros go before the sign, so -5
     * gives "00-5".
     */
    private String formatCount(int value)
    {
        // zero-pad to three digits
        if (value / 100 != 0)
            return Integer.toString(value);
        else if (value / 10 != 0)
            return "0" + Integer.toString(value);
        else
            return "00" + Integer.toString(value);
    }

    private String progressKey()
    {
        return formatCount(progressLevel);
    }

    public void flush()
    {

    }

    private void logSimpleEvent(String str_event)
    {
        
    }

    public static void logWatchVideo()
    {
        instance.logEventWithValue("watchVideo", 1);

        // The counter is static, so "firstWatchVideo" is sent only on the first call after the
        // class loads; every call then increments it.
        if (watchVideoCount == 0)
            instance.logEventWithValue("firstWatchVideo", 1);

        watchVideoCount++;
    }

    public static void logVideoAgain(boolean value)
    {
        // The action embeds rewardsGiven and the current world number, ending in YES or NO
        // according to the flag.
        if (value)
            instance.logEvent("POPUP", "VIDEO AGAIN P-" + AchievementRewardPanel.rewardsGiven + " W-" + GameState.currentWorld + " - YES", instance.progressKey());
        else
            instance.logEvent("POPUP", "VIDEO AGAIN P-" + AchievementRewardPanel.rewardsGiven + " W-" + GameState.currentWorld + " - NO", instance.progressKey());
    }

    public void sendEvent(String eventCategory, String eventAction, String eventLabel, boolean reset)
    {

    }
}

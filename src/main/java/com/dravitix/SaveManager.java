/*
 * Moves game progress between the static fields of many game classes and libGDX Preferences.
 * Primitives are stored directly, and collections are stored as Kryo-serialized, Base64-encoded
 * strings. initStorage must run first, because it opens the preferences and configures Kryo.
 * loadProgress then applies the stored values once per process, using each in-memory value as the
 * default when a key is absent, and saveProgress writes the state back and flushes. Per-world data
 * goes through saveWorldProgress and loadWorldProgress for every id in Dimens.raceIds, with keys
 * suffixed by worldSuffix, and the best values cached here keep saves from lowering stored
 * records.
 */
package com.dravitix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.ArrayList;
import java.util.HashMap;

public class SaveManager
{
    /**
     * Set by the first loadProgress call, so later calls return at once.
     */
    public static boolean initialized;
    public static final Kryo kryo = new Kryo();
    /**
     * Reused by every saveObject call. It starts with a 512 KB buffer and, with a maximum of -1,
     * may grow without limit.
     */
    public static final Output output = new Output(512 * 1024, -1);
    public static Preferences preferences = null;
    /**
     * Best stars per world id as last saved or loaded. saveWorldProgress compares against it so
     * that a weaker run never overwrites the stored record.
     */
    public static final IntIntMap bestLevels = Dimens.createZeroScores();
    /**
     * Best bonus per world id, tied to bestLevels. It is replaced together with a new star record,
     * or on its own when stars don't improve.
     */
    public static final IntIntMap bestLevelTiles = Dimens.createZeroScores();
    /**
     * The highest score known to be stored. saveProgress writes bestScore only when GameState
     * holds a higher one.
     */
    public static int bestScore = 0;
    public static int bestGems = 0;

    public static void initStorage()
    {
        // With registration turned off, Kryo also accepts classes that are not listed here.
        SaveManager.kryo.setRegistrationRequired(false);
        SaveManager.kryo.register(BooleanArray.class);
        SaveManager.kryo.register(boolean[].class);
        SaveManager.kryo.register(IntArray.class);
        SaveManager.kryo.register(int[].class);
        SaveManager.kryo.register(ArrayList.class);
        SaveManager.kryo.register(Array.class);
        SaveManager.kryo.register(Object[].class);
        SaveManager.kryo.register(HashMap.class);
        // Every save and load method below reads this field, so none of them can run before
        // initStorage.
        SaveManager.preferences = Gdx.app.getPreferences("TapTapRunner");
    }

    // World 0 uses the plain keys, other worlds get a "_w<id>" suffix
    public static String worldSuffix(final int worldIndex) {
        // World 3, for example, gives "_w3", so its stars are stored under "bestLevel_w3".
        if (worldIndex != 0) {
            return "_w" + worldIndex;
        }
        return "";
    }
    
    /**
     * Writes one world's records. World 1000 stores its current stars and bonus on every call and
     * saves no crowns. Other worlds only raise their records. With a stored best of 3 stars and
     * bonus 10, a run with 4 stars and bonus 5 writes 4 and 5, while a run with 3 stars and bonus
     * 12 writes only the bonus.
     */
    public static void saveWorldProgress(final int worldIndex) {
        saveInt(GameState.worldUnlockVideos.get(worldIndex, 0), "worldUnlockVideosCounter" + worldSuffix(worldIndex));
        if (worldIndex == 1000) {
            saveInt(GameState.getStars(worldIndex), "bestLevel" + worldSuffix(worldIndex));
            saveInt(GameState.getBonus(worldIndex), "bestLevelTile" + worldSuffix(worldIndex));
        }
        else {
            if (GameState.getStars(worldIndex) > SaveManager.bestLevels.get(worldIndex, 0)) {
                SaveManager.bestLevels.put(worldIndex, GameState.getStars(worldIndex));
                saveInt(GameState.getStars(worldIndex), "bestLevel" + worldSuffix(worldIndex));
                SaveManager.bestLevelTiles.put(worldIndex, GameState.getBonus(worldIndex));
                saveInt(GameState.getBonus(worldIndex), "bestLevelTile" + worldSuffix(worldIndex));
            }
            else if (GameState.getBonus(worldIndex) > SaveManager.bestLevelTiles.get(worldIndex, 0)) {
                SaveManager.bestLevelTiles.put(worldIndex, GameState.getBonus(worldIndex));
                saveInt(GameState.getBonus(worldIndex), "bestLevelTile" + worldSuffix(worldIndex));
            }
            // Crowns are saved on every call, and saveObject flushes preferences each time.
            saveObject(GameState.levelCrowns.get(worldIndex), "levelCrowns" + worldSuffix(worldIndex));
        }
    }
    
    public static void loadWorldProgress(final int worldIndex) {
        // Each loadInt passes the current in-memory value as its default, so a world with nothing
        // stored keeps what GameState already holds.
        GameState.worldUnlockVideos.put(worldIndex, loadInt(GameState.worldUnlockVideos.get(worldIndex, 0), "worldUnlockVideosCounter" + worldSuffix(worldIndex)));
        if (worldIndex == 1000) {
            GameState.setStars(worldIndex, loadInt(GameState.getStars(worldIndex), "bestLevel" + worldSuffix(worldIndex)));
            GameState.setBonus(worldIndex, loadInt(GameState.getBonus(worldIndex), "bestLevelTile" + worldSuffix(worldIndex)));
        }
        else {
            // The loaded best values go into both the cache and GameState, so the next
            // saveWorldProgress compares against what was stored.
            SaveManager.bestLevels.put(worldIndex, loadInt(GameState.getStars(worldIndex), "bestLevel" + worldSuffix(worldIndex)));
            GameState.setStars(worldIndex, SaveManager.bestLevels.get(worldIndex, 0));
            SaveManager.bestLevelTiles.put(worldIndex, loadInt(GameState.getBonus(worldIndex), "bestLevelTile" + worldSuffix(worldIndex)));
            GameState.setBonus(worldIndex, SaveManager.bestLevelTiles.get(worldIndex, 0));
            final BooleanArray crowns = GameState.levelCrowns.get(worldIndex);
            // When the key is absent, loadObject returns crowns itself, and the loop below then
            // copies the array onto itself.
            final BooleanArray loadedCrowns = loadObject(crowns, "levelCrowns" + worldSuffix(worldIndex), BooleanArray.class);
            if (loadedCrowns.size <= 0) {
                return;
            }
            // Loaded flags overwrite existing slots by index and extra flags are appended. Slots
            // past the loaded length keep their values, so three stored flags over a five-element
            // array replace indexes 0 to 2 and leave 3 and 4.
            int i = 0;
            while (i != loadedCrowns.size) {
                if (i < crowns.size) {
                    crowns.set(i, loadedCrowns.get(i));
                }
                else {
                    crowns.add(loadedCrowns.get(i));
                }
                ++i;
            }

        }
    }
    
    /**
     * Writes global settings, counters and per-world records, then flushes preferences and passes
     * them to PrefsManager to save its own data.
     */
    public static void saveProgress() {
        // The ads keys are written only when an AdsState instance exists.
        if (AdsState.instance != null) {
            saveString(AdsState.instance.videoHitTopVersion, "AdsSDKManager.videoHitTop_version");
            saveString(AdsState.instance.videoHitTopPlayed, "AdsSDKManager.videoHitTop_played");
        }
        saveInt(GameState.currentWorld, "world");
        saveString(Localizer.currentLanguage, "currentLang");
        // isRacing is stored under the adsDisabled key, and loadProgress reads it back from the
        // same key.
        saveBoolean(GameState.isRacing, "adsDisabled");
        saveBoolean(GameState.sfxDisabled, "sfxDisabled");
        saveInt(GameState.appOpenedTimes, "appOpenedTimes");
        saveString(GameState.appVersion, "appVersion");
        // The key depends on currentWorld at the time of the call, so this value is read back only
        // when the same world is current during loading.
        saveInt(GameState.finalLevelReached, "finalLevelReached" + worldSuffix(GameState.currentWorld));
        saveInt(GameState.playSlowShownTimes, "playSlowShownTimes");
        saveBoolean(GameState.petChooseVisited, "petChooseVisited");
        saveInt(GameState.gemsInHand, "gemsInHand");
        saveInt(SurvivalController.day, "SurvivalController.day");
        saveInt(SurvivalController.lives, "SurvivalController.lives");
        saveInt(SurvivalController.lastPushedLevel, "SurvivalController.tatalLastPushedLevel");
        // Only shown worlds get a visited flag, and it is always written as true. Nothing here
        // clears a flag.
        for (int i = 0; i != GameState.shownWorlds.size; ++i) {
            saveBoolean(true, "world" + Dimens.gradeLetters.get(GameState.shownWorlds.get(i)) + "Visited");
        }
        saveInt(GameState.worldOthersChecked, "Variables.worldOthersChecked");
        saveInt(Analytics.watchVideoCount, "Statistic.afVideoWatched_Num");
        saveInt(Analytics.interstitialShownCount, "Statistic.afInterstitialShown_Num");
        saveFloat(PaceControl.targetSpeed, "dynamicSpeedControllerSpeedF" + worldSuffix(GameState.currentWorld));
        saveInt(DailyRewards.rewardDay, "dailyRewardsDay");
        saveInt(DailyRewards.rewardType, "dailyRewardsType");
        saveInt(DailyRewards.fireDate, "dailyRewardsFireDate");
        saveInt(DailyRewards.elapsedMillis, "dailyRewardsInGameCounter");
        saveBoolean(NotificationManager.instance.isEnabled(), "notificationsAvailable");
        saveBoolean(Boosters.snailsUnlocked, "unlockedSnails");
        saveBoolean(Boosters.skipUnlocked, "unlockedSkip");
        saveInt(Boosters.defaultSnails, "defaultSnails");
        saveInt(Boosters.purchasedSnails, "purchasedSnails");
        saveInt(Boosters.defaultSkips, "defaultSkipLevel");
        saveInt(Boosters.purchasedSkips, "purchaseSkipLevel");
        saveInt(Boosters.usedSnails, "usedSnails");
        saveInt(Boosters.usedSkips, "usedSkip");
        saveInt(Boosters.snailsTowardSkip, "BoostersManager.snailOfSkipCounter");
        saveInt(Boosters.skipsFromSnails, "BoostersManager.skipsBySnailsGot");
        saveObject(HeroRoster.unlockedIds, "activeRuners");
        saveObject(HeroRoster.pendingIds, "boughtRuners");
        saveBoolean(HeroRoster.initialized, "RunersController.crates_version_applied");
        saveObject(HeroRoster.availableHeroes, "RunersController.crates_unlocked");
        saveBoolean(LevelTracker.rateLocked, "rate_locked");
        saveBoolean(LevelTracker.waitRate, "rate_waitRate");
        saveBoolean(LevelTracker.rated, "rate_rated");
        saveBoolean(GameState.waitForFbPopup, "waitForFBPopup");
        saveBoolean(GameState.waitForFbSavesPopup, "waitForFBSavesPopup");
        saveInt(GameState.fbConnectFails, "fbConnectedFailsNum");
        // saveGemsGot flushes on its own when the gem count rises.
        saveGemsGot();
        if (GameState.bestScore > SaveManager.bestScore) {
            saveInt(SaveManager.bestScore = GameState.bestScore, "bestScore");
        }
        int[] raceIds;
        for (int length = (raceIds = Dimens.raceIds).length, k = 0; k < length; ++k) {
            saveWorldProgress(raceIds[k]);
        }
        saveBoolean(GameServices.accessor.isTracking(), "GCTriedLoginAtStart");
        saveBoolean(GameServices.accessor.isEnabled(), "GCneedPushToConnect");
        // Flushing here commits every put above before PrefsManager's save runs.
        SaveManager.preferences.flush();
        PrefsManager.holder.getInstance().save(SaveManager.preferences);
    }
    
    public static void saveGemsGot() {
        // Only a higher gem count is written, and it is flushed at once instead of waiting for
        // saveProgress.
        if (GameState.gemsGot > SaveManager.bestGems) {
            saveInt(SaveManager.bestGems = GameState.gemsGot, "gemsGot");
            SaveManager.preferences.flush();
        }
    }
    
    public static void resetWorldDefaults() {
        Dimens.setStage(0);
    }
    
    /**
     * Applies the stored values to the game's static state once per process, and later calls
     * return immediately. preferences must already be set by initStorage.
     */
    public static void loadProgress() {
        if (SaveManager.initialized) {
            return;
        }
        SaveManager.initialized = true;
        // PrefsManager reads its own data before anything below.
        PrefsManager.holder.getInstance().load(SaveManager.preferences);
        if (AdsState.instance != null) {
            AdsState.instance.videoHitTopVersion = loadString(AdsState.instance.videoHitTopVersion, "AdsSDKManager.videoHitTop_version");
            AdsState.instance.videoHitTopPlayed = loadString(AdsState.instance.videoHitTopPlayed, "AdsSDKManager.videoHitTop_played");
        }
        // Unlike the other reads, this one ignores the current language and passes an empty
        // default when none is stored.
        Localizer.setLanguage(SaveManager.preferences.getString("currentLang", ""));
        // Both the score and gem caches are seeded from storage, so later saves write only
        // improvements over the stored values.
        SaveManager.bestScore = loadInt(GameState.bestScore, "bestScore");
        GameState.bestScore = SaveManager.bestScore;
        int[] raceIds;
        for (int length = (raceIds = Dimens.raceIds).length, i = 0; i < length; ++i) {
            loadWorldProgress(raceIds[i]);
        }
        SaveManager.bestGems = loadInt(GameState.gemsGot, "gemsGot");
        GameState.gemsGot = SaveManager.bestGems;
        GameState.appVersion = loadString(GameState.appVersion, "appVersion");
        GameState.isRacing = loadBoolean(GameState.isRacing, "adsDisabled");
        GameState.sfxDisabled = loadBoolean(GameState.sfxDisabled, "sfxDisabled");
        // Keeps the larger of the in-memory and stored open counts. With 2 in memory and 7 stored,
        // the result is 7.
        GameState.appOpenedTimes = Math.max(GameState.appOpenedTimes, loadInt(GameState.appOpenedTimes, "appOpenedTimes"));
        GameState.finalLevelReached = loadInt(GameState.finalLevelReached, "finalLevelReached" + worldSuffix(GameState.currentWorld));
        GameState.playSlowShownTimes = loadInt(GameState.playSlowShownTimes, "playSlowShownTimes");
        GameState.petChooseVisited = loadBoolean(GameState.petChooseVisited, "petChooseVisited");
        GameState.gemsInHand = loadInt(GameState.gemsInHand, "gemsInHand");
        SurvivalController.day = loadInt(SurvivalController.day, "SurvivalController.day");
        SurvivalController.lives = loadInt(SurvivalController.lives, "SurvivalController.lives");
        SurvivalController.lastPushedLevel = loadInt(SurvivalController.lastPushedLevel, "SurvivalController.tatalLastPushedLevel");
        int[] raceIds2;
        // Worlds marked as visited in storage are added to shownWorlds once each, and no entries
        // are removed here.
        for (int length2 = (raceIds2 = Dimens.raceIds).length, j = 0; j < length2; ++j) {
            final int i2 = raceIds2[j];
            if (loadBoolean(false, "world" + Dimens.gradeLetters.get(i2) + "Visited")) {
                if (!GameState.shownWorlds.contains(i2)) {
                    GameState.shownWorlds.add(i2);
                }
            }
        }
        GameState.worldOthersChecked = loadInt(GameState.worldOthersChecked, "Variables.worldOthersChecked");
        Analytics.watchVideoCount = loadInt(Analytics.watchVideoCount, "Statistic.afVideoWatched_Num");
        Analytics.interstitialShownCount = loadInt(Analytics.interstitialShownCount, "Statistic.afInterstitialShown_Num");
        NotificationManager.instance.setEnabled(loadBoolean(NotificationManager.instance.isEnabled(), "notificationsAvailable"));
        PaceControl.targetSpeed = loadFloat(PaceControl.targetSpeed, "dynamicSpeedControllerSpeedF" + worldSuffix(GameState.currentWorld));
        DailyRewards.rewardDay = loadInt(DailyRewards.rewardDay, "dailyRewardsDay");
        DailyRewards.rewardType = loadInt(DailyRewards.rewardType, "dailyRewardsType");
        DailyRewards.fireDate = loadInt(DailyRewards.fireDate, "dailyRewardsFireDate");
        DailyRewards.elapsedMillis = loadInt(DailyRewards.elapsedMillis, "dailyRewardsInGameCounter");
        Boosters.snailsUnlocked = loadBoolean(Boosters.snailsUnlocked, "unlockedSnails");
        Boosters.skipUnlocked = loadBoolean(Boosters.skipUnlocked, "unlockedSkip");
        Boosters.defaultSnails = loadInt(Boosters.defaultSnails, "defaultSnails");
        Boosters.purchasedSnails = loadInt(Boosters.purchasedSnails, "purchasedSnails");
        Boosters.defaultSkips = loadInt(Boosters.defaultSkips, "defaultSkipLevel");
        Boosters.purchasedSkips = loadInt(Boosters.purchasedSkips, "purchaseSkipLevel");
        Boosters.usedSnails = loadInt(Boosters.usedSnails, "usedSnails");
        Boosters.usedSkips = loadInt(Boosters.usedSkips, "usedSkip");
        Boosters.snailsTowardSkip = loadInt(Boosters.snailsTowardSkip, "BoostersManager.snailOfSkipCounter");
        Boosters.skipsFromSnails = loadInt(Boosters.skipsFromSnails, "BoostersManager.skipsBySnailsGot");
        // Each loadObject result replaces the roster's current array unless the key is missing or
        // unreadable.
        HeroRoster.unlockedIds = loadObject(HeroRoster.unlockedIds, "activeRuners", IntArray.class);
        HeroRoster.pendingIds = loadObject(HeroRoster.pendingIds, "boughtRuners", IntArray.class);
        HeroRoster.initialized = loadBoolean(HeroRoster.initialized, "RunersController.crates_version_applied");
        HeroRoster.availableHeroes = loadObject(HeroRoster.availableHeroes, "RunersController.crates_unlocked", IntArray.class);
        LevelTracker.rateLocked = loadBoolean(LevelTracker.rateLocked, "rate_locked");
        LevelTracker.waitRate = loadBoolean(LevelTracker.waitRate, "rate_waitRate");
        LevelTracker.rated = loadBoolean(LevelTracker.rated, "rate_rated");
        GameState.waitForFbPopup = loadBoolean(GameState.waitForFbPopup, "waitForFBPopup");
        GameState.waitForFbSavesPopup = loadBoolean(GameState.waitForFbSavesPopup, "waitForFBSavesPopup");
        GameState.fbConnectFails = loadInt(GameState.fbConnectFails, "fbConnectedFailsNum");
        GameServices.accessor.setTracking(loadBoolean(GameServices.accessor.isTracking(), "GCTriedLoginAtStart"));
        GameServices.accessor.setEnabled(loadBoolean(GameServices.accessor.isEnabled(), "GCneedPushToConnect"));
        // Runs after the roster arrays and flag above are loaded, so it works on the stored
        // values.
        HeroRoster.resetToLast();
    }
    
    /**
     * Rewinding the shared Output to 0 makes the Base64 string hold only this object's bytes, up
     * to position(). Every call flushes preferences.
     */
    public static void saveObject(final Object object, final String key) {
        try {
            SaveManager.output.setPosition(0);
            SaveManager.kryo.writeObject(SaveManager.output, object);
        }
        catch (Exception e) {
            GameLog.logError("Cannot save progress", e);
        }
        SaveManager.preferences.putString(key, new String(Base64Coder.encode(SaveManager.output.getBuffer(), SaveManager.output.position())));
        SaveManager.preferences.flush();
    }
    
    /**
     * Returns currentObject when the key is missing or empty, or when decoding or reading fails.
     * Otherwise it returns a newly read instance of type, which callers assign in place of their
     * current object.
     */
    public static <T> T loadObject(final T currentObject, final String key, final Class<T> type) {
        final String string = SaveManager.preferences.getString(key, "");
        if (string.length() == 0) {
            return currentObject;
        }
        try {
            return SaveManager.kryo.readObject(new Input(Base64Coder.decode(string)), type);
        }
        catch (Exception e) {
            GameLog.logError("Load save error", e);
            return currentObject;
        }
    }
    
    /**
     * The put methods below only stage values, and the values reach storage when preferences is
     * flushed.
     */
    public static void saveString(final String string, final String key) {
        SaveManager.preferences.putString(key, string);
    }
    
    public static String loadString(final String defaultValue, final String key) {
        return SaveManager.preferences.getString(key, defaultValue);
    }
    
    public static void saveFloat(final float value, final String key) {
        SaveManager.preferences.putFloat(key, value);
    }
    
    public static float loadFloat(final float defaultValue, final String key) {
        return SaveManager.preferences.getFloat(key, defaultValue);
    }
    
    public static void saveInt(final int value, final String key) {
        SaveManager.preferences.putInteger(key, value);
    }
    
    public static int loadInt(final int defaultValue, final String key) {
        return SaveManager.preferences.getInteger(key, defaultValue);
    }
    
    public static void saveBoolean(final boolean value, final String key) {
        SaveManager.preferences.putBoolean(key, value);
    }
    
    public static boolean loadBoolean(final boolean defaultValue, final String key) {
        return SaveManager.preferences.getBoolean(key, defaultValue);
    }
    
    /**
     * Wipes every stored key and flushes. Among the cached records, only bestScore is reset here.
     */
    public static void clearAll() {
        SaveManager.bestScore = 0;
        SaveManager.preferences.clear();
        SaveManager.preferences.flush();
    }
}

/*
 * Fetches a semicolon-separated settings text from a remote server and copies its values into
 * static Dimens fields. fetchRemote sends a GET at most once an hour, and httpGet passes any 2xx
 * body to a callback on the render thread. applyText then parses it and can store a local copy.
 * parseSettings fills the shared settingValues and settingTypes maps, and applyKey converts each
 * value by its type code and writes the field that matches its key. Along the fetch path, parsing
 * and every field write happen on the render thread. After all keys are applied, GameSync.sync
 * runs, and the speed profile is rebuilt if a level-speed key was seen.
 */
package com.dravitix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.utils.IntMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * All members are static and the class is used without instances, so the maps and flags are shared
 * by every caller.
 */
public class SettingsLoader {

    /**
     * Holds the raw value string for each key from the latest parse; it is cleared at the start of
     * each parse, so only the newest text's keys remain.
     */
    public static final HashMap<String, String> settingValues = new HashMap<>();
    /**
     * Holds the type code for each key ("i", "f", "s", "b", "a_f" or "d"). Unlike settingValues it
     * is not cleared between parses, but applyKey is reached only for keys present in
     * settingValues.
     */
    public static final HashMap<String, String> settingTypes = new HashMap<>();
    /**
     * Seconds, as reported by GameUtils.currentTimeSeconds, of the last fetch attempt; starting at
     * 0, the first check passes once the clock reads 3600 or more.
     */
    public static double lastLoadTime = 0;
    public static boolean pendingFlag = false;
    /**
     * Set only by applyText after a non-null text is parsed; loadIfStale reads it to decide
     * whether to fetch at all.
     */
    public static boolean loaded = false;
    /**
     * Set by any LEVEL_SPEED_* key in applyKey and read by parseSettings after its whole key loop,
     * so buildSpeedProfile runs once per parse rather than once per key.
     */
    public static boolean levelSpeedChanged = false;


    public static void reset() {
        // Clearing the flag makes loadIfStale fetch, but fetchRemote still keeps its hourly limit:
        // with lastLoadTime 1000 and a clock of 2000, 1000 + 3600 > 2000, so nothing is sent.
        loaded = false;
        loadIfStale();
    }

    public static void loadIfStale() {
        // Passes save=false, so loads started here never write the local copy.
        if (!loaded) fetchRemote(false);
    }

    // Fetches the remote settings at most once per hour.
    public static void fetchRemote(final boolean save) {
        // Example: with lastLoadTime 5000, a request goes through once the clock reaches 8600.
        if (lastLoadTime + 3600 <= GameUtils.currentTimeSeconds()) {
            // The timestamp is stored before the request is sent, so the hour counts from the
            // attempt, whatever its result.
            lastLoadTime = GameUtils.currentTimeSeconds();
            GameLog.log("#SETTINGS LOADER: TRY EXTERNAL");

            httpGet("https://www.settings-server.example/taptapdash/data/settings_android_u15.csv" + GameUtils.cacheBustQuery(),
                new StringCallback() {
                    // Keeps this request's save flag until the body arrives on the render thread.
                    private final boolean shouldSave = save;

                    @Override
                    public final void receive(String text) {
                        applyText(shouldSave, text);
                    }
                });
        }
    }

    /**
     * Can also be called directly with text from any source; the save flag decides whether that
     * text is written to local storage.
     */
    public static void applyText(boolean save, String text) {
        // A null text changes nothing and leaves loaded as it was.
        if (text != null) {
            parseSettings(text);
            // loaded becomes true even when the text had no usable rows, because parseSettings
            // returns normally in that case.
            loaded = true;
            if (save) {
                // Writes the raw text, not the parsed maps, to a local file of the same name;
                // passing false for append replaces any earlier copy.
                Gdx.files.local("settings_android_u15.csv").writeString(text, false);
            }
        }
    }


    public static void httpGet(String url, final StringCallback callback) {
        // A fresh request is built on each call, and no state is kept between calls.
        HttpRequestBuilder request = new HttpRequestBuilder().newRequest();
        request.method("GET");
        request.url(url);
        // libGDX takes this timeout in milliseconds, so the request gives up after five seconds.
        request.timeout(5000);
        Gdx.net.sendHttpRequest(request.build(), new Net.HttpResponseListener()
        {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                // The body is read here, inside handleHttpResponse, and only the resulting String
                // is carried to the render thread.
                final String result = httpResponse.getResultAsString();
                int statusCode = httpResponse.getStatus().getStatusCode();
                // Only 2xx status codes reach the callback; any other status, like the failed and
                // cancelled paths below, delivers nothing and leaves loaded unchanged.
                if (statusCode == -1 || statusCode < 200 || statusCode >= 300) return;

                // Deliver the body on the render thread.
                Gdx.app.postRunnable(new Runnable() {
                    // The callback runs on the render thread, so the static maps and Dimens
                    // fields are written there and not on the network thread.
                    private final String body = result;

                    @Override
                    public final void run() {
                        callback.receive(body);
                    }
                });


            }

            @Override
            public void failed(Throwable t) {

            }

            @Override
            public void cancelled() {

            }

        });
    }

    // Each line is "key;value;type".
    public static void parseSettings(String data) {
        // A null text is logged and ignored, and settingValues keeps its previous contents.
        if (data == null) {
            GameLog.log("#SETTINGS LOADER: ERROR WRONG TEXT!!!");
            return;
        }

        // Carriage returns are removed first so that files with CRLF endings split cleanly on
        // "\n"; otherwise each type field would end in "\r" and match no type code.
        String[] rows = data.replace("\r", "").split("\n");
        ArrayList<String[]> lines = new ArrayList<String[]>(rows.length);
        for (String row : rows) {
            // String.split drops trailing empty fields, so "A;5;" yields two fields and is skipped
            // below, while "A;5;i;x" keeps four and the extra field is ignored.
            lines.add(row.split(";"));
        }

        // Clearing before refilling drops keys that are missing from the new text; the Dimens
        // fields they set earlier keep their old values, since nothing resets them.
        settingValues.clear();
        for (int i = 0; i < lines.size(); i++) {
            // A row needs key, value and type. Example: "CMP_VERSION;7;i" stores value "7" and
            // type "i"; if a key appears twice, the later row overwrites the earlier one.
            if (lines.get(i).length > 2) {
                String key = lines.get(i)[0];
                if (!key.equals("")) {
                    settingValues.put(key, lines.get(i)[1]);
                    settingTypes.put(key, lines.get(i)[2]);
                }
            }
        }

        // Empty or unusable text still clears settingValues but changes no Dimens field.
        if (settingValues.size() > 0) {
            // HashMap key order is unspecified, so applyKey must not depend on one key being
            // applied before another.
            Set<String> keys = settingValues.keySet();
            for (String key : keys) {
                applyKey(key);
            }

            // Runs only after every stored key has been applied, and only when the text produced
            // at least one key.
            GameSync.sync("Math.min");
            if (levelSpeedChanged) {
                RaceTuning.buildSpeedProfile();
            }
        }
    }

    /**
     * Applies one key: it converts settingValues[key] using the type code in settingTypes, then
     * assigns the result to the Dimens field for that key. Keys with no type are ignored.
     */
    public static void applyKey(String key) {
        // Keys without a type entry are skipped silently; parseSettings always stores both maps
        // together, so its own keys always have one.
        if (settingTypes.get(key) == null) return;

        // Only the variable that matches the type code is filled; the rest keep these defaults, so
        // a case reading a different type's variable gets 0, false or null.
        int intVal = 0;
        float flVal = 0;
        String strVal = null;
        boolean boolVal = false;
        float[] floatArVal = null;
        HashMap<String, String> dictionaryVal = null;

        String type = settingTypes.get(key);

        // Numbers must parse with Integer.parseInt or Float.parseFloat, or a NumberFormatException
        // leaves applyKey and parseSettings. For type "b", only "1" gives true; "true" or "0" give
        // false.
        if (type.equals("i")) intVal = SettingsLoader.toInt(settingValues.get(key));
        else if (type.equals("f")) flVal = SettingsLoader.toFloat(settingValues.get(key));
        else if (type.equals("s")) strVal = settingValues.get(key) + "";
        else if (type.equals("b")) boolVal = settingValues.get(key).equals("1");
        else if (type.equals("a_f")) floatArVal = parseFloatArray(settingValues.get(key));
        else if (type.equals("d")) {
            // A "d" value is a comma-separated list of key:value pairs, so "2:0.5,5:1" gives
            // {"2":"0.5","5":"1"}.
            String[] dic = settingValues.get(key).split(",");
            for (String d : dic) {
                String[] pair = d.split(":");
                // Any item without exactly one colon, such as "3:1:2" or an empty value, logs an
                // error and returns before the switch, leaving the target field unchanged.
                if (pair.length != 2) {
                    GameLog.log("#SETTINGS LOADER: DICTIONARY FORMAT ERROR!");
                    return;
                }
                // Created lazily on the first valid pair.
                if (dictionaryVal == null) dictionaryVal = new HashMap<>();
                dictionaryVal.put(pair[0], pair[1]);
            }
        } else {
            // An unknown type code logs and returns before the switch, so no field is touched.
            GameLog.log("#SETTINGS LOADER: TYPE FOR KEY NOT FOUNT - " + key);
            return;
        }

        // Keys match exactly and case-sensitively; a key with no case falls to default and is only
        // logged.
        switch (key) {
            case "CMP_VERSION":
                Dimens.cmpVersion = intVal;
                GameLog.log("#SETTINGS LOADER: NEW CMP_VERSION = " + Dimens.cmpVersion);
                break;

            case "CMP_PLAYER":
                Dimens.cmpPlayer = intVal;
                GameLog.log("#SETTINGS LOADER: NEW CMP_PLAYER = " + Dimens.cmpPlayer);
                break;

            case "MINIMUM_LEVEL_OFBANNER_AD":
                Dimens.unlockLevel = intVal;
                GameLog.log("#SETTINGS LOADER: NEW MINIMUM_LEVEL_OFBANNER_AD = " + Dimens.unlockLevel);
                break;

            case "MINIMUM_LEVEL_OF_INTERSTITIAL_AD":
                Dimens.interstitialMinLevel = intVal;
                GameLog.log("#SETTINGS LOADER: NEW MINIMUM_LEVEL_OF_INTERSTITIAL_AD = " + Dimens.interstitialMinLevel);
                break;

            case "MINIMUM_LEVEL_OF_NATIVE_ADS":
                Dimens.nativeAdsMinLevel = intVal;
                GameLog.log("#SETTINGS LOADER: NEW MINIMUM_LEVEL_OF_NATIVE_ADS = " + Dimens.nativeAdsMinLevel);
                break;

            case "BANNER_REFRESH_RATE":
                Dimens.bannerRefreshRate = intVal;
                GameLog.log("#SETTINGS LOADER: NEW BANNER_REFRESH_RATE = " + Dimens.bannerRefreshRate);
                break;

            case "INTERSTITIAL_ADS_GAP":
                Dimens.interstitialAdsGap = flVal;
                GameLog.log("#SETTINGS LOADER: NEW INTERSTITIAL_ADS_GAP = " + Dimens.interstitialAdsGap);
                break;

            case "ADS_INTERSTITIAL_INTERVAL":
                Dimens.interstitialInterval = flVal;
                GameLog.log("#SETTINGS LOADER: NEW ADS_INTERSTITIAL_INTERVAL = " + Dimens.interstitialInterval);
                break;

            case "ADS_INTERSTITIAL_REWARDVIDEO":
                Dimens.interstitialRewardVideo = boolVal;
                GameLog.log("#SETTINGS LOADER: NEW ADS_INTERSTITIAL_REWARDVIDEO = " + Dimens.interstitialRewardVideo);
                break;

            case "ADS_INTERSTITIAL_GAPS":
                // This case expects type code "d"; buildGapMap swaps in a whole new map instead of
                // merging.
                buildGapMap(dictionaryVal);
                GameLog.log("#SETTINGS LOADER: NEW ADS_INTERSTITIAL_GAPS = " + Dimens.interstitialGaps);
                break;

            case "ftBOOSTER_SNAIL_SPEED":
                Dimens.snailBoosterSpeed = flVal;
                break;

            case "BOOSTER_SNAIL_WEAK_MINIMUM_LEVEL":
                Dimens.weakSnailMinLevel = intVal;
                break;

            case "BOOSTER_SNAIL_WEAK_FIRST_TIME_PRIZE":
                Dimens.weakSnailFirstPrize = intVal;
                break;

            case "SHOWN_BOOSTER_SNAIL_WEAK_FAILS":
                Dimens.weakSnailShownFails = intVal;
                break;

            case "BOOSTER_SNAIL_MINIMUM_LEVEL":
                Dimens.snailBoosterMinLevel = intVal;
                GameLog.log("#SETTINGS LOADER: NEW BOOSTER_SNAIL_MINIMUM_LEVEL = " + Dimens.snailBoosterMinLevel);
                break;

            case "BOOSTER_SNAIL_FIRST_TIME_PRIZE":
                Dimens.snailBoosterFirstPrize = intVal;
                GameLog.log("#SETTINGS LOADER: NEW BOOSTER_SNAIL_FIRST_TIME_PRIZE = " + Dimens.snailBoosterFirstPrize);
                break;

            case "FAILS_SNAILS_BOOSTERS":
                Dimens.snailBoosterFails = intVal;
                break;

            case "PURCHASE_FREE_SNAIL":
                Dimens.freeSnails = intVal;
                GameLog.log("#SETTINGS LOADER: NEW PURCHASE_FREE_SNAIL = " + Dimens.freeSnails);
                break;

            case "PURCHASE_PAID_SNAIL1":
                Dimens.cameraShakeFrames = intVal;
                GameLog.log("#SETTINGS LOADER: NEW SHOP_SNAILS_PAID = " + Dimens.cameraShakeFrames);
                break;

            case "PURCHASE_PAID_SNAIL2":
                Dimens.maxCoins = intVal;
                GameLog.log("#SETTINGS LOADER: NEW SHOP_SNAILS_PAID = " + Dimens.maxCoins);
                break;

            case "PRIZE_SNAIL":
                Dimens.prizeSnail = intVal;
                GameLog.log("#SETTINGS LOADER: NEW PRIZE_SNAIL = " + Dimens.prizeSnail);
                break;

            case "PRIZE_SKIP_FAILS":
                Dimens.prizeSkipFails = intVal;
                GameLog.log("#SETTINGS LOADER: NEW PRIZE_SKIP_FAILS = " + Dimens.prizeSkipFails);
                break;

            case "PURCHASE_VIDEO_SNAIL_BONUS":
                Dimens.videoSnailBonus = intVal;
                GameLog.log("#SETTINGS LOADER: NEW PURCHASE_VIDEO_SNAIL_BONUS = " + Dimens.videoSnailBonus);
                break;

            case "PURCHASE_VIDEO_SNAIL_FOR_DOUBLE":
                Dimens.videoSnailForDouble = boolVal;
                GameLog.log("#SETTINGS LOADER: NEW PURCHASE_VIDEO_SNAIL_FOR_DOUBLE = " + Dimens.videoSnailForDouble);
                break;

            case "PURCHASE_VIDEO_SNAIL_IN_ROW":
                Dimens.videoSnailInRow = intVal;
                GameLog.log("#SETTINGS LOADER: NEW PURCHASE_VIDEO_SNAIL_IN_ROW = " + Dimens.videoSnailInRow);
                break;

            case "CRATEBOXES_AVAILABLE":
                Dimens.cratesAvailable = boolVal;
                GameLog.log("#SETTINGS LOADER: NEW CRATEBOXES_AVAILABLE = " + Dimens.cratesAvailable);
                break;

            // The LEVEL_SPEED_* cases store into maps keyed by the number at the end of the key
            // (0, 1, 2, 3 or 1000). They also set levelSpeedChanged so parseSettings rebuilds the
            // profile after its loop. Points keys expect type "a_f" and restoration keys expect
            // type "f".
            case "LEVEL_SPEED_WAVES_POINTS_0":
                Dimens.speedWavePoints.put(0, floatArVal);
                levelSpeedChanged = true;
                GameLog.log("#SETTINGS LOADER: NEW LEVEL_SPEED_WAVES_POINTS_0");
                break;

            case "LEVEL_SPEED_WAVES_RESTORATION_0":
                Dimens.speedWaveRestoration.put(0, flVal);
                levelSpeedChanged = true;
                GameLog.log("#SETTINGS LOADER: NEW WAVES_RESTORE");
                break;

            case "LEVEL_SPEED_SINGLE_POINTS_0":
                Dimens.speedSinglePoints.put(0, floatArVal);
                levelSpeedChanged = true;
                break;

            case "LEVEL_SPEED_WAVES_POINTS_1":
                Dimens.speedWavePoints.put(1, floatArVal);
                levelSpeedChanged = true;
                GameLog.log("#SETTINGS LOADER: NEW WAVES_POINT_LEVEL_SPEED");
                break;

            case "LEVEL_SPEED_WAVES_RESTORATION_1":
                Dimens.speedWaveRestoration.put(1, flVal);
                levelSpeedChanged = true;
                GameLog.log("#SETTINGS LOADER: NEW WAVES_RESTORE");
                break;

            case "LEVEL_SPEED_SINGLE_POINTS_1":
                Dimens.speedSinglePoints.put(1, floatArVal);
                levelSpeedChanged = true;
                GameLog.log("#SETTINGS LOADER: NEW LEVEL_SPEED_SINGLE_POINTS_1");
                break;

            case "LEVEL_SPEED_WAVES_POINTS_2":
                Dimens.speedWavePoints.put(2, floatArVal);
                levelSpeedChanged = true;
                GameLog.log("#SETTINGS LOADER: NEW LEVEL_SPEED_WAVES_POINTS_2");
                break;

            case "LEVEL_SPEED_WAVES_RESTORATION_2":
                Dimens.speedWaveRestoration.put(2, flVal);
                levelSpeedChanged = true;
                GameLog.log("#SETTINGS LOADER: NEW LEVEL_SPEED_WAVES_RESTORATION_2");
                break;

            case "LEVEL_SPEED_SINGLE_POINTS_2":
                Dimens.speedSinglePoints.put(2, floatArVal);
                levelSpeedChanged = true;
                GameLog.log("#SETTINGS LOADER: NEW LEVEL_SPEED_SINGLE_POINTS_2");
                break;

            case "LEVEL_SPEED_WAVES_POINTS_3":
                Dimens.speedWavePoints.put(3, floatArVal);
                levelSpeedChanged = true;
                GameLog.log("#SETTINGS LOADER: NEW LEVEL_SPEED_WAVES_POINTS_3");
                break;

            case "LEVEL_SPEED_WAVES_RESTORATION_3":
                Dimens.speedWaveRestoration.put(3, flVal);
                levelSpeedChanged = true;
                GameLog.log("#SETTINGS LOADER: NEW LEVEL_SPEED_WAVES_RESTORATION_3");
                break;

            case "LEVEL_SPEED_SINGLE_POINTS_3":
                Dimens.speedSinglePoints.put(3, floatArVal);
                levelSpeedChanged = true;
                GameLog.log("#SETTINGS LOADER: NEW LEVEL_SPEED_SINGLE_POINTS_3");
                break;

            case "LEVEL_SPEED_WAVES_POINTS_1000":
                Dimens.speedWavePoints.put(1000, floatArVal);
                levelSpeedChanged = true;
                GameLog.log("#SETTINGS LOADER: NEW LEVEL_SPEED_WAVES_POINTS_1000");
                break;

            case "LEVEL_SPEED_WAVES_RESTORATION_1000":
                Dimens.speedWaveRestoration.put(1000, flVal);
                levelSpeedChanged = true;
                GameLog.log("#SETTINGS LOADER: NEW LEVEL_SPEED_WAVES_RESTORATION_1000");
                break;

            case "LEVEL_SPEED_SINGLE_POINTS_1000":
                Dimens.speedSinglePoints.put(1000, floatArVal);
                levelSpeedChanged = true;
                GameLog.log("#SETTINGS LOADER: NEW LEVEL_SPEED_SINGLE_POINTS_1000");
                break;

            case "LEVEL_LENGTH_SURVIVAL":
                Dimens.endlessTrackLength = intVal;
                GameLog.log("#SETTINGS LOADER: NEW LEVEL_LENGTH_SURVIVAL = " + Dimens.endlessTrackLength);
                break;

            case "LIVES_SURVIVAL":
                Dimens.survivalLives = intVal;
                GameLog.log("#SETTINGS LOADER: NEW LIVES_SURVIVAL = " + Dimens.survivalLives);
                break;

            case "X2_PRIZE_FAILS_NUM":
                Dimens.x2PrizeFails = intVal;
                GameLog.log("#SETTINGS LOADER: NEW X2_PRIZE_FAILS_NUM = " + Dimens.x2PrizeFails);
                break;

            case "X2_PRIZE_TIME_MIN":
                Dimens.x2PrizeTimeMin = intVal;
                GameLog.log("#SETTINGS LOADER: NEW X2_PRIZE_TIME_MIN = " + Dimens.x2PrizeTimeMin);
                break;

            case "X2_PRIZE_TIME_MAX":
                Dimens.x2PrizeTimeMax = intVal;
                GameLog.log("#SETTINGS LOADER: NEW X2_PRIZE_TIME_MAX = " + Dimens.x2PrizeTimeMax);
                break;

            case "MAX_LEVEL_SPEED":
                Dimens.maxSpeedLevel = intVal;
                break;

            case "SPEED_AFTER_LEVEL_FINISHED":
                Dimens.speedAfterLevelFinished = flVal;
                break;

            case "FACTOR_SPEED_MINUTE":
                Dimens.speedMinimumFactor = flVal;
                break;

            case "FAIL_SPEED_DECREASE_FACTOR":
                Dimens.failSpeedDecrease = flVal;
                break;

            case "WON_RESTORE_SPEED":
                Dimens.wonRestoreSpeed = flVal;
                break;

            case "AD_BANNER":
                Dimens.isBonusEnabled = boolVal;
                break;

            case "STARTER_PACK_OFF":
                Dimens.starterPackOff = boolVal;
                break;

            case "LEVEL_OF_UNLOCK_WORLD_B":
                Dimens.worldBUnlockLevel = intVal;
                GameLog.log("#SETTINGS LOADER: NEW LEVEL_OF_UNLOCK_WORLD_B = " + Dimens.worldBUnlockLevel);
                break;

            case "GEMS_FOR_WORLDC":
                Dimens.worldCGems = intVal;
                GameLog.log("#SETTINGS LOADER: NEW GEMS_FOR_WORLDC = " + Dimens.worldCGems);
                break;

            case "LEVEL_OF_UNLOCK_WORLDD":
                Dimens.worldDUnlockLevel = intVal;
                GameLog.log("#SETTINGS LOADER: NEW LEVEL_OF_UNLOCK_WORLDD = " + Dimens.worldDUnlockLevel);
                break;

            case "IMPORTANT_FAIL_WORLD":
                Dimens.importantFailWorld = intVal;
                GameLog.log("#SETTINGS LOADER: NEW IMPORTANT_FAIL_WORLD = " + Dimens.importantFailWorld);
                break;

            case "X2_PRIZE_SHOW_TIMES":
                Dimens.x2PrizeShowTimes = intVal;
                GameLog.log("#SETTINGS LOADER: NEW X2_PRIZE_SHOW_TIMES = " + Dimens.x2PrizeShowTimes);
                break;

            case "PRIZE_DAY1":
                Dimens.prizeDay1 = intVal;
                GameLog.log("#SETTINGS LOADER: NEW PRIZE_DAY1 = " + Dimens.prizeDay1);
                break;

            case "PRIZE_DAY2":
                Dimens.prizeDay2 = intVal;
                GameLog.log("#SETTINGS LOADER: NEW PRIZE_DAY2 = " + Dimens.prizeDay2);
                break;

            case "PRIZE_DAY3":
                Dimens.prizeDay3 = intVal;
                GameLog.log("#SETTINGS LOADER: NEW PRIZE_DAY3 = " + Dimens.prizeDay3);
                break;

            case "PRIZE_DAY4":
                Dimens.prizeDay4 = intVal;
                GameLog.log("#SETTINGS LOADER: NEW PRIZE_DAY4 = " + Dimens.prizeDay4);
                break;

            case "PRIZE_DAY5":
                Dimens.prizeDay5 = intVal;
                GameLog.log("#SETTINGS LOADER: NEW PRIZE_DAY5 = " + Dimens.prizeDay5);
                break;

            case "HOWTOPLAY_PAUSE_FOR_TAP":
                // This key expects type "i" and is turned into a boolean: only the value 1 gives
                // true, while "0" or "2" give false.
                Dimens.howToPlayPauseForTap = intVal == 1;
                GameLog.log("#SETTINGS LOADER: NEW HOWTOPLAY_PAUSE_FOR_TAP = " + Dimens.howToPlayPauseForTap);
                break;

            case "RANDOM_SMALL_OF_CWORLD":
                Dimens.randomSmallOfWorldC = intVal == 1;
                GameLog.log("#SETTINGS LOADER: NEW RANDOM_SMALL_OF_CWORLD = " + Dimens.randomSmallOfWorldC);
                break;

            case "WORLD_UNLOCK_VIDEOS_1":
                // The WORLD_UNLOCK_VIDEOS_* cases share one map keyed 1 to 3, and each log line
                // prints the whole map.
                Dimens.worldUnlockVideosNeeded.put(1, intVal);
                GameLog.log("#SETTINGS LOADER: NEW WORLD_WITH_CONTINUE_1 = " + Dimens.worldUnlockVideosNeeded);
                break;

            case "WORLD_UNLOCK_VIDEOS_2":
                Dimens.worldUnlockVideosNeeded.put(2, intVal);
                GameLog.log("#SETTINGS LOADER: NEW WORLD_WITH_CONTINUE_2 = " + Dimens.worldUnlockVideosNeeded);
                break;

            case "WORLD_UNLOCK_VIDEOS_3":
                Dimens.worldUnlockVideosNeeded.put(3, intVal);
                GameLog.log("#SETTINGS LOADER: NEW WORLD_WITH_CONTINUE_3 = " + Dimens.worldUnlockVideosNeeded);
                break;

            case "OTHERS_LEVEL_WORLDS_CHECK":
                Dimens.othersLevelWorldsCheck = intVal;
                GameLog.log("#SETTINGS LOADER: NEW OTHERS_LEVEL_WORLDS_CHECK = " + Dimens.othersLevelWorldsCheck);
                break;

            case "SNAIL_SKIP":
                Dimens.snailsPerSkip = intVal;
                GameLog.log("#SETTINGS LOADER: NEW SNAIL_SKIP = " + Dimens.snailsPerSkip);
                break;

            case "SKIP_SNAIL_GOT_INCREMENT":
                Dimens.snailsPerSkipIncrement = intVal;
                GameLog.log("#SETTINGS LOADER: NEW SKIP_SNAIL_GOT_INCREMENT = " + Dimens.snailsPerSkipIncrement);
                break;

            case "SKIP_SNAIL_MAX":
                Dimens.snailsPerSkipMax = intVal;
                GameLog.log("#SETTINGS LOADER: NEW SKIP_SNAIL_MAX = " + Dimens.snailsPerSkipMax);
                break;

            // An unknown key is logged and otherwise ignored, though its value stays in
            // settingValues.
            default:
                GameLog.log("#SETTINGS LOADER: ACTION FOR KEY NOT FOUNT - " + key);
        }

    }

    /**
     * Splits on commas and parses each entry, and empty entries keep the array default of 0.
     * Example: "1.5,,2" gives {1.5, 0, 2}, while "1,2," gives a two-element array because split
     * drops trailing empties.
     */
    public static float[] parseFloatArray(String s) {
        String[] ar = s.split(",");
        float[] ff = new float[ar.length];
        for (int i = 0; i < ar.length; i++) {
            if (!ar[i].equals("")) ff[i] = SettingsLoader.toFloat(ar[i]);
        }
        return ff;
    }


    /**
     * Replaces Dimens.interstitialGaps with a new map rather than merging into it. For
     * example, {"1":"0.5"} becomes 1 -> 0.5f. Keys must parse as int and values as float, or
     * NumberFormatException ends the call before the assignment.
     */
    public static void buildGapMap(HashMap<String, String> data) {
        // Keys that parse to the same int, such as "1" and "01", collapse into one entry, and the
        // value that comes later in HashMap iteration order wins.
        IntMap<Float> hint = new IntMap<Float>();
        Set<String> keys = data.keySet();
        for (String key : keys) {
            hint.put(toInt(key), toFloat(data.get(key)));
        }
        Dimens.interstitialGaps = hint;
    }

    public static float toFloat(String str) {
        // Float.parseFloat accepts forms like "1e3" and surrounding whitespace; on text like "" or
        // "abc" it throws NumberFormatException, which nothing here catches.
        return Float.parseFloat(str);
    }

    public static int toInt(String str) {
        // Integer.parseInt rejects decimals and spaces, so "2.0" or " 2" throw
        // NumberFormatException; a type "i" value must be a plain integer such as "-3" or "42".
        return Integer.parseInt(str);
    }
}

/*
 * Holds the game's shared tuning values, palettes and screen metrics as mutable statics that other
 * classes read directly. computeLayout turns the window size and safe-area inset into every pixel
 * measure, using trackPixelLength and its sixteenth, gridUnit, as base units, so those fields stay
 * 0 or null until it runs. setStage switches GameState.currentWorld, swaps the stage palettes and
 * scales, then reloads progress, level seeds and the speed profile. getRowSize, getCapacity,
 * getRank and getCurrentTrackLength all read GameState.currentWorld, so their answers follow the
 * last stage set. The static maps are filled once at class load and keyed by the race ids 0 to 3
 * and 1000.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntFloatMap;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;

public class Dimens {
    public static float laneWidth = 0f;  // 75% of the grid unit

    /**
     * The race ids iterated by createZeroScores and speedWaveRestoration; 1000 is the world that
     * getRowSize answers with endlessTrackLength and computeRank with d % 3.
     */
    public static final int[] raceIds = {0, 1, 2, 3, 1000};
    /**
     * getBonusValue pays out only when GameState.sumLevelStars() is at least this, so with 4 a
     * player at 3 stars gets 0.
     */
    public static int unlockLevel = 4;

    public static int bannerRefreshRate = 60;

    /**
     * Copied from bannerRefreshRate once, when the class loads. Later changes to bannerRefreshRate do not update
     * it.
     */
    public static float interstitialInterval = (float) bannerRefreshRate;

    public static boolean interstitialRewardVideo = true;

    public static float interstitialAdsGap = 60f;

    /**
     * Double-brace initialisation: an anonymous IntMap subclass whose instance initialiser runs
     * the puts once when Dimens loads; the other maps below are built the same way.
     */
    public static IntMap<Float> interstitialGaps = new IntMap<Float>() {{
        put(0, 200f);
        put(9, 90f);
    }};
    public static int interstitialMinLevel = 9;

    public static int nativeAdsMinLevel = 2;

    public static float textLargeSize = 0f;

    public static float textSmallSize = 0f;

    public static float textMediumSize = 0f;

    /**
     * Ten packed int colours; computeRank takes its moduli from this array's length at call time
     * (10 − 3 = 7 and 10 − 2 = 8), so changing the length changes every rank. setStage replaces
     * the array instead of editing it, so code holding the old reference keeps the old colours.
     */
    public static int[] primaryPalette = {4690431, 2733814, 8835159, 16754176, 16737073, 16728193, 14039025, 14823467, 18951,
            7901340};
    public static int[] secondaryPalette = {9682687, 6996972, 12182941, 16303461, 16747107, 15232150, 14184682, 14967390, 2578220,
            7901340};
    public static int accentColor = 2733814;
    /**
     * Replaced per stage by setStage; stage 0 sets entries 0 to 7 to 1.2, except index 5 at 1.25,
     * and leaves the last two at 1.
     */
    public static float[] animalScales = {1f, 1f, 1f, 1f, 1f, 1.25f, 1f, 1f, 1f, 1f};

    public static int[] tertiaryPalette = {4300287, 3719165, 9100629, 16757760, 16740417, 16733070, 14763260, 15741485, 18951,
            8033956};

    public static float shadowWidth = 0f;

    public static int snailBoosterFails = 5;

    public static int snailBoosterFirstPrize = 5;

    public static int snailBoosterMinLevel = 8;

    public static float snailBoosterSpeed = 0.75f;

    public static int weakSnailShownFails = 10;

    public static int weakSnailFirstPrize = 10;

    public static int weakSnailMinLevel = 3;

    public static float labelScale = 0f;

    public static float bodyHeight = 0f;

    public static String fontName = null;

    public static Vector2 labelOffset = null;

    public static float outlineWidth = 0f;

    public static float lineThickness = 0f;

    public static float labelHeight = 0f;

    public static float trackBodyHeight = 0f;

    public static float hudMargin = 0f;

    public static float trackLeft = 0f;

    public static float hudSpacing = 0f;

    public static float nameFontSize = 0f;

    public static String titleFontName = null;

    public static Vector2 titleOffset = null;

    public static float titleScale = 0f;

    public static int cmpPlayer = 0;

    public static int cmpVersion = 0;

    public static boolean isActive = true;

    public static boolean isPaused = false;

    public static boolean isGameOver = false;

    public static boolean isLoading = false;

    public static int x2PrizeFails = 10;

    public static int x2PrizeShowTimes = 3;

    public static int x2PrizeTimeMax = 180;

    public static int x2PrizeTimeMin = 90;

    /**
     * The speed step taken off per fail, about 1/300.
     */
    public static float failSpeedDecrease = 0.00333333f;

    public static float speedMinimumFactor = 0.85f;

    public static float wonRestoreSpeed = 0.025f;

    public static float speedAfterLevelFinished = 0.75f;

    public static int maxSpeedLevel = 46;

    public static float wobbleAmplitude = 0f;

    public static float gravityOffset = 0f;

    public static float coinRadius = 0f;

    public static float cellSize = 0f;

    public static Vector2 shadowOffset = null;

    public static final Integer[] bonusThresholds = {20, 300};

    /**
     * Built for the ids in raceIds and survival's 1000, so lookups for any other id return null.
     * Races 2 and 3 get empty arrays, and the filled lists ascend.
     */
    public static final IntMap<float[]> speedSinglePoints = new IntMap<float[]>() {{
        // The id list is written out again rather than read from raceIds, so an id added to
        // raceIds gets no entry here, and a lookup for it returns null, until it is added to this
        // literal too.
        for (int race : new int[]{0, 1, 2, 3, 1000}) {
            float[] distances;
            if (race == 0) {
                distances = new float[]{0.75f,1.6f,2.65f,3.72f,4.72f,5.81f,
                        7.9f,8.54f,9.7f,10.7f,11.8f,13.63f,14.9f,15.567f,16.56f,17.63f,18.72f,19.8f,20.56f,21.8f,22.63f,23.72f,24.8f,25.8f,27.63f,28.729f,29.72f,30.648f,31.63f,32.81f,
                        33.72f,34.72f,35.81f,36.81f,37.56f,38.64f,39.68f,40.7f,41.63f,42.81f,43.72f,44.648f,45.56f,46.7f,47.9f,48.7f,49.81f,
                        50.81f,51.72f,52.6f,53.7f,54.68f,55.56f,56.63f,57.7f,58.72f,59.72f,60.63f,61.63f,62.7f,63.9f,64.7f,65.81f,66.72f,67.72f,68.595f,69.48f,
                        70.81f,71.9f,72.81f,73.72f,74.85f,75.72f,76.56f,77.8f,79.81f,80.81f,81.81f,82.81f,83.63f,84.9f,86.81f,87.81f,88.9f,89.8f,90.7f,91.9f,93.9f,
                        95.9f,97.7f,98.9f,100.9f,101.8f,102.9f,103.81f,104.9f,108.81f,109.9f,110.9f,111.9f,114.8f,116.9f,117.9f,118.8f,
                        122.9f,123.9f,124.8f,125.8f,126.9f,128.9f,130.81f,131.85f,132.595f,133.9f,134.9f,135.9f,136.9f,137.9f,138.8f,139.595f,142.8f,143.9f,144.9f,
                        145.72f,146.7f,147.9f,149.9f,150.9f,151.9f,152.9f,153.56f,159.9f,160.8f,167.8f,188.64f,194.9f,195.64f,196.8f,202.8f,
                        208.85f,209.64f,216.64f,223.68f};
            } else if (race == 1) {
                distances = new float[]{10.8f, 12.8f, 15.8f, 17.8f, 26.9f, 38.8f, 66.7f, 108.7f, 122.8f, 135.8f, 136.7f, 143.8f, 150.8f, 164.8f,
                        171.9f, 227.9f, 234.9f, 241.7f, 264.8f, 272.9f, 280.8f, 296.9f, 328.9f, 376.8f, 384.8f, 392.8f};
            } else if (race == 1000) {
                distances = new float[]{0.8f, 1.85f, 2.9f, 3.95f};
            } else {
                // An empty array rather than no entry, so lookups for races 2 and 3 see length 0
                // instead of null.
                distances = new float[]{};
            }
            put(race, distances);
        }
    }};

    /**
     * Keyed by raceIds and 1000. Races 1, 3 and 1000 map to empty arrays.
     */
    public static final IntMap<float[]> speedWavePoints = new IntMap<float[]>() {{
        // Same literal id list as speedSinglePoints; races 0 and 2 get points, every other listed
        // id an empty array.
        for (int race : new int[]{0, 1, 2, 3, 1000}) {
            float[] ranks;
            if (race == 0) {
                ranks = new float[]{250.75f, 400.75f};
            } else if (race == 2) {
                ranks = new float[]{25.9f,50.9f,80.9f,100.8f,150.8f};
            } else {
                ranks = new float[]{};
            }
            put(race, ranks);
        }
    }};
    /**
     * Every id in raceIds gets the same step.
     */
    public static final IntFloatMap speedWaveRestoration = new IntFloatMap() {{
        // Reads raceIds itself, so unlike the two maps above a new race id picks up the 0.0333
        // step with no further edit.
        for (int i : raceIds) {
            put(i, 0.0333f);
        }
    }};

    public static int sectionCount = 0;

    public static boolean vibrationEnabled = true;

    public static int baseColor = 38360;

    public static final int[] scoreMilestones = {19, 50, 100, 150, 200, 250, 300};

    public static int prizeDay1 = 3;

    public static int prizeDay2 = 5;

    public static int prizeDay3 = 7;

    public static int prizeDay4 = 10;

    public static int prizeDay5 = 14;

    public static int prizeSkipFails = 5;

    public static int prizeSnail = 2;

    public static boolean isTutorialShown = false;

    public static final int[] scoreOffsets = {-3, 2, 7, 24, 49, 99, 149, 199, 1000000, 14, 259, 299, 349, 34, 449, 699, 599, 499, 799, 899};
    /**
     * Holds ids 1 to 20, each exactly once, in a different order from displayOrder; id 0 does not
     * appear.
     */
    public static final int[] animalOrder = {1, 2, 3, 8, 5, 7, 4, 6, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};

    /**
     * Has one entry for each id from 0 to 20, so every id in animalOrder and displayOrder, and 0,
     * resolves to a name.
     */
    public static final IntMap<String> animalNames = new IntMap<String>() {{
        put(0, "snail");
        put(1, "hippo");
        put(2, "unicorn");
        put(3, "schik");
        put(10, "sparrow");
        put(8, "bee");
        put(14, "cat");
        put(5, "pig");
        put(7, "rooster");
        put(9, "panda");
        put(4, "panda");
        put(6, "rabbit");
        put(11, "chick");
        put(12, "parrot");
        put(13, "owl");
        put(15, "goat");
        put(18, "cow");
        put(17, "shelo");
        put(16, "zebra");
        put(19, "alien");
        put(20, "fox");
    }};

    public static float runnerRadius = 0f;

    /**
     * Another ordering of ids 1 to 20, each once, ending with 9 where animalOrder ends with 20.
     */
    public static final int[] displayOrder = {1, 2, 3, 10, 8, 14, 5, 7, 4, 6, 11, 12, 13, 15, 18, 17, 16, 19, 20, 9};

    public static float trackPixelLength = 0f;

    public static float viewportWidth = 0f;

    public static float trackDiagonal = 0f;

    public static float viewportHeight = 0f;

    public static float topBarHeight = 0f;

    public static float safeAreaTop = 0f;

    public static float halfViewportWidth = 0f;

    public static float halfTrackHeight = 0f;

    /**
     * Centre of the layout: the UI root sits at (centerX, centerY + verticalInset), where
     * verticalInset is the margin left when the usable height exceeds the track length.
     */
    public static float centerX = 0f;
    public static float centerY = 0f;
    public static float verticalInset = 0f;

    public static float usableHeight = 0f;

    public static float screenWidth = 0f;

    public static float shadowAngle = 0f;

    public static int freeSnails = 2;

    public static int cameraShakeFrames = 15;

    public static int maxCoins = 100;

    public static int videoSnailInRow = 1;

    public static int videoSnailBonus = 0;

    public static boolean videoSnailForDouble = false;

    /**
     * Evaluated once at class load as 10 − 2 = 8; every array setStage installs also has ten
     * entries, so the value stays in step.
     */
    public static final int lastPaletteIndex = primaryPalette.length - 2;

    public static int snailsPerSkip = 10;

    public static int snailsPerSkipIncrement = 1;

    public static int snailsPerSkipMax = 50;

    public static boolean starterPackOff = true;

    public static boolean isWideScreen = false;  // True if height is more than 1.93 times width

    public static final GridCell2[] speedRanges = new GridCell2[] {
        new GridCell2(10, 20),
        new GridCell2(20, 30),
        new GridCell2(40, 60),
        new GridCell2(80, 100),
        new GridCell2(120, 140),
        new GridCell2(150, 170),
        new GridCell2(180, 200),
        new GridCell2(200, 300),
        new GridCell2(300, 400),
        new GridCell2(500, 800),
        new GridCell2(0, 1)
    };
    public static int endlessTrackLength = 100;

    public static int survivalLives = 3;

    public static boolean isTablet = false;

    public static float laneHeight = 0f;  // Same as the grid unit

    public static float gridUnit = 0f;  // 1/16 of the track pixel length

    /**
     * Read through getTrackLength and getCurrentTrackLength with 0 as the default. computeRank
     * treats d == length − 1 as the last cell (1200 for races 0 and 1, 1000 for 2 and 3), and
     * sectionCount is length / 12, e.g. 1201 / 12 = 100 and 11 / 12 = 0.
     */
    public static final IntIntMap totalDistanceByRace = new IntIntMap() {{
        put(0,1201);
        put(1,1201);
        put(2,1001);
        put(3,1001);
        put(1000,11);
    }};

    /**
     * The alt set starts equal to the primary set; setStage rewrites it only for stages 0 and 1,
     * so stages 2, 3 and 1000 keep whichever alt colours were last installed.
     */
    public static int[] altPrimaryPalette = {4690431, 2733814, 8835159, 16754176, 16737073, 16728193, 14039025, 14823467, 18951,
            7901340};

    public static int[] altSecondaryPalette = {9682687, 6996972, 12182941, 16303461, 16747107, 15232150, 14184682, 14967390, 2578220,
            7901340};

    public static int altAccentColor = 2733814;

    public static float[] altScales = {1f, 1f, 1f, 1f, 1f, 1.25f, 1f, 1f, 1f, 1f};

    public static int[] altTertiaryPalette = {4300287, 3719165, 9100629, 16757760, 16740417, 16733070, 14763260, 15741485, 18951,
            8033956};

    public static int altBaseColor = 38360;

    /**
     * setStage writes -1 here on every switch to a stage other than 0; switching to 0 leaves the
     * current value.
     */
    public static int overrideStage = 1;

    public static final Integer[] tierSteps = {0, 1, 4, 7, 10, 13};

    public static boolean howToPlayPauseForTap = true;

    public static boolean isBonusEnabled = true;
    /** Heroes come in crates (CRATEBOXES_AVAILABLE): locked until unlocked; off, every hero is open. */
    public static boolean cratesAvailable = true;

    public static int worldBUnlockLevel = 17;

    public static int othersLevelWorldsCheck = 16;

    public static boolean randomSmallOfWorldC = false;

    public static int worldCGems = 5000;

    public static int worldDUnlockLevel = 30;

    public static int importantFailWorld = 4;

    /**
     * Keyed like raceIds; IntMap.get returns null for any id not listed.
     */
    public static final IntMap<String> gradeLetters = new IntMap<String>() {{
        put(0, "A");
        put(1, "B");
        put(2, "C");
        put(3, "D");
        put(1000, "ZZZ");
    }};

    /**
     * Keys match raceIds; IntIntMap.get returns the caller's default for any other id.
     */
    public static IntIntMap worldUnlockVideosNeeded = new IntIntMap() {{
        put(0, 0);
        put(1, 1);
        put(2, 2);
        put(3, 3);
        put(1000, 0);
    }};

    public static boolean isSpecialStage = false;

    /**
     * Seconds, from GameUtils.currentTimeSeconds(). Starting at 0 means the first successful
     * setStage calls GameServices.accessor.onStart() once the clock reads more than 60.
     */
    public static double lastElapsedTime = 0;

    /**
     * Eleven rewards indexed by position; entry 0 has an empty label and a count of 0.
     */
    public static final LabeledCount[] survivalRewards = {
            new LabeledCount("", 0),
            new LabeledCount("snail", 1),
            new LabeledCount("snail", 1),
            new LabeledCount("snail", 1),
            new LabeledCount("snail", 2),
            new LabeledCount("snail", 2),
            new LabeledCount("snail", 3),
            new LabeledCount("snail", 3),
            new LabeledCount("snail", 5),
            new LabeledCount("skip", 1),
            new LabeledCount("skip", 2),
    };

    /**
     * Results depend on the arguments, the safe-area inset, topBarHeight and
     * GameState.currentWorld. Worked for 1080 × 2400 with a 100 px safe area and topBarHeight 0:
     * usableHeight 2300, trackPixelLength min(2400, round(1334 × 1080 / 750) = 1921, 2300) = 1921,
     * gridUnit 120.06, isWideScreen true (2.22), isTablet true (1921 > 1376).
     */
    public static void computeLayout(float width, float height) {
        screenWidth = width;
        viewportHeight = height;
        safeAreaTop = LocalSettings.instance.getSafeAreaTop();
        // topBarHeight is read as it stands; nothing in this method sets it.
        usableHeight = viewportHeight - safeAreaTop - topBarHeight;
        final float logicalWidth = 750f;
        final float logicalHeight = 1334f;
        // The height a 750 × 1334 design would need at this width, capped by the screen height;
        // the next line also caps it by the usable height.
        trackPixelLength = Math.min(height, MathUtils.round((logicalHeight * width) / logicalWidth));
        trackPixelLength = Math.min(trackPixelLength, usableHeight);
        viewportWidth = screenWidth;
        usableHeight = Math.max(usableHeight, trackPixelLength);
        // Uses the full height, not usableHeight, so safe-area insets do not affect it.
        isWideScreen = height / width > 1.93f;
        // 1376 is also the reference length in scaleToTrack, so on a track exactly 1376 px long
        // scaleToTrack returns its input unchanged.
        isTablet = trackPixelLength > 1376;
        halfViewportWidth = viewportWidth * 0.5f;
        halfTrackHeight = usableHeight * 0.5f;
        centerX = halfViewportWidth;
        centerY = trackPixelLength * 0.5f;
        // Half of the spare height beside the track: with the worked example, 1150 − 960.5 =
        // 189.5, and 0 when usableHeight equals trackPixelLength.
        verticalInset = halfTrackHeight - centerY;
        trackDiagonal = (float) Math.sqrt(viewportWidth * viewportWidth + trackPixelLength * trackPixelLength);

        // One sixteenth of the track; with trackPixelLength 1334 (a 750 × 1334 screen) it is
        // 83.375.
        gridUnit = trackPixelLength * 0.0625f;
        laneHeight = gridUnit;
        runnerRadius = gridUnit * 0.55f * 0.5f;
        shadowWidth = gridUnit * 0.7f * 0.5f;
        laneWidth = 0.75f * gridUnit;
        // sin and cos of this angle are both about 0.7071, so shadowOffset comes out as (0.0707 ×
        // gridUnit, −0.0707 × gridUnit): equal x and negative y shifts.
        shadowAngle = 0.7853981633974483f;
        shadowOffset = new Vector2(gridUnit * 0.1f * MathUtils.sin(shadowAngle), -gridUnit * 0.1f * MathUtils.cos(shadowAngle));
        wobbleAmplitude = 0.02f * gridUnit;
        cellSize = gridUnit;
        coinRadius = 0.197f * trackPixelLength;
        gravityOffset = -0.1443f * trackPixelLength;
        bodyHeight = 0.121f * trackPixelLength;
        trackBodyHeight = 0.11775f * trackPixelLength;
        nameFontSize = 0.084f * trackPixelLength;
        lineThickness = 0.0109f * trackPixelLength;
        // 0.6 of half the width, i.e. 30% of the screen width.
        hudMargin = 0.6f * halfViewportWidth;
        titleOffset = new Vector2(0f, -0.775f * nameFontSize);
        // perspectiveScale reads isWideScreen, trackPixelLength and viewportWidth, so those
        // assignments must stay above this line. On a non-wide screen this gives 0.4; in the wide
        // worked example 0.4 × 0.95 = 0.38.
        titleScale = 0.4f * perspectiveScale(1f);
        titleFontName = "Helvetica Bold";
        labelOffset = new Vector2(0, -0.94f * bodyHeight * 0.775f);
        // bodyHeight and nameFontSize are both fixed fractions of trackPixelLength, so their ratio
        // is 0.121 / 0.084 ≈ 1.44 on any screen; outlineWidth is 0.4 × 0.75 × 1.44 ≈ 0.432 when
        // not wide. A trackPixelLength of 0 makes the ratio 0 / 0, giving NaN.
        outlineWidth = titleScale * 0.75f * bodyHeight / nameFontSize;
        fontName = "Helvetica Bold";
        // Screen-independent like outlineWidth: 0.7 × 1.44 ≈ 1.008.
        labelScale = 0.7f * bodyHeight / nameFontSize;
        // Also a pure ratio: 0.82 × 0.11775 / 0.084 ≈ 1.149.
        labelHeight = 0.82f * trackBodyHeight / nameFontSize;
        textLargeSize = 1.5f * gridUnit;
        textSmallSize = 0.88f * gridUnit;
        textMediumSize = 0.88f * gridUnit;
        // Puts the accent back to its initial value whatever stage setStage last chose; setStage
        // assigns it again only when it switches stage.
        accentColor = 2733814;
        hudSpacing = 0.16901408f * trackPixelLength;
        trackLeft = 0.50f * halfViewportWidth;
        shadowWidth = 0.7f * gridUnit * 0.5f;
        laneWidth = 0.75f * gridUnit;
        runnerRadius = gridUnit * 0.55f * 0.5f;
        // Integer division of the current world's length: 1201 / 12 = 100 for races 0 and 1, 1001
        // / 12 = 83 for 2 and 3, 0 for 1000 or an unknown world.
        sectionCount = getCurrentTrackLength() / 12;
    }

    /**
     * Maps a length given against a 1376 px track onto the current track: 100 becomes 100 × 1921 /
     * 1376 ≈ 139.6 in the worked example.
     */
    public static float scaleToTrack(float worldUnits) {
        // 0.0007267442 == 1 / 1376
        return worldUnits * 0.0007267442f * trackPixelLength;
    }

    /**
     * On non-wide screens returns 1 and ignores zoom. On wide screens the factor is 1 −
     * (trackPixelLength / viewportWidth − 2), capped at 0.95: for 1921 / 1080 ≈ 1.78 it is 1.22,
     * so the result is 0.95 × zoom.
     */
    public static float perspectiveScale(float zoom) {
        if (isWideScreen) {
            return Math.min(1f - (trackPixelLength / viewportWidth - 2), 0.95f) * zoom;
        } else {
            return 1f;
        }
    }

    public static String getAppVersion() {
        return LocalSettings.instance.getAppVersion();
    }

    /**
     * Requires all three: bonuses switched on, no race running, and at least unlockLevel stars;
     * otherwise 0.
     */
    public static float getBonusValue() {
        return isBonusEnabled && !GameState.isRacing && GameState.sumLevelStars() >= unlockLevel ? PlatformBridge.scale : 0f;
    }

    /**
     * Ids missing from totalDistanceByRace give 0.
     */
    public static int getTrackLength(int raceId) {
        return totalDistanceByRace.get(raceId,0);
    }

    /**
     * Follows GameState.currentWorld, so its value changes after setStage.
     */
    public static int getCurrentTrackLength() {
        return totalDistanceByRace.get(GameState.currentWorld, 0);
    }

    /**
     * Builds a new map on each call, keyed by raceIds.
     */
    public static IntIntMap createZeroScores() {
        final IntIntMap scores = new IntIntMap();
        for (int stage : raceIds) {
            scores.put(stage, 0);
        }
        return scores;
    }

    /**
     * Does nothing when stageId is already current, or when a gameplay stage exists whose
     * gameState is not active; in those cases no palette, progress or seed changes happen.
     */
    public static void setStage(int stageId) {
        if (GameState.currentWorld != stageId && (GameState.gameplayStage == null || GameState.gameplayStage.gameState.active)) {
            GameState.currentWorld = stageId;
            // Records each stage at most once in shownWorlds.
            if (!GameState.shownWorlds.contains(stageId)) {
                GameState.shownWorlds.add(stageId);
            }
            Analytics.instance.updateWorldSuffix();
            // Stages 0 and 1 install both the primary and the alt colour sets; the later branches
            // replace only the primary set.
            if (stageId == 0) {
                isSpecialStage = false;
                baseColor = 38360;
                accentColor = 2733814;
                primaryPalette = new int[]{4690431, 2733814, 8835159, 16754176, 16737073, 16728193, 14039025, 14823467, 18951, 7901340};
                secondaryPalette = new int[]{9682687, 6996972, 12182941, 16303461, 16747107, 15232150, 14184682, 14967390, 2578220, 7901340};
                tertiaryPalette = new int[]{4300287, 3719165, 9100629, 16757760, 16740417, 16733070, 14763260, 15741485, 18951, 8033956};
                animalScales = new float[]{1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.25f, 1.2f, 1.2f, 1f, 1f};
                altBaseColor = 1592678;
                altAccentColor = 2255499;
                altPrimaryPalette = new int[]{2838146, 2255499, 4547634, 8740372, 8074269, 8400458, 6760050, 7479326, 18951, 4081998};
                altSecondaryPalette = new int[]{5469090, 5476782, 6193480, 10583611, 9590338, 10178666, 8669326, 9258307, 2578220, 6186859};
                altTertiaryPalette = new int[]{3299731, 2717082, 5337916, 9791767, 9124898, 9254226, 7613057, 8529444, 18951, 4740185};
                altScales = new float[]{1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
            } else {
                // An id matched by none of the branches, such as 5, still becomes currentWorld but
                // keeps the previous palettes and gets a track length of 0.
                overrideStage = -1;
            }
            // Independent ifs rather than else-ifs; each compares against a distinct constant, so
            // at most one matches.
            if (stageId == 1) {
                isSpecialStage = false;
                baseColor = 38360;
                accentColor = 87963;
                primaryPalette = new int[]{870305, 87963, 19776, 16088855, 12531212, 8916559, 4854924, 12000284, 18951, 2171169};
                secondaryPalette = new int[]{5342679, 5280713, 3246458, 16756327, 14974302, 11882374, 9265349, 14445676, 2578220, 7368816};
                tertiaryPalette = new int[]{740528, 549029, 21574, 16746527, 13450513, 9701972, 5642401, 13049374, 18951, 2565927};
                animalScales = new float[]{1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
                altBaseColor = 533562;
                altAccentColor = 799828;
                altPrimaryPalette = new int[]{1190479, 799828, 405289, 6305813, 4528653, 4001063, 2429501, 3804686, 18951, 986895};
                altSecondaryPalette = new int[]{2638441, 2576497, 1659209, 8345654, 6370342, 5645888, 4337244, 173549865, 2578220, 2894892};
                altTertiaryPalette = new int[]{1520479, 1065320, 538930, 7422746, 5775889, 4854064, 3086412, 4985619, 18951, 2039583};
                altScales = new float[]{1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
            }
            if (stageId == 2) {
                isSpecialStage = false;
                baseColor = 240116;
                accentColor = 8508666;
                primaryPalette = new int[]{9489145, 8508666, 10868391, 16769937, 16755601, 16027569, 13538264, 15702682, 18951, 9410717};
                secondaryPalette = new int[]{9489145, 8508666, 10868391, 16769937, 16755601, 16027569, 13538264, 15702682, 2578220, 9410717};
                tertiaryPalette = new int[]{9752575, 8968959, 11131819, 16771995, 16757917, 16488120, 13933022, 16162976, 18951, 9805218};
                animalScales = new float[]{1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
            }
            if (stageId == 3) {
                // Stage 3 is the only branch that sets isSpecialStage to true; every other listed
                // stage clears it.
                isSpecialStage = true;
                baseColor = 892315;
                accentColor = 1557693;
                primaryPalette = new int[]{1088958, 1557693, 1166757, 5688977, 4764298, 3576960, 4301465, 3378338, 18951, 7107707};
                secondaryPalette = new int[]{5292765, 5958115, 5628355, 9429688, 7587238, 7650220, 7913914, 6860736, 2578220, 10988463};
                tertiaryPalette = new int[]{1156552, 1691078, 1300140, 5888152, 5160339, 3776393, 4566435, 3643053, 18951, 7831688};
                animalScales = new float[]{1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
            }
            if (stageId == 1000) {
                isSpecialStage = false;
                baseColor = 174580;
                accentColor = 1322072;
                // Every slot of each stage-1000 palette holds one value, so any index yields the
                // same colour.
                primaryPalette = new int[]{1322072, 1322072, 1322072, 1322072, 1322072, 1322072, 1322072, 1322072, 1322072, 1322072};
                secondaryPalette = new int[]{1322072, 1322072, 1322072, 1322072, 1322072, 1322072, 1322072, 1322072, 1322072, 1322072};
                tertiaryPalette = new int[]{1519711, 1519711, 1519711, 1519711, 1519711, 1519711, 1519711, 1519711, 1519711, 1519711};
                animalScales = new float[]{1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
            }
            // Same derivation as the last line of computeLayout, redone because the track length
            // depends on the new world.
            sectionCount = getCurrentTrackLength() / 12;
            GameState.resetCombo();
            // These run after currentWorld and the palettes are set, so anything they read from
            // GameState or Dimens already sees the new stage.
            SaveManager.loadProgress();
            final double currentElapsed = GameUtils.currentTimeSeconds();
            // onStart fires only when more than 60 seconds have passed since the previous
            // successful switch, or since time 0 on the first one.
            if (currentElapsed - lastElapsedTime > 60) {
                for (int race : raceIds) {
                }
                GameServices.accessor.onStart();
            }
            LevelManager.initLevelSeeds();
            RaceTuning.buildSpeedProfile();
            // Updated on every switch, not only when onStart fires, so switches less than 60 s
            // apart keep postponing it.
            lastElapsedTime = currentElapsed;
            ObjectRegistry.roadTilePool.onStageChanged();
        }
    }

    /**
     * Returns at least 50. The argument goes to getRowSize, which reads it as a row index in
     * GameState.currentWorld. For example, stage 2 row 0 gives 20, which becomes 50.
     */
    public static int getCapacity(int stageId) {
        // In world 1000 getRowSize returns endlessTrackLength, 100, so this gives 100.
        final int rowLength = getRowSize(stageId);
        return rowLength < 50 ? 50 : rowLength;
    }

    /**
     * The bucket table is chosen by GameState.currentWorld, not by an argument. Negative indexes
     * fall into the first bucket, and unmatched stages return 250.
     */
    public static int getRowSize(int rowIndex) {
        // rowIndex is ignored in world 1000.
        if (GameState.currentWorld == 1000) {
            return endlessTrackLength;
        }
        if (GameState.currentWorld == 0) {
            // Only row 0 of world 0 has labels; their 25 entries give 25, the same as the rowIndex
            // < 2 bucket.
            if (getLaneLabels(rowIndex) != null) {
                return getLaneLabels(rowIndex).length;
            } else if (rowIndex < 2) {
                return 25;
            } else if (rowIndex < 10) {
                return 50;
            } else if (rowIndex < 20) {
                return 55;
            } else if (rowIndex < 30) {
                return 60;
            } else if (rowIndex < 40) {
                return 65;
            } else if (rowIndex < 50) {
                return 70;
            } else if (rowIndex < 150) {
                return 75;
            } else if (rowIndex < 250) {
                return 80;
            } else if (rowIndex < 500) {
                return 85;
            } else if (rowIndex < 550) {
                return 110;
            } else if (rowIndex < 600) {
                return 120;
            } else if (rowIndex < 700) {
                return 130;
            } else if (rowIndex < 800) {
                return 140;
            } else if (rowIndex < 900) {
                return 150;
            } else if (rowIndex < 950) {
                return 175;
            } else if (rowIndex < 990) {
                // World 0 rows 990 and above leave this chain and reach the 250 at the end.
                return 200;
            }
        }
        if (GameState.currentWorld == 1) {
            if (rowIndex < 10) {
                return 55;
            } else if (rowIndex < 20) {
                return 60;
            } else if (rowIndex < 30) {
                return 65;
            } else if (rowIndex < 40) {
                return 70;
            } else if (rowIndex < 50) {
                return 75;
            } else if (rowIndex < 150) {
                return 80;
            } else if (rowIndex < 250) {
                return 85;
            } else if (rowIndex < 350) {
                return 90;
            } else if (rowIndex < 450) {
                return 95;
            } else {
                return 105;
            }

        }
        if (GameState.currentWorld == 2) {
            if (rowIndex < 10) {
                return 20;
            } else if (rowIndex < 20) {
                return 25;
            } else if (rowIndex < 30) {
                return 26;
            } else if (rowIndex < 40) {
                return 27;
            } else if (rowIndex < 50) {
                return 28;
            } else if (rowIndex < 150) {
                return 30;
            } else if (rowIndex < 250) {
                return 35;
            } else if (rowIndex < 350) {
                return 55;
            } else if (rowIndex < 450) {
                return 65;
            } else {
                return 105;
            }

        }
        if (GameState.currentWorld == 3) {
            if (rowIndex < 5) {
                // Rows 0 to 4 give 15, 21, 27, 33, 39, and row 5 continues the step at 45.
                return 15 + rowIndex * 6;
            } else if (rowIndex < 10) {
                return 45;
            } else if (rowIndex < 20) {
                return 50;
            } else if (rowIndex < 30) {
                return 55;
            } else if (rowIndex < 40) {
                return 60;
            } else if (rowIndex < 50) {
                return 65;
            } else if (rowIndex < 150) {
                return 70;
            } else if (rowIndex < 250) {
                return 75;
            } else if (rowIndex < 350) {
                return 80;
            } else if (rowIndex < 450) {
                return 85;
            } else if (rowIndex < 550) {
                return 95;
            } else if (rowIndex < 650) {
                return 105;
            } else if (rowIndex < 750) {
                return 115;
            } else if (rowIndex < 850) {
                return 135;
            } else {
                return 145;
            }
        }
        return 250;
    }

    /**
     * A new array on each call, 25 entries, matching getRowSize's 25 for that row; every other row
     * or world gets null.
     */
    public static String[] getLaneLabels(int rowIndex) {
        if (GameState.currentWorld == 0 && rowIndex == 0) {
            return new String[]{"-", "-", "-", "-", "-", "L", "-", "-", "J", "-", "-", "R", "-", "-",
                    "-", "J", "-", "-", "-", "R", "-", "-", "L", "-", "-"};
        }
        return null;
    }

    public static int getRank(float distance) {
        return computeRank(distance, GameState.currentWorld);
    }

    /**
     * Truncates distance toward zero, then picks a palette index by the stage's rule; the moduli
     * come from primaryPalette.length, 10 here.
     */
    public static int computeRank(float distance, int stageId) {
        final int d = (int) distance;
        switch (stageId) {

            case 0 : {
                // The last cell, one less than the track length (1200 for stage 0), gets the final
                // palette index, 9.
                if (d == getTrackLength(stageId) - 1) {
                    return primaryPalette.length - 1;
                }
                // Distances 0 and 1 return index 1; below 250 the index cycles through 0 to 6 (d %
                // 7, e.g. 5 gives 5), from 250 on through 0 to 7 ((d + 6) % 8, e.g. 300 gives 2).
                if (d != 0 && d != 1) {
                    if (d < 250) {
                        return d % (primaryPalette.length - 3);
                    } else {
                        return (d + 6) % (primaryPalette.length - 2);
                    }
                } else {
                    return 1;
                }
            }

            case 1: {
                if (d == getTrackLength(stageId) - 1) {
                    return primaryPalette.length - 1;
                }
                if (d < 250) {
                    // Counts down from 10000 so the pattern runs backwards as d grows: d = 5 gives
                    // 9993 % 7 = 4, d = 300 gives 9706 % 8 = 2.
                    return (10000 - d - 2) % (primaryPalette.length - 3);
                } else {
                    return (10000 - d + 6) % (primaryPalette.length - 2);
                }
            }

            case 3: {
                if (d == getTrackLength(stageId) - 1) {
                    return primaryPalette.length - 1;
                }
                // Same as stage 1, but the switch to the eight-colour cycle comes at 500 instead
                // of 250.
                if (d < 500) {
                    return (10000 - d - 2) % (primaryPalette.length - 3);
                } else {
                    return (10000 - d + 6) % (primaryPalette.length - 2);
                }
            }

            case 2: {
                if (d == getTrackLength(stageId) - 1) {
                    return primaryPalette.length - 1;
                }
                if (d < 250) {
                    // Stage 0's rule without its case for 0 and 1, so d = 0 gives 0.
                    return d % (primaryPalette.length - 3);
                } else {
                    return (d + 6) % (primaryPalette.length - 2);
                }
            }

            case 1000: {
                // Survival cycles through indexes 0, 1, 2 and has no last-cell check.
                return d % 3;
            }

            default: {
                // Unknown stages always get index 0.
                return 0;
            }
        }
    }
}

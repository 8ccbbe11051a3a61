/*
 * Plays levels through AndroidLauncher with the real GameMain. A level is opened from the title,
 * world list and map with named button actions, and taps are given as MotionEvent down and up
 * pairs on the game view. playUntil steps one frame at a time and taps whenever RunnerHost.atHint
 * reports the runner at a hint's tile, or drops that hint with finishFirst to miss it, which is
 * how failRun ends a run. The tests cover the road, scoring, fails, saved progress, the
 * tap-to-continue hold, pace under popups, every hero, retry, level generation and pace control.
 * freshProcess resets the statics the checks read, and one test calls it again mid-test to start
 * over as a new process.
 */
package fun.run.race.taptapdashplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.dravitix.ButtonController;
import com.dravitix.CharacterBase;
import com.dravitix.Dimens;
import com.dravitix.GameMain;
import com.dravitix.GameState;
import com.dravitix.GameplayStage;
import com.dravitix.HeroRoster;
import com.dravitix.JumpHint;
import com.dravitix.LevelHeader;
import com.dravitix.LevelManager;
import com.dravitix.PaceControl;
import com.dravitix.PathPoint;
import com.dravitix.RoadTile;
import com.dravitix.SaveManager;
import com.dravitix.SegmentQueue;
import com.dravitix.TapToContinuePopup;
import com.dravitix.TutorialOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;



/**
 * A run from AndroidLauncher with the real GameMain: the level is opened from the map, frames are
 * driven as the GL thread would and taps are MotionEvents on the game view, given as a player
 * would when the runner reaches a hint's tile.
 */
@RunWith(RobolectricTestRunner.class)
public class RunnerRunTest {
    /**
     * Kept so a test can pause, resume or destroy the activity.
     */
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher launcher;

    @Before
    public void freshProcess() {
        RunnerHost.freshProcess();
        SaveManager.bestScore = 0;
        GameState.levelBonuses.clear();
        GameState.bestScore = 0;
        GameState.gemsGot = 0;
        GameState.combo = 0;
        GameState.failCount = 0;
        // Both speeds go back to 1, the full pace that the pace test compares against.
        PaceControl.targetSpeed = PaceControl.currentSpeed = 1f;
        HeroRoster.unlockedIds.clear();
        // Every crown is set to false while the arrays are kept in levelCrowns.
        for (com.badlogic.gdx.utils.BooleanArray crowns : GameState.levelCrowns.values()) {
            for (int i = 0; i < crowns.size; i++) crowns.set(i, false);
        }
    }

    private void start() {
        controller = RunnerHost.start(null);
        launcher = controller.get();
    }

    private void frames(int count) {
        RunnerHost.frames(launcher, count);
    }

    private void press(String action, int level) {
        frames(40);
        ButtonController.selectedLevel = level;
        ButtonController.handleButton(action);
        // Only one frame follows the action here, so a run opened by MenuPlay has barely moved
        // when the test takes over.
        frames(1);
    }

    /** Title, world list, the world's map, then "Play level X". */
    private GameplayStage play(int world, int level) {
        start();
        // A fresh install opens on the title, whose MenuPlay leads to the world list.
        if (GameMain.instance.menuScreen.showTitle) press("MenuPlay", 0);
        press("MenuWorldsPlay", world);
        press("LevelButton", level);
        press("MenuPlay", level);
        // Starting the run closes the menu screen.
        assertNull(GameMain.instance.menuScreen);
        return GameMain.instance.worldView;
    }

    private void tap() {
        // Both events carry the same time. Down, then up, at (360, 900) in the view make one tap.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((AndroidGraphics) launcher.getGraphics()).getView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, 360, 900, 0));
        }
    }

    /** Plays until the stop level is reached or the run ends; skip leaves out that many taps. */
    private void playUntil(GameplayStage stage, int stopLevel, int skip) {
        // The loop stops at the 20000-frame cap, on the fail screen, or when progress, a float cut
        // to an int, reaches stopLevel.
        for (int i = 0; i < 20000 && !stage.gameState.active && (int) GameState.progress < stopLevel; i++) {
            if (RunnerHost.atHint(stage)) {
                // A skipped hint is removed with finishFirst instead of being tapped, so the
                // runner misses that turn. skip counts down once per hint reached.
                if (skip-- > 0) stage.segments.finishFirst();
                else tap();
            }
            frames(1);
        }
    }

    private void failRun(GameplayStage stage) {
        // With no stop level and one skip, the first hint reached is missed, and that must end the
        // run.
        playUntil(stage, Integer.MAX_VALUE, 1);
        frames(10);
        assertTrue("a missed tap ends the run", stage.gameState.active);
    }

    @Test
    public void runStartsWithRoadRunnerAndHeader() {
        GameplayStage stage = play(0, 0);
        assertSame(stage, GameState.gameplayStage);
        frames(60);
        assertFalse(stage.gameState.active);
        int placed = 0;
        // Counts the road tiles that have data and are visible.
        for (RoadTile tile : stage.roadStrip.racers) if (tile.data != null && !tile.isInvisible()) placed++;
        assertTrue("the road ahead is built", placed >= 50);
        assertTrue("the runner moved on", GameState.distance > 0);
        assertNotNull(stage.runner.target);
        assertNotNull("a hint shows where to tap", stage.segments.getCurrent());
        // The header counts levels from 1 out of track length − 1.
        assertEquals("1 / " + (Dimens.getCurrentTrackLength() - 1), ((LevelHeader) stage.gameState.secondaryView).levelNumber.getText());
        assertEquals(Integer.toString(GameState.score), ((LevelHeader) stage.gameState.secondaryView).scoreValue.getText());
    }

    @Test
    public void rightTapsKeepTheRunnerOnAndAMissedOneFails() {
        GameplayStage stage = play(0, 0);
        int before = GameState.score;
        playUntil(stage, 1, 0);
        assertFalse("taps at the hints keep the runner on the road", stage.gameState.active);
        assertEquals(1, (int) GameState.progress);
        assertTrue("taps score", GameState.score > before);

        failRun(stage);
        assertTrue(stage.runner.falling);
        assertEquals(1, GameState.failCount);
        String result = stage.gameState.overlay.progressLabel.getText();
        assertTrue(result, result.matches("\\d+%"));
        assertTrue(stage.gameState.overlay.bestLabel.getText().startsWith("Best "));
        // circledCount counts the taps the run took, and a tap on the fail screen must not add
        // one.
        int taps = stage.circledCount.get();
        tap();
        frames(1);
        assertEquals("the fail screen takes no run taps", taps, stage.circledCount.get());
    }

    @Test
    public void earlyTapTurnsOffTheRoad() {
        GameplayStage stage = play(0, 0);
        frames(20);
        // A tap after 20 frames comes before the first corner, so the runner turns off the road
        // within 200 frames.
        tap();
        frames(200);
        assertTrue("turning before the corner falls", stage.gameState.active);
    }

    @Test
    public void levelEndUnlocksNextGemsCountAndMapShowsIt() {
        GameplayStage stage = play(0, 0);
        playUntil(stage, 1, 0);
        assertEquals("the next level is unlocked", 1, GameState.getStars(0));
        assertTrue("gems were collected", GameState.gemsGot > 0);
        // With level 0 done, world 0 has 1 star and its first crown.
        assertTrue("a crown for every gem of the level", GameState.levelCrowns.get(0).get(0));
        failRun(stage);
        press("FailMap", 0);
        assertNull(GameMain.instance.worldView);
        assertTrue(GameMain.instance.menuScreen.showMap);
        // The map opens with its play button on level 1, the newest level.
        assertEquals(1, GameMain.instance.menuScreen.playLevelButton.levelIndex);
    }

    @Test
    public void progressAndBestScoreSurviveRestart() {
        GameplayStage stage = play(0, 0);
        playUntil(stage, 1, 0);
        failRun(stage);
        int best = GameState.bestScore;
        assertTrue(best > 0);
        // The activity is torn down, and freshProcess and start then run as for a new process, so
        // the asserts read only what was saved.
        controller.pause().stop().destroy();

        freshProcess();
        start();
        assertEquals(1, GameState.getStars(0));
        assertEquals(best, GameState.bestScore);
        assertTrue(GameState.levelCrowns.get(0).get(0));
        assertTrue("a player with progress starts at the world list", GameMain.instance.menuScreen.showWorlds);
    }

    @Test
    public void backKeyHoldsTheRunUnderTapToContinueWhoseTapIsNoMove() {
        GameplayStage stage = play(0, 0);
        frames(20);
        // Back during a run opens TapToContinuePopup.
        launcher.onBackPressed();
        frames(1);
        assertTrue(GameMain.instance.activeDialog instanceof TapToContinuePopup);
        JumpHint hint = holdsUntilTapped(stage);
        // The closing tap must not count as a move: the same hint is still ahead and the runner is
        // not falling.
        assertSame("the closing tap is no turn or jump", hint, stage.segments.getCurrent());
        assertFalse(stage.runner.falling);
    }

    @Test
    public void aFrameDrawnBeforeResumeHoldsTheRunUnderTapToContinue() {
        GameplayStage stage = play(0, 0);
        frames(20);
        // Pausing and then drawing a frame, as the GL thread may before resume, must already hold
        // the run.
        controller.pause();
        GameMain.instance.render(); // a frame the GL thread draws before onResume's task runs
        assertTrue(GameMain.instance.activeDialog instanceof TapToContinuePopup);
        controller.resume();
        holdsUntilTapped(stage);
    }

    /** The run holds still under the tap-to-continue popup; a tap closes it and the run goes on. Returns the hint ahead. */
    private JumpHint holdsUntilTapped(GameplayStage stage) {
        JumpHint hint = stage.segments.getCurrent();
        // The hint's position tracks the run's, since the hint moves only while the run goes on.
        float x = hint.getX(), y = hint.getY();
        frames(60);
        assertTrue("the run holds still", hint.getX() == x && hint.getY() == y);
        tap();
        frames(10);
        assertNull(GameMain.instance.activeDialog);
        assertFalse("the run goes on", hint.getX() == x && hint.getY() == y);
        return hint;
    }

    /** Road the runner covers in count frames: the hint ahead comes that much nearer. */
    private float roadCovered(GameplayStage stage, int count) {
        float covered = 0;
        for (int i = 0; i < count; i++) {
            JumpHint hint = stage.segments.getCurrent();
            float x = hint.getX(), y = hint.getY();
            frames(1);
            // Only frames in which the same hint stays ahead are counted. Once it is passed, the
            // jump to the next hint is not road covered.
            if (hint == stage.segments.getCurrent()) covered += Math.abs(hint.getX() - x) + Math.abs(hint.getY() - y);
        }
        return covered;
    }

    @Test
    public void aPopupOverTheRunLeavesItsPace() {
        GameplayStage stage = play(0, 0);
        frames(20);
        float alone = roadCovered(stage, 5);
        assertTrue(GameMain.instance.showDialog(new TutorialOverlay()));
        float underPopup = roadCovered(stage, 5);
        assertFalse(stage.gameState.active);
        // The distance under the popup must be within 25% of the distance covered in five frames
        // without it.
        assertEquals("the run keeps its pace under a popup", alone, underPopup, alone * 0.25f);
    }

    @Test
    public void everyHeroRunsALevel() {
        GameplayStage stage = play(0, 0);
        // There are 24 heroes: ids 0 to 20, then 1001, 1002 and 1003.
        int[] heroes = new int[24];
        for (int i = 0; i < 21; i++) heroes[i] = i;
        heroes[21] = 1001;
        heroes[22] = 1002;
        heroes[23] = 1003;
        for (int id : heroes) {
            HeroRoster.unlockedIds.clear();
            // With only this id owned and currentIndex 0, the restart runs with it. Its skin must
            // carry that id and sit under the runner.
            HeroRoster.unlockedIds.add(id);
            HeroRoster.currentIndex = 0;
            stage.restart();
            frames(60);
            CharacterBase skin = stage.runner.skin;
            assertEquals(id, skin.characterId);
            assertSame(stage.runner, skin.getParent());
            assertFalse(stage.runner.falling);
            assertTrue(GameState.distance > 0);
        }
    }

    @Test
    public void retryRestartsTheSameLevel() {
        // Three stars open level 2 of world 0 for play.
        GameState.setStars(0, 3);
        GameplayStage stage = play(0, 2);
        frames(5);
        float start = GameState.distance;
        // The run starts at distance 2, the level's index, and retry must start it there again.
        assertEquals(2, (int) start);
        failRun(stage);
        press("FailRetry", 0);
        assertSame(stage, GameMain.instance.worldView);
        assertFalse(stage.gameState.active);
        assertFalse(stage.runner.falling);
        assertEquals(2, (int) GameState.progress);
        frames(60);
        assertEquals(2, (int) GameState.distance);
    }

    @Test
    public void levelsAreTheSameForTheSameWorldAndLevel() {
        start();
        for (int world : new int[]{3, 2, 1, 0}) {
            // For each world, building level 5 twice must give the same path, and level 6 a
            // different one.
            Dimens.setStage(world);
            float[] a = path(5), b = path(5);
            assertArrayEquals("world " + world, a, b, 0f);
            assertFalse("levels differ", java.util.Arrays.equals(a, path(6)));
        }
        LevelManager.resetState();
        // The track's last level is the endless one. Of the 300 pieces drawn, every hazard must
        // follow a piece whose item is Jump.
        LevelManager.selectLevel(Dimens.getCurrentTrackLength() - 1);
        PathPoint before = LevelManager.takeNextPiece();
        for (int i = 0; i < 300; i++) {
            PathPoint p = LevelManager.takeNextPiece();
            if (p.hazard) assertEquals("the endless level's gaps have a run-up", "Jump", before.item);
            before = p;
        }
    }

    private static float[] path(int level) {
        SegmentQueue queue = LevelManager.buildSegment(level);
        float[] shape = new float[queue.count * 2];
        for (int i = 0; i < queue.count; i++) {
            PathPoint p = queue.segments.get(i);
            // Each point becomes its lane plus 10 when it is a jump, followed by its spacing. For
            // example, lane 2 with a jump gives 12.
            shape[2 * i] = p.lane + (p.jump ? 10 : 0);
            shape[2 * i + 1] = p.spacingX;
        }
        return shape;
    }

    @Test
    public void paceSlowsAfterFailsOnTheNewestLevelAndRecovers() {
        GameplayStage stage = play(0, 0);
        failRun(stage);
        // The first fail on the newest level lowers targetSpeed below 1, and currentSpeed follows
        // at once.
        float slowed = PaceControl.targetSpeed;
        assertTrue("a fail on the newest level slows the pace", slowed < 1f);
        assertEquals(slowed, PaceControl.currentSpeed, 0f);
        press("FailRetry", 0);
        playUntil(stage, 1, 0);
        assertTrue("a completed level brings it back", PaceControl.targetSpeed > slowed);

        // Five stars make level 0 an old level, so failing it again leaves the pace where it is.
        GameState.setStars(0, 5);
        float before = PaceControl.targetSpeed;
        failRun(stage);
        assertEquals("replaying an old level keeps the pace", before, PaceControl.targetSpeed, 0f);
        assertNotEquals(0, GameState.failCount);
    }
}

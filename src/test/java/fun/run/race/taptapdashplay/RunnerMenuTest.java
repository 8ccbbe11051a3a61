/*
 * Tests that drive the runner game through its menus, its survival mode, locked worlds and
 * restarts, and check the shared static state after each step. Before every test,
 * RunnerHost.freshProcess clears the statics of GameState, SaveManager, SurvivalController and
 * ButtonController, and start builds AndroidLauncher and draws two frames. Menu actions reach the
 * game in one of two ways. press sets ButtonController.selectedLevel and calls handleButton with
 * 40 frames on each side, so slides finish. tap and touch send MotionEvents to the game view, each
 * followed by a frame. A restart inside a test is done by destroying the controller, calling
 * freshProcess again and starting anew. The saved preferences then carry state across.
 */
package fun.run.race.taptapdashplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dravitix.Boosters;
import com.dravitix.ButtonController;
import com.dravitix.Dimens;
import com.dravitix.GameMain;
import com.dravitix.GameState;
import com.dravitix.GameplayStage;
import com.dravitix.LivesPanel;
import com.dravitix.Localizer;
import com.dravitix.MenuButton;
import com.dravitix.MenuScreen;
import com.dravitix.PrivacyConsentPopup;
import com.dravitix.SaveManager;
import com.dravitix.SurvivalController;
import com.dravitix.SurvivalPanel;
import com.dravitix.TapToContinuePopup;
import com.dravitix.TextLabel;
import com.dravitix.WorldSelectPanel;
import com.dravitix.WorldUnlockedOneDialog;
import com.dravitix.WorldUnlockedTwoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.TimeZone;


import fun.run.race.ActOfLaunch;
import fun.run.race.R;

/**
 * The runner game from AndroidLauncher with the real GameMain: frames are driven as the GL
 * thread would, taps are MotionEvents on the game view, buttons are also pressed through
 * ButtonController with the names they carry.
 */
@RunWith(RobolectricTestRunner.class)
public class RunnerMenuTest {
    /**
     * A fresh instance exists for each test, so this holds the zone from before the test, and
     * restoreZone puts it back after tests that change it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher launcher;

    /** A new process: the state that SaveManager loads once per process is loaded again. */
    @Before
    public void freshProcess() {
        RunnerHost.freshProcess();
        // This static is reset apart from freshProcess, because the mute tests set it and it would
        // otherwise carry into later tests.
        GameState.sfxDisabled = false;
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * The controller is kept so a test can destroy the activity and simulate a restart.
     */
    private void start(Intent intent) {
        controller = RunnerHost.start(intent);
        launcher = controller.get();
    }

    private void start() {
        start(null);
    }

    private void frames(int count) {
        RunnerHost.frames(launcher, count);
    }

    /**
     * The menu is read again on each call because it becomes null once a level starts.
     */
    private MenuScreen menu() {
        return GameMain.instance.menuScreen;
    }

    /** Presses a button as MenuButton does, then lets the menu slide settle. */
    private void press(String action, int level) {
        // handleButton ignores actions while a slide runs, so frames run before as well as after
        // the press.
        frames(40);
        // selectedLevel must be set before the action, because world and level actions read it as
        // their target.
        ButtonController.selectedLevel = level;
        ButtonController.handleButton(action);
        frames(40);
    }

    private void tap(MenuButton button) {
        RunnerHost.tap(launcher, button);
    }

    /**
     * The coordinates are raw screen pixels on the 720x1280 surface.
     */
    private void touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((AndroidGraphics) launcher.getGraphics()).getView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            frames(1);
        }
    }

    /** Title's Play, then the card of the world on the world list. */
    private WorldSelectPanel worldCard(int world) {
        frames(40);
        tap(menu().menuPlayButton);
        frames(40);
        // Cards are looked up by world number, and survival mode's card is 1000.
        return menu().levelPicker.buttons.get(world);
    }

    @Test
    public void startOpensTitleOnFirstRunAndPlacesBanner() {
        start();
        assertNotNull(GameMain.instance);
        assertTrue(GameMain.instance.initialized);
        assertTrue(menu().showTitle);
        // The banner must sit in the root layout, with the game view placed ABOVE it so the banner
        // never covers the game.
        assertSame(launcher.rootLayout, AndroidLauncher.bottomBar.getParent());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((AndroidGraphics) launcher.getGraphics()).getView().getLayoutParams();
        assertEquals(AndroidLauncher.bottomBar.getId(), params.getRules()[RelativeLayout.ABOVE]);
    }

    @Test
    public void launcherRunnerButtonOpensTheGameAtItsTitle() {
        // Storage permission is granted first; without it, the home screen may not wire its
        // buttons.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActOfLaunch home = Robolectric.buildActivity(ActOfLaunch.class).setup().get();
        long end = System.currentTimeMillis() + 15000;
        // The loop polls the main looper in 50 ms steps until the runner button has a listener,
        // and gives up after 15 seconds of wall time.
        while (!home.findViewById(R.id.tvColor).hasOnClickListeners() && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        home.findViewById(R.id.tvColor).performClick();
        start(shadowOf(home).getNextStartedActivity());
        assertTrue(GameMain.instance.initialized);
        assertTrue(menu().showTitle);
    }

    @Test
    public void startOpensWorldListOnceThereIsProgress() {
        RuntimeEnvironment.getApplication().getSharedPreferences("TapTapRunner", Context.MODE_PRIVATE)
                .edit().putInt("bestLevel", 5).commit();
        start();
        assertEquals(5, GameState.getStars(0));
        assertTrue(menu().showWorlds);
    }

    @Test
    public void titlePlayTapOpensWorldListAndBackReturns() {
        start();
        frames(40);
        Vector2 play = menu().menuPlayButton.localToStageCoordinates(new Vector2(0, 0));
        Actor part = GameMain.instance.stage.hit(play.x, play.y, true);
        assertNotNull(part);
        // Hit-testing the same point twice must return the same actor, so repeated touches in one
        // frame reach the button.
        assertSame("a second touch in the frame finds it too", part, GameMain.instance.stage.hit(play.x, play.y, true));
        tap(menu().menuPlayButton);
        frames(40);
        assertTrue(menu().showWorlds);
        // The world list shows five cards.
        assertEquals(5, menu().levelPicker.buttons.size);
        press("MenuBackToTitle", 0);
        assertTrue(menu().showTitle);
    }

    @Test
    public void worldCardsFollowTheirUnlockRules() {
        start();
        press("MenuPlay", 0);
        // World 1 is locked on a fresh start, so asking to play it must leave the world list open.
        press("MenuWorldsPlay", 1);
        assertTrue("a locked world opens no map", menu().showWorlds);
        press("MenuWorldsPlay", 0);
        assertTrue(menu().showMap);
        assertEquals(0, GameState.currentWorld);
    }

    @Test
    public void optionsMuteLanguageAndLinks() {
        start();
        press("MenuOptions", 0);
        assertTrue(menu().showSettings);
        press("OptionsMuteSounds", 0);
        assertTrue(GameState.sfxDisabled);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("TapTapRunner", Context.MODE_PRIVATE)
                .getBoolean("sfxDisabled", false));
        String language = Localizer.currentLanguage;
        press("OptionsLang", 0);
        assertNotEquals(language, Localizer.currentLanguage);
        press("OptionsPrivacyPolicy", 0);
        assertEquals(ButtonController.PRIVACY_URL, shadowOf(launcher).getNextStartedActivity().getDataString());
        press("MenuRate", 0);
        assertEquals(ButtonController.STORE_URL, shadowOf(launcher).getNextStartedActivity().getDataString());
        press("MenuMore", 0);
        assertEquals(ButtonController.MORE_URL, shadowOf(launcher).getNextStartedActivity().getDataString());
        // Pressing Options again, while the settings are open, returns to the title.
        press("MenuOptions", 0);
        assertTrue(menu().showTitle);
    }

    @Test
    public void levelMapPagesLocksAndPlay() {
        // With 14 stars the map opens on page 1, and a level past 14 must stay locked.
        GameState.setStars(0, 14);
        start();
        press("MenuWorldsPlay", 0);
        assertTrue(menu().showMap);
        assertEquals(1, GameState.pageIndex);
        press("MenuMapPrevPage", 0);
        assertEquals(0, GameState.pageIndex);
        press("MenuMapPrevPage", 0);
        // Paging clamps at the first page instead of wrapping.
        assertEquals("no page before the first", 0, GameState.pageIndex);
        press("MenuMapNextPage", 0);
        assertEquals(1, GameState.pageIndex);
        press("LevelButton", 20);
        assertEquals("a locked level is not picked", 14, menu().playLevelButton.levelIndex);
        press("LevelButton", 3);
        assertEquals(3, menu().playLevelButton.levelIndex);
        press("MenuPlay", 3);
        // Starting a level drops the menu screen and opens a world view for world 0.
        assertNull(GameMain.instance.menuScreen);
        assertNotNull(GameMain.instance.worldView);
        assertEquals(0, GameState.currentWorld);
    }

    @Test
    public void backKeyWalksPopupsMenusAndExit() {
        start();
        press("MenuPlay", 0);
        press("MenuWorldsPlay", 0);
        // Back walks map to worlds, then worlds to title. With a dialog open, it closes only the
        // dialog, and only back on the bare title finishes the activity.
        launcher.onBackPressed();
        frames(40);
        assertTrue(menu().showWorlds);
        launcher.onBackPressed();
        frames(40);
        assertTrue(menu().showTitle);
        GameMain.instance.showDialog(new TapToContinuePopup());
        launcher.onBackPressed();
        frames(40);
        assertNull(GameMain.instance.activeDialog);
        assertFalse(launcher.isFinishing());
        launcher.onBackPressed();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void progressAndSettingsSurviveRestart() {
        start();
        press("MenuOptions", 0);
        press("OptionsMuteSounds", 0);
        press("OptionsLang", 0);
        String language = Localizer.currentLanguage;
        GameState.setStars(0, 7);
        SaveManager.saveProgress();
        controller.pause().stop().destroy();

        freshProcess();
        // The language is cleared, so the value after start can only come from saved settings.
        Localizer.currentLanguage = "";
        start();
        assertTrue(GameState.sfxDisabled);
        assertEquals(language, Localizer.currentLanguage);
        assertEquals(7, GameState.getStars(0));
        assertTrue(menu().showWorlds);
    }

    @Test
    public void popupsShowAndClose() {
        start();
        GameMain game = GameMain.instance;
        game.showDialog(new TapToContinuePopup());
        // showDialog refuses a second dialog while one is active and reports it by returning
        // false.
        assertFalse("one dialog at a time", game.showDialog(new PrivacyConsentPopup()));
        frames(40);
        // The tap lands on the play button's place, but the popup takes it. The popup closes and
        // the title stays.
        tap(menu().menuPlayButton);
        frames(40);
        assertNull(game.activeDialog);
        assertTrue("the tap went to the popup", menu().showTitle);

        // Queued dialogs show one at a time. Showing the world-unlocked dialog records world 1 as
        // shown, and closing it opens the world list before the privacy popup appears.
        game.queueDialog(new WorldUnlockedOneDialog());
        game.queueDialog(new PrivacyConsentPopup());
        frames(10);
        assertTrue(GameState.shownWorlds.contains(1));
        press("CheckNewWorldUnlocked", 0);
        assertTrue(game.activeDialog instanceof PrivacyConsentPopup);
        assertTrue(menu().showWorlds);
        press("PrivacyDontCollectPopup_No", 0);
        assertNull(game.activeDialog);
        assertFalse(game.popupActive);
    }

    @Test
    public void buttonActionsActOncePerFrameAndWaitForSlides() {
        start();
        frames(40);
        // Two actions in one frame: only the first acts, so the menu shows worlds and not the
        // settings.
        ButtonController.handleButton("MenuPlay");
        ButtonController.handleButton("MenuOptions");
        frames(1);
        assertTrue(menu().showWorlds);
        ButtonController.handleButton("MenuBackToTitle");
        // An action during a running slide is dropped, not deferred.
        assertTrue("ignored while the slide runs", menu().showWorlds);
        frames(1);
        // An unknown action name is ignored without changing the screen.
        ButtonController.handleButton("NoSuchAction");
        assertTrue(menu().showWorlds);
    }

    @Test
    public void survivalCardOpensTheDailySurvivalAndItsRun() {
        start();
        tap(worldCard(1000));
        frames(40);
        assertTrue(menu().showSurvival);
        // The survival panel has one row per step of the track of world 1000.
        assertEquals(Dimens.getTrackLength(1000), menu().overlayEffects.rows.size());
        assertEquals("Play survival", menu().playLevelButton.label.getText());
        tap(menu().playLevelButton);
        assertNotNull(GameMain.instance.worldView);
        assertEquals(1000, GameState.currentWorld);
    }

    @Test
    public void survivalRunTakesALifeEndsOnThePanelWithItsRewardAndANewDayStartsAnother() {
        // Etc/GMT+12 is UTC-12, the earliest local date. It is switched later to
        // Pacific/Kiritimati, UTC+14, which moves the local date forward by one or two days.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        start();
        tap(worldCard(1000));
        frames(40);
        tap(menu().playLevelButton);
        assertEquals("a run takes a life", Dimens.survivalLives - 1, SurvivalController.lives);
        GameplayStage stage = GameMain.instance.worldView;
        // The run is capped at 20000 frames and stops once the result state is active. The screen
        // is touched only when the runner reaches a hint's tile and only for the first two steps,
        // which clears the first level.
        for (int i = 0; i < 20000 && !stage.gameState.active; i++) {
            if (RunnerHost.atHint(stage) && GameState.progress < 2) touch(360, 900);
            else frames(1);
        }
        assertTrue("every gem of the first level", GameState.levelCrowns.get(1000).get(0));
        // Reaching row 2 grants the reward of row 1, so the snail count equals that reward's
        // count.
        assertEquals(Dimens.survivalRewards[1].count, Boosters.getTotalSnails());
        frames(40);
        tap(stage.gameState.mapButton);
        frames(40);
        SurvivalPanel panel = menu().overlayEffects;
        assertTrue(menu().showSurvival);
        assertEquals("the player at the row reached", 1, panel.rows.get(2).entries.size());
        assertEquals("1", panel.rows.get(2).valueLabel.getText());
        assertTrue("row 1's reward taken", panel.rows.get(1).leftGroup.isInvisible());

        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        frames(20);
        // On a new day, the survival stars reset to 0, the player goes back to row 0, row 1's
        // reward shows again and lives refill to the daily amount.
        assertEquals("a new day", 0, GameState.getStars(1000));
        assertEquals(1, panel.rows.get(0).entries.size());
        assertFalse(panel.rows.get(1).leftGroup.isInvisible());
        assertEquals("the day's lives", Dimens.survivalLives, SurvivalController.lives);
        tap(panel.livesPanel);
        frames(2);
        // Watching a video from the lives panel adds the daily amount again: survivalLives +
        // survivalLives.
        assertEquals("a video gives lives", 2 * Dimens.survivalLives, SurvivalController.lives);
        assertEquals("the worlds page's card follows", Integer.toString(SurvivalController.lives),
                ((TextLabel) menu().levelPicker.buttons.get(1000).rewardInfoGroup.findActor("txt")).getText());
    }

    @Test
    public void survivalWithNoLifeLeftStartsNoRunUntilTheFailScreensLivesVideo() {
        start();
        WorldSelectPanel card = worldCard(1000);
        assertEquals("the card's heart shows", 1f, card.rewardInfoGroup.getColor().a, 0f);
        assertEquals(Integer.toString(Dimens.survivalLives), ((TextLabel) card.rewardInfoGroup.findActor("txt")).getText());
        tap(card);
        frames(40);
        // Lives are set directly so the no-life case can be tested without playing several runs.
        SurvivalController.lives = 0;
        tap(menu().playLevelButton);
        assertNull("no life, no run", GameMain.instance.worldView);
        SurvivalController.lives = 1;
        tap(menu().playLevelButton);
        GameplayStage stage = GameMain.instance.worldView;
        assertEquals(0, SurvivalController.lives);
        // No touches are sent, so the run ends in failure within the frame cap.
        for (int i = 0; i < 20000 && !stage.gameState.active; i++) frames(1);
        frames(40);
        LivesPanel lives = stage.gameState.resultCard;
        assertEquals("0", lives.countLabel.getText());
        tap(stage.gameState.retryButton);
        // With 0 lives, retry leaves the result screen up.
        assertTrue("no life, no retry", stage.gameState.active);
        tap(lives);
        // The video on the result card refills lives to the daily amount, after which retry starts
        // a run that costs one life.
        frames(2);
        assertEquals(Integer.toString(Dimens.survivalLives), lives.countLabel.getText());
        tap(stage.gameState.retryButton);
        assertFalse(stage.gameState.active);
        assertEquals(Dimens.survivalLives - 1, SurvivalController.lives);
    }

    @Test
    public void lockedWorldCardCountsItsVideosKeepsThemAndTheLastUnlocks() {
        start();
        WorldSelectPanel card = worldCard(2);
        // World 2 needs two videos. The card's two labels together give the full sentence, and the
        // counter starts at 0 / 2.
        assertEquals("Watch 2 videos to unlock this world", card.videoLabelA.getText() + " " + card.videoLabelB.getText());
        assertEquals("0 / 2", card.countLabel.getText());
        tap(card);
        frames(2);
        assertEquals("1 / 2", card.countLabel.getText());
        assertTrue(menu().showWorlds);
        // The activity is destroyed and the statics are cleared, so a kept count must come from
        // saved progress.
        controller.pause().stop().destroy();

        freshProcess();
        start();
        card = worldCard(2);
        assertEquals("the count is kept", "1 / 2", card.countLabel.getText());
        tap(card);
        frames(2);
        assertTrue(GameState.isUnlocked(2));
        // The second video unlocks the world and opens its unlocked dialog at once.
        assertTrue(GameMain.instance.activeDialog instanceof WorldUnlockedTwoDialog);
    }
}

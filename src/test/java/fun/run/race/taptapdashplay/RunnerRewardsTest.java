/*
 * Drives the game end to end through AndroidLauncher and the shared GameMain.instance. It checks
 * the fail screen, its shop and hero picker, boosters, survival, daily rewards, remote settings,
 * avatars, popups and sound. Each test starts from freshProcess, which resets the statics these
 * checks read, then starts a launcher. Actions are either pressed by name through
 * ButtonController.handleButton, with selectedLevel set first, or given as taps on MenuButtons
 * through RunnerHost. RunnerHost.frames advances the game between steps so it can act on each
 * press. Paid purchases are switched on only by tests that call IabHelper.setPaidForTest(true),
 * and unpaid() switches them off after every test.
 */
package fun.run.race.taptapdashplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntArray;
import com.dravitix.Avatar;
import com.dravitix.Boosters;
import com.dravitix.ButtonController;
import com.dravitix.DailyRewards;
import com.dravitix.FinalLevelMenu;
import com.dravitix.Dimens;
import com.dravitix.FailScreen;
import com.dravitix.FailShopPopup;
import com.dravitix.GameMain;
import com.dravitix.GameState;
import com.dravitix.HeroRoster;
import com.dravitix.MenuButton;
import com.dravitix.NoInternetDialog;
import com.dravitix.NotificationManager;
import com.dravitix.OpenCratePopup;
import com.dravitix.PlaySlowRewardPopup;
import com.dravitix.SaveManager;
import com.dravitix.SettingsLoader;
import com.dravitix.SoundManager;
import com.dravitix.StarterPackDialog;
import com.dravitix.SurvivalController;
import com.dravitix.SurvivalPanel;
import com.dravitix.TutorialScreen;
import com.dravitix.WorldUnlockedOneDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;



import fun.run.race.taprunwithcolor.inapplibray.IabHelper;
import fun.run.race.taprunwithcolor.manager.RewardedAdsManager;
import standin.server.StubServer;

/**
 * The runner's fail screen, rewards, heroes, boosters, survival, daily rewards, remote settings,
 * avatars, popups and sound, from AndroidLauncher with the real GameMain: frames are driven as the
 * GL thread would, buttons are pressed through ButtonController with the names they carry.
 */
@RunWith(RobolectricTestRunner.class)
public class RunnerRewardsTest {
    /**
     * Set by start(). press, frames, tap and the shadow checks all act on this launcher, so
     * start() must run before any of them.
     */
    private AndroidLauncher launcher;

    /** A new process: the state kept in statics starts as a fresh install's; the server is up. */
    @Before
    public void freshProcess() throws Exception {
        // Static fields can keep what an earlier test left, so the lines below put every value
        // these tests read back to a fresh install's.
        RunnerHost.freshProcess();
        GameState.appVersion = "";
        GameState.sfxDisabled = false;
        GameState.isRacing = false;
        GameState.shownWorlds.clear();
        // A chained assignment: all four booster counts become 0, so every snail and skip total
        // starts from nothing.
        Boosters.defaultSnails = Boosters.purchasedSnails = Boosters.defaultSkips = Boosters.purchasedSkips = 0;
        Boosters.usedSnails = Boosters.snailsTowardSkip = Boosters.skipsFromSnails = 0;
        HeroRoster.unlockedIds = new IntArray();
        HeroRoster.pendingIds = new IntArray();
        // After a reset only heroes 0, 1, 2 and 9 are offered, and no hero is unlocked or pending.
        HeroRoster.availableHeroes = IntArray.with(0, 1, 2, 9);
        HeroRoster.initialized = false;
        HeroRoster.pendingPurchases.clear();
        Dimens.cratesAvailable = true;
        GameState.shownUnlock = false;
        GameState.finalLevelReached = 0;
        SurvivalController.lives = 0;
        SurvivalController.day = 0;
        SettingsLoader.lastLoadTime = 0;
        SettingsLoader.loaded = false;
        // This is the default that remoteSettingsFetchedAtMostOnceAnHour expects while the server
        // is down. The value fetched later is 0.75.
        Dimens.snailBoosterSpeed = 0.5f;
        // With the starter pack off, no StarterPackDialog opens at start.
        // popupsOpenAndTheirButtonsAct turns it on before starting.
        Dimens.starterPackOff = true;
    }

    @After
    public void unpaid() {
        // This runs after every test, pass or fail, so a test that turned paid purchases on cannot
        // leave them on for the next one.
        IabHelper.setPaidForTest(false);
    }

    private void start() {
        // RunnerHost.start returns an activity controller, and get() gives the launcher it
        // created.
        launcher = RunnerHost.start(null).get();
    }

    private void frames(int count) {
        RunnerHost.frames(launcher, count);
    }

    /** Frames until the condition holds, for at most 20 s (a network answer comes on its own thread). */
    private void framesUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round runs one frame and then sleeps 10 ms. If 20 s pass first, it returns without
        // failing and leaves the caller's own assert to report it.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            frames(1);
            Thread.sleep(10);
        }
    }

    private void press(String action, int level) {
        // Forty frames before the press let the screen settle, and forty after let the game act on
        // it. selectedLevel is set first as the index the action uses: a world, level, hero or
        // count, such as 4 for VideoAgain_Yes.
        frames(40);
        ButtonController.selectedLevel = level;
        ButtonController.handleButton(action);
        frames(40);
    }

    private GameMain game() {
        return GameMain.instance;
    }

    private FailScreen fail() {
        // The fail screen is held in the world view's gameState field.
        return game().worldView.gameState;
    }

    /** A run of the world and level played without a tap: the runner falls and the fail screen shows. */
    private FailScreen failedRun(int world, int level) {
        start();
        press("MenuWorldsPlay", world);
        press("MenuPlay", level);
        // The untapped runner gets up to 3000 frames to fall. The assert below fails if it never
        // does.
        for (int i = 0; i < 3000 && !fail().active; i++) frames(1);
        assertTrue("the run ends on the fail screen", fail().active);
        return fail();
    }

    private void tap(MenuButton button) {
        RunnerHost.tap(launcher, button);
    }

    /** From the title or world list, world A's card, then Play on its map (the newest level); the run gets no tap. */
    private FailScreen failedNewestRun() {
        start();
        // A fresh install may open on the title screen. Otherwise the menu is already at the world
        // list.
        if (game().menuScreen.showTitle) tap(game().menuScreen.menuPlayButton);
        frames(40);
        tap(game().menuScreen.levelPicker.buttons.get(0));
        frames(40);
        tap(game().menuScreen.playLevelButton);
        // No tap is given, so the run ends. Unlike failedRun there is no assert here; the 40 extra
        // frames let the fail screen's buttons come on screen.
        for (int i = 0; i < 3000 && !fail().active; i++) frames(1);
        frames(40);
        return fail();
    }

    @Test
    public void snailShopButtonsBuyUnpaidNothingVideoPaysAndCloseBringsTheFailScreenBack() {
        GameState.setStars(0, 3);
        Boosters.usedSnails = 1;
        Boosters.snailsUnlocked = true; // snails had and all used: play slow opens the shop
        FailScreen fail = failedNewestRun();
        FailShopPopup shop = fail.adBanner;
        tap(fail.playSlowButton);
        frames(40);
        // Each of the shop's four buttons must be shown, and the button's action name serves as
        // the failure message.
        for (MenuButton button : new MenuButton[]{shop.closeButton, shop.buyButton, shop.buyButton2, shop.freeButton}) {
            assertTrue(button.actionName, button.onScreen);
        }
        // The shop covers the fail screen, so Retry is hidden while the shop is open.
        assertFalse(fail.retryButton.onScreen);
        tap(shop.buyButton);
        frames(40);
        assertEquals("unpaid: no snails", 0, Boosters.getTotalSnails());
        tap(shop.closeButton);
        frames(40);
        assertFalse(shop.closeButton.onScreen);
        assertTrue("the fail screen's buttons are back", fail.retryButton.onScreen && fail.playSlowButton.onScreen);

        // The shop is opened a second time to check the video path after a close.
        tap(fail.playSlowButton);
        frames(40);
        tap(shop.freeButton);
        frames(40);
        // Only the free pack counts here, since the earlier unpaid purchase added nothing.
        assertEquals("the watched video pays the free pack", Dimens.freeSnails, Boosters.getTotalSnails());
    }

    @Test
    public void heroPickerCloseBringsTheFailScreenBack() {
        FailScreen fail = failedNewestRun();
        tap(fail.choosePetButton);
        frames(40);
        assertTrue(fail.particles.closeButton.onScreen);
        assertFalse(fail.retryButton.onScreen);
        tap(fail.particles.closeButton);
        frames(40);
        assertFalse(fail.particles.closeButton.onScreen);
        assertTrue("the fail screen's buttons are back", fail.retryButton.onScreen && fail.choosePetButton.onScreen);
    }

    @Test
    public void failScreenButtonsShareShopAndVideoRewards() {
        failedRun(0, 0);
        game().worldView.toggleWind();
        press("FailMenuPop_rate", 0);
        // Robolectric records the activity that Rate starts, and its data must be the store URL.
        assertEquals(ButtonController.STORE_URL, shadowOf(launcher).getNextStartedActivity().getDataString());
        press("FailMenuPop_back", 0);
        assertNull(game().activeDialog);
        press("FailShare", 0);
        // Share starts a chooser. The intent it wraps under EXTRA_INTENT must be an ACTION_SEND.
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        press("FailRemAds", 0);
        press("FailSnailsShopGetPaid1", 0);
        assertFalse("unpaid: ads stay", GameState.isRacing);
        assertEquals("unpaid: no snails", 0, Boosters.getTotalSnails());
        // From here on purchases succeed, so the second paid pack adds Dimens.maxCoins snails to
        // zero.
        IabHelper.setPaidForTest(true);
        press("FailSnailsShopGetPaid2", 0);
        assertEquals(Dimens.maxCoins, Boosters.getTotalSnails());

        press("FailSnailsShopGetFree", 0);
        assertEquals("the watched video grants the free pack", Dimens.maxCoins + Dimens.freeSnails, Boosters.getTotalSnails());
        // selectedLevel 4 is the count here: the total goes up by exactly 4.
        press("VideoAgain_Yes", 4);
        assertEquals(Dimens.maxCoins + Dimens.freeSnails + 4, Boosters.getTotalSnails());
        // The doubled reward adds two more free packs. The total goes from maxCoins + freeSnails +
        // 4 to maxCoins + 3 × freeSnails + 4.
        press("FailDoubleReward", 0);
        assertEquals(Dimens.maxCoins + Dimens.freeSnails * 3 + 4, Boosters.getTotalSnails());
    }

    @Test
    public void playSlowRunsTheSnailAndSkipPassesTheLevel() {
        failedRun(0, 0);
        press("FailPlaySlow", 0);
        // The first play slow gives Dimens.weakSnailFirstPrize snails in a PlaySlowRewardPopup and
        // does not start a slow run.
        assertTrue("the first time, free snails", game().activeDialog instanceof PlaySlowRewardPopup);
        assertEquals(Dimens.weakSnailFirstPrize, Boosters.getTotalSnails());
        press("AnyPopUpClose", 0);
        frames(40);
        // This is called directly, without press's frames, so bonusPopup is read right after the
        // action, before any frame runs.
        ButtonController.handleButton("FailPlaySlow");
        assertNotNull("the snails-to-skip panel", fail().bonusPopup);
        frames(40);
        // One snail is spent on the slow run, so weakSnailFirstPrize − 1 remain.
        assertEquals(Dimens.weakSnailFirstPrize - 1, Boosters.getTotalSnails());
        assertFalse("a new run", fail().active);
        // The slow run uses hero 0 at Dimens.snailBoosterSpeed, which freshProcess set to 0.5.
        assertEquals("the snail runs", 0, HeroRoster.currentHero);
        assertEquals(Dimens.snailBoosterSpeed, HeroRoster.speedMultiplier, 0f);

        // The slow run is left to fail so that FailSkipLevel is pressed on the fail screen.
        for (int i = 0; i < 3000 && !fail().active; i++) frames(1);
        Boosters.purchasedSkips = 1;
        // One bought skip passes level 0: skips drop to 0, world 0 gets 1 star and progress
        // reaches 1.
        press("FailSkipLevel", 0);
        assertEquals(0, Boosters.getTotalSkips());
        assertEquals("the level is passed", 1, GameState.getStars(0));
        assertEquals(1, (int) GameState.progress);
    }

    @Test
    public void heroesUnlockByStarsVideoOrPurchaseAndTheChoiceIsSaved() {
        failedRun(0, 0);
        press("FailChoosePet", 0);
        // selectedLevel 3 is the id of the hero picked in the hero picker.
        press("FailPetChooseBtn", 3);
        assertFalse("hero 3 needs 8 stars; unpaid, it stays locked", HeroRoster.isOwned(3));
        // Eight stars in world 0 meet hero 3's requirement, so the next pick opens its crate.
        GameState.setStars(0, 8);
        press("FailPetChooseBtn", 3);
        assertTrue("its crate opens by video", game().activeDialog instanceof OpenCratePopup);
        // Watching the crate's video unlocks hero 3.
        press("OpenCrateWatchVideo", 3);
        assertTrue(HeroRoster.isUnlockable(3));
        assertTrue(HeroRoster.isOwned(3));
        press("FailPetChooseBtn", 2);
        assertEquals("a picked hero runs next", 2, HeroRoster.getNextHero());
        press("FailPetChooseClose", 0);

        // The in-memory heroes are dropped and initialized is cleared before loadProgress, so
        // heroes 2 and 3 must come back from what was saved.
        HeroRoster.unlockedIds = new IntArray();
        SaveManager.initialized = false;
        SaveManager.loadProgress();
        assertTrue(HeroRoster.unlockedIds.toString(), HeroRoster.isOwned(2) && HeroRoster.isOwned(3));
    }

    @Test
    public void snailsUsedGrantASkipShownByTheRewardPanel() {
        failedRun(0, 0);
        // Worked example: snailsPerSkip + 1 snails are bought and one is already used. Each of the
        // snailsPerSkip slow runs below spends one, which leaves 1 snail and snailsPerSkip + 1
        // used, and that earns one skip.
        Boosters.purchasedSnails = Dimens.snailsPerSkip + 1;
        Boosters.usedSnails = 1;
        for (int i = 0; i < Dimens.snailsPerSkip; i++) {
            press("FailPlaySlow", 0);
            // Each slow run is played untapped until the fail screen returns.
            for (int f = 0; f < 3000 && !fail().active; f++) frames(1);
        }
        assertEquals("snailsPerSkip snails used grant a skip", 1, Boosters.defaultSkips);
        assertEquals(1, Boosters.skipsFromSnails);
        assertEquals(1, Boosters.getTotalSnails());
        // The used count is also written under usedSnails in the TapTapRunner shared preferences.
        assertEquals(Dimens.snailsPerSkip + 1, RuntimeEnvironment.getApplication()
                .getSharedPreferences("TapTapRunner", Context.MODE_PRIVATE).getInt("usedSnails", 0));
    }

    @Test
    public void dailySurvivalUsesLivesAndGrantsRowRewards() {
        start();
        // start() gives the day's Dimens.survivalLives lives.
        assertEquals("the day's lives", Dimens.survivalLives, SurvivalController.lives);
        // Index 1000 with MenuWorldsPlay opens the survival panel rather than a world map.
        press("MenuWorldsPlay", 1000);
        assertTrue(game().menuScreen.showSurvival);
        SurvivalPanel panel = game().menuScreen.overlayEffects;
        frames(30);
        assertEquals(Dimens.getTrackLength(1000), panel.rows.size());
        // The subtitle is a countdown in h:mm:ss form.
        assertTrue(panel.subtitleLabel.getText().matches("\\d+:\\d\\d:\\d\\d"));
        press("SurvLives", 0);
        // The SurvLives video adds another survivalLives, doubling the count.
        assertEquals("a video adds lives", 2 * Dimens.survivalLives, SurvivalController.lives);
        press("MenuPlay", 0);
        assertEquals("a run uses a life", 2 * Dimens.survivalLives - 1, SurvivalController.lives);
        // Completing row 1 pays survivalRewards[1]'s count in snails and marks row 1 as claimed.
        game().worldView.onLevelCompleted(1);
        assertEquals(Dimens.survivalRewards[1].count, Boosters.getTotalSnails());
        assertTrue(SurvivalController.claimed.contains(1));
    }

    @Test
    public void dailyRewardDayAndNotifications() {
        start();
        Boosters.snailsUnlocked = true;
        // elapsedMillis and rewardDay are set before the check. The day granted must equal
        // currentDay() + Dimens.prizeDay1.
        DailyRewards.elapsedMillis = 180000;
        DailyRewards.rewardDay = 0;
        DailyRewards.checkReward();
        int day = DailyRewards.rewardDay;
        assertEquals(DailyRewards.currentDay() + Dimens.prizeDay1, day);
        // A second check on the same day leaves rewardDay as it was.
        DailyRewards.checkReward();
        assertEquals("once a day", day, DailyRewards.rewardDay);

        AlarmManager alarms = (AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE);
        DailyRewards.scheduleNotifications();
        assertEquals(5, shadowOf(alarms).getScheduledAlarms().size());
        // This fires the next alarm, then idles the main looper so its notification is posted
        // before the check.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.NotificationManager shown = (android.app.NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Tap Tap Dash", shadowOf(shown).getAllNotifications().get(0).extras.getString("android.title"));
        // cancelAll must also remove every scheduled alarm.
        NotificationManager.instance.cancelAll();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void remoteSettingsFetchedAtMostOnceAnHour() throws InterruptedException {
        // With the server down at start, the load fails and the defaults set in freshProcess stay.
        StubServer.stop();
        start();
        frames(20);
        assertFalse("server down: the defaults stay", SettingsLoader.loaded);
        assertEquals(0.5f, Dimens.snailBoosterSpeed, 0f);
        StubServer.start();
        // A reset within the hour of the last try fetches nothing, even with the server back up.
        SettingsLoader.reset();
        frames(5);
        assertFalse("within the hour nothing is fetched", SettingsLoader.loaded);
        // Moving the last load time back by 3600 puts it an hour in the past, so the next reset
        // fetches.
        SettingsLoader.lastLoadTime -= 3600;
        SettingsLoader.reset();
        // The answer arrives on another thread, so frames run until loaded is set or 20 s pass.
        framesUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return SettingsLoader.loaded;
            }
        });
        assertTrue(SettingsLoader.loaded);
        assertEquals("ftBOOSTER_SNAIL_SPEED from the CSV", 0.75f, Dimens.snailBoosterSpeed, 0f);
    }

    @Test
    public void avatarsAreFetchedAndShown() throws InterruptedException {
        start();
        Avatar avatar = new Avatar();
        // Avatar 4 is loaded, and framesUntil waits for needsRefresh before the texture is
        // applied.
        avatar.loadAvatar("4");
        framesUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return avatar.needsRefresh;
            }
        });
        // One act applies what was loaded, so the texture path becomes p4.png.
        avatar.act(0);
        assertEquals("p4.png", avatar.texturePath);
        assertTrue(Gdx.files.local("user.png").exists());
        // user.png must be written locally and differ in size from p4.png.
        assertNotEquals(Gdx.files.local("user.png").length(), Gdx.files.local("p4.png").length());
    }

    @Test
    public void popupsOpenAndTheirButtonsAct() {
        // The starter pack is switched on so it opens at start, giving heroes 14 and 15.
        Dimens.starterPackOff = false;
        start();
        assertTrue("offered by the settings: the starter pack", game().activeDialog instanceof StarterPackDialog);
        assertTrue(HeroRoster.isOwned(14) && HeroRoster.isOwned(15));
        press("AnyPopUpClose", 0);

        // After recordBeaten(1), reopening the worlds menu shows the world-unlock popup.
        // CheckNewWorldUnlocked marks it shown, so the second reopen shows none.
        GameState.recordBeaten(1);
        game().closeMenu();
        game().openMenu("worlds");
        assertTrue("a world unlocked by its video", game().activeDialog instanceof WorldUnlockedOneDialog);
        press("CheckNewWorldUnlocked", 0);
        game().closeMenu();
        game().openMenu("worlds");
        assertNull("shown once", game().activeDialog);
        press("MenuWorldsPlay", 0);
        press("MenuPlay", 0);
        // Completing track length − 2 of world 0 reaches its last, endless level and opens
        // FinalLevelMenu.
        game().worldView.onLevelCompleted(Dimens.getTrackLength(0) - 2);
        assertTrue("the endless last level is reached", game().activeDialog instanceof FinalLevelMenu);
        // Two closes are needed: the first closes FinalLevelMenu and the second closes the next
        // world's unlock popup behind it.
        press("AnyPopUpClose", 0);
        press("AnyPopUpClose", 0);
        assertNull("the next world's unlock popup closed too", game().activeDialog);

        // With both rewarded ads null there is no video to show, so SurvLives opens
        // NoInternetDialog.
        RewardedAdsManager.fbRewardedAd = null;
        RewardedAdsManager.admobRewardedAd = null;
        press("SurvLives", 0);
        assertTrue("no video: no internet", game().activeDialog instanceof NoInternetDialog);
        press("AnyPopUpClose", 0);
        // AnyPopUpClose must also close a TutorialScreen shown directly.
        game().showDialog(new TutorialScreen());
        press("AnyPopUpClose", 0);
        assertNull(game().activeDialog);

    }

    @Test
    public void aLevelReachingAHerosStarsUnlocksItWithThePanel() {
        failedRun(0, 0);
        // Completing level 1 gives world 0 two stars, which unlocks hero 2 at once and shows it on
        // the fail screen's panel. Seven stars after level 6 only queue hero 3's crate in
        // pendingPurchases.
        game().worldView.onLevelCompleted(1);
        assertTrue("2 stars: hero 2", HeroRoster.isOwned(2));
        assertEquals(2, fail().popupPanel.heroId);
        game().worldView.onLevelCompleted(6);
        assertFalse("7 stars: hero 3's crate, still closed", HeroRoster.isOwned(3));
        assertTrue(HeroRoster.pendingPurchases.contains(3));
    }

    @Test
    public void survivalLivesNeverGoBelowZeroAndANewDayResetsTheDay() {
        start();
        // With one life, the first consume succeeds and the second fails, and lives stays at 0.
        SurvivalController.lives = 1;
        assertTrue(SurvivalController.consumeLife());
        assertFalse(SurvivalController.consumeLife());
        assertEquals(0, SurvivalController.lives);
        GameState.setStars(1000, 5);
        // Stars on survival track 1000 stay while the day is unchanged.
        assertFalse("same day", SurvivalController.checkDay());
        // Stepping the day back by one makes checkDay see a new day. Track 1000's stars clear,
        // lives refill, and remainingSeconds falls within 1..86400.
        SurvivalController.day--;
        assertTrue(SurvivalController.checkDay());
        assertEquals(0, GameState.getStars(1000));
        assertEquals(Dimens.survivalLives, SurvivalController.lives);
        assertTrue(SurvivalController.remainingSeconds > 0 && SurvivalController.remainingSeconds <= 86400);
    }

    @Test
    public void soundsPlayOnTheirThreadAndMuteSilencesThem() throws InterruptedException {
        start();
        // Cleared so that loadedSounds holds only what playSound adds next.
        SoundManager.loadedSounds.clear();
        // Waits up to 500 frames for the asset manager to load fall.ogg.
        for (int i = 0; i < 500 && !SoundManager.assetManager.isLoaded("sound/fall.ogg"); i++) frames(1);
        SoundManager.playSound("fall");
        assertTrue(SoundManager.loadedSounds.containsKey("fall"));
        // playSound queues the sound and the player thread empties the queue. The queue is polled
        // every 10 ms for up to 1 s.
        for (int i = 0; i < 100 && !SoundManager.soundPlayer.queue.isEmpty(); i++) Thread.sleep(10);
        assertTrue("played by the player thread", SoundManager.soundPlayer.queue.isEmpty());
        press("MenuOptions", 0);
        press("OptionsMuteSounds", 0);
        SoundManager.loadedSounds.clear();
        // After mute, playSound must add nothing to loadedSounds.
        SoundManager.playSound("fall");
        assertFalse("muted: nothing is played", SoundManager.loadedSounds.containsKey("fall"));
    }
}

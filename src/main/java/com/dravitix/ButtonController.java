/*
 * Routes an action string through handleButton, which blocks further actions for the frame and
 * then tries four groups in a fixed order: popup actions, reward and shop actions, fail-screen
 * actions while a world is open, and finally menu actions. State is shared through static fields,
 * which other classes write before an action arrives and read afterwards. A rewarded video is a
 * two-step exchange: watchVideo stores the grant in videoReward, and onVideoWatched later hands it
 * to the game thread. Purchases go through buy, which runs its grant only on a successful billing
 * result.
 */
package com.dravitix;

import android.content.Intent;

import com.badlogic.gdx.Gdx;

import fun.run.race.ActOfLaunch;
import fun.run.race.taprunwithcolor.inapplibray.IabHelper;
import fun.run.race.taprunwithcolor.inapplibray.IabResult;

/**
 * Runs the action named by a released MenuButton (its actionName). MenuButton writes the level,
 * tutorial flag, status text and bypass flag of the button here first. One action runs per frame:
 * GameMain calls releaseBlock() every frame, so actions posted together (the back key posts
 * several) act only once. Menu navigation waits while a menu slide runs (inputDisabled).
 */
public class ButtonController {
    /**
     * Store, search, privacy and share links opened by the rate, more, privacy and share actions.
     */
    public static final String PRIVACY_URL = "https://privacy.example/policy";
    public static final String STORE_URL = "market://details?id=fun.run.race";
    public static final String MORE_URL = "market://search?q=fun.run.race";
    public static final String SHARE_URL = "https://play.google.com/store/apps/details?id=fun.run.race";

    /**
     * While true, only menu actions are dropped; popup, reward and fail-screen actions are checked
     * before this flag and still run.
     */
    public static boolean inputDisabled;
    public static int selectedLevel;
    public static boolean tutorialMode;
    public static String lastEvent = "";
    public static boolean bypassLock;
    /**
     * Raised when the crate's video is requested through OpenCrateWatchVideo.
     */
    public static boolean restartPending;
    /**
     * Raised when a locked world's unlock video is requested from the worlds screen.
     */
    public static boolean worldSwitchPending;
    /**
     * Set by the first action of a frame and cleared by releaseBlock.
     */
    public static boolean blocked;
    /** What the rewarded video being shown grants; run on the game's thread once it is earned. */
    public static Runnable videoReward;

    public static void releaseBlock() {
        blocked = false;
    }

    /**
     * Every action sets blocked, even an unknown one, so the first action posted in a frame uses
     * up that frame.
     */
    public static void handleButton(String action) {
        // For example, if the back key posts three actions in one frame, only the first runs and
        // the other two return here.
        if (blocked) return;
        blocked = true;
        GameMain game = GameMain.instance;
        if (handlePopupButton(action, game)) return;
        if (handleRewardButton(action, game)) return;
        if (game.worldView != null) {
            handleRunButton(action, game);
            return;
        }
        MenuScreen menu = game.menuScreen;
        // Menu actions need a menu and no running slide; a dropped action still uses up the frame,
        // because blocked was set above.
        if (menu == null || inputDisabled) return;
        switch (action) {
            case "MenuPlay":
                // From the title, Play moves to the worlds screen. From the map, or from survival
                // with lives left, it closes the menu and opens the selected world. In survival
                // with no lives, it does nothing.
                if (menu.showTitle) {
                    menu.transitionToWorlds();
                } else if (menu.showMap || menu.showSurvival && SurvivalController.lives > 0) {
                    game.closeMenu();
                    game.openWorld(selectedLevel);
                }
                break;
            case "MenuOptions":
                if (menu.showSettings) menu.transitionToTitle();
                else menu.transitionToOptions();
                break;
            case "MenuBackToTitle":
                if (!menu.showTitle) menu.transitionToTitle();
                break;
            case "MenuMoveToWorlds":
                if (!menu.showWorlds) menu.transitionToWorlds();
                break;
            case "MenuWorldsPlay":
                // A locked world's card offers its unlock video; RewardedAdsManager counts it.
                if (!GameState.isUnlocked(selectedLevel)) {
                    // With a video loaded, the unlock is flagged and the ad is requested through
                    // notifyUi; without one, a no-internet dialog is queued and the world stays
                    // locked.
                    if (PlatformBridge.instance.isLoaded()) {
                        worldSwitchPending = true;
                        PlatformBridge.instance.notifyUi(0, true, 0, 0);
                    } else {
                        game.queueDialog(new NoInternetDialog());
                    }
                    break;
                }
                // An unlocked world sets its stage and play label first; world 1000 then goes to
                // the survival screen and any other world to the level map.
                Dimens.setStage(selectedLevel);
                menu.refreshPlayLabel();
                if (selectedLevel == 1000) menu.transitionToSurvival();
                else menu.transitionToMap();
                break;
            case "MenuMapNextPage":
                // These guards keep pageIndex between 0 and Dimens.sectionCount inclusive, since
                // changePage itself does not clamp.
                if (GameState.pageIndex < Dimens.sectionCount) changePage(1);
                break;
            case "MenuMapPrevPage":
                if (GameState.pageIndex > 0) changePage(-1);
                break;
            case "LevelButton":
                // A level can be picked when it is at most the world's star count and below the
                // track length; for example, with 5 stars and a track of 20, levels up to 5
                // refresh the label and level 6 is ignored.
                if (selectedLevel <= GameState.getStars(GameState.currentWorld)
                        && selectedLevel < Dimens.getCurrentTrackLength()) {
                    menu.refreshPlayLabel(selectedLevel);
                }
                break;
            case "MenuRate":
                LocalSettings.instance.openUrl(STORE_URL);
                break;
            case "MenuMore":
                LocalSettings.instance.openUrl(MORE_URL);
                break;
            case "OptionsMuteSounds":
                // Each option change refreshes the menu and is then saved straight away.
                GameState.sfxDisabled = !GameState.sfxDisabled;
                menu.refreshSoundIcon();
                SaveManager.saveProgress();
                break;
            case "OptionsLang":
                Localizer.nextLanguage();
                menu.refreshLabels();
                SaveManager.saveProgress();
                break;
            case "OptionsPrivacyPolicy":
                LocalSettings.instance.openWebPage(PRIVACY_URL);
                break;
            default:
                GameLog.log("ButtonController: no action " + action);
        }
    }

    /**
     * Moves the page by step and raises pageChanged; callers check the bounds before calling.
     */
    private static void changePage(int step) {
        GameState.pageIndex += step;
        GameState.pageChanged = true;
    }

    /**
     * Actions of the fail screen's buttons.
     */
    private static void handleRunButton(String action, GameMain game) {
        // Retry restarts the level except in world 1000 with no lives left; Map leaves the world
        // and opens the menu on its map. Other actions do nothing here.
        switch (action) {
            case "FailRetry":
                if (GameState.currentWorld != 1000 || SurvivalController.lives > 0) game.worldView.restart();
                break;
            case "FailMap":
                game.closeWorld();
                game.openMenu("map");
                break;
        }
    }

    /**
     * Actions of the buttons on popups; they act whatever screen is behind the popup.
     */
    private static boolean handlePopupButton(String action, GameMain game) {
        // Close-type actions return true even when no dialog is open, so they never reach the
        // screen behind it.
        PopupDialog dialog = game.activeDialog;
        switch (action) {
            case "AnyPopUpClose":
            case "PrivacyDontCollectPopup_Yes":
            case "PrivacyDontCollectPopup_No":
                if (dialog != null) dialog.close();
                return true;
            case "CheckNewWorldUnlocked":
                if (dialog != null) dialog.close();
                // After the new-world notice closes, the menu slides to the worlds screen unless
                // it is already showing.
                if (game.menuScreen != null && !game.menuScreen.showWorlds) game.menuScreen.transitionToWorlds();
                return true;
            default:
                return false;
        }
    }

    /**
     * Actions of the fail screen's boosters, shops, rewards and hero picker, of the popups they
     * open and of the debug menu.
     */
    private static boolean handleRewardButton(String action, GameMain game) {
        // fail is null while no world is open. level copies selectedLevel now, so grants that run
        // later, after a video or a purchase, use the level chosen at tap time.
        final FailScreen fail = game.worldView != null ? game.worldView.gameState : null;
        final int level = selectedLevel;
        switch (action) {
            case "FailShare":
            case "FailMenuPop_share":
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, Localizer.translate("BTN_share") + " " + SHARE_URL);
                ActOfLaunch.currentActivity.startActivity(Intent.createChooser(share, null));
                break;
            case "FailMenuPop_rate":
                LocalSettings.instance.openUrl(STORE_URL);
                break;
            case "FailMenuPop_map":
                game.closeDialog();
                handleRunButton("FailMap", game);
                break;
            case "FailMenuPop_back":
                game.closeDialog();
                break;
            case "FailPlaySlow":
                // With no snails owned and none used, the reward popup offers some. Otherwise one
                // snail is spent to restart as a bonus round, and if none can be spent, the fail
                // screen's ad flag is cleared.
                if (Boosters.getTotalSnails() <= 0 && Boosters.usedSnails == 0) {
                    game.showDialog(new PlaySlowRewardPopup());
                } else if (Boosters.consumeSnail()) {
                    HeroRoster.bonusRound = true;
                    game.worldView.restart();
                    fail.showBonusPopup();
                } else {
                    fail.setAdShown(false);
                }
                break;
            case "FailSkipLevel":
                if (Boosters.consumeSkip()) {
                    // A skip first counts the level as completed at the current progress,
                    // truncated to an int, and then restarts.
                    game.worldView.onLevelCompleted((int) GameState.progress);
                    game.worldView.restart();
                }
                break;
            case "FailRemAds":
            case "FailMenuPop_noads":
                // Each purchase grants only after billing reports success; removing ads sets
                // isRacing and saves the change.
                buy("remove_ads", new Runnable() {
                    @Override
                    public void run() {
                        GameState.isRacing = true;
                        SaveManager.saveProgress();
                    }
                });
                break;
            case "FailSnailsShopGetPaid1":
                buy("snails_pack1", new Runnable() {
                    @Override
                    public void run() {
                        Boosters.addBoostersNotify(Dimens.cameraShakeFrames, true, true);
                    }
                });
                break;
            case "FailSnailsShopGetPaid2":
                buy("snails_pack2", new Runnable() {
                    @Override
                    public void run() {
                        Boosters.addBoostersNotify(Dimens.maxCoins, true, true);
                    }
                });
                break;
            case "FailSnailsShopGetFree":
                // The amount is computed at tap time, not when the video ends; for example, with
                // freeSnails 3 the grant is 6 if BonusTimer.canSpawn() is true now, else 3.
                final int free = Dimens.freeSnails * (BonusTimer.canSpawn() ? 2 : 1);
                watchVideo(game, new Runnable() {
                    @Override
                    public void run() {
                        BonusTimer.reset();
                        Boosters.addBoosters(free);
                    }
                });
                break;
            case "FailDoubleReward":
                watchVideo(game, new Runnable() {
                    @Override
                    public void run() {
                        BonusTimer.reset();
                        Boosters.addBoosters(Dimens.freeSnails * 2);
                    }
                });
                break;
            case "FailSnailsShopClose":
                fail.adBanner.close(true);
                break;
            case "VideoAgain_Yes":
                game.closeDialog();
                // The dialog closes before the video starts; the grant adds as many boosters as
                // the captured level number.
                watchVideo(game, new Runnable() {
                    @Override
                    public void run() {
                        Boosters.addBoosters(level);
                    }
                });
                break;
            case "VideoAgain_No":
                game.closeDialog();
                if (fail != null) fail.adBanner.close(true);
                break;
            case "FailChoosePet":
                fail.pause();
                break;
            case "FailPetChooseClose":
                fail.particles.hide();
                break;
            case "FailPetChooseBtn":
                // A hero that is affordable and unlockable has its ownership toggled and saved.
                // One that is only affordable opens a crate popup tagged with the hero. Any other
                // hero goes to a purchase that queues and unlocks it.
                if (HeroRoster.isAffordable(level) && HeroRoster.isUnlockable(level)) {
                    HeroRoster.toggleOwned(level);
                    HeroRoster.flushDirty();
                    fail.particles.refreshButtons();
                } else if (HeroRoster.isAffordable(level)) {
                    OpenCratePopup crate = new OpenCratePopup();
                    crate.buttonTag = level;
                    game.showDialog(crate);
                } else {
                    buy("hero_" + level, new Runnable() {
                        @Override
                        public void run() {
                            HeroRoster.queueUnlock(level);
                            HeroRoster.unlockHero(level);
                        }
                    });
                }
                break;
            case "OpenCrateWatchVideo":
                game.closeDialog();
                // Follows the same video path as a locked world, but raises restartPending instead
                // of worldSwitchPending.
                if (PlatformBridge.instance.isLoaded()) {
                    restartPending = true;
                    PlatformBridge.instance.notifyUi(0, true, 0, 0);
                } else {
                    game.queueDialog(new NoInternetDialog());
                }
                break;
            case "SurvLives":
                watchVideo(game, new Runnable() {
                    @Override
                    public void run() {
                        SurvivalController.onVideoWatched();
                        LayoutConfig.refreshGame();
                    }
                });
                break;
            case "FunCenter":
                GameServices.accessor.onStart();
                break;
            default:
                return false;
        }
        return true;
    }

    /** Shows a rewarded video; the ad's close hands the earned reward to onVideoWatched. */
    private static void watchVideo(GameMain game, Runnable reward) {
        // Without a loaded video, a no-internet dialog is queued and the reward is dropped. With
        // one, the reward is stored before the ad is requested, replacing any reward not yet
        // earned.
        if (!PlatformBridge.instance.isLoaded()) {
            game.queueDialog(new NoInternetDialog());
            return;
        }
        videoReward = reward;
        PlatformBridge.instance.notifyUi(0, true, 0, 0);
    }

    /** Called by RewardedAdsManager on the UI thread when the runner's video was watched to its end. */
    public static void onVideoWatched() {
        // The reward is taken and cleared before it is posted, so one watched video grants once.
        // postRunnable moves it from the UI thread to the libGDX render thread.
        Runnable reward = videoReward;
        videoReward = null;
        if (reward != null) Gdx.app.postRunnable(reward);
    }

    /** A purchase through the store's billing; the grant runs only for a paid answer. */
    private static void buy(String sku, final Runnable grant) {
        // A new billing helper is made for each purchase; a cancelled or failed result leaves the
        // game state unchanged.
        new IabHelper(ActOfLaunch.currentActivity, "").launchPurchaseFlow(ActOfLaunch.currentActivity, sku, 10001,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result) {
                        if (result.isSuccess()) grant.run();
                    }
                });
    }
}

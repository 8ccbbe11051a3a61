package com.dravitix;

/**
 * Runs the action named by a released MenuButton (its actionName). MenuButton writes the level,
 * tutorial flag, status text and bypass flag of the button here first. One action runs per frame:
 * GameMain calls releaseBlock() every frame, so actions posted together (the back key posts
 * several) act only once. Menu navigation waits while a menu slide runs (inputDisabled).
 */
public class ButtonController {
    public static final String PRIVACY_URL = "https://privacy.example/policy";
    public static final String STORE_URL = "market://details?id=fun.run.race";
    public static final String MORE_URL = "market://search?q=fun.run.race";

    public static boolean inputDisabled;
    public static int selectedLevel;
    public static boolean tutorialMode;
    public static String lastEvent = "";
    public static boolean bypassLock;
    public static boolean restartPending;
    public static boolean worldSwitchPending;
    public static boolean blocked;

    public static void releaseBlock() {
        blocked = false;
    }

    public static void handleButton(String action) {
        if (blocked) return;
        blocked = true;
        GameMain game = GameMain.instance;
        if (handlePopupButton(action, game)) return;
        if (game.worldView != null) {
            handleRunButton(action, game);
            return;
        }
        MenuScreen menu = game.menuScreen;
        if (menu == null || inputDisabled) return;
        switch (action) {
            case "MenuPlay":
                if (menu.showTitle) {
                    menu.transitionToWorlds();
                } else if (menu.showMap || menu.showSurvival) {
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
                if (!GameState.isUnlocked(selectedLevel)) break;
                Dimens.setStage(selectedLevel);
                menu.refreshPlayLabel();
                if (selectedLevel == 1000) menu.transitionToSurvival();
                else menu.transitionToMap();
                break;
            case "MenuMapNextPage":
                if (GameState.pageIndex < Dimens.sectionCount) changePage(1);
                break;
            case "MenuMapPrevPage":
                if (GameState.pageIndex > 0) changePage(-1);
                break;
            case "LevelButton":
                if (selectedLevel <= GameState.getStars(GameState.currentWorld)
                        && selectedLevel < Dimens.getCurrentTrackLength()) {
                    menu.refreshPlayLabel(selectedLevel);
                }
                break;
            case "MenuRate":
                LocalSettings.instance.setPlayerName(STORE_URL);
                break;
            case "MenuMore":
                LocalSettings.instance.setPlayerName(MORE_URL);
                break;
            case "OptionsMuteSounds":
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
                LocalSettings.instance.setLanguage(PRIVACY_URL);
                break;
            default:
                GameLog.log("ButtonController: no action " + action);
        }
    }

    private static void changePage(int step) {
        GameState.pageIndex += step;
        GameState.pageChanged = true;
    }

    /**
     * Actions of the fail screen's buttons.
     */
    private static void handleRunButton(String action, GameMain game) {
        switch (action) {
            case "FailRetry":
                game.worldView.restart();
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
        PopupDialog dialog = game.activeDialog;
        switch (action) {
            case "AnyPopUpClose":
            case "PrivacyDontCollectPopup_Yes":
            case "PrivacyDontCollectPopup_No":
                if (dialog != null) dialog.close();
                return true;
            case "CheckNewWorldUnlocked":
                if (dialog != null) dialog.close();
                if (game.menuScreen != null && !game.menuScreen.showWorlds) game.menuScreen.transitionToWorlds();
                return true;
            default:
                return false;
        }
    }
}

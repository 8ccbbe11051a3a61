/*
 * Builds and runs the menu: show lays out a wide screenGroup that holds every page side by side,
 * plus overlay groups that start below their resting place, and update eases all of them each
 * frame. The transitionTo methods only clear and set the show flags and disable input. Update then
 * slides the matching group into place and moves screenGroup sideways by a sixth of the gap per
 * frame, and it turns input back on once a shown group is nearly home. Labels come from Localizer
 * through refreshLabels, and disposeScreen releases everything.
 */
package com.dravitix;

import android.util.Log;
import android.view.View;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import fun.run.race.ActOfLaunch;
import fun.run.race.taptapdashplay.AndroidLauncher;

public class MenuScreen extends Node {


    /**
     * Offset -(0.3·usableHeight + topBarHeight) at which every hidden overlay group rests.
     * slideGroup adds it to the target y of each hidden group.
     */
    public final float slideDistance;


    public Node menuGroup;
    public Node worldsGroup, mapGroup, optionsGroup;
    public Node screenGroup;


    public Node survivalGroup;

    public MenuButton soundButton, languageButton, optionsBackAlt, privacyButton;
    public TextLabel worldsHeader, aboutHeader;

    public MenuButton menuPlayButton, menuOptionsButton,menuRateButton,menuMoreButton, menuWorldsButton, playLevelButton, menuBackButton;




    public BodyPart titleImage, cardImage, hintImage, worldTitle;

    public final LogoActor logo = new LogoActor();
    private Texture backgroundTexture;
    public boolean menuBuilt = false;





    public final MenuButton backToTitleButton = new MenuButton();
    public final MenuButton optionsBackButton = new MenuButton();



    public ProgressBar2 titleBar;


    public LevelPager worldSelector;

    public  SurvivalPanel overlayEffects;

    public ButtonRow levelPicker;
    public Node titleBarGroup;
    /**
     * Only creates the parts; nothing is placed or added until show. The seven groups come from
     * ObjectRegistry.nodePool.
     */
    public MenuScreen() {
        menuOptionsButton = new MenuButton();
        menuRateButton = new MenuButton();
        menuMoreButton = new MenuButton();
        menuPlayButton = new MenuButton();
        playLevelButton = new MenuButton();
        menuWorldsButton = new MenuButton();
        menuGroup = ObjectRegistry.nodePool.obtain();
        worldsGroup = ObjectRegistry.nodePool.obtain();
        mapGroup = ObjectRegistry.nodePool.obtain();
        optionsGroup = ObjectRegistry.nodePool.obtain();
        slideDistance = -Dimens.usableHeight * 0.3F-Dimens.topBarHeight;

        survivalGroup = ObjectRegistry.nodePool.obtain();
        screenGroup = ObjectRegistry.nodePool.obtain();
        worldsHeader = new TextLabel(0xffffff, 2, Align.center, "Helvetica");

        menuBackButton = new MenuButton();
        soundButton = new MenuButton();
        languageButton = new MenuButton();
        privacyButton = new MenuButton();
        titleImage = new BodyPart();
        cardImage = new BodyPart();
        hintImage = new BodyPart();
        aboutHeader = new TextLabel(0xffffff, 2, Align.center, "Helvetica");
        optionsBackAlt = new MenuButton();
        titleBarGroup = ObjectRegistry.nodePool.obtain();
        titleBar = new ProgressBar2();
        worldSelector = new LevelPager();
        overlayEffects = new  SurvivalPanel();
        levelPicker = new ButtonRow();
    }

    public boolean showTitle = false;
    public boolean showWorlds = false;
    public boolean showMap = false;
    public boolean showSettings = false;
    public boolean showOptions = false;
    public boolean showSurvival = false;
    public boolean pendingRefresh = false;


    /**
     * Expects "map", "title", "options" or "worlds". Any other name leaves every flag false and
     * screenGroup at x = 0, and a null name throws. The flags set here decide how
     * worldSelector.show and logo.layout start, so they must be set before those calls.
     */
    public void show(String screen) {
        AdsState.screenId = 1;
        SurvivalController.checkDay();
        GameState.menuScreen = this;

        menuBuilt = true;


        // The texture is loaded once and kept across calls; disposeScreen releases it and clears
        // the field.
        if (backgroundTexture == null) backgroundTexture = new Texture("image/bg.png");
        Image backgroundBody =new Image (backgroundTexture);
        backgroundBody.scaleBy(Dimens.viewportWidth / 720f, Dimens.trackPixelLength / 1280f);
        this.addActor(backgroundBody);



        screenGroup.setX(0);
        screenGroup.setY(0);
        addGroup(screenGroup);
        addGroup(menuGroup);

        addGroup(survivalGroup);
        addGroup(worldsGroup);
        addGroup(mapGroup);
        addGroup(optionsGroup);

        // Every overlay group starts at slideDistance, below its resting y of 0, so that update
        // slides in the group whose flag is set.
        menuGroup.setY(slideDistance);

        survivalGroup.setY(slideDistance);
        worldsGroup.setY(slideDistance);
        mapGroup.setY(slideDistance);

        optionsGroup.setY(slideDistance);

        // screenGroup's x picks the page in view, with w = viewportWidth. Children laid out at x =
        // +w show while screenGroup is at -w, and those at -w show while it is at +w.
        if (screen.equals("map")) {
            screenGroup.setX(-Dimens.viewportWidth * 2);
            // selected index 1000 stands for survival mode
            if (GameState.currentWorld == 1000) {
                showSurvival = true;
                AdsState.screenId = 2;
            }
            else showMap = true;
        }
        if (screen.equals("title")) {
            showTitle = true;
        }
        if (screen.equals("options")) {
            screenGroup.setX(Dimens.viewportWidth);
            showSettings = true;
        }
        if (screen.equals("worlds")) {
            screenGroup.setX(-Dimens.viewportWidth);
            showWorlds=true;
        }

        // addTitleBar reads worldsGroup's y, so it must run after the groups are moved to
        // slideDistance above.
        addTitleBar();
        addGroup(titleBarGroup);

        worldSelector.show(showMap);
        addGroup(worldSelector);






        worldTitle = new BodyPart();
        worldTitle.setSprite(GameAssets.getSprite("select_world"));

        // The title grows by the width in excess of 720: at width 1080, scaleW is 0.5, and it is
        // passed to scaleBy.
        if(Dimens.viewportWidth!=720)
        {
            float scaleW= (float) (Dimens.viewportWidth - 720)/720;
            Log.d("scaleW", "cook: "+scaleW);
            worldTitle.scaleBy(scaleW);

        }
        worldTitle.setX(Dimens.viewportWidth);

        // worldsHeader is placed at -w, beside the settings content, and aboutHeader is placed at
        // -2w.
        worldsHeader.setX(-Dimens.viewportWidth);
        aboutHeader.setX(-Dimens.viewportWidth * 2);

        worldTitle.setY(LayoutConfig.bottomOffset );
        worldsHeader.setY(Dimens.halfTrackHeight * 0.6f*1.2f);
        aboutHeader.setY(Dimens.halfTrackHeight * 0.8f);

        // levelPicker sits on the page at +w, which is in view while screenGroup rests at -w.
        levelPicker.populate();
        levelPicker.setX(Dimens.viewportWidth);
        screenGroup.addGroup(levelPicker);

        screenGroup.addGroup(worldTitle);
        screenGroup.addGroup(worldsHeader);
        screenGroup.addGroup(aboutHeader);




        buildMenu();



        logo.layout(showTitle);
        addGroup(logo);

        DailyRewards.checkReward();

        this.setLocalDepth(0);

        screenGroup.setLocalDepth(0);
        menuGroup.setLocalDepth(150);

        survivalGroup.setLocalDepth(150);
        worldsGroup.setLocalDepth(150);
        mapGroup.setLocalDepth(150);

        optionsGroup.setLocalDepth(150);




    }

    /**
     * Places the progress bar in titleBarGroup and sets the group's y to 0.5·trackPixelLength -
     * worldsGroup.y. Because show calls this after worldsGroup is moved, that y is
     * 0.5·trackPixelLength - slideDistance.
     */
    private void addTitleBar() {
        BodyPart titleBg = new BodyPart();
        titleBg.setSprite(GameAssets.getSprite("gui_dot_white"));
        titleBg.setOriginRatioX(0.5f);
        titleBg.setOriginRatioY(0);
        titleBg.setY(Dimens.cellSize-Dimens.coinRadius);


        titleBg.setWidth(Dimens.viewportWidth);
        titleBg.setHeight(Dimens.coinRadius-Dimens.cellSize+Dimens.safeAreaTop);
        titleBg.setLocalDepth(-30);

        titleBar.setMode("level");
        titleBar.setName("bar");
        titleBar.setY(Dimens.gravityOffset+Dimens.cellSize);
        titleBarGroup.addGroup(titleBar);

        titleBarGroup.setY( Dimens.trackPixelLength*0.5f - worldsGroup.getY());


    }

    /**
     * Ads shown for the settings page are hidden here. For that reason each transitionTo method
     * calls this before raising its own flag, and transitionToOptions shows ads only afterwards.
     */
    private void resetTransitionFlags() {

        if (showSettings) AdsState.instance.hideAds();

        showTitle = false;
        showMap = false;
        showSettings = false;
        showOptions = false;
        showWorlds = false;
        showSurvival = false;
    }

    /**
     * Creates and places every button. Page content goes into screenGroup at its page's x offset,
     * and the corner and back buttons go into the overlay groups that slide. It ends by filling
     * the labels and the sound icon, so the buttons must be initialised first.
     */
    private void buildMenu() {




        BodyPart title=new BodyPart();
        title.setSprite(GameAssets.getSprite("main_logo_char"));
        if(Dimens.viewportWidth!=720)
        {

            float scaleW=(Dimens.viewportWidth/720)-1;

            title.scaleBy(scaleW);

        }
        title.setLocalDepth(-100);
        screenGroup.addGroup(title);

        float d = Dimens.bodyHeight;
        float y= (-Dimens.usableHeight * 0.3f);
        menuPlayButton.initPlain("MenuPlay", d, d, "main_play", "", Dimens.labelScale, "Play", Dimens.outlineWidth, Dimens.labelOffset.x, Dimens.labelOffset.y, Dimens.fontName);
        menuPlayButton.setPosition(0, y);
        menuPlayButton.setDepth(0);
        screenGroup.addGroup(menuPlayButton);

        menuPlayButton.levelIndex = currentLevelIndex();
        float buttonStep = Dimens.nameFontSize;
        float buttonSizeX = buttonStep*1.00f;


        float buttonSizeY = buttonStep;

        float titleLower = Dimens.hudMargin;
         float startX = Dimens.halfTrackHeight;

        menuOptionsButton.initFull("MenuOptions", Dimens.viewportWidth*118/720, Dimens.trackPixelLength*124/1280, "settings", "", 1, "Options", Dimens.titleScale, Dimens.titleOffset.x, Dimens.titleOffset.y, -1, Dimens.titleFontName, false, false, "",true);
        // Corner buttons sit 10 units in from the screen edge, since x = bw - w/2 - bw/2 + 10
        // reduces to -w/2 + bw/2 + 10. At width 720 with bw = 118, the left button is at -291,
        // rate is at 0 and the right button is at +291.
        menuOptionsButton.setX((Dimens.viewportWidth*118/720) -  (Dimens.viewportWidth/2)-(((Dimens.viewportWidth*118/720)/2))+10);
        menuOptionsButton.setY(-startX * 0.8875f );
        menuOptionsButton.setDepth(0);
        menuGroup.addGroup(menuOptionsButton);

        menuRateButton.initFull("MenuRate", Dimens.viewportWidth*118/720, Dimens.trackPixelLength*124/1280, "rate", "", 1, "Options", Dimens.titleScale, Dimens.titleOffset.x, Dimens.titleOffset.y, -1, Dimens.titleFontName, false, false, "",true);
        menuRateButton.setX(0 );
        menuRateButton.setY(-startX * 0.8875f );
        menuRateButton.setDepth(0);
        menuGroup.addGroup(menuRateButton);

        menuMoreButton.initFull("MenuMore", Dimens.viewportWidth*118/720, Dimens.trackPixelLength*124/1280, "more_apps", "", 1, "Options", Dimens.titleScale, Dimens.titleOffset.x, Dimens.titleOffset.y, -1, Dimens.titleFontName, false, false, "",true);
        menuMoreButton.setX((Dimens.viewportWidth/2 )-(Dimens.viewportWidth*118/720) + ((Dimens.viewportWidth*118/720)/2)-10);
        menuMoreButton.setY(-startX * 0.8875f );
        menuMoreButton.setDepth(0);
        menuGroup.addGroup(menuMoreButton);

        AdsState.instance.trackButton(menuOptionsButton);

        backToTitleButton.initPlain("MenuBackToTitle", Dimens.viewportWidth*117/720, Dimens.trackPixelLength*122/1280, "back", "", 1, "", Dimens.titleScale, Dimens.titleOffset.x, Dimens.titleOffset.y, Dimens.titleFontName);
        // survivalGroup and worldsGroup reuse the same corner slots, computed with a button width
        // of 117 instead of 118.
        backToTitleButton.setX((Dimens.viewportWidth*117/720) -  (Dimens.viewportWidth/2)-(((Dimens.viewportWidth*117/720)/2))+10);
        backToTitleButton.setY(-startX * 0.8875f);
        backToTitleButton.setDepth(0);
        survivalGroup.addGroup(backToTitleButton);
        AdsState.instance.trackButton(backToTitleButton);

        optionsBackButton.initFull("MenuOptions", Dimens.viewportWidth*118/720, Dimens.trackPixelLength*124/1280, "settings", "", 1, "", Dimens.titleScale, Dimens.titleOffset.x, Dimens.titleOffset.y, -1, Dimens.titleFontName, false, false, "",true);
        optionsBackButton.setX(Dimens.viewportWidth/2 -(Dimens.viewportWidth*117/720) + ((Dimens.viewportWidth*117/720)/2)-10);
        optionsBackButton.setY(-startX * 0.8875f);
        optionsBackButton.setDepth(0);
        survivalGroup.addGroup(optionsBackButton);

        menuWorldsButton.initFull("MenuMoveToWorlds", buttonSizeX, buttonSizeY, "back", "", 1, "Worlds", Dimens.titleScale, Dimens.titleOffset.x, Dimens.titleOffset.y, -1, Dimens.titleFontName, false, false, "",false);
        menuWorldsButton.setX((Dimens.viewportWidth*117/720) -  (Dimens.viewportWidth/2)-(((Dimens.viewportWidth*117/720)/2))+10);
        menuWorldsButton.setY(-startX * 0.8875f);

        menuWorldsButton.setDepth(0);
        worldsGroup.addGroup(menuWorldsButton);

        AdsState.instance.trackButton(menuWorldsButton);

        // The play and back buttons are raised by buttonHeight, and their label offsets are
        // lowered by the same amount.
        float buttonHeight = Dimens.nameFontSize * 0.3f;

        playLevelButton.initFull("MenuPlay", Dimens.trackBodyHeight, Dimens.trackBodyHeight, "main_play", "", Dimens.labelHeight, "Play level X", Dimens.titleScale, 0, Dimens.titleOffset.y-buttonHeight, -1, Dimens.titleFontName, false, false, "",false);
        playLevelButton.setX(0);
        playLevelButton.setY(-Dimens.halfTrackHeight * 0.6375f + buttonHeight);
        playLevelButton.setDepth(0);
        // This starts as the star count; refreshLabels, called at the end of this method, replaces
        // it through refreshPlayLabel.
        playLevelButton.levelIndex = GameState.getStars(GameState.currentWorld);
        worldsGroup.addGroup(playLevelButton);

        buttonHeight = Dimens.nameFontSize * 0.3f;
        menuBackButton.initFull("MenuBackToTitle", Dimens.trackBodyHeight, Dimens.trackBodyHeight, "back", "", Dimens.labelHeight, "Back", Dimens.titleScale, 0, Dimens.titleOffset.y-buttonHeight, -1, Dimens.titleFontName, false, false, "",false);
        menuBackButton.setX(0);
        // The back buttons of mapGroup and optionsGroup copy playLevelButton's y, so they must be
        // placed after it.
        menuBackButton.setY(playLevelButton.getY());
        menuBackButton.setDepth(0);
        mapGroup.addGroup(menuBackButton);





        float buttonSize = Dimens.hudMargin;
         buttonHeight = Math.round(Dimens.halfTrackHeight * 0.35f * 0.90f);

        BodyPart settingsBg = new BodyPart();
        settingsBg.setSprite(GameAssets.getSprite("settings_bg"));
        settingsBg.setX(-Dimens.viewportWidth);
        if (Dimens.viewportWidth != 720) {
            settingsBg.scaleBy((Dimens.viewportWidth - 720) / 720 - 0.2f);
        }
        screenGroup.addGroup(settingsBg);

        soundButton.initFull("OptionsMuteSounds", buttonStep, buttonStep, "volume_on", "", 1, "Sounds", Dimens.titleScale, Dimens.titleOffset.x, Dimens.titleOffset.y, 0x854102, Dimens.titleFontName, false, false, "",true);
        // The settings buttons are laid out around x = -w, so they are in view while screenGroup
        // is at +w. At width 720, the sound and language buttons sit at -860 and -580 and land on
        // screen at -140 and +140, with privacy at 0.
        soundButton.setX(-Dimens.viewportWidth-(Dimens.viewportWidth *140/720));
        soundButton.setY(0);
        soundButton.setDepth(0);
        screenGroup.addGroup(soundButton);


        languageButton.initFull("OptionsLang", buttonStep, buttonStep, "language", "", 1, "Language", Dimens.titleScale, Dimens.titleOffset.x, Dimens.titleOffset.y, 0x854102, Dimens.titleFontName, false, false, "",true);
        languageButton.setX(-Dimens.viewportWidth+(Dimens.viewportWidth *140/720));
        languageButton.setY(0);
        languageButton.setDepth(0);
        screenGroup.addGroup(languageButton);

        privacyButton.initFull("OptionsPrivacyPolicy", buttonStep, buttonStep, "privacy_policy", "", 1, "Privacy Policy", Dimens.titleScale*0.8f, Dimens.titleOffset.x, Dimens.titleOffset.y, 0x854102, Dimens.titleFontName, false, false, "",true);
        privacyButton.setX(-Dimens.viewportWidth);
        privacyButton.setY(0);
        privacyButton.setDepth(0);
        screenGroup.addGroup(privacyButton);

        float buttonSizeOp=Dimens.trackBodyHeight;
        buttonHeight = Dimens.nameFontSize * 0.3f;
        optionsBackAlt.initFull("MenuOptions", buttonSizeOp, buttonSizeOp, "back", "", Dimens.labelHeight, "Back", Dimens.titleScale, 0, Dimens.titleOffset.y-buttonHeight, -1, Dimens.titleFontName, false, false, "",false);
        optionsBackAlt.setX(0);
        optionsBackAlt.setY(playLevelButton.getY());
        optionsBackAlt.setDepth(0);
        optionsGroup.addGroup(optionsBackAlt);





        refreshLabels();
        refreshSoundIcon();
    }

    /**
     * Returns the world's star count while it is below the last index, trackLength - 1, and
     * otherwise asks GameState.nextFreeSlot. With a track length of 10, 4 stars give 4 and 9 stars
     * give nextFreeSlot().
     */
    private int currentLevelIndex() {
        return GameState.getStars(GameState.currentWorld) < Dimens.getCurrentTrackLength() - 1 ? GameState.getStars(GameState.currentWorld) : GameState.nextFreeSlot();
    }

    /**
     * Also sets menuBuilt, so update stops calling this method. The spare button of worldSelector
     * gets BTN_worldB while world 0 is current and BTN_worldA for every other world.
     */
    public void refreshLabels() {
        menuBuilt = true;
        if (GameState.playButtonMode == 0)
            menuPlayButton.setLabel("");
        else
            menuPlayButton.setLabel("");
        menuRateButton.setLabel("");
        menuMoreButton.setLabel("");

        menuOptionsButton.setLabel("");
        optionsBackButton.setLabel("");
        backToTitleButton.setLabel("");




        refreshPlayLabel();






        menuWorldsButton.setLabel("");

        menuBackButton.setLabel(Localizer.translate("BTN_back"));
        soundButton.setLabel(Localizer.translate("BTN_sound"));
        languageButton.setLabel(Localizer.translate("LANG_NAME"));
        aboutHeader.setText(Localizer.translate("HEADER_about"));
        titleBar.updateLabel();
        optionsBackAlt.setLabel(Localizer.translate("BTN_back"));
        levelPicker.pauseAll();

        if (GameState.currentWorld == 0) {
            worldSelector.spareButton.setLabel(Localizer.translate("BTN_worldB"));


        }
        else {
            worldSelector.spareButton.setLabel(Localizer.translate("BTN_worldA"));


        }
    }

    /**
     * Survival gets its own fixed label and index 0; every other world uses currentLevelIndex.
     */
    public void refreshPlayLabel() {
        if (GameState.currentWorld == 1000) {
            playLevelButton.setLabel(Localizer.translate("BTN_playSurvival"));
            playLevelButton.levelIndex = 0;
        }
        else refreshPlayLabel(currentLevelIndex());
    }

    /**
     * The # in the translated text becomes index + 1, or ∞ for the last index. With a track length
     * of 10, index 4 shows 5 and index 9 shows ∞; text without # is left as it is.
     */
    public void refreshPlayLabel(int index) {
        String label = Localizer.translate("BTN_playLevel");
        label = label.replace("#", index == Dimens.getCurrentTrackLength() - 1 ? "∞" : Integer.toString(index + 1));

        playLevelButton.setLabel(label);
        playLevelButton.levelIndex = index;
    }

    /**
     * Does nothing while soundButton has no buttonImage.
     */
    public void refreshSoundIcon() {
        if (soundButton.buttonImage != null) {
            soundButton.buttonImage.setSprite(GameAssets.getSprite(GameState.sfxDisabled ? "volume_off" : "volume_on"));
        }
    }

    /**
     * Tears the screen down for good. GameState.menuScreen is cleared and most fields are nulled,
     * so update, the transitions and refreshLabels must not be called afterwards.
     */
    public void disposeScreen() {
        GameState.menuScreen = null;

        menuPlayButton.hide();


        menuRateButton.hide();
        menuMoreButton.hide();

        menuOptionsButton.hide();
        menuWorldsButton.hide();
        playLevelButton.hide();
        titleBarGroup.removeAllChildren();
        worldSelector.disposePages();
        levelPicker. clearButtons();
        overlayEffects.release();

        menuBackButton.hide();






        soundButton.hide();


        languageButton.hide();



        optionsBackAlt.hide();



        // The logo's texture and the cached background are disposed here, and the background field
        // is nulled so it is not disposed twice.
        logo.disposeTexture();
        if (backgroundTexture != null) {
            backgroundTexture.dispose();
            backgroundTexture = null;
        }

        // Listeners on each group are notified before the references are dropped on the next line.
        screenGroup.notifyListener();
        menuGroup.notifyListener();
        survivalGroup.notifyListener();
        worldsGroup.notifyListener();
        mapGroup.notifyListener();
        optionsGroup.notifyListener();
screenGroup=menuGroup=survivalGroup=worldsGroup=mapGroup=optionsGroup=optionsBackAlt=null;



        menuPlayButton = null;
        menuOptionsButton = null;
        menuRateButton = null;
        menuMoreButton = null;
        menuWorldsButton = null;
        playLevelButton = null;
        titleBar = null;
        titleBarGroup.removeAllChildren();
        worldSelector = null;
        menuBackButton = null;
        soundButton = null;
        languageButton = null;
        optionsBackAlt = null;

        this.removeAllChildren();



    }


    /**
     * Adds 0.1·w to GameState.screenOffset when screenGroup is right of centre, as it is after the
     * page at +w, and subtracts 0.1·w otherwise.
     */
    public void transitionToTitle() {
        ButtonController.inputDisabled = true;
        resetTransitionFlags();
        showTitle = true;
        if (screenGroup.getX() > 0) GameState.screenOffset += Dimens.viewportWidth * 0.1f;
        else GameState.screenOffset -= Dimens.viewportWidth * 0.1f;
    }

    /**
     * The bottom bar is an Android view, so its change is posted with runOnUiThread, where Android
     * views must be changed. The bar is made visible only if it is GONE. screenOffset then gains
     * 0.1·w while screenGroup is right of -w and loses 0.1·w otherwise.
     */
    public void transitionToWorlds() {
        AdsState.screenId = 1;

        ButtonController.inputDisabled = true;
        resetTransitionFlags();
        showWorlds = true;

        ActOfLaunch.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AndroidLauncher.bottomBar.getVisibility() == View.GONE)
                {
                    AndroidLauncher.bottomBar.setVisibility(View.VISIBLE);
                }
            }
        });



        if (screenGroup.getX() > -Dimens.viewportWidth) GameState.screenOffset += Dimens.viewportWidth * 0.1f;
        else GameState.screenOffset -= Dimens.viewportWidth * 0.1f;
    }

    /**
     * worldSelector's scroll target is updated before the flag is raised. The bottom bar is set to
     * GONE on the UI thread, and transitionToWorlds shows it again.
     */
    public void transitionToMap() {
        ButtonController.inputDisabled = true;
        resetTransitionFlags();
        worldSelector.updateScrollTarget();
        showMap = true;
        ActOfLaunch.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AndroidLauncher.bottomBar.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Refreshes the play label at once, so it reads the survival text when world 1000 is current.
     */
    public void transitionToSurvival() {
        AdsState.screenId = 2;

        ButtonController.inputDisabled = true;
        resetTransitionFlags();
        showSurvival = true;
        refreshPlayLabel();
    }

    /**
     * Ads are shown only after resetTransitionFlags, which hides them if settings were already up.
     * screenOffset drops by 0.1·w when screenGroup is within half a screen of x = 0 and rises
     * otherwise.
     */
    public void transitionToOptions() {
        ButtonController.inputDisabled = true;
        resetTransitionFlags();
        showSettings = true;

        if (Math.abs(screenGroup.getX()) < Dimens.viewportWidth * 0.5f) GameState.screenOffset -= Dimens.viewportWidth * 0.1f;
        else GameState.screenOffset += Dimens.viewportWidth * 0.1f;

        AdsState.instance.showAds();
    }

    /**
     * show and refreshLabels both set menuBuilt, so the first block runs at most once, and only if
     * update comes before them. After it, every button and animated part is stepped and the groups
     * are eased.
     */
    public void update() {



        if (!menuBuilt) {
            refreshLabels();
            GameState.introShown = true;
            GameState.hintShown = true;
            GameState.tutorialShown = true;
        }








        {
            menuPlayButton.update();
            menuOptionsButton.update();
            menuMoreButton.update();
            menuRateButton.update();
            backToTitleButton.update();
            optionsBackButton.update();

            menuWorldsButton.update();

            playLevelButton.update();

            worldSelector.animate(showMap);
            overlayEffects.setShown(showSurvival);




            menuBackButton.update();

            soundButton.update();
            languageButton.update();
            privacyButton.update();


            optionsBackAlt.update();


            titleBar.animate();

            logo.animateLogo(showTitle);
        }


        //wait until all the transitions are over then enable input,otherwise disabled.

        float maxValueReturn=Float.MAX_VALUE;

        // A hidden group returns Float.MAX_VALUE, so transition is the smallest |y| among the
        // shown groups, and one settled group is enough to end the wait. If no group is shown, it
        // stays at MAX_VALUE and input stays disabled.
        float transition = Math.min(maxValueReturn,slideGroup(menuGroup, showTitle, 0));

        transition = Math.min(transition,slideGroup(survivalGroup, showWorlds, -Dimens.viewportWidth));
        // Each flag is tied to the screenGroup x it shows with: showTitle with 0, showWorlds with
        // -w, showMap or showSurvival with -2w, showSettings with +w and showOptions with +2w.
        transition = Math.min(transition,slideGroup(worldsGroup, showMap||showSurvival, -Dimens.viewportWidth * 2));
        // The title bar passes isGroup, so only the bar itself moves. With a scale of -1, its
        // resting y is +halfTrackHeight and its hidden y is halfTrackHeight - slideDistance; the x
        // argument is not read on this path.
        transition = Math.min(transition,slideGroup(titleBarGroup, showMap, -Dimens.halfViewportWidth, -Dimens.halfTrackHeight, -1, true));
        transition = Math.min(transition,slideGroup(mapGroup, showSettings, Dimens.viewportWidth));
        transition = Math.min(transition,slideGroup(optionsGroup, showOptions, Dimens.viewportWidth * 2));

        if (ButtonController.inputDisabled) {
            // Example: a group starting at y = -600 is at -500 after one frame and about -97 after
            // ten, because each step keeps five sixths of the gap. Input returns once that gap is
            // below 0.1·gridUnit.
            if (transition < Dimens.gridUnit * 0.1f) ButtonController.inputDisabled = false;
        }

        AdsState ads = AdsState.instance;
        // These buttons show only while an ad is ready. The worlds button also shows when
        // LayoutConfig.freshWorldShown is set.
        ads.setVisible(menuOptionsButton, ads.adReady);
        ads.setVisible(backToTitleButton, ads.adReady);
        ads.setVisible(menuWorldsButton,ads.adReady||LayoutConfig.freshWorldShown);


    }

    /**
     * Default form: target y of 0 and scale of 1, with screenGroup following toward x.
     */
    private float slideGroup(Node group, boolean shown, float x) {
        return slideGroup(group, shown, x, 0, 1, false);
    }

    // eases the group (and unless isGroup, the screen group) one sixth of the way toward its target
    private float slideGroup(Node group, boolean shown, float x, float y, float scale, boolean isGroup) {
        // The return value is the shown group's |y|, measured from 0 whatever its target. A hidden
        // group eases toward (y + slideDistance)·scale and never moves screenGroup.
        if (shown) {
            group.setY(( (group.getY()) * 5 + (y * scale)) * 0.16666667f);

            if (!isGroup) {

                screenGroup.setX((( screenGroup.getX()) * 5 + (x)) * 0.16666667f);
                screenGroup.setY((( screenGroup.getY()) * 5 ) * 0.16666667f);
            }

            return Math.abs(group.getY());
        }
        group.setY((((group.getY()) * 5 + ((y + slideDistance) * scale))) * 0.16666667f);
        return Float.MAX_VALUE;
    }



}

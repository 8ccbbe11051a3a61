/*
 * Builds and runs the screen shown after a failed run: a background, a group of menu buttons,
 * header views, an overlay and several popups, all hung on one scene-graph node. init must run
 * first. It creates the views and calls buildFailLayout, which makes the buttons and badges and
 * gives each button two positions through layoutButtons. start shows an interstitial at most once
 * per minute and swaps the header views. It decides which buttons are enabled or shaking through
 * updateButtonStates, then slides the buttons on screen; stop reverses this. tick runs every
 * frame: it drives the child panels and popups, then calls updateState, which acts on the active,
 * started and inactive flags, and then eases the screen alpha toward scale. World 1000 gets a
 * reduced variant with no secondary view, no pet-chooser extras and a lives card.
 */
package com.dravitix;

import android.os.Handler;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import fun.run.race.ActOfLaunch;
import fun.run.race.taprunwithcolor.manager.InterstitialAdManager;

/**
 * Screen shown after a failed run.
 *
 * <p>Holds the retry, map, share, play-slow, skip-level, remove-ads,
 * choose-pet and double-reward buttons, and the popups opened from it.</p>
 */
public class FailScreen extends Node {
    /**
     * Set by start and cleared by stop; while true, updateState updates every button, the badges
     * and the pet plus icon on each tick.
     */
    public boolean active;
    /**
     * Set by stop and consumed by the next updateState, which hides the main panel and the
     * background and then clears the flag; while it is set, a second stop does nothing.
     */
    public boolean inactive;
    /**
     * Guards start against running twice. updateState clears it on the first tick after start,
     * once input is enabled again, and stop clears it too.
     */
    public boolean started;
    public Node mainPanel;
    public final BodyPart background;
    public Node buttonGroup;
    /**
     * Set true by show and false by hideButtonsExcept.
     */
    public boolean buttonsHidden;
    public final TitleScreen overlay;
    public Node resultRoot;
    public Node loadingRoot;
    public CharUnlockPanel popupPanel;
    public final PetSelectPanel particles;
    public SurvivalRewardPanel bonusPopup;
    public AchievementRewardPanel rewardPopup;
    public final FailShopPopup adBanner;
    public SurvivalRewardItem tutorialPopup;
    /**
     * Target alpha for the whole screen; tick eases the current alpha toward it, and at exactly 0
     * the screen is hidden and moved right by one viewport width.
     */
    public float scale;
    public SlidePanel primaryView;
    public SlidePanel secondaryView;
    /**
     * True for 60 seconds after an interstitial is shown. It is written on the Android UI thread
     * and read in start.
     */
    public boolean cooldown;
    public final float ratio;
    public final MenuButton retryButton;
    public LivesPanel resultCard;
    public final MenuButton shareButton;
    public final MenuButton spareButton;
    public final MenuButton funCenterButton;
    public final MenuButton extraButton;
    public final MenuButton mapButton;
    public final MenuButton removeAdsButton;
    public final MenuButton playSlowButton;
    public final SnailWidget skipLevelButton;
    public final MenuButton choosePetButton;
    public final MenuButton doubleRewardButton;
    public final MenuButton sidePanel;
    /**
     * Counted up by update; plusVisible is recomputed only once this passes 60, and resume jumps
     * it to 1000 so the next update recomputes it at once.
     */
    public int frameCounter;
    public boolean plusVisible;

    /**
     * Containers come from ObjectRegistry.nodePool and are handed back through notifyListener in
     * dispose. Buttons are created empty and only configured in buildFailLayout. The header views
     * stay null until init.
     */
    public FailScreen() {
        active = false;
        inactive = false;
        started = false;
        mainPanel = ObjectRegistry.nodePool.obtain();
        background = new BodyPart();
        buttonGroup = ObjectRegistry.nodePool.obtain();
        buttonsHidden = false;
        overlay = new TitleScreen();
        resultRoot = ObjectRegistry.nodePool.obtain();
        loadingRoot = ObjectRegistry.nodePool.obtain();
        popupPanel = null;
        particles = new PetSelectPanel();
        bonusPopup = null;
        rewardPopup = null;
        adBanner = new FailShopPopup();
        tutorialPopup = null;
        scale = 1.0F;
        primaryView = null;
        secondaryView = null;
        cooldown = false;
        // Fixed at construction from the world current at that moment: 0.9 for world 0 and 0.7 for
        // any other world.
        ratio = GameState.currentWorld == 0 ? 0.9F : 0.7F;
        retryButton = new MenuButton();
        resultCard = null;
        shareButton = new MenuButton();
        spareButton = new MenuButton();
        funCenterButton = new MenuButton();
        extraButton = new MenuButton();
        mapButton = new MenuButton();
        removeAdsButton = new MenuButton();
        playSlowButton = new MenuButton();
        skipLevelButton = new SnailWidget();
        choosePetButton = new MenuButton();
        doubleRewardButton = new MenuButton();
        sidePanel = new MenuButton();
        frameCounter = 0;
        plusVisible = false;
    }

    /**
     * Must run before start, pause, resume and tick, all of which dereference primaryView. World
     * 1000 gets a DailySurvivalPanel and leaves secondaryView null; every other world gets both
     * level headers.
     */
    public void init() {
        if (GameState.currentWorld == 1000) {
            primaryView = new DailySurvivalPanel();
        } else {
            primaryView = new LevelHeader();
            secondaryView = new LevelHeader2();
        }
        // The primary view starts hidden and the secondary one visible; start swaps them and stop
        // swaps them back.
        primaryView.layout();
        addGroup(primaryView);
        SlidePanel primary = primaryView;
        if (primary != null) {
            primary.isVisible = false;
        }
        primaryView.setHidden(true);
        // Level 1000 has no secondary view.
        SlidePanel secondary = secondaryView;
        if (secondary != null) {
            secondary.layout();
            addGroup(secondary);
            secondary.isVisible = true;
            secondary.setHidden(false);
        }
        // Children are added in this order, and the popups are added later by the show methods, so
        // they come after all of these.
        overlay.layout();
        addGroup(overlay);
        loadingRoot.setHidden(true);
        addGroup(loadingRoot);
        addGroup(mainPanel);
        addGroup(resultRoot);
        addGroup(particles);
        addGroup(adBanner);
        // buttonGroup and mainPanel must already be children before buildFailLayout fills them.
        // scale returns to fully opaque.
        buildFailLayout();
        scale = 1.0F;
    }

    /**
     * Tears the screen down for good: it dismisses the views, disposes the background texture,
     * hides and detaches the buttons and returns the pooled containers. Those containers are then
     * null, so no method that touches buttonGroup, mainPanel, loadingRoot or resultRoot may run
     * after this.
     */
    public void dispose() {
        SlidePanel primary = primaryView;
        if (primary != null) {
            primary.dismiss();
        }
        SlidePanel secondary = secondaryView;
        if (secondary != null) {
            secondary.dismiss();
        }
        overlay.exitScreen();
        particles.reset();
        adBanner.reset();
        // The texture was made with new Texture in buildFailLayout, and a libGDX Texture holds
        // native memory until dispose is called, so this screen owns it.
        background.sprite.getTexture().dispose();
        disposeButtons();
        loadingRoot.notifyListener();
        mainPanel.notifyListener();
        resultRoot.notifyListener();
        buttonGroup.notifyListener();
        loadingRoot = null;
        mainPanel = null;
        resultRoot = null;
        buttonGroup = null;
        removeAllChildren();
    }

    /**
     * Fills mainPanel with the background, the fail artwork and buttonGroup, then configures and
     * adds every button. Dimens.vibrationEnabled chooses between two layouts: a wide labelled
     * retry with map, play-slow and skip, or square icons with share, map, play-slow, remove-ads
     * and skip. The if below handles a rebuild: once the background already has a parent, the old
     * buttons are hidden and mainPanel is emptied before anything is added again.
     */
    private void buildFailLayout() {
        mainPanel.setHidden(true);
        mainPanel.setLocalDepth(11.0F);
        if (background.getParent() != null) {
            disposeButtons();
            mainPanel.removeAllChildren();
        }
        background.setTexture(new Texture("image/bg.png"));
        background.setWidth(Dimens.screenWidth);
        background.setHeight(Dimens.viewportHeight);
        background.setAlpha(1.0F);
        // Sets the background's vertical offset to half the viewport height minus halfTrackHeight
        // and topBarHeight.
        background.setY(Dimens.viewportHeight * 0.5F - Dimens.halfTrackHeight - Dimens.topBarHeight);
        background.setHidden(true);
        background.setLocalDepth(50.0F);
        mainPanel.addGroup(background);
        BodyPart overlayIcon = new BodyPart();
        overlayIcon.setSprite(GameAssets.getSprite("fail_bg"));
        overlayIcon.setLocalDepth(60.0F);
        // Stretches the artwork by its relative difference from a 720-wide reference, along x by
        // viewport width and along y by trackPixelLength against 1280. For example, a width of
        // 1080 passes (1080-720)/720 = 0.5 as the x amount.
        if (Dimens.viewportWidth != 720.0F) {
            overlayIcon.scaleBy((Dimens.viewportWidth - 720.0F) / 720.0F, (Dimens.trackPixelLength - 1280.0F) / 1280.0F);
        }
        mainPanel.addGroup(overlayIcon);
        mainPanel.addGroup(buttonGroup);
        float bodyH = Dimens.bodyHeight;
        float nameSize = Dimens.nameFontSize;
        // Keeps a 648:165 width-to-height ratio with nameFontSize as the height; nameFontSize 165
        // gives a 648 by 165 button, and 100 gives about 392.7 by 100.
        Offset retrySize = new Offset(648.0F * nameSize / 165.0F, nameSize);
        float retryFont = Dimens.titleScale * 2.0F;
        if (Dimens.vibrationEnabled) {
            retryButton.initWithLabelsFlag("FailRetry", retrySize.offsetX, retrySize.offsetY,
                "restart", "", Localizer.translate("BTN_restart").toUpperCase(), retryFont,
                retrySize.offsetX * 0.05F, 0.0F, 8732930, "Roboto-Bold", "Center", "Center", false, true);
            buttonGroup.addGroup(retryButton);
            if (retryButton.shadowImage != null) {
                retryButton.shadowImage.setColor(Color.BLACK);
                retryButton.shadowImage.setAlpha(0.1F);
            }
            TextLabel retryLabel = retryButton.label;
            if (retryLabel != null) {
                // Shrinks a long translated label to at most 65% of the button width and scales
                // its y by the same factor. For example, a 648-wide button allows 421.2, so a
                // 500-wide label gets scale 0.8424.
                float labelWidth = retryLabel.computeChildBounds().width;
                float maxWidth = retrySize.offsetX * 0.65F;
                if (labelWidth > maxWidth) {
                    retryLabel.setScale(maxWidth / labelWidth);
                    retryLabel.setY(retryLabel.getY() * maxWidth / labelWidth);
                }
            }
        } else {
            // In the other layout, retry is a square button of side bodyHeight with no text.
            retryButton.initDefault("FailRetry", bodyH, bodyH, "restart", "", Dimens.labelScale);
            buttonGroup.addGroup(retryButton);
        }
        // Every button except retry and double reward is a square of side nameFontSize.
        float btnSize = Dimens.nameFontSize;
        if (Dimens.vibrationEnabled) {
            MenuButton mapBtn = mapButton;
            Localizer.translate("BTN_map");
            float btnFont = Dimens.titleScale;
            Vector2 offset = Dimens.titleOffset;
            mapBtn.initColored("FailMap", btnSize, btnSize, "grid", "", "",
                btnFont, 16777215, offset.x, offset.y, Dimens.titleFontName);
            buttonGroup.addGroup(mapButton);
        } else {
            MenuButton shareBtn = shareButton;
            String shareLabel = Localizer.translate("BTN_share");
            float btnFont = Dimens.titleScale;
            Vector2 offset = Dimens.titleOffset;
            float offX = offset.x;
            float offY = offset.y;
            String titleFont = Dimens.titleFontName;
            float btnSize2 = btnSize;
            shareBtn.initColored("FailShare", btnSize, btnSize2,
                "gui_btn_share", "gui_btn_menu_shadow", shareLabel,
                btnFont, 16777215, offX, offY, titleFont);
            buttonGroup.addGroup(shareButton);
            MenuButton mapBtn = mapButton;
            Localizer.translate("BTN_map");
            float mapFont = Dimens.titleScale;
            Vector2 offset1 = Dimens.titleOffset;
            mapBtn.initColored("FailMap", btnSize, btnSize2,
                "gui_btn_map", "gui_btn_menu_shadow", "",
                mapFont, 16777215, offset1.x, offset1.y, Dimens.titleFontName);
            buttonGroup.addGroup(mapButton);
        }
        if (Dimens.vibrationEnabled) {
            MenuButton playBtn = playSlowButton;
            float btnFont = Dimens.titleScale;
            Vector2 offset = Dimens.titleOffset;
            float offX = offset.x;
            float offY = offset.y;
            String titleFont = Dimens.titleFontName;
            String noText = (String) null;
            playBtn.initWithLabels("FailPlaySlow", btnSize, btnSize,
                "snail", "", "", btnFont, offX, offY, 16777215, titleFont, noText, noText, true);
            buttonGroup.addGroup(playSlowButton);
            // setupBadge puts the counter badge into the button's topGroup; updateBadges fills in
            // the number on each tick.
            setupBadge(playSlowButton);
        } else {
            MenuButton playBtn = playSlowButton;
            float btnFont = Dimens.titleScale;
            Vector2 offset = Dimens.titleOffset;
            playBtn.initWithSound("FailPlaySlow", btnSize, btnSize,
                "gui_btn_play_slow", "gui_btn_menu_shadow", "",
                btnFont, 16777215, offset.x, offset.y, Dimens.titleFontName, true, false);
            buttonGroup.addGroup(playSlowButton);
            setupBadge(playSlowButton);
        }
        // Remove-ads exists only in the square-icon layout and is disabled while
        // GameState.isRacing; updateBadges keeps that state current.
        if (!Dimens.vibrationEnabled) {
            MenuButton removeBtn = removeAdsButton;
            removeBtn.disabled = GameState.isRacing;
            String removeText = Localizer.translate("BTN_removeAds");
            String removeDone = Localizer.translate("BTN_removeAdsDone");
            float btnFont = Dimens.titleScale;
            Vector2 offset = Dimens.titleOffset;
            removeBtn.initWithAltText("FailRemAds", btnSize, btnSize,
                "gui_btn_noads", "gui_btn_menu_shadow", removeText, removeDone,
                btnFont, 16777215, offset.x, offset.y, Dimens.titleFontName, true);
            buttonGroup.addGroup(removeAdsButton);
        }
        SnailWidget skipBtn = skipLevelButton;
        float btnFont = Dimens.titleScale;
        Vector2 offset = Dimens.titleOffset;
        // Skip is built in both layouts and always gets a badge.
        skipBtn.initWithSound("FailSkipLevel", btnSize, btnSize,
            "skip", "", "", btnFont, 16777215, offset.x, offset.y,
            Dimens.titleFontName, true, false);
        buttonGroup.addGroup(skipLevelButton);
        setupBadge(skipLevelButton);
        // Turns on the timer limit for these three buttons; updateButtonStates clears it again for
        // play-slow when no snails remain.
        playSlowButton.hasTimerLimit = true;
        removeAdsButton.hasTimerLimit = true;
        skipLevelButton.hasTimerLimit = true;
        choosePetButton.initDefault("FailChoosePet", btnSize, btnSize, "character", "", 1.0F);
        buttonGroup.addGroup(choosePetButton);
        // In world 1000 a lives card goes into the button row and takes part in layoutButtons.
        if (GameState.currentWorld == 1000) {
            resultCard = new LivesPanel();
            resultCard.detach();
            buttonGroup.addGroup(resultCard);
        }
        createHelpHand();
        float rewardScale;
        // The wide layout draws the double-reward button and its texts 1.75 times larger.
        if (Dimens.vibrationEnabled) {
            rewardScale = 1.75F;
        } else {
            rewardScale = 1.0F;
        }
        MenuButton rewardBtn = doubleRewardButton;
        float trackPx = Dimens.trackPixelLength;
        // Sizes double reward from trackPixelLength: 0.119186 of it wide and 0.171512 of it tall.
        // With 1000 that is about 119.2 by 171.5, or about 208.6 by 300.1 at scale 1.75.
        rewardBtn.initSimple("FailDoubleReward", 0.119186F * trackPx * rewardScale,
            trackPx * 0.171512F * rewardScale, "gui_shop_double_reward",
            "gui_shop_double_reward_shadow", true);
        float headerSize;
        TextLabel headerLine1 = new TextLabel(4179199, headerSize = rewardScale * 0.5F, 1,
            "Helvetica Bold", Localizer.translate("BTN_doubleReward_h1"));
        TextLabel headerLine2 = new TextLabel(4179199, headerSize, 1,
            "Helvetica Bold", Localizer.translate("BTN_doubleReward_h2"));
        TextLabel multiplierText = new TextLabel(16777215, rewardScale * 0.65F, 1,
            "Helvetica Bold", "x2");
        float bodySize;
        TextLabel bodyLine1 = new TextLabel(16777215, bodySize = rewardScale * 0.47F, 1,
            "Helvetica Bold", Localizer.translate("BTN_doubleReward_b1"));
        TextLabel bodyLine2 = new TextLabel(16777215, bodySize, 1,
            "Helvetica Bold", Localizer.translate("BTN_doubleReward_b2"));
        // These offsets are fractions of the button's height and width, so they depend on
        // initSimple having already set the size.
        headerLine1.setY(doubleRewardButton.height * 0.365F);
        headerLine2.setY(doubleRewardButton.height * 0.27F);
        multiplierText.setX(doubleRewardButton.width * 0.23F);
        multiplierText.setY(doubleRewardButton.height * 0.05F);
        bodyLine1.setY(-doubleRewardButton.height * 0.3625F * 0.98F);
        bodyLine2.setY(-doubleRewardButton.height * 0.44F * 0.98F);
        doubleRewardButton.topGroup.addGroup(headerLine1);
        doubleRewardButton.topGroup.addGroup(headerLine2);
        doubleRewardButton.topGroup.addGroup(multiplierText);
        doubleRewardButton.topGroup.addGroup(bodyLine1);
        doubleRewardButton.topGroup.addGroup(bodyLine2);
        // The AD marker must go on before the button joins the row, because addAdBadge reads
        // doubleRewardButton's size.
        addAdBadge(doubleRewardButton);
        buttonGroup.addGroup(doubleRewardButton);
        // The fun-center button is 0.7 cellSize square. It is positioned by layoutButtons but not
        // added to buttonGroup here.
        float cellSize = Dimens.cellSize;
        MenuButton funCenter = funCenterButton;
        float funX;
        float funY = funX = cellSize * 0.7F;
        funCenter.initDefault("FunCenter", funX, funY, "gui_btn_gc_tp", "", 0.0F);
        // layoutButtons must run before the fitting below, which reads skipLevelButton.targetX as
        // set there.
        layoutButtons();
        if (Dimens.vibrationEnabled) {
            TextLabel playLabel = playSlowButton.label;
            TextLabel skipLabel = skipLevelButton.label;
            TextLabel mapLabel = mapButton.label;
            if (playLabel != null && skipLabel != null && mapLabel != null) {
                // The label row may span twice the distance from skip's target x to half the
                // viewport, less 2.5%. For a 720 viewport and targetX 200, that is
                // (360-200)*2*0.975 = 312. A 400-wide play label and a 300-wide skip label give
                // min(0.78, 1.04) = 0.78, and that scale goes to all three labels.
                float maxRowWidth = (Dimens.viewportWidth * 0.5F - skipLevelButton.targetX) * 2.0F * 0.975F;
                float fitScale = Math.min(maxRowWidth / playLabel.computeChildBounds().width,
                    maxRowWidth / skipLabel.computeChildBounds().width);
                if (fitScale < 1.0F) {
                    playLabel.setScale(fitScale);
                    skipLabel.setScale(fitScale);
                    mapLabel.setScale(fitScale);
                }
            }
        }
    }

    /**
     * Builds the round "AD" marker (a shadow, a coloured disc and the text) inside the button
     * image. It sits at the top-left corner: 46% of the width left and 46% of the height up. Its
     * offsets and sizes come from doubleRewardButton whichever button is passed in.
     */
    private void addAdBadge(MenuButton button) {
        Node badge = new Node();
        badge.setScale(0.9F);
        badge.setName("AD");
        badge.setX(-doubleRewardButton.width * 0.46F);
        badge.setY(doubleRewardButton.height * 0.46F);
        BodyPart bgIcon = new BodyPart();
        BodyPart shadowIcon = new BodyPart();
        TextLabel adText = new TextLabel(16777215, 0.55F, 1, "Helvetica Bold");
        bgIcon.setRegionByName("gui_btn_level");
        bgIcon.setColorRgb888(8707868);
        shadowIcon.setRegionByName("gui_btn_notifyred_shadow");
        // The disc is 0.4233 nameFontSize wide and round; the shadow is 8% larger, offset by half
        // the shadow offset and drawn at 10% alpha.
        bgIcon.setWidth(Dimens.nameFontSize * 0.4233F);
        bgIcon.setHeight(bgIcon.getWidth());
        shadowIcon.setWidth(bgIcon.getWidth() * 1.08F);
        shadowIcon.setHeight(bgIcon.getWidth() * 1.08F);
        adText.setText("AD");
        adText.setY(bgIcon.getWidth() * -0.2F);
        shadowIcon.setX(Dimens.shadowOffset.x * 0.5F);
        shadowIcon.setY(Dimens.shadowOffset.y * 0.5F);
        shadowIcon.setAlpha(0.1F);
        badge.addGroup(shadowIcon);
        badge.addGroup(bgIcon);
        badge.addGroup(adText);
        button.buttonImage.addGroup(badge);
        // Depths 200 to 203 stack the text over the disc over the shadow, above the button's own
        // art.
        adText.setLocalDepth(203.0F);
        bgIcon.setLocalDepth(202.0F);
        shadowIcon.setLocalDepth(201.0F);
        badge.setLocalDepth(200.0F);
    }

    /**
     * Gives every button a pair of positions through slideIn and slideOut, or their scaled forms.
     * The second of each pair for the bottom rows lies usableHeight times 1.5 or 2.5 lower. It is
     * called from buildFailLayout and again on every start, so positions follow the current Dimens
     * and world.
     */
    private void layoutButtons() {
        float bonus;
        // World 1000 ignores the bonus value, so its rows never shift by it.
        if (GameState.currentWorld == 1000) {
            bonus = 0.0F;
        } else {
            bonus = Dimens.getBonusValue();
        }
        // Rows are spaced by hudSpacing for wide languages and by trackLeft otherwise; the
        // vertical step is 14.1% of halfTrackHeight.
        Vector2 offset = new Vector2(Localizer.isWideLanguage() ? Dimens.hudSpacing : Dimens.trackLeft,
            Dimens.halfTrackHeight * 0.141F);
        // Base row height. With usableHeight 1000 and bonus 50, it is -305 + 33 = -272.
        float yBase = -Dimens.usableHeight * 0.305F + 0.66F * bonus;
        float yExtra;
        if (GameState.currentWorld == 1000) {
            // In world 1000, every position that adds yExtra is pushed ten usable heights down.
            yExtra = -10.0F * Dimens.usableHeight;
        } else {
            yExtra = 0.0F;
        }
        float shift;
        // World 1000 also lowers the retry, share and map rows by 8% of usableHeight; share and
        // map use 1.15 times that.
        if (GameState.currentWorld == 1000) {
            shift = -0.08F * Dimens.usableHeight;
        } else {
            shift = 0.0F;
        }
        float shiftAdj = 1.15F * shift;
        LivesPanel card = resultCard;
        // The lives card exists only in world 1000. It rests near the top-left, and its second
        // position lies 3 nameFontSize left of choosePetButton's target x at the same height.
        if (card != null) {
            card.slideIn(-Dimens.halfViewportWidth + Dimens.nameFontSize * 0.75F * 0.075F,
                Dimens.halfTrackHeight - Dimens.cellSize - Dimens.nameFontSize, false);
            LivesPanel cardCopy = resultCard;
            cardCopy.slideOut(choosePetButton.targetX - Dimens.nameFontSize * 3.0F,
                cardCopy.targetY, true);
            resultCard.setDepth(70.0F);
        }
        float usable = Dimens.usableHeight;
        // Retry position in the square-icon layout, halved below. With usableHeight 1000, bonus 50
        // and no shift, it is -12 + 16.5 = 4.5, so retry rests at y 2.25.
        float shadowY = -usable * 0.012F + bonus * 0.33F + shift;
        MenuButton retry = retryButton;
        float retryY = retry.targetY - usable * 1.0F + shift;
        if (Dimens.vibrationEnabled) {
            float offY = offset.y;
            // In the wide layout, retry sits one row step above a base of yBase/1.25; with yBase
            // -272 that base is -217.6.
            float yStep = yBase / 1.25F;
            retry.slideInScaled(0.0F, offY + yStep, 1.0F, 1.0F, false);
            retryButton.slideOutScaled(0.0F, offset.y + yStep - Dimens.usableHeight * 2.5F + yExtra, 1.0F, 1.0F, true);
        } else {
            retry.slideInScaled(0.0F, shadowY / 2.0F, 1.0F, 1.0F, false);
            retryButton.slideOutScaled(0.0F, retryY / 2.0F, 1.0F, 1.0F, true);
        }
        if (Dimens.vibrationEnabled) {
            // In the wide layout, map rests at a fixed y of 50.
            mapButton.slideIn(0.0F, 50.0F, false);
            mapButton.slideOutScaled(0.0F, -offset.y - Dimens.usableHeight * 2.5F + yExtra, 1.0F, 1.0F, true);
        } else {
            shareButton.slideInScaled(-offset.x, offset.y + yBase + shiftAdj, 1.0F, 1.0F, false);
            shareButton.slideOutScaled(-offset.x, offset.y + yBase - Dimens.usableHeight * 1.5F + shiftAdj, 1.0F, 1.0F, true);
            mapButton.slideInScaled(0.0F, offset.y + yBase + shiftAdj, 1.0F, 1.0F, false);
            mapButton.slideOutScaled(0.0F, offset.y + yBase - Dimens.usableHeight * 1.5F + shiftAdj, 1.0F, 1.0F, true);
        }
        if (Dimens.vibrationEnabled) {
            // Play-slow and skip sit mirrored at ±0.62 trackLeft (trackLeft / 2.5 * 1.55). With
            // trackLeft 200, they sit at ±124.
            playSlowButton.slideInScaled(-Dimens.trackLeft / 2.5F * 1.55F, -offset.y + yExtra, 1.0F, 1.0F, false);
            playSlowButton.slideOutScaled(-Dimens.trackLeft / 2.5F * 1.55F, -offset.y - Dimens.usableHeight * 2.5F + yExtra, 1.0F, 1.0F, true);
            skipLevelButton.slideInScaled(Dimens.trackLeft / 2.5F * 1.55F, -offset.y + yExtra, 1.0F, 1.0F, false);
            skipLevelButton.slideOutScaled(Dimens.trackLeft / 2.5F * 1.55F, -offset.y - Dimens.usableHeight * 2.5F + yExtra, 1.0F, 1.0F, true);
        } else {
            playSlowButton.slideInScaled(-offset.x, -offset.y + yBase + yExtra, 1.0F, 1.0F, false);
            playSlowButton.slideOutScaled(-offset.x, -offset.y + yBase - Dimens.usableHeight * 2.5F + yExtra, 1.0F, 1.0F, true);
            removeAdsButton.slideInScaled(0.0F, -offset.y + yBase + yExtra, 1.0F, 1.0F, false);
            removeAdsButton.slideOutScaled(0.0F, -offset.y + yBase - Dimens.usableHeight * 2.5F + yExtra, 1.0F, 1.0F, true);
            skipLevelButton.slideInScaled(offset.x, -offset.y + yBase + yExtra, 1.0F, 1.0F, false);
            skipLevelButton.slideOutScaled(offset.x, -offset.y + yBase - Dimens.usableHeight * 2.5F + yExtra, 1.0F, 1.0F, true);
        }
        // Fun center sits half a cell in from the top-right corner; its second position is a cell
        // plus twice safeAreaTop higher.
        funCenterButton.slideIn(Dimens.halfViewportWidth - Dimens.cellSize * 0.5F - 0.25F,
            Dimens.halfTrackHeight - Dimens.cellSize * 0.5F + 0.25F + yExtra, false);
        MenuButton fun = funCenterButton;
        fun.slideOut(fun.targetX, fun.targetY + Dimens.cellSize + yExtra + Dimens.safeAreaTop * 2.0F, true);
        choosePetButton.slideIn(0.0F, -offset.y + yExtra, false);
        choosePetButton.slideOut(0.0F, -offset.y - Dimens.usableHeight * 2.5F + yExtra, true);
        // In the wide layout, double reward rests centred slightly below the middle. Otherwise it
        // rests in the top-right corner under the top bar, and its second position is 3
        // nameFontSize further right.
        if (Dimens.vibrationEnabled) {
            doubleRewardButton.slideIn(0.0F, -Dimens.usableHeight * 0.05F + yExtra, false);
            MenuButton rewardBtn = doubleRewardButton;
            rewardBtn.slideOut(0.0F, rewardBtn.targetY - Dimens.usableHeight * 2.5F, true);
        } else {
            MenuButton rewardBtn = doubleRewardButton;
            rewardBtn.slideIn(Dimens.halfViewportWidth - Dimens.nameFontSize * 0.15F - rewardBtn.width * 0.5F,
                Dimens.halfTrackHeight - Dimens.cellSize - Dimens.nameFontSize * 0.15F - rewardBtn.height * 0.5F + yExtra, false);
            MenuButton rewardBtn1 = doubleRewardButton;
            rewardBtn1.slideOut(rewardBtn1.targetX + Dimens.nameFontSize * 3.0F, rewardBtn1.targetY + yExtra, true);
        }
        // Retry is drawn at depth 71 over the other buttons at 70, and fun center at 500 above all
        // of them.
        retryButton.setDepth(71.0F);
        playSlowButton.setDepth(70.0F);
        shareButton.setDepth(70.0F);
        spareButton.setDepth(70.0F);
        funCenterButton.setDepth(500.0F);
        extraButton.setDepth(70.0F);
        mapButton.setDepth(70.0F);
        removeAdsButton.setDepth(70.0F);
        doubleRewardButton.setDepth(70.0F);
        skipLevelButton.setDepth(70.0F);
    }

    /**
     * Rebuilds the face and plus icons inside choosePetButton on every call (from show, start and
     * onPetSelectClosed). It first removes the actors named "face" and "plus" so repeated calls
     * never stack copies. World 1000 has no pet button extras.
     */
    public void step() {
        if (GameState.currentWorld != 1000) {
            Actor actor = choosePetButton.topGroup.findActor("face");
            if (actor != null && actor.getParent() != null) {
                actor.getParent().removeActor(actor);
            }
            BodyPart faceIcon = new BodyPart();
            faceIcon.setName("face");
            // The hero index is zero-padded to two digits: hero 7 gives region "char_07" and hero
            // 12 gives "char_12".
            faceIcon.setRegionByName("char_"
                + (HeroRoster.getNextHero() < 10 ? (Object) ("0" + HeroRoster.getNextHero()) : (Object) Integer.valueOf(HeroRoster.getNextHero())));
            faceIcon.setWidth(Dimens.nameFontSize * 1.5F);
            faceIcon.setHeight(faceIcon.getWidth());
            // The face is sized to 1.5 nameFontSize and then shrunk by 0.4.
            faceIcon.scaleBy(-0.4F);
            choosePetButton.topGroup.addGroup(faceIcon);
            choosePetButton.topGroup.setX(0.0F);
            choosePetButton.topGroup.setY(10.0F);
            Actor oldPlus = choosePetButton.topGroup.findActor("plus");
            if (oldPlus != null && oldPlus.getParent() != null) {
                oldPlus.getParent().removeActor(oldPlus);
            }
            BodyPart plusIcon = new BodyPart(GameAssets.findSprite("gui_btn_notifygreen"));
            plusIcon.setWidth(Dimens.nameFontSize * 0.4233F);
            plusIcon.setHeight(plusIcon.getWidth());
            plusIcon.setName("plus");
            plusIcon.setLocalDepth(0.1F);
            choosePetButton.topGroup.addGroup(plusIcon);
            // The shadow is a child of the plus icon, so it scales and hides with it. Its depth of
            // -0.05 keeps it under the icon.
            BodyPart plusShadow = new BodyPart(GameAssets.findSprite("gui_btn_notifyred_shadow"));
            plusShadow.setSize(plusIcon.getWidth(), plusIcon.getWidth());
            plusShadow.setX(Dimens.shadowOffset.x * 0.5F);
            plusShadow.setY(Dimens.shadowOffset.y * 0.5F);
            plusShadow.setAlpha(0.1F);
            plusShadow.setLocalDepth(-0.05F);
            plusIcon.addGroup((Node) plusShadow);
            plusIcon.setX(Dimens.nameFontSize * 0.345F);
            plusIcon.setY(plusIcon.getX());
            // The plus starts at scale 0 and hidden; update grows it in when plusVisible is true.
            plusIcon.setScale(0.0F);
            plusIcon.setHidden(true);
            // The pet button starts to shake when an ad can be watched and an unlockable hero
            // exists.
            if (HeroRoster.canWatchAd() && HeroRoster.hasUnlockable()) {
                showPetTip();
            }
        }
    }

    /**
     * Runs from updateState on every tick while active. Because frameCounter never goes back below
     * 60, only the first 60 calls in the screen's life skip the plusVisible check, unless resume
     * has already jumped the counter ahead.
     */
    public void update() {
        ++frameCounter;
        if (frameCounter > 60) {
            plusVisible = HeroRoster.canWatchAd() && HeroRoster.hasUnlockable();
        }
        Node plus = (Node) choosePetButton.topGroup.findActor("plus");
        if (plus == null) {
            return;
        }
        if (plusVisible) {
            // Moves the scale a sixth of the way toward 1 each frame: 0 goes to 0.1667, then
            // 0.3056, then 0.4213, and so on.
            plus.setScale((plus.getScaleX() * 5.0F + 1.0F) * 0.16666667F);
            plus.setHidden(false);
        } else if (!plus.isInvisible()) {
            // Halves the scale each frame. From 1 it drops below 0.02 after six halvings (0.0156);
            // it is then snapped to 0 and hidden.
            plus.setScale(plus.getScaleX() * 0.5F);
            if (plus.getScaleX() < 0.02F) {
                plus.setHidden(true);
                plus.setScale(0.0F);
            }
        }
    }

    /**
     * Makes the pet button pulse with scale amplitude 0.5 and tilt 0.2.
     */
    private void showPetTip() {
        MenuButton pet = choosePetButton;
        pet.shakeEnabled = true;
        pet.scaleAmplitude = 0.5F;
        pet.tiltAmplitude = 0.2F;
    }

    /**
     * Adds the pointing hand only outside world 1000 and only until the pet chooser has been
     * visited. The size factor is 0.0033 at a 720 width and otherwise width * 0.004 / 720 (1080
     * gives 0.006). The hand starts parked and invisible.
     */
    private void createHelpHand() {
        if (GameState.currentWorld != 1000 && !GameState.petChooseVisited) {
            BodyPart hand = new BodyPart();
            GameAssets.sizeActor(hand, "popups_help_hand",
                Dimens.viewportWidth != 720.0F
                    ? Dimens.viewportWidth * 0.004F / 720.0F : 0.0033F, false);
            hand.setName("hand");
            choosePetButton.topGroup.addGroup(hand);
            hideHelpHand();
        }
    }

    /**
     * Shakes the pet button and moves the hand to 13% of the viewport width right of and below the
     * button's top group. If createHelpHand added no hand, nothing else happens.
     */
    private void showHelpHand() {
        if (GameState.currentWorld != 1000) {
            showPetTip();
            MenuButton pet = choosePetButton;
            pet.shakeEnabled = true;
            pet.scaleAmplitude = 0.5F;
            pet.tiltAmplitude = 0.2F;
            Actor actor = pet.topGroup.findActor("hand");
            if (actor != null) {
                actor.setX(Dimens.viewportWidth * 0.13F);
                actor.setY(-Dimens.viewportWidth * 0.13F);
                actor.setVisible(true);
            }
        }
    }

    /**
     * Parks the hand half a viewport to the left and makes it invisible.
     */
    private void hideHelpHand() {
        if (GameState.currentWorld != 1000) {
            Actor actor = choosePetButton.topGroup.findActor("hand");
            if (actor != null) {
                actor.setX(-Dimens.halfViewportWidth);
                actor.setVisible(false);
            }
        }
    }

    /**
     * Opens the pet chooser. It marks the chooser visited, so the help hand never shows again,
     * then shows the pet panel and hides the overlay, the side buttons and both views. Every
     * button leaves the screen except those with action names "ConnectFB_LB" and "FunCenter".
     * Outside world 1000, init has created secondaryView, so it is not null here.
     */
    public void pause() {
        if (GameState.currentWorld != 1000) {
            GameState.petChooseVisited = true;
            choosePetButton.shakeEnabled = false;
            hideHelpHand();
            particles.show();
            overlay.setShown(false);
            funCenterButton.onScreen = false;
            sidePanel.onScreen = false;
            SlidePanel primary = primaryView;
            if (primary != null) {
                primary.isVisible = false;
            }
            primaryView.setHidden(true);
            secondaryView.setHidden(true);
            SlidePanel secondary = secondaryView;
            if (secondary != null) {
                secondary.isVisible = false;
            }
            hideButtonsExcept(new String[]{"ConnectFB_LB", "FunCenter"});
        }
    }

    /**
     * Returns from the pet chooser: only the primary view comes back. The jump of frameCounter
     * makes the next update recompute plusVisible at once.
     */
    public void resume() {
        if (GameState.currentWorld != 1000) {
            particles.hide();
            overlay.setShown(true);
            funCenterButton.onScreen = true;
            sidePanel.onScreen = true;
            SlidePanel primary = primaryView;
            if (primary != null) {
                primary.isVisible = true;
            }
            primaryView.setHidden(false);
            secondaryView.setHidden(true);
            SlidePanel secondary = secondaryView;
            if (secondary != null) {
                secondary.isVisible = false;
            }
            frameCounter = 1000;
        }
    }

    /**
     * Passes the flag to the shop popup and sends every button off screen except the three named
     * ones. Nothing happens in world 1000.
     */
    public void setAdShown(boolean shown) {
        if (GameState.currentWorld != 1000) {
            adBanner.show(shown);
            hideButtonsExcept(new String[]{"ConnectFB_LB", "FunCenter", "FailCheetahResultCard"});
        }
    }

    /**
     * Refreshes the pet icons and marks every buttonGroup child on screen. Each child is cast to
     * MenuButton, so the group must hold only MenuButton instances.
     */
    public void show() {
        step();
        for (int i = 0; i < buttonGroup.getChildren().size; ++i) {
            ((MenuButton) buttonGroup.getChildren().get(i)).onScreen = true;
        }
        buttonsHidden = true;
    }

    /**
     * Marks every button whose actionName is not in names as off screen; an empty array sends them
     * all off.
     */
    public void hideButtonsExcept(String[] names) {
        for (int i = 0; i < buttonGroup.getChildren().size; ++i) {
            MenuButton button = (MenuButton) buttonGroup.getChildren().get(i);
            if (!StringArrays.contains(names, button.actionName, false)) {
                button.onScreen = false;
            }
        }
        buttonsHidden = false;
    }

    /**
     * Only here are children checked with instanceof before the cast. The buttons stay referenced
     * by their fields, so buildFailLayout can add them again after removeAllChildren.
     */
    private void disposeButtons() {
        for (int i = 0; i < buttonGroup.getChildren().size; ++i) {
            if (buttonGroup.getChildren().get(i) instanceof MenuButton) {
                ((MenuButton) buttonGroup.getChildren().get(i)).hide();
            }
        }
        buttonGroup.removeAllChildren();
    }

    /**
     * Shows the screen once per run: it may show an interstitial, swaps the header views, resets
     * the game's run flags and sets up the side ad panel. It then decides the button states, lays
     * the buttons out and slides them in. updateState clears started on the next tick, so this
     * guard only holds until then.
     */
    public void start() {
        if (!started) {
            // Interstitial at most once every 60 seconds.
            if (!cooldown) {
                // The interstitial is shown on the Android UI thread. The Handler is created
                // inside that Runnable, so it posts to the UI thread's looper, which clears
                // cooldown 60000 ms later.
                ActOfLaunch.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InterstitialAdManager.showInterstitial(ActOfLaunch.currentActivity);
                        cooldown = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cooldown = false;
                            }
                        }, 60000L);
                    }
                });
            }
            SlidePanel secondary = secondaryView;
            if (secondary != null) {
                secondary.isVisible = false;
                secondary.setHidden(true);
            }
            SlidePanel primary = primaryView;
            if (primary != null) {
                primary.isVisible = true;
            }
            primaryView.setHidden(false);
            active = true;
            started = true;
            inactive = false;
            // Tells the game that no run is active or starting while this screen is up.
            GameState.runActive = false;
            GameState.runStarted = false;
            if (GameState.currentWorld != 1000) {
                // Outside world 1000, the side panel is emptied either way, so repeated starts
                // never stack ad content. When ads are available, that content is attached at 66%
                // of the panel width.
                if (AdsState.instance.available) {
                    overlay.showButtons();
                    sidePanel.setHidden(false);
                    sidePanel.topGroup.removeAllChildren();
                    AdsState.instance.attach(sidePanel, sidePanel.width * 0.66F);
                } else {
                    overlay.hideButtons();
                    sidePanel.setHidden(true);
                    sidePanel.topGroup.removeAllChildren();
                }
            }
            // Button states are decided before layoutButtons assigns their positions.
            updateButtonStates();
            layoutButtons();
            background.setVisible(true);
            if (GameState.currentWorld != 1000) {
                overlay.showLevelSelect();
            }
            // show already marks every button on screen, so the loop below repeats that step.
            show();
            for (int i = 0; i < buttonGroup.getChildren().size; ++i) {
                ((MenuButton) buttonGroup.getChildren().get(i)).onScreen = true;
            }
            mainPanel.setHidden(false);
        }
    }

    /**
     * Decides which buttons are enabled, hidden, shaking or timed. There is a priority: double
     * reward shaking silences every other shake, the share reminder silences skip and play-slow,
     * and the pet help hand claims the first visit. When nothing claims attention,
     * Screens.instance is pointed at retry.
     */
    public void updateButtonStates() {
        retryButton.shakeEnabled = false;
        playSlowButton.shakeEnabled = false;
        skipLevelButton.shakeEnabled = false;
        mapButton.shakeEnabled = false;
        int totalStars = GameState.sumLevelStars();
        // The booster rules apply once (int) progress reaches GameState.getStars(currentWorld);
        // otherwise skip is always disabled.
        if ((int) GameState.progress >= GameState.getStars(GameState.currentWorld)) {
            // Play slow is disabled below weakSnailMinLevel when no boosters are pending, or when
            // progress is at the last level (levelCount - 1 or more).
            if ((int) GameState.progress < Dimens.weakSnailMinLevel && Boosters.getTotalSnails() <= 0
                || (int) GameState.progress >= Dimens.getCurrentTrackLength() - 1) {
                playSlowButton.disabled = true;
            } else {
                int leftCond;
                // leftCond needs progress in [weakSnailMinLevel, snailBoosterMinLevel) and at least weakSnailShownFails
                // fails. rightCond needs progress at or above snailBoosterMinLevel and at least snailBoosterFails
                // fails. Either one enables play slow and makes it shake.
                if ((int) GameState.progress < Dimens.snailBoosterMinLevel
                    && (int) GameState.progress >= Dimens.weakSnailMinLevel && GameState.failCount >= Dimens.weakSnailShownFails) {
                    // For example, with weakSnailMinLevel 5, snailBoosterMinLevel 10 and
                    // weakSnailShownFails 3: progress 7 with 3 fails gives leftCond 1, so
                    // play-slow is enabled and shakes. With 2 fails, no snails unlocked and
                    // rightCond 0, it stays disabled.
                    leftCond = 1;
                } else {
                    leftCond = 0;
                }
                int rightCond;
                if ((int) GameState.progress >= Dimens.snailBoosterMinLevel && GameState.failCount >= Dimens.snailBoosterFails) {
                    rightCond = 1;
                } else {
                    rightCond = 0;
                }
                playSlowButton.disabled = leftCond == 0 && rightCond == 0 && !Boosters.snailsUnlocked;
                playSlowButton.shakeEnabled = leftCond != 0 || rightCond != 0;
            }
            // Skip is disabled with fewer than 9 total stars, no skips and skipUnlocked unset, or at
            // the last level. Otherwise it needs 10 fails, skips or skipUnlocked, and it shakes from
            // 10 fails on.
            if (totalStars < 9 && Boosters.getTotalSkips() <= 0 && !Boosters.skipUnlocked
                || (int) GameState.progress >= Dimens.getCurrentTrackLength() - 1) {
                skipLevelButton.disabled = true;
            } else {
                // For example, with 12 total stars, 4 fails, no skips and skipUnlocked false, skip
                // is disabled; at 10 fails it is enabled and shakes.
                skipLevelButton.disabled = GameState.failCount < 10
                    && Boosters.getTotalSkips() <= 0 && !Boosters.skipUnlocked;
                skipLevelButton.shakeEnabled = GameState.failCount >= 10;
            }
            MenuButton playBtn = playSlowButton;
            if (playBtn.shakeEnabled) {
                // A shaking button is shifted ten track lengths left of where it is now. With
                // trackPixelLength 1000 that is -10000.
                playBtn.moveBy(-Dimens.trackPixelLength * 10.0F, 0);
            }
            SnailWidget skipBtn = skipLevelButton;
            if (skipBtn.shakeEnabled) {
                skipBtn.moveBy(-Dimens.trackPixelLength * 10.0F, 0);
            }
        } else {
            // Otherwise play-slow needs positive defaultSkips and at least weakSnailMinLevel stars
            // in the current world, unless snails are already unlocked.
            playSlowButton.disabled = (Boosters.defaultSkips <= 0
                || GameState.getStars(GameState.currentWorld) < Dimens.weakSnailMinLevel) && !Boosters.snailsUnlocked;
            skipLevelButton.disabled = true;
        }
        // Once a button has been enabled, snailsUnlocked or skipUnlocked latches true. That keeps the
        // button enabled in later calls wherever the !snailsUnlocked or !skipUnlocked terms decide.
        if (!playSlowButton.disabled && !Boosters.snailsUnlocked) {
            Boosters.snailsUnlocked = true;
        }
        if (!skipLevelButton.disabled && !Boosters.skipUnlocked) {
            Boosters.skipUnlocked = true;
        }
        MenuButton playBtn = playSlowButton;
        // A disabled play-slow or skip button is also hidden.
        playBtn.setHidden(playBtn.disabled);
        SnailWidget skipBtn = skipLevelButton;
        skipBtn.setHidden(skipBtn.disabled);
        shareButton.shakeEnabled = GameState.shareReminder;
        MenuButton pet = choosePetButton;
        // The pet button is always enabled here, so it is never hidden.
        pet.disabled = false;
        pet.setHidden(pet.disabled);
        // 1 once the help hand or double reward has claimed attention; it stops the retry pointer
        // at the end.
        int handled;
        if (!choosePetButton.disabled && !GameState.petChooseVisited && !playSlowButton.shakeEnabled) {
            showHelpHand();
            retryButton.shakeEnabled = false;
            skipLevelButton.shakeEnabled = false;
            shareButton.shakeEnabled = false;
            handled = 1;
        } else {
            handled = 0;
        }
        // Double reward shows only while BonusTimer.canSpawn is true. Its shake then silences
        // every other button and hides the help hand.
        doubleRewardButton.disabled = !BonusTimer.canSpawn();
        MenuButton rewardBtn = doubleRewardButton;
        rewardBtn.setHidden(rewardBtn.disabled);
        MenuButton rewardBtn1 = doubleRewardButton;
        if (!rewardBtn1.disabled) {
            rewardBtn1.shakeEnabled = true;
            rewardBtn1.scaleAmplitude = 0.2F;
            rewardBtn1.tiltAmplitude = 0.2F;
            retryButton.shakeEnabled = false;
            playSlowButton.shakeEnabled = false;
            skipLevelButton.shakeEnabled = false;
            shareButton.shakeEnabled = false;
            choosePetButton.shakeEnabled = false;
            hideHelpHand();
            handled = 1;
        }
        if (shareButton.shakeEnabled) {
            skipLevelButton.shakeEnabled = false;
            playSlowButton.shakeEnabled = false;
        }
        // Any of these three that ended up not shaking has its pulse reset.
        SnailWidget skipBtnCopy = skipLevelButton;
        if (!skipBtnCopy.shakeEnabled) {
            skipBtnCopy.resetPulse();
        }
        MenuButton playBtnCopy = playSlowButton;
        if (!playBtnCopy.shakeEnabled) {
            playBtnCopy.resetPulse();
        }
        MenuButton shareBtn = shareButton;
        if (!shareBtn.shakeEnabled) {
            shareBtn.resetPulse();
        }
        if (!skipLevelButton.isInvisible()) {
            if (Boosters.getTotalSkips() > 0) {
                skipLevelButton.timerMax = 30;
            } else {
                skipLevelButton.timerMax = 30;
            }
        }
        // Play-slow has a 30-step timer only while snails are held. Every call that leaves it
        // visible counts one more showing in GameState.playSlowShownTimes.
        if (!playSlowButton.isInvisible()) {
            if (Boosters.getTotalSnails() > 0) {
                MenuButton playBtn3 = playSlowButton;
                playBtn3.hasTimerLimit = true;
                playBtn3.timerMax = 30;
            } else {
                playSlowButton.hasTimerLimit = false;
            }
            ++GameState.playSlowShownTimes;
        }
        // Map shakes after importantFailWorld fails when there is more than one world, unless double
        // reward is already shaking.
        if (!doubleRewardButton.shakeEnabled && GameState.failCount >= Dimens.importantFailWorld && Dimens.raceIds.length > 1) {
            mapButton.shakeEnabled = true;
        }
        MenuButton playBtn4 = playSlowButton;
        if (playBtn4.shakeEnabled) {
            playBtn4.shine.start(playBtn4);
        }
        // Points Screens.instance at retry only when nothing else claimed attention, outside world
        // 1000, while GameSync is not active and no hero boost is active.
        if (handled == 0 && GameState.currentWorld != 1000 && !GameSync.isActive() && !HeroRoster.boostActive) {
            Screens screens = Screens.instance;
            screens.target = retryButton;
            screens.show();
        }
    }

    /**
     * Leaves the screen once until updateState clears inactive: it swaps the views back, clears
     * active and started, re-enables retry and starts the overlay game. It marks every button off
     * screen. mainPanel stays visible until the next updateState hides it.
     */
    public void stop() {
        if (!inactive) {
            SlidePanel secondary = secondaryView;
            if (secondary != null) {
                secondary.isVisible = true;
                secondary.setHidden(false);
            }
            SlidePanel primary = primaryView;
            if (primary != null) {
                primary.isVisible = false;
            }
            primaryView.setHidden(true);
            active = false;
            started = false;
            retryButton.setDisabled(false);
            inactive = true;
            overlay.startGame();
            hideButtonsExcept(new String[0]);
            for (int i = 0; i < buttonGroup.getChildren().size; ++i) {
                ((MenuButton) buttonGroup.getChildren().get(i)).onScreen = false;
            }
            mainPanel.setHidden(false);
            scale = 1.0F;
            adBanner.reset();
            PlatformBridge.instance.isReady();
        }
    }

    /**
     * Runs once per tick from tick. While active, it updates the ads panel, each button, the
     * badges and the plus icon. On the first tick after start, it re-enables input, clears started
     * and runs the stage's post-update. On the first tick after stop, it gives the buttons a last
     * update and then hides the main panel and the background.
     */
    private void updateState() {
        if (active) {
            if (AdsState.instance.available) {
                AdsState.instance.update(sidePanel);
            }
            for (int i = 0; i < buttonGroup.getChildren().size; ++i) {
                ((MenuButton) buttonGroup.getChildren().get(i)).update();
            }
            updateBadges();
            update();
            if (!inactive) {
                boolean wasStarted = started;
            }
        }
        if (started) {
            ButtonController.inputDisabled = false;
            started = false;
            retryButton.setDisabled(false);
            GameplayStage stage = GameState.gameplayStage;
            if (stage != null) {
                stage.runPostUpdate();
            }
        }
        if (inactive) {
            for (int i = 0; i < buttonGroup.getChildren().size; ++i) {
                ((MenuButton) buttonGroup.getChildren().get(i)).update();
            }
            inactive = false;
            mainPanel.setHidden(true);
            // Re-applies the same texture and makes the background 10% larger in both directions
            // before it goes invisible.
            background.setTexture(background.sprite.getTexture());
            background.setWidth(Dimens.screenWidth * 1.1F);
            background.setHeight(Dimens.viewportHeight * 1.1F);
            background.setVisible(false);
            inactive = false;
        }
    }

    /**
     * Runs every active tick. Remove-ads follows the racing flag, and the badges show the current
     * snail and skip counts. As soon as BonusTimer.canSpawn turns false mid-screen, double reward
     * is disabled, hidden, moved to its hideX and stops shaking.
     */
    private void updateBadges() {
        removeAdsButton.setDisabled(GameState.isRacing);
        updateBadge(playSlowButton, Boosters.getTotalSnails());
        updateBadge(skipLevelButton, Boosters.getTotalSkips());
        if (!doubleRewardButton.disabled && !BonusTimer.canSpawn()) {
            doubleRewardButton.disabled = !BonusTimer.canSpawn();
            MenuButton rewardBtn = doubleRewardButton;
            rewardBtn.setHidden(rewardBtn.disabled);
            MenuButton rewardBtn1 = doubleRewardButton;
            rewardBtn1.setX(rewardBtn1.hideX);
            doubleRewardButton.shakeEnabled = false;
        }
    }

    /**
     * Creates a new unlock panel on each call and adds it on top; tick updates it, and
     * onCharUnlockShown closes it through hidePopup.
     */
    public void showPopup(int id, boolean first, boolean second) {
        popupPanel = new CharUnlockPanel();
        popupPanel.setup(id, first, second);
        addGroup(popupPanel);
    }

    public void hidePopup() {
        CharUnlockPanel panel = popupPanel;
        if (panel != null) {
            panel.dispose();
            popupPanel.removeFromParent();
            popupPanel = null;
        }
    }

    public void showBonusPopup() {
        // Nothing is shown unless snailsPerSkip is positive; an existing popup is closed first.
        if (Dimens.snailsPerSkip > 0) {
            if (bonusPopup != null) {
                hideBonusPopup();
            }
            // A new popup is built each time and driven by tick until onSurvivalRewardShown closes
            // it.
            bonusPopup = new SurvivalRewardPanel();
            bonusPopup.build();
            addGroup(bonusPopup);
        }
    }

    public void hideBonusPopup() {
        SurvivalRewardPanel popup = bonusPopup;
        if (popup != null) {
            popup.finish();
            bonusPopup.removeFromParent();
            bonusPopup = null;
        }
    }

    public void showTutorial(int index) {
        // Any open tutorial is closed first, even when the new index shows none. index must be
        // within survivalRewards.
        if (tutorialPopup != null) {
            hideTutorial();
        }
        // An entry with an empty label shows no tutorial.
        if (!Dimens.survivalRewards[index].label.equals("")) {
            tutorialPopup = new SurvivalRewardItem();
            tutorialPopup.showReward(index);
            addGroup(tutorialPopup);
        }
    }

    public void hideTutorial() {
        SurvivalRewardItem item = tutorialPopup;
        if (item != null) {
            item.collect();
            tutorialPopup.removeFromParent();
            tutorialPopup = null;
        }
    }

    /**
     * Creates the achievement popup; tick updates it, and onAchievementRewardShown closes it.
     */
    public void showRewardPopup(int id, boolean granted) {
        rewardPopup = new AchievementRewardPanel();
        rewardPopup.setup(id, granted);
        addGroup(rewardPopup);
    }

    public void hideRewardPopup() {
        AchievementRewardPanel popup = rewardPopup;
        if (popup != null) {
            // Closing the reward popup makes play-slow shake again.
            playSlowButton.shakeEnabled = true;
            popup.dismiss();
            rewardPopup.removeFromParent();
            rewardPopup = null;
        }
    }

    // Told by the panels once they are back where they rest: each is then closed.
    public void onCharUnlockShown() {
        hidePopup();
    }

    /** The unlocked hero jumps off its badge and becomes the runner. */
    public void onHeroUnlockJump() {
        // Needs GameState.gameplayStage to be set, as it is dereferenced without a check.
        GameState.gameplayStage.runner.attachSkin();
    }

    public void onSurvivalRewardShown() {
        hideBonusPopup();
    }

    public void onReachedTarget() {
        hideTutorial();
    }

    public void onAchievementRewardShown() {
        hideRewardPopup();
    }

    /**
     * resume brings back the views and overlay; show then rebuilds the pet icons and marks every
     * button on screen again.
     */
    public void onPetSelectClosed() {
        resume();
        show();
    }

    public void onShopClosed() {
        show();
    }

    /**
     * The per-frame driver. It runs the views, overlay, pet panel, shop popup and any open popup,
     * then calls updateState, then eases the alpha. From 1 toward 0, the alpha follows (5/6)^n. It
     * falls below 0.01 after 26 ticks, snaps to 0 and then hides the screen.
     */
    public void tick() {
        SlidePanel primary = primaryView;
        if (primary != null) {
            primary.slideIn();
        }
        SlidePanel secondary = secondaryView;
        if (secondary != null) {
            secondary.slideIn();
        }
        overlay.slideToTarget();
        particles.update();
        adBanner.update();
        CharUnlockPanel panel = popupPanel;
        if (panel != null) {
            panel.update();
        }
        SurvivalRewardItem item = tutorialPopup;
        if (item != null) {
            item.animate();
        }
        SurvivalRewardPanel bonus = bonusPopup;
        if (bonus != null) {
            bonus.update();
        }
        AchievementRewardPanel reward = rewardPopup;
        if (reward != null) {
            reward.update();
        }
        updateState();
        // Ease the alpha towards the target and hide the screen once fully transparent.
        if (getAlpha() != scale) {
            setAlpha((getAlpha() * 5.0F + scale) * 0.16666667F);
            if (Math.abs(getAlpha() - scale) < 0.01F) {
                setAlpha(scale);
            }
            // A screen that becomes visible again is unhidden and moved back to x 0.
            if (getAlpha() != 0.0F && isInvisible()) {
                setHidden(false);
                setX(0.0F);
            }
            if (getAlpha() == 0.0F && !isInvisible()) {
                setHidden(true);
                setX(Dimens.viewportWidth);
            }
        }
    }

    /**
     * Builds a counter badge at the button's top-right corner. For a 100 by 100 button, topGroup
     * moves to (34.5, 34.5). The children are named "bg", "sh" and "num" so updateBadge can find
     * them. The group starts at alpha 0 and scale 0, so it stays hidden until a count appears.
     */
    private void setupBadge(MenuButton button) {
        button.topGroup.setX(button.width * 0.5F - button.height * 0.155F);
        Node group = button.topGroup;
        float height = button.height;
        group.setY(height * 0.5F - height * 0.155F);
        BodyPart bgIcon = new BodyPart();
        BodyPart shadowIcon = new BodyPart();
        TextLabel countText = new TextLabel(16777215, 0.67F, 1, "Helvetica Bold");
        bgIcon.setRegionByName("gui_btn_notifyred");
        shadowIcon.setRegionByName("gui_btn_notifyred_shadow");
        bgIcon.setWidth(Dimens.nameFontSize * 0.4233F);
        bgIcon.setHeight(bgIcon.getWidth());
        shadowIcon.setWidth(bgIcon.getWidth());
        shadowIcon.setHeight(bgIcon.getWidth());
        bgIcon.setName("bg");
        shadowIcon.setName("sh");
        countText.setName("num");
        // Lowers the number by 24% of the disc width so it sits in the middle of the disc.
        countText.setY(bgIcon.getWidth() * -0.24F);
        shadowIcon.setX(Dimens.shadowOffset.x * 0.5F);
        shadowIcon.setY(Dimens.shadowOffset.y * 0.5F);
        shadowIcon.setAlpha(0.1F);
        button.topGroup.addGroup(shadowIcon);
        button.topGroup.addGroup(bgIcon);
        button.topGroup.addGroup(countText);
        button.topGroup.setAlpha(0.0F);
        button.topGroup.setScale(0.0F);
    }

    /**
     * Updates a badge made by setupBadge on each tick. For a button without those named children,
     * such as map, it does nothing. Depths follow the button's zOffset so the text stays over the
     * disc over the shadow.
     */
    private void updateBadge(MenuButton button, int count) {
        BodyPart bgIcon = (BodyPart) button.topGroup.findActor("bg");
        BodyPart shadowIcon = (BodyPart) button.topGroup.findActor("sh");
        TextLabel countText = (TextLabel) button.topGroup.findActor("num");
        if (bgIcon != null && shadowIcon != null && countText != null) {
            shadowIcon.setLocalDepth(button.zOffset + 3.0F);
            bgIcon.setLocalDepth(button.zOffset + 4.0F);
            countText.setLocalDepth(button.zOffset + 5.0F);
            // A lone "1" is nudged left by 3.3% of the disc width; every other count is placed at
            // 0.
            countText.setX(count == 1 ? -bgIcon.getWidth() * 0.033F : 0.0F);
            countText.setText(Integer.toString(count));
            int showing;
            if (count > 0) {
                showing = 1;
            } else {
                showing = 0;
            }
            // For play-slow with no snails, the badge still shows as a green disc without a number
            // when the platform bridge is loaded or a rewarded or offer ad is ready.
            if (button.actionName.equals("FailPlaySlow")) {
                if (showing != 0) {
                    if (countText.isInvisible()) {
                        countText.setHidden(false);
                        bgIcon.setRegionByName("gui_btn_notifyred");
                    }
                } else if (PlatformBridge.instance.isLoaded()
                    || AdsState.instance.isRewardedReady(false) || AdsState.instance.isOfferReady(false)) {
                    if (!countText.isInvisible()) {
                        countText.setHidden(true);
                        bgIcon.setRegionByName("gui_btn_notifygreen");
                    }
                    showing = 1;
                }
            }
            if (showing != 0) {
                Node group = button.topGroup;
                // Grows the badge a sixth of the way to full size each tick, or halves it when
                // hidden. Y scale and alpha copy the x scale, so a scale of 0.5 is also half
                // transparent.
                group.setScaleX((group.getScaleX() * 5.0F + 1.0F) * 0.16666667F);
                button.shine.enabled = true;
            } else {
                Node group = button.topGroup;
                group.setScaleX(group.getScaleX() * 0.5F);
                button.shine.enabled = false;
            }
            Node group = button.topGroup;
            group.setScaleY(group.getScaleX());
            Node group1 = button.topGroup;
            group1.setAlpha(group1.getScaleX());
        }
    }
}

/*
 * Runs a pet-selection screen. show schedules entry, and after showDelay ticks update calls enter,
 * which builds the UI once, puts the buttons on screen, moves the panel to x = 0 and refreshes the
 * button states. hide takes the buttons off screen and counts down the same delay before reporting
 * onPetSelectClosed. While entered, the header fades in or out with closeButton.onScreen, and
 * after fading out the panel moves back off-screen. refreshButtons sets each hero button's
 * portrait, label, check mark and "get" mark from HeroRoster and star totals.
 */
package com.dravitix;

import com.badlogic.gdx.utils.Array;

public class PetSelectPanel extends Node {

    /**
     * Set true by show and false by hide and dispose.
     */
    public static boolean active;
    public final Array<MenuButton> buttons = new Array<MenuButton>();
    public boolean entered = false;
    public final MenuButton closeButton = new MenuButton();
    /**
     * Parent for the header, close button and hero buttons; dispose calls notifyListener on it and
     * drops the reference.
     */
    public Node stage = ObjectRegistry.nodePool.obtain();
    public final TextLabel header = new TextLabel(0xFFFFFF, 2f, 1, "Helvetica");
    public boolean musicPlaying = false;
    public boolean built = false;
    public int countdown = 0;
    public boolean hiding = false;

    public boolean pendingShow = false;
    /** The hero button last picked (FailPetChooseBtn). */
    public MenuButton selectedButton;

    /**
     * The number of ticks for both the entry delay and the exit countdown.
     */
    public final int showDelay = 15;

    public void dispose() {
        active = false;
        header.reset2();
        // Clearing built and entered means the next enter calls buildUi again.
        built = false;
        entered = false;
        for (int i = 0; i < buttons.size; i++) {
            buttons.get(i).hide();
        }
        closeButton.hide();

        stage.notifyListener();
        stage = null;
        removeAllChildren();
        buttons.clear();
    }

    private void buildUi() {
        // Makes the build happen once until dispose resets built.
        if (built) {
            return;
        }

        float bodyHeight = Dimens.getBonusValue();
        // The header is placed at posY + posYOffset, where posYOffset is 35% of the usable height
        // left after bodyHeight; e.g. usableHeight 1000 and bodyHeight 400 give 210.
        float posY = bodyHeight * 0.5f - Dimens.coinRadius * 0.5f * 0.0f + Dimens.trackBodyHeight * 0.4f;
        float posYOffset = (Dimens.usableHeight - bodyHeight - Dimens.coinRadius * 0.0f) * 0.35f;

        // Stays one viewport width to the left until enter sets x to 0.
        setX(-Dimens.viewportWidth);
        setLocalDepth(150f);

        BodyPart bg = new BodyPart();
        bg.setSprite(GameAssets.getSprite("char_bg"));
        bg.setLocalDepth(159f);

        // Scales the background relative to a 720-wide design, e.g. a width of 1080 adds 0.5
        // horizontally and a track length of 1280 adds 0.4 vertically.
        if (Dimens.viewportWidth != 720f)
            bg.scaleBy((Dimens.viewportWidth - 720f) / 720f, (Dimens.trackPixelLength - 1280f) / 1280f + 0.4f);
        else
            bg.scaleBy(0, 0.3f);

        addGroup(bg);

        stage.setLocalDepth(150f);

        header.setText(Localizer.translate("HEADER_selectPet"));
        header.setY(posY + posYOffset);
        header.setAlpha(0);
        header.setLocalDepth(150f);
        stage.addGroup(header);

        addGroup(stage);

        float btnSz = 0.9f * Dimens.trackBodyHeight;
        closeButton.initPlain("FailPetChooseClose", btnSz, btnSz, "back",
                "", Dimens.labelHeight, "", Dimens.titleScale, 0, Dimens.titleOffset.y - Dimens.nameFontSize * 0.2f, Dimens.titleFontName);
        closeButton.slideInScaled(0, -posYOffset + posY - 0.66f * Dimens.trackBodyHeight, 1f, 1f, false);
        // The close button slides out downward by one track length from its target.
        closeButton.slideOutScaled(0, closeButton.targetY - Dimens.trackPixelLength, 1f, 1f, true);
        closeButton.setDepth(150f);
        stage.addGroup(closeButton);

        final float size = Dimens.nameFontSize;
        // Creates one button per hero id returned by the roster.
        int[] heroData = HeroRoster.getHeroData();
        // Lays the buttons out in four columns: indexX goes -1.5, -0.5, 0.5, 1.5, then wraps while
        // indexY drops by one row.
        float indexX = -1.5f;
        float indexY = 1.0f;
        for (int i = 0; i < heroData.length; i++) {

            MenuButton btn = new MenuButton();
            btn.initWithSound("FailPetChooseBtn", size, size, "bg_round",
                    "", "Opa", Dimens.titleScale * 0.9f, 0x854102, 0f, Dimens.titleOffset.y * 0.9f, Dimens.titleFontName, true, false);

            btn.levelIndex = heroData[i];

            btn.hitPadding = size * 0.15f;
            // Target x = indexX * nameFontSize * 1.2 and y = (indexY + 0.9) * nameFontSize * 1.44,
            // e.g. nameFontSize 100 puts the first button at (-180, 273.6).
            btn.slideInScaled(indexX * Dimens.nameFontSize * 1.2f, (indexY + 0.9f) * Dimens.nameFontSize * 0.9f * 1.6f, 1f, 1f, false);
            // Slides out one viewport width to the left and shrinks to scale 0.
            btn.slideOutScaled(indexX * Dimens.nameFontSize * 1.2f - Dimens.viewportWidth, (indexY + 0.9f) * Dimens.nameFontSize * 0.9f * 1.6f, 0f, 0f, true);

            BodyPart face = new BodyPart();
            // Placeholder portrait; refreshButtons replaces the region for each hero.
            face.setRegionByName("char_01");
            face.scaleBy(-0.4f);
            face.setWidth(1.425f * size);
            face.setHeight(face.getWidth());
            btn.topGroup.addGroup(face);
            // The names "face", "ok" and "get" are what refreshButtons looks up with findActor.
            face.setName("face");
            face.setLocalDepth(151f);
            BodyPart ch = new BodyPart();

            ch.setRegionByName("check");
            ch.setWidth(1.725f * size * 0.6f * 0.6f);
            ch.setHeight(ch.getWidth());
            ch.setX(ch.getWidth() * 0.45f);
            ch.setY(-ch.getWidth() * 0.45f);
            btn.topGroup.addGroup(ch);
            ch.setLocalDepth(152f);
            ch.setName("ok");

            BodyPart get = new BodyPart();
            get.setWidth(face.getWidth() * 0.6f * 0.45f);
            get.setHeight(get.getWidth());
            get.setX(get.getWidth() * 0.7f);
            get.setY(get.getWidth() * 0.6f);
            btn.topGroup.addGroup(get);
            get.setLocalDepth(153f);
            get.setName("get");

            btn.setDepth(150f);
            stage.addGroup(btn);
            buttons.add(btn);

            indexX++;
            if (indexX > 1.5f) {
                indexX = -1.5f;
                indexY -= 1;
            }
        }

        // Hides the last button and shifts the three before it right by 0.75 nameFontSize; these
        // lines need at least four buttons.
        buttons.get(buttons.size - 1).setVisible(false);
        buttons.get(buttons.size - 2).targetX += Dimens.nameFontSize * 1.5f * 0.5f;
        buttons.get(buttons.size - 3).targetX += Dimens.nameFontSize * 1.5f * 0.5f;
        buttons.get(buttons.size - 4).targetX += Dimens.nameFontSize * 1.5f * 0.5f;


        built = true;
    }

    private void onLayout() {

    }

    public void show() {
        active = true;
        pendingShow = true;
        countdown = showDelay;
    }

    private void enter() {
        // Records whether the platform was ready, so hide calls resume only in that case.
        musicPlaying = PlatformBridge.instance.isReady();
        pendingShow = false;
        if (!built)
            buildUi();

        closeButton.onScreen = true;
        for (int i = 0; i < buttons.size; i++) {
            buttons.get(i).onScreen = true;
        }
        setX(0);

        // onLayout is an empty hook.
        onLayout();

        refreshButtons();
        entered = true;
    }

    public void hide() {
        // The hiding guard ignores repeat calls while the exit countdown runs.
        if (hiding) return;
        active = false;
        closeButton.onScreen = false;
        for (int i = 0; i < buttons.size; i++) {
            buttons.get(i).onScreen = false;
        }
        hiding = true;
        countdown = showDelay;
        if (musicPlaying) {
            musicPlaying = false;
            PlatformBridge.instance.resume();
        }
    }

    public void update() {
        // With showDelay 15, enter runs on the 15th update after show.
        if (pendingShow && --countdown <= 0)
            enter();
        if (hiding) {
            if (--countdown <= 0) {
                // gameplayStage is dereferenced here without a null check.
                GameState.gameplayStage.gameState.onPetSelectClosed();
                hiding = false;
            }
        }
        if (entered) {

            closeButton.update();

            if (closeButton.onScreen) {
                // Fade-in moves alpha a sixth of the way to 1 on each tick; fade-out halves it, so
                // starting from 1 it drops below 0.01 after 7 ticks (0.5^7 ≈ 0.0078).
                header.setAlpha((header.getAlpha() * 5f + 1.0f) * 0.16666667f);
            } else {
                header.setAlpha(header.getAlpha() * 0.5f);

                if (header.getAlpha() < 0.01f) {
                    setX(-Dimens.viewportWidth);
                    entered = false;
                }
            }

            for (int i = 0; i < buttons.size; i++) {
                buttons.get(i).update();
            }
        }
    }

    public void refreshButtons() {

        boolean adsRdy = HeroRoster.canWatchAd();

        // Stars collected on every race except the current one
        int starsSum = 0;
        // Sums stars only when more than one level has stars, skipping the current world and id
        // 1000.
        if (GameState.levelStars.size > 1) {
            for (int id : Dimens.raceIds) {
                if (id != GameState.currentWorld && id != 1000)
                    starsSum += GameState.getStars(id);
            }
        }

        for (int i = 0; i < buttons.size; i++) {
            MenuButton btn = buttons.get(i);
            btn.shakeEnabled = false;

            // Only buttons that have a face get state updates.
            if (btn.topGroup.findActor("face") != null) {
                // Affordable heroes are highlighted and enabled; if unlockable they show their own
                // portrait, otherwise a crate portrait and an open label, which shakes when an ad
                // can be watched.
                if (HeroRoster.isAffordable(btn.levelIndex)) {
                    btn.highlighted = true;
                    btn.disabled = false;
                    if (HeroRoster.isUnlockable(btn.levelIndex)) {
                        ((BodyPart) btn.topGroup.findActor("face")).setRegionByName("char_" + (btn.levelIndex < 10 ? "0" + btn.levelIndex : btn.levelIndex));
                        // The shrunk flag keeps the ±0.1 scale changes from stacking over repeated
                        // refreshes.
                        if (((BodyPart) btn.topGroup.findActor("face")).shrunk) {
                            ((BodyPart) btn.topGroup.findActor("face")).scaleBy(0.1f);
                            ((BodyPart) btn.topGroup.findActor("face")).shrunk = false;
                        }
                        btn.setLabel("");
                    } else {
                        ((BodyPart) btn.topGroup.findActor("face")).setRegionByName("char_reward");
                        if (!((BodyPart) btn.topGroup.findActor("face")).shrunk) {
                            ((BodyPart) btn.topGroup.findActor("face")).scaleBy(-0.1f);

                            ((BodyPart) btn.topGroup.findActor("face")).shrunk = true;
                        }

                        btn.setLabel(Localizer.translate("BTN_petCrateOpen"));
                        if (adsRdy) {
                            btn.shakeEnabled = true;
                            btn.playSound = false;
                            btn.scaleAmplitude = 0.5f;
                        }
                    }
                } else {
                    btn.highlighted = false;
                    // Hero 9, when not affordable, always shows the locked portrait and a
                    // social-login label.
                    if (btn.levelIndex == 9) {
                        ((BodyPart) btn.topGroup.findActor("face")).setRegionByName("char_locked");

                        if (!((BodyPart) btn.topGroup.findActor("face")).shrunk) {
                            ((BodyPart) btn.topGroup.findActor("face")).scaleBy(-0.1f);
                            ((BodyPart) btn.topGroup.findActor("face")).shrunk = true;
                        }
                        btn.setLabel(Localizer.translate("BTN_facebook"));
                    } else
                    {
                        // Unlockable heroes show their "_b" portrait variant, others the locked
                        // portrait.
                        if (HeroRoster.isUnlockable(btn.levelIndex)) {
                            ((BodyPart) btn.topGroup.findActor("face")).setRegionByName("char_" + (btn.levelIndex < 10 ? "0" + btn.levelIndex : btn.levelIndex) + "_b");
                            if (((BodyPart) btn.topGroup.findActor("face")).shrunk) {
                                ((BodyPart) btn.topGroup.findActor("face")).scaleBy(0.1f);
                                ((BodyPart) btn.topGroup.findActor("face")).shrunk = false;
                            }
                        } else {
                            ((BodyPart) btn.topGroup.findActor("face")).setRegionByName("char_locked");
                            if (!((BodyPart) btn.topGroup.findActor("face")).shrunk) {
                                ((BodyPart) btn.topGroup.findActor("face")).scaleBy(-0.1f);
                                ((BodyPart) btn.topGroup.findActor("face")).shrunk = true;
                            }
                        }
                        // Stars still needed = cost + 1 - starsSum, e.g. cost 29 with 12 stars
                        // gives 18; the label appears only when that is below the current track
                        // length.
                        int petLevel = HeroRoster.getCost(btn.levelIndex) + 1;
                        int neededStars = petLevel - starsSum;
                        if (neededStars < Dimens.getCurrentTrackLength()) {
                            btn.setLabel(Localizer.translate("BTN_petLevel").replace("#", Integer.toString(neededStars)));

                        } else {
                            btn.setLabel("");
                        }
                        // disabled is set only when petLevel is under 20.
                        if (petLevel < 20)
                            btn.disabled = true;
                    }

                }
            }

            if (btn.topGroup.findActor("ok") != null) {
                // The check mark shows exactly when the hero is owned.
                if (HeroRoster.isOwned(btn.levelIndex)) {
                    btn.topGroup.findActor("ok").setVisible(true);
                } else {
                    btn.topGroup.findActor("ok").setVisible(false);
                }
            }

            if (btn.topGroup.findActor("get") != null) {
                // The "get" mark shows only on buttons that are neither highlighted nor disabled.
                if (!btn.highlighted && !btn.disabled) {
                    btn.topGroup.findActor("get").setVisible(true);
                } else {
                    btn.topGroup.findActor("get").setVisible(false);
                }
            }
        }
    }

}

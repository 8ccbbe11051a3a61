/*
 * Modal popup made of a black backdrop and a content group that holds header and footer groups,
 * layered on depths from depthBase - 4 up to depthBase. One of the slideIn or moveFrom methods
 * sets the content size in slideX and slideY, builds the frame or background sprite and sets the
 * content's starting scale. setHeaderText and addContinueButton place themselves from slideY, so
 * they must come after that call. show() attaches everything plus a tap listener. tick() eases the
 * popup in while autoClose holds, and after close() it halves alpha and scale until the game's
 * dismissDialog is called.
 */
package com.dravitix;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public class PopupDialog extends Node {

    // dimensions
    public static final float unitSize = Math.round(0.023256 * (double)Dimens.trackPixelLength); // used for drawing frame
    public final float titleHeight, titleOffset,
    buttonWidth, buttonHeight, buttonScale, buttonX, buttonY,
    marginA, marginB, marginC;
    /**
     * Content width and height; the frame, header and button positions derive from them.
     */
    public float slideX, slideY;


    public final BodyPart backdrop = new BodyPart(Color.BLACK, Dimens.screenWidth, Dimens.viewportHeight);
    public float dimAlpha = 0.45f;
    public MenuButton continueButton = null;
    public int closeFrames = 30; // frames before a tap may close
    public boolean closing;
    /**
     * Values passed to setLocalDepth act as draw depth. Layers are stacked from depthBase - 4
     * up to depthBase.
     */
    public final float depthBase = 1000;

    // containers
    public Node contentGroup, headerGroup, footerGroup = ObjectRegistry.nodePool.obtain();

    // frames
    public int frameCount;
    /**
     * Zero, so tick's frame check passes from the first tick.
     */
    public final int startFrame;
    /**
     * True while the popup eases in; close() clears it, which switches tick to the fade-out.
     */
    public boolean autoClose = true;

    public PopupDialog () {
        headerGroup = ObjectRegistry.nodePool.obtain();
        contentGroup = ObjectRegistry.nodePool.obtain();
        startFrame = 0;
        // Both default to half the track length, 640 for a 1280 track, until a moveFrom call
        // replaces them.
        slideX = slideY = 0.5f * Dimens.trackPixelLength;
        buttonWidth = 0.25f * Dimens.trackPixelLength;
        buttonHeight = 0.05523f * Dimens.trackPixelLength;
        buttonX = 0.0f;
        buttonY = -Dimens.trackPixelLength * 0.053779f * 0.195f;
        buttonScale = 0.475f;
        titleHeight = 0.35247f * Dimens.trackPixelLength;
        titleOffset = 0.07776f * Dimens.trackPixelLength;
        marginA = 0.03711456f * Dimens.trackPixelLength;
        marginB = 0.08957143f * Dimens.trackPixelLength;
        marginC = 0.076428f * Dimens.trackPixelLength;
    }

    /**
     * Builds a seven-part plate from two sprites. Four corners, each unitSize square
     * (round(0.023256 × track length), 30 for a 1280 track), sit at the rectangle's corners,
     * rotated 0, -90, 90 and 180 degrees about origin ratio (0, 1). Top and bottom strips are two
     * units shorter than the width, and a centre piece spans the full width and the height minus
     * two units. All seven go at depth - 2, and a baseColor of 0 leaves their tint unchanged.
     */
    public static void addPopupFrame (Node container,
    float width, float height, int baseColor, float depth) {
        BodyPart A = new BodyPart();
        BodyPart B = new BodyPart();
        BodyPart C = new BodyPart();
        BodyPart D = new BodyPart();
        A.setRegionByName("popups_plate_corner");
        B.setRegionByName("popups_plate_corner");
        C.setRegionByName("popups_plate_corner");
        D.setRegionByName("popups_plate_corner");
        A.setOriginRatio(0, 1);
        B.setOriginRatio(0, 1);
        C.setOriginRatio(0, 1);
        D.setOriginRatio(0, 1);
        A.setWidth(unitSize); A.setHeight(unitSize);
        B.setWidth(unitSize); B.setHeight(unitSize);
        C.setWidth(unitSize); C.setHeight(unitSize);
        D.setWidth(unitSize); D.setHeight(unitSize);
        B.setRotation(-90f);
        C.setRotation(90f);
        D.setRotation(180f);
        A.setX(-width * 0.5f);
        A.setY(height * 0.5f);
        B.setX(width * 0.5f);
        B.setY(height * 0.5f);
        C.setX(-width * 0.5f);
        C.setY(-height * 0.5f);
        D.setX(width * 0.5f);
        D.setY(-height * 0.5f);
        BodyPart E = new BodyPart();
        BodyPart F = new BodyPart();
        BodyPart G = new BodyPart();
        E.setRegionByName("popups_plate_main");
        F.setRegionByName("popups_plate_main");
        G.setRegionByName("popups_plate_main");
        // The top strip uses origin ratio (0.5, 1) at +height/2 and the bottom strip (0.5, 0) at
        // -height/2, mirroring each other across the centre.
        E.setOriginRatio(0.5f, 1);
        G.setOriginRatio(0.5f, 0);
        E.setY(height * 0.5f);
        G.setY(-height * 0.5f);
        E.setSize(width - unitSize * 2, unitSize);
        F.setSize(width, height - unitSize * 2);
        G.setSize(width - unitSize * 2, unitSize);
        // depth
        float z = depth - 2f;
        A.setLocalDepth(z);
        B.setLocalDepth(z);
        C.setLocalDepth(z);
        D.setLocalDepth(z);
        E.setLocalDepth(z);
        F.setLocalDepth(z);
        G.setLocalDepth(z);

        if (baseColor != 0) {
            A.setColorRgb888(baseColor);
            B.setColorRgb888(baseColor);
            C.setColorRgb888(baseColor);
            D.setColorRgb888(baseColor);
            E.setColorRgb888(baseColor);
            F.setColorRgb888(baseColor);
            G.setColorRgb888(baseColor);
        }

        container.addGroup(A);
        container.addGroup(B);
        container.addGroup(C);
        container.addGroup(D);
        container.addGroup(E);
        container.addGroup(F);
        container.addGroup(G);
    }

    public static void addTutorialBackground (Node container,
    float width, float height, int baseColor, float depth) {
        BodyPart background = new BodyPart();
        background.setRegionByName("tut_bg");
        background.setOriginRatio(0.5f, 0.5f);
        background.setY(0);
        // At 1080 by 1920 this passes 0.5 and 0.5 + 0.3 = 0.8 to scaleBy; a viewport exactly 720
        // wide uses the fixed 0 and 0.2.
        if (Dimens.viewportWidth != 720.0f) {
            float wRatio = (Dimens.viewportWidth - 720.0f) / 720.0f;
            float hRatio = (Dimens.trackPixelLength - 1280.0f) / 1280.0f;
            background.scaleBy(wRatio, hRatio + 0.3f);
        } else {
            background.scaleBy(0.0f, 0.2f);
        }
        float unitZ = unitSize;
        // depth
        background.setLocalDepth(depth - 2f);

        if (baseColor != 0) {
            background.setColorRgb888(baseColor);
        }
        container.addGroup(background);
    }

    /**
     * Same placement and scaling as addWorldBackground, with the character sprite.
     */
    public static void addCharacterBackground (Node container,
    float width, float height, int baseColor, float depth) {
        BodyPart background = new BodyPart();
        background.setRegionByName("cha_u_bg");
        background.setOriginRatio(0.5f, 0.45f);
        background.setY(-50f);
        if (Dimens.viewportWidth != 720.0f) {
            // The ratios reduce to 720 / viewportWidth and 720 / trackPixelLength: at 1080 by 1920
            // that gives 0.667 + 0.25 = 0.917 and 0.375 + 0.7 = 1.075.
            float wRatio = 526.0f / (Dimens.viewportWidth * 526.0f / 720.0f);
            float hRatio = 599.0f / (Dimens.trackPixelLength * 599.0f / 720.0f);
            background.scaleBy(wRatio + 0.25f, hRatio + 0.7f);
        } else {
            background.scaleBy(0.2f, 0.35f);
        }
        float unitZ = unitSize;
        // depth
        background.setLocalDepth(depth - 2.0f);

        if (baseColor != 0) {
            background.setColorRgb888(baseColor);
        }
        container.addGroup(background);
    }

    /**
     * Identical to addCharacterBackground except for the world sprite region.
     */
    public static void addWorldBackground (Node container,
    float width, float height, int baseColor, float depth) {
        BodyPart background = new BodyPart();
        background.setRegionByName("world_u_bg");
        background.setOriginRatio(0.5f, 0.45f);
        background.setY(-50f);
        if (Dimens.viewportWidth != 720.0f) {
            float wRatio = 526.0f / (Dimens.viewportWidth * 526.0f / 720.0f);
            float hRatio = 599.0f / (Dimens.trackPixelLength * 599.0f / 720.0f);
            background.scaleBy(wRatio + 0.25f, hRatio + 0.7f);
        } else {
            background.scaleBy(0.2f, 0.35f);
        }
        float unitZ = unitSize;
        // depth
        background.setLocalDepth(depth - 2.0f);

        if (baseColor != 0) {
            background.setColorRgb888(baseColor);
        }
        container.addGroup(background);
    }

    /**
     * Shows the popup and plays the opening sound.
     */
    public void show () {
        showLogged(true);
    }

    public void showLogged (boolean logEvent) {
        resetLayers();
        // position
        setX(-Dimens.viewportWidth);
        setY(0.5f * Dimens.viewportHeight - 
        Dimens.halfTrackHeight - Dimens.topBarHeight);
        frameCount = 0;
        // backdrop setup
        backdrop.setAlpha(0.3f);

        // show components
        addGroup(backdrop);
        addGroup(contentGroup);
        // Header and footer live inside the content group, so the content's fade and scale carry
        // them too.
        contentGroup.addGroup(headerGroup);
        contentGroup.addGroup(footerGroup);
        
        

        // listener
        addListener(new InputListener() {
            // Any touch on the popup is consumed, but it closes the popup only when tryClose's
            // conditions hold.
            @Override
            public boolean touchDown (InputEvent event, float x,
            float y, int pointer, int button) {
                tryClose();
                return true;
            }
        });

        // sound
        if (logEvent) {
            SoundManager.playSound("dialogue_shown");
        }

        // The backdrop takes the inverse scale so it stays at screen size: a perspective scale of
        // 0.8 gives it 1.25.
        setScale(Dimens.perspectiveScale(1));
        backdrop.setScale(1f / this.getScaleX());
    }

    /**
     * Restacks the five layers from the dialog at depthBase - 4 up to the footer at depthBase; it
     * does nothing once dispose() has nulled the groups.
     */
    private void resetLayers () {
        if (contentGroup != null) {
            setLocalDepth(depthBase - 4f);
            backdrop.setLocalDepth(depthBase - 3f);
            contentGroup.setLocalDepth(depthBase - 2f);
            headerGroup.setLocalDepth(depthBase - 1f);
            footerGroup.setLocalDepth(depthBase);
        }
    }

    /**
     * The left, right, top and bottom variants differ only in the backdrop they build (plate
     * frame, tutorial, character, world). Each starts the content at scale 0.3 for tick to grow
     * toward 1.
     */
    public void slideInLeft (float percentage, float nextScreen) {
        moveFromLeft(percentage, nextScreen, 0.3f, 1.00f);
    }

    public void slideInRight (float percentage, float nextScreen) {
        moveFromRight(percentage, nextScreen, 0.3f, 1.00f);
    }

    public void slideInTop (float percentage, float nextScreen) {
        moveFromTop(percentage, nextScreen, 0.3f, 1.00f);
    }

    public void slideInBottom (float percentage, float nextScreen) {
        moveFromBottom(percentage, nextScreen, 0.3f, 1.00f);
    }

    /**
     * Wide languages force the width to half the track length and ignore percentage; each call
     * adds another frame to contentGroup.
     */
    public void moveFromLeft (float percentage,
    float propertyA, float propertyB, float inset) {
        if (contentGroup != null) {
            if (Localizer.isWideLanguage()) {
                this.slideX = 0.5f * Dimens.trackPixelLength;
            } else {
                this.slideX = percentage;
            }
            this.slideY = propertyA;
            // frame renderer
            PopupDialog.addPopupFrame(contentGroup, 
            this.slideX, this.slideY, 0, this.depthBase);
            // propertyB is the starting content scale that tick eases toward 1 while autoClose
            // holds.
            contentGroup.setScaleX(propertyB);
            contentGroup.setScaleY(propertyB);
            contentGroup.setAlpha(this.getAlpha());
        }
    }

    public void moveFromRight (float percentage,
    float propertyA, float propertyB, float inset) {
        if (contentGroup != null) {
            if (Localizer.isWideLanguage()) {
                this.slideX = 0.5f * Dimens.trackPixelLength;
            } else {
                this.slideX = percentage;
            }
            this.slideY = propertyA;
            // frame renderer
            PopupDialog.addTutorialBackground(contentGroup,
            this.slideX, this.slideY, 0, this.depthBase);
            contentGroup.setScaleX(propertyB);
            contentGroup.setScaleY(propertyB);
            contentGroup.setAlpha(this.getAlpha());
        }
    }

    public void moveFromTop (float percentage, 
    float propertyA, float propertyB, float inset) {
        if (contentGroup != null) {
            if (Localizer.isWideLanguage()) {
                this.slideX = 0.5f * Dimens.trackPixelLength;
            } else {
                this.slideX = percentage;
            }
            this.slideY = propertyA;
            // frame renderer
            PopupDialog.addCharacterBackground(contentGroup,
            this.slideX, this.slideY, 0, this.depthBase);
            contentGroup.setScaleX(propertyB);
            contentGroup.setScaleY(propertyB);
            contentGroup.setAlpha(this.getAlpha());
        }
    }

    public void moveFromBottom (float percentage,
    float propertyA, float propertyB, float inset) {
        if (contentGroup != null) {
            if (Localizer.isWideLanguage()) {
                this.slideX = 0.5f * Dimens.trackPixelLength;
            } else {
                this.slideX = percentage;
            }
            this.slideY = propertyA;
            // frame renderer
           PopupDialog.addWorldBackground(contentGroup,
            this.slideX, this.slideY, 0, this.depthBase);
            contentGroup.setScaleX(propertyB);
            contentGroup.setScaleY(propertyB);
            contentGroup.setAlpha(this.getAlpha());
        }
    }

    public void setHeader (String title) {
        setHeaderText(title, "popups_header");
    }

    public void setHeaderText (String title , String headerRegion) {
        // header container
        BodyPart plate = new BodyPart();
        TextLabel label = new TextLabel(0xFFFFFF,
        0.9025f, 1,"Helvetica Bold");

        plate.setRegionByName(headerRegion);
        // Plate height is 0.06686 of the track length and its width keeps the sprite's aspect
        // ratio, widened 1.2 times in wide languages: for a 1280 track it is about 85.6 high, so a
        // 400 by 100 sprite becomes about 342 wide, or 411.
        plate.setHeight(0.06686f * Dimens.trackPixelLength);
        float plateWidthFactor = Localizer.isWideLanguage() ? 1.2f:1.0f;
        plate.setWidth(plateWidthFactor * plate.getHeight() *
        plate.originalWidth / plate.originalHeight);

        // text
        label.setText(title);
        // The plate sits at slideY / 2, the top edge of a plate frame, with the label lowered by
        // 18% of the plate height.
        plate.setY(this.slideY * 0.5f);
        label.setY(this.slideY * 0.5f - plate.getHeight() * 0.18f);
        
        // resetLayers on the next tick puts the backdrop back at depthBase - 3.
        backdrop.setLocalDepth(this.depthBase - 1f);
        		label.setLocalDepth(this.depthBase);

        // groups
        headerGroup.addGroup(plate);
        headerGroup.addGroup(label);
    }

    public void addCloseButton () {
        addContinueButton("AnyPopUpClose");
    }

    /**
     * The button goes into headerGroup at twenty above depthBase, with its caption taken from the
     * localizer.
     */
    private void addContinueButton (String soundName) {
        continueButton = new MenuButton();
        continueButton.initWithSound(soundName,
        buttonWidth, buttonHeight + 50.0f, "btn_continue", "", 
        Localizer.translate("DG_OVERALL_btnContinue"),
        buttonScale, 0x854102, 0.0f, buttonY, "Roboto-Bold", false, true);
        // With slideY 640, unitSize 30 and a button height of 70.7 on a 1280 track, y = -268.8 +
        // 15 + 35.3 = -218.5.
        continueButton.setY((-this.slideY * 0.42f + 
        unitSize * 0.50f + buttonHeight * 0.50f));
        continueButton.ignoreBlock = true;
        headerGroup.addGroup(continueButton);
        continueButton.setDepth(this.depthBase + 20f);
    }

    /**
     * Starts the fade-out by clearing autoClose; it changes nothing once autoClose is already
     * false.
     */
    public void close () {
        closeIfMatch("");
    }

    /**
     * An empty label matches any popup; otherwise it must equal the node's name.
     */
    private void closeIfMatch (String label) {
        if ((label.equals("") || label.equals(getName())) && autoClose) {
            autoClose = false;
        }
    }

    /**
     * Afterwards the groups are null, so tick and resetLayers do nothing, and setHeaderText or
     * addContinueButton must not be called.
     */
    public void dispose () {
        // continue button
        if (continueButton != null) {
            continueButton.hide();
        }
        headerGroup.notifyListener();
        footerGroup.notifyListener();
        contentGroup.notifyListener();
        headerGroup = null;
        footerGroup = null;
        contentGroup = null;
        removeAllChildren();
    }

    /**
     * A tap closes the popup only after more than closeFrames ticks and only while closing is
     * true, and it clears closing here.
     */
    public void tryClose () {
        if (frameCount > closeFrames && closing) {
            closing = false;
            close();
        }
    }

    /**
     * Used by the framesLeft countdown; it bypasses the tap conditions.
     */
    private void forceClose () {
        closing = false;
        close();
    }

    /**
     * Zero or negative disables the countdown; a positive value closes the popup on the tick it
     * reaches zero, so 3 closes on the third tick.
     */
    public int framesLeft = -1;
    public boolean finished = false;
    public boolean shown = false;

    public void tick () {
        if (contentGroup != null &&
        ++frameCount >= startFrame) {
            if (framesLeft > 0) {
                if (--framesLeft <= 0) {
                    forceClose();
                    return;
                }
            }

            resetLayers();
            if (continueButton != null) {
                continueButton.update();
            }

            // Wraps back to 1 before the counter overflows to a negative value, which would fail
            // tryClose's frame check.
            if (frameCount >= 2147483647) {
                frameCount = 1;
            }
            // Snaps the popup from its off-screen start to x = 0.
            setX(0);
            if (autoClose) {
                // transitions
                backdrop.setAlpha((backdrop.getAlpha() * 5F + dimAlpha) * 0.16666667f);
                // Each tick closes a sixth of the gap: backdrop alpha goes from 0.3 to 0.325
                // toward dimAlpha, and content scale from 0.3 to about 0.417 toward 1.
                contentGroup.setAlpha((contentGroup.getAlpha() * 5F + 1f) * 0.16666667f);
                contentGroup.setScaleX((contentGroup.getScaleX() * 5F + 1f) * 0.16666667f);
                contentGroup.setScaleY(contentGroup.getScaleX());
            } else {
                // fade away
                backdrop.setAlpha(backdrop.getAlpha() * 0.5f);
                // Halving each tick, content alpha falls from 1 to below 0.01 after seven ticks,
                // and then the game is asked to dismiss the dialog.
                contentGroup.setAlpha(contentGroup.getAlpha() * 0.5f);
                contentGroup.setScaleX(contentGroup.getScaleX() * 0.5f);
                contentGroup.setScaleY(contentGroup.getScaleX());
                // dispatch
                if (contentGroup.getAlpha() < 0.01f &&
                GameState.gameMain != null) {
                    GameState.gameMain.dismissDialog(this);
                }
            }
        }
    }
}

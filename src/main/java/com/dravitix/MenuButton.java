/*
 * Menu button node holding a shadow, an image, an optional text label and a top layer, plus a
 * ButtonShine. Every init overload funnels into configure, which builds the children and registers
 * a touch listener; after that, update must run once per tick to ease the button toward its slide
 * target, play the idle shake and pulse, and smooth the image and shadow. Touch input goes
 * touchDown to hitTest, drag to dragTo and touchUp to release; these only change pressed,
 * pulseScale and the shadow offset, which update then animates. A release of a pressed, unblocked
 * button copies its fields into ButtonController's static state and calls handleButton with
 * actionName.
 */
package com.dravitix;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public class MenuButton extends Node {
    public boolean slideInStarted;
    public boolean slideOutStarted;
    public boolean scalePulse;
    /**
     * Ticks since the shake envelope last went to zero; the value 1 marks the first tick of a
     * shake burst.
     */
    public float shakeTime;
    /**
     * Drives the shake envelope sin(0.02 * phase); update adds 1 per tick while in position.
     */
    public float phase;
    /**
     * Counts shake bursts since the button was last off screen, so the shake sound plays only once
     * per showing.
     */
    public int soundCounter;
    public float targetX;
    public float targetY;
    /**
     * Recomputed on each active update; true only within 1% of trackPixelLength of targetX and
     * targetY, and read by ButtonShine.update.
     */
    public boolean inPosition;
    public boolean playSound;
    public float hideX;
    public float hideY;
    public final Node baseGroup;
    public final Node topGroup;
    /**
     * Alpha target while sliding out; hideScaleY is the scale target.
     */
    public float hideScale;
    public float hideScaleY;
    public boolean disabled;
    public boolean active;
    /**
     * Scale target while sliding in; hideScaleIn is the alpha target.
     */
    public float targetScale;
    public float hideScaleIn;
    /**
     * Base depth; setDepth stacks the children above it.
     */
    public float zOffset;
    public final float dimFactor;
    public final float baseAlpha;
    public final float baseScale;
    public final boolean isInteractive;
    public boolean useShadow = true;
    /**
     * Scale that the image and shadow ease toward: 1 at rest, pressedScale while pressed, and
     * oscillating during a shake.
     */
    public float pulseScale;
    /**
     * Rest offset of the shadow from the button; mirrored by setScaleX.
     */
    public float homeX;
    public float homeY;
    /**
     * Offset the shadow currently eases toward: the home offset, 30% of it while pressed, or a
     * pulse-scaled copy during a shake.
     */
    public float currentX;
    public float currentY;
    public float tiltAngle;
    public boolean shakeEnabled;
    public float tiltAmplitude;
    public float scaleAmplitude;
    public boolean pressed;
    public boolean onScreen;
    /**
     * Added to both width and height before the hit box is halved.
     */
    public float hitPadding;
    public int levelIndex;
    public boolean highlighted;
    public String statusText;
    /**
     * When set, each release starts a cooldown in timer that update counts down once per tick.
     */
    public boolean hasTimerLimit;
    public int timerMax;
    public int timer;
    /**
     * Lets input through while a popup is active and is handed on as ButtonController.bypassLock.
     */
    public boolean ignoreBlock;
    public float pressedScale;
    public BodyPart shadowImage;
    public float width;
    public float height;
    public BodyPart buttonImage;
    public String imageName;
    public String actionName;
    public String labelText;
    public String altLabelText;
    public boolean hasPressImage;
    public TextLabel label;
    public final ButtonShine shine;
    /**
     * Kept so that configuring the same button again does not stack a second listener.
     */
    private InputListener touchListener;

    /**
     * The button stays inactive, ignoring input and update, until configure runs.
     */
    public MenuButton() {
        levelIndex = 0;
        pressedScale = 0.95f;
        dimFactor = 0.3f;
        statusText = "";
        highlighted = false;
        active = false;
        onScreen = true;
        pressed = false;
        hitPadding = 0f;
        baseGroup = new Node();
        topGroup = new Node();
        width = 0;
        height = 0;
        imageName = "";
        hasPressImage = false;
        buttonImage = null;
        shadowImage = null;
        label = null;
        labelText = "";
        altLabelText = "";
        hideScaleIn = 1.0f;
        targetScale = 1.0f;
        baseAlpha = 1.0f;
        baseScale = 1.0f;
        hideScale = 1.0f;
        hideScaleY = 1.0f;

        actionName = "";
        slideInStarted = false;
        slideOutStarted = false;

        disabled = false;
        zOffset = 100.0f;
        homeX = 0f;
        homeY = 0f;
        currentX = 0f;
        currentY = 0f;
        pulseScale = 1.0f;
        tiltAngle = 0f;
        shakeEnabled = false;

        isInteractive = true;
        tiltAmplitude = 1.0f;
        scalePulse = true;
        playSound = true;
        scaleAmplitude = 1.0f;
        phase = 0;
        shakeTime = 0;
        soundCounter = 0;
        ignoreBlock = false;
        hasTimerLimit = false;
        timerMax = 30;
        timer = 0;
        shine = new ButtonShine();
        inPosition = false;
    }

    /**
     * A "~" label means no text; topOnImage puts the top layer inside the button image.
     */
    public void initSimple(String buttonId, float x, float y, String imageName, String shadowName, boolean topOnImage) {
        configure(buttonId, x, y, imageName, shadowName, 1f, "~",
                1.0f, 0f, 0f, 0xFFFFFF, Dimens.titleFontName, false, false, "", topOnImage, null, null, null, null);
    }

    public void initWithSound(String buttonId, float x, float y, String imageName, String shadowName, String labelText, float textScale, int textColor, float textX, float textY, String fontName, boolean topOnImage, boolean labelOnImage) {
        float unitScale = 1f;
        configure(buttonId, x, y, imageName, shadowName, unitScale, labelText, textScale, textX, textY, textColor, fontName, labelOnImage, false, "", topOnImage, null, null, null, null);
    }

    public void initPlain(String buttonId, float x, float y, String imageName, String shadowName, float offsetScaleMul, String labelText, float textScale, float textX, float textY, String fontName) {
        configure(buttonId, x, y, imageName, shadowName, offsetScaleMul, labelText,
                textScale, textX, textY, 0xFFFFFF, fontName, false, false, "", false, null, null, null, null);
    }

    public void initColored(String buttonId, float x, float y, String imageName, String shadowName, String labelText, float textScale, int textColor, float textX, float textY, String fontName) {
        configure(buttonId, x, y, imageName, shadowName, 1f, labelText,
                textScale, textX, textY, textColor, fontName, false, false, "", false, null, null, null, null);
    }

    public void initWithAltText(String buttonId, float x, float y, String imageName, String shadowName, String normalText, String altText, float textScale, int textColor, float textX, float textY, String fontName, boolean hasPressImage) {
        configure(buttonId, x, y, imageName, shadowName, 1f, normalText, textScale, textX, textY, textColor, fontName, false, hasPressImage, altText, false, null, null, null, null);
    }

    /**
     * Passes the current hasPressImage field, which is false on a fresh button.
     */
    public void initWithLabels(String buttonId, float x, float y, String imageName, String shadowName, String labelText, float textScale, float textX, float textY, int textColor, String fontName, String align, String valign, boolean topOnImage) {
        configure(buttonId, x, y, imageName, shadowName, 1f, labelText, textScale, textX, textY, textColor, fontName, false, hasPressImage, "", topOnImage, null, align, valign, null);
    }

    public void initWithLabelsFlag(String buttonId, float x, float y, String imageName, String shadowName, String labelText, float textScale, float textX, float textY, int textColor, String fontName, String align, String valign, boolean topOnImage, boolean labelOnImage) {
        configure(buttonId, x, y, imageName, shadowName, 1f, labelText, textScale, textX, textY, textColor, fontName, labelOnImage, hasPressImage, "", topOnImage, null, align, valign, null);
    }

    /**
     * Same as initSimple except that offsetScaleMul scales the shadow offset and the top layer
     * always goes on the image.
     */
    public void initDefault(String buttonId, float x, float y, String imageName, String shadowName, float offsetScaleMul) {
        configure(buttonId, x, y, imageName, shadowName, offsetScaleMul, "~",
                1.0f, 0f, 0f, 0xFFFFFF, Dimens.titleFontName, false, false, "", true, null, null, null, null);
    }

    public void initScaled(String buttonId, float x, float y, String imageName, String shadowName, float offsetScaleMul, String labelText, float textScale, float textX, float textY, int textColor, String fontName, boolean labelOnImage) {
        configure(buttonId, x, y, imageName, shadowName, offsetScaleMul, labelText, textScale, textX, textY, textColor, fontName, labelOnImage, false, "", false, null, null, null, null);
    }


    public void initFull(String buttonId, float x, float y, String imageName, String shadowName,
                         float offsetScaleMul, String labelMessage, float textScale, float textX, float textY,
                         int textColor, String fontName, boolean labelOnImage, boolean hasPressImage,
                         String altMessage, boolean topOnImage) {
        configure(buttonId, x, y, imageName, shadowName, offsetScaleMul, labelMessage, textScale, textX, textY,
                textColor, fontName, labelOnImage, hasPressImage, altMessage, topOnImage, null, null, null, null);
    }

    /**
     * The x and y parameters are the button's width and height, not a position.
     */
    private void configure(String buttonId, float x, float y, String imageName, String shadowName, float offsetScaleMul, String labelMessage, float textScale, float textX, float textY, int textColor, String fontName, boolean labelOnImage, boolean hasPressImage, String altMessage, boolean topOnImage, TextureRegion imageAlt, String align, String valign, Float maxWidth) {
        actionName = buttonId;
        this.hasPressImage = hasPressImage;
        labelText = labelMessage;
        this.altLabelText = altMessage;
        width = x;
        height = y;
        // A zero dimension is derived from the sprite's aspect ratio
        if (width == 0 || height == 0) {
            Sprite sprite = GameAssets.getSprite(imageName);
            if (width == 0) {
                // E.g. height 100 with a 200 by 50 region gives width 400; if both are 0, width
                // becomes 0 and height then stays 0.
                width = (height * (float) sprite.getRegionWidth()) / sprite.getRegionHeight();
            }
            if (height == 0) {
                height = (width * (float) sprite.getRegionHeight()) / sprite.getRegionWidth();
            }
        }
        Vector2 offset = Dimens.shadowOffset;
        // offsetScaleMul scales the shadow offset; the result becomes both the rest offset and the
        // current one.
        homeX = offset.x * offsetScaleMul;
        homeY = offset.y * offsetScaleMul;
        currentX = homeX;
        currentY = homeY;
        pulseScale = 1.0f;
        timer = 0;
        // An empty shadowName means no shadow; the shadow starts faint at alpha 0.1.
        if (!shadowName.equals("")) {
            shadowImage = new BodyPart();
            shadowImage.setSprite(GameAssets.getSprite(shadowName));
            shadowImage.setWidth(width);
            shadowImage.setHeight(height);
            shadowImage.setX(currentX);
            shadowImage.setY(currentY);
            shadowImage.setAlpha(0.1f);
            addGroup(shadowImage);
        }
        if (!imageName.equals("")) {
            this.imageName = imageName;
            buttonImage = new BodyPart();
            // Buttons with a press image use the "_a" region, which refreshImages later swaps for
            // "_l" while disabled.
            if (hasPressImage) {
                buttonImage.setRegionByName(this.imageName + "_a");
            } else {
                buttonImage.setRegionByName(this.imageName);
            }
            buttonImage.setWidth(width);
            buttonImage.setHeight(height);
            baseGroup.addGroup(buttonImage);
        } else if (imageAlt != null) {
            buttonImage = new BodyPart();
            buttonImage.setRegion(imageAlt);
            buttonImage.setSize(width, height);
            baseGroup.addGroup(buttonImage);
        }
        addGroup(baseGroup);
        // "~" means the button has no label
        if (!labelMessage.equals("~")) {
            Color fontColor = new Color();
            // textColor is packed 0xRRGGBB; alpha is forced to 1.
            Color.rgb888ToColor(fontColor, textColor);
            fontColor.a = 1.0f;
            label = new TextLabel(fontColor, 1.5f * textScale, 1, fontName, useShadow);
            // "Center" gives alignment 1; any other value except "Baseline" gives 2; null or
            // "Baseline" keeps the label's default.
            if (label.fancyText != null && valign != null && !valign.equals("Baseline")) {
                if (valign.equals("Center")) {
                    label.fancyText.alignment = 1;
                } else {
                    label.fancyText.alignment = 2;
                }
            }
            label.setText(labelMessage);
            // Lower-cased matches give fixed nudges: 10 up for these texts and for the "check it "
            // prefix, and 50 right and 20 up for "watch video".
            if (labelMessage.toLowerCase().equals("continue")) {
                label.setPosition(textX, textY + 10.0f);
            } else if (labelMessage.toLowerCase().equals("watch video")) {
                label.setPosition(50.0f + textX, 20.0f + textY);
            } else if (labelMessage.toLowerCase().equals("later")) {
                label.setPosition(textX, textY + 10.0f);
            } else if (labelMessage.toLowerCase().startsWith("check it ")) {
                label.setPosition(textX, textY + 10.0f);
            } else {
                label.setPosition(textX, textY);
            }
            // Shrinks an over-wide label to fit, e.g. text 300 wide with limit 240 gets scale 0.8.
            if (maxWidth != null) {
                float limitWidth = maxWidth;
                float textWidth = label.computeChildBounds().width;
                if (textWidth > limitWidth) {
                    label.setScale(limitWidth / textWidth);
                }
            }
            if (labelOnImage && buttonImage != null) {
                buttonImage.addGroup(label);
            }
            baseGroup.addGroup(label);
        }
        // Chooses the "_a" or "_l" sprite and the matching label text from the disabled state.
        if (hasPressImage) {
            refreshImages();
        }
        active = true;
        // Inside the image, the top layer follows the image's pulse scale and tilt.
        if (topOnImage && buttonImage != null) {
            buttonImage.addGroup(topGroup);
        }
        addGroup(topGroup);
        // Runs after all children exist so that each of them gets its layered depth.
        setDepth(zOffset);
        pressed = false;
        if (touchListener == null) addListener(touchListener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float localX, float localY, int pointer, int button) {
                // Returning true claims the touch, which scene2d needs before it delivers touchUp
                // and touchDragged; a blocked button also claims and swallows it.
                if (hitTest(localX, localY)) {
                    event.stop();
                    return true;
                }
                return false;
            }

            @Override
            public void touchUp(InputEvent event, float localX, float localY, int pointer, int button) {
                // Fires wherever the pointer is lifted; release acts only if pressed is still set,
                // which dragTo clears once the pointer leaves the box.
                release();
            }

            @Override
            public void touchDragged(InputEvent event, float localX, float localY, int pointer) {
                dragTo(localX, localY);
            }
        });
    }

    /**
     * The offset sign flips only when the scale changes sign, so repeated calls on the same side
     * leave it alone.
     */
    @Override
    public void setScaleX(float s) {
        // Mirroring flips the shadow offset as well
        if ((s < 0.0f) != (getScaleX() < 0.0f)) {
            currentX = -currentX;
            homeX = -homeX;
            if (shadowImage != null) {
                shadowImage.setX(currentX);
            }
        }
        super.setScaleX(s);
    }

    /**
     * Does nothing before an image exists; with a press image the final sprite is "_a" or "_l" by
     * disabled state.
     */
    public void setImageName(String name) {
        if (buttonImage != null) {
            imageName = name;
            if (hasPressImage) {
                buttonImage.setRegionByName(imageName + "_a");
            } else {
                buttonImage.setRegionByName(imageName);
            }
            if (hasPressImage) {
                refreshImages();
            }
        }
    }

    /**
     * Order from back to front: shadow at z, shine at z + 0.8, image at z + 1, top layer at z + 2,
     * label at z + 10.
     */
    public void setDepth(float z) {
        zOffset = z;
        setLocalDepth(zOffset);
        if (shadowImage != null) {
            shadowImage.setLocalDepth(zOffset);
        }
        if (buttonImage != null) {
            buttonImage.setLocalDepth(zOffset + 1.0f);
        }
        if (label != null) {
            label.setLocalDepth(zOffset + 10.0f);
        }
        topGroup.setLocalDepth(zOffset + 2.0f);
    }

    public void slideIn(float x, float y, boolean instant) {
        slideInScaled(x, y, 1f, 1f, instant);
    }

    /**
     * unitScale is the alpha target and unitScaleY the scale target.
     */
    public void slideInScaled(float x, float y, float unitScale, float unitScaleY, boolean instant) {
        slideInStarted = true;
        targetX = x;
        targetY = y;

        hideScaleIn = unitScale;
        targetScale = unitScaleY;
        // A non-instant call only clears onScreen, and update eases toward the slide-in target
        // only while onScreen is true.
        if (instant) {
            setX(x);
            setY(y);
            setScaleX(unitScaleY * 1f);
            setScaleY(unitScaleY * 1f);
            setAlpha(unitScale);
            onScreen = true;
        } else {
            onScreen = false;
        }
        // Offsets the shake cycle by horizontal position
        phase = MathUtils.floor(250f * (-x / Dimens.viewportWidth));
        timer = 0;
    }

    public void slideOut(float x, float y, boolean instant) {
        slideOutScaled(x, y, 1f, 1f, instant);
    }

    /**
     * Does not clear slideInStarted; the easing out in update runs only while onScreen is false.
     */
    public void slideOutScaled(float x, float y, float unitScale, float unitScaleY, boolean instant) {
        slideOutStarted = true;
        hideX = x;
        hideY = y;
        hideScale = unitScale;
        hideScaleY = unitScaleY;
        if (instant) {
            setX(x);
            setY(y);
            setScaleX(unitScaleY * 1f);
            setScaleY(unitScaleY * 1f);
            setAlpha(unitScale);
            onScreen = false;
        }
    }

    /**
     * detach drops the image, shadow and label references first, then the groups and the shine are
     * cleared; a second call does nothing because active is already false.
     */
    public void hide() {
        if (active) {
            active = false;
            detach();
            topGroup.removeAllChildren();
            if (buttonImage != null) {
                buttonImage.removeAllChildren();
            }
            shine.stop();
            baseGroup.removeAllChildren();
            removeAllChildren();
        }
    }

    /**
     * Nulling the references makes update, refreshImages and setLabels skip those parts from now
     * on.
     */
    private void detach() {
        active = false;
        shine.applyDim(this);
        baseGroup.removeAllChildren();
        topGroup.removeAllChildren();
        removeAllChildren();
        shadowImage = null;
        buttonImage = null;
        label = null;
    }

    /**
     * Each tick moves 1/6 of the remaining distance, e.g. x from 0 toward 60 gives 10, then 18.3.
     */
    public void update() {
        float blend = 5.0f;
        float divideBy = 1.0f / (blend + 1.0f);
        if (active) {
            if (timer > 0) {
                timer--;
            }
            // Ease toward the slide-out or slide-in target
            if (!onScreen) {
                if (slideOutStarted) {
                    setX((getX() * blend + hideX) * divideBy);
                    setY((getY() * blend + hideY) * divideBy);
                    setScaleX((getScaleX() * blend + 1f * hideScaleY) * divideBy);
                    // scaleY follows the size of scaleX, so a mirrored button keeps its
                    // proportions; setScaleX also flips the shadow offset when the sign changes.
                    setScaleY(1f * Math.abs(getScaleX()));
                    setAlpha((getAlpha() * blend + hideScale) * divideBy);
                }
                // Resetting here lets the shake sound play again on the next showing.
                soundCounter = 0;
            } else if (slideInStarted && !isInvisible()) {
                setX((getX() * blend + targetX) * divideBy);
                setY((getY() * blend + targetY) * divideBy);
                setScaleX((getScaleX() * blend + 1f * targetScale) * divideBy);
                setScaleY(1f * Math.abs(getScaleX()));
                setAlpha((getAlpha() * blend + hideScaleIn) * divideBy);
            }
            inPosition = false;
            // Always measured against the slide-in target, so a button sliding out is not in
            // position.
            if (Math.abs(getX() - targetX) < 0.01f * Dimens.trackPixelLength) {
                if (Math.abs(getY() - targetY) < 0.01d * Dimens.trackPixelLength) {
                    inPosition = true;
                    // Idle animation runs unless input is globally disabled while the button is on
                    // screen.
                    if (!ButtonController.inputDisabled || !onScreen) {
                        if (!pressed) {
                            if (shakeEnabled && !disabled) {
                                shakeTime += 1.0f;
                                phase += 1.0f;
                                // The sine cycle lasts about 314 ticks, so bursts last about 157
                                // ticks with equal pauses between them.
                                float envelope = Math.max(0.0f, MathUtils.sin(0.02f * phase));
                                // Zeroing during the pause makes the next burst start again at
                                // shakeTime 1.
                                if (envelope <= 0.0f) {
                                    shakeTime = 0.0f;
                                }
                                // The first tick of each burst counts; the sound plays only on the
                                // first burst since the button came back on screen and never while
                                // a popup is active.
                                if (shakeTime == 1.0f && onScreen && !GameState.gameMain.popupActive) {
                                    soundCounter++;
                                    if (soundCounter == 1 && playSound) {
                                        SoundManager.playSound("shake_button");
                                    }
                                }
                                if (scalePulse) {
                                    // A 5% swing scaled by the envelope, with a period of about 21
                                    // ticks; the shadow offset scales by the cube, e.g. 1.05 gives
                                    // about 1.158.
                                    pulseScale = (MathUtils.sin(shakeTime * 0.3f) * 0.05f * envelope * scaleAmplitude) + 1.0f;
                                    float pulseVol = pulseScale * pulseScale * pulseScale;
                                    currentX = homeX * pulseVol;
                                    currentY = homeY * pulseVol;
                                }
                                // Tilt of up to 0.1 radian scaled by the envelope, with a period
                                // of about 42 ticks.
                                tiltAngle = MathUtils.sin(shakeTime * 0.15f) * 0.1f * envelope * tiltAmplitude;
                            } else {
                                // Not shaking: snap everything back to rest at once.
                                resetPulse();
                            }
                        } else if (shakeEnabled) {
                            // While pressed, pulseScale keeps the pressedScale set by setPressed.
                            shakeTime = 0.0f;
                            tiltAngle = 0.0f;
                        }
                        if (buttonImage != null) {
                            if (buttonImage.getScaleX() != pulseScale) {
                                // Halves the gap each tick and snaps when it is under 0.0001, e.g.
                                // 1 toward 0.95 gives 0.975, then 0.9625.
                                buttonImage.setScaleX((buttonImage.getScaleX() * 1f + pulseScale * 1f) * 0.5f);
                                if (Math.abs(buttonImage.getScaleX() - pulseScale * 1f) < 0.0001f) {
                                    buttonImage.setScaleX(pulseScale * 1f);
                                }
                                buttonImage.setScaleY(1f * Math.abs(buttonImage.getScaleX()));
                            }
                            if (buttonImage.getRotationRadians() != tiltAngle) {
                                buttonImage.setRotationRadians(tiltAngle);
                            }
                        }
                        if (shadowImage != null) {
                            if (shadowImage.getScaleX() != pulseScale) {
                                shadowImage.setScaleX((shadowImage.getScaleX() * 1f + pulseScale * 1f) * 0.5f);
                                if (Math.abs(shadowImage.getScaleX() - pulseScale * 1f) < 0.0001f) {
                                    shadowImage.setScaleX(pulseScale * 1f);
                                }
                                shadowImage.setScaleY(1f * Math.abs(shadowImage.getScaleX()));
                            }
                            // The shadow offset eases the same way, halving the gap each tick and
                            // snapping when close.
                            if (shadowImage.getY() != currentY) {
                                shadowImage.setX((1f * shadowImage.getX() + currentX) * 0.5f);
                                shadowImage.setY((1f * shadowImage.getY() + currentY) * 0.5f);
                                if (Math.abs(shadowImage.getY() - currentY) < 0.0001f) {
                                    shadowImage.setX(currentX);
                                    shadowImage.setY(currentY);
                                }
                            }
                            if (shadowImage.getRotationRadians() != tiltAngle) {
                                shadowImage.setRotationRadians(tiltAngle);
                            }
                        }
                    }
                }
            }
            // Runs on each active tick; the shine checks inPosition and onScreen itself.
            shine.update(this);
        }
    }

    /**
     * Snaps the image and shadow to rest at once, unlike the halving steps in update.
     */
    public void resetPulse() {
        shakeTime = 0;
        pulseScale = 1.0f;
        tiltAngle = 0.0f;
        currentX = homeX;
        currentY = homeY;
        if (buttonImage != null) {
            if (buttonImage.getScaleX() != pulseScale) {
                buttonImage.setScaleX(pulseScale * 1f);
                buttonImage.setScaleY(1f * Math.abs(buttonImage.getScaleX()));
            }
            if (buttonImage.getRotationRadians() != tiltAngle) {
                buttonImage.setRotationRadians(tiltAngle);
            }
        }
        if (shadowImage != null) {
            if (shadowImage.getScaleX() != pulseScale) {
                shadowImage.setScaleX(pulseScale * 1f);
                shadowImage.setScaleY(1f * Math.abs(shadowImage.getScaleX()));
            }
            if (shadowImage.getY() != currentY) {
                shadowImage.setX(currentX);
                shadowImage.setY(currentY);
            }
            if (shadowImage.getRotationRadians() != tiltAngle) {
                shadowImage.setRotationRadians(tiltAngle);
            }
        }
    }

    /**
     * The order of checks decides which rule wins. The local state comes first, then the cooldown
     * timer. Then the button is blocked while GameMain is not updating, and also during a popup
     * unless ignoreBlock is set. A null GameState.gameMain does not block.
     */
    private boolean isBlocked() {
        if (!active || isInvisible() || !onScreen || disabled) {
            return true;
        } else if (hasTimerLimit && timer > 0) {
            return true;
        } else {
            if (!GameMain.instance.updating) {
                return true;
            } else if (GameState.gameMain != null && GameState.gameMain.popupActive && !ignoreBlock) {
                return true;
            }
        }
        return false;
    }

    // Returns true when the touch is consumed; a blocked button swallows it
    public boolean hitTest(float x, float y) {
        if (isBlocked()) {
            return true;
        }
        // The box is centred on baseGroup's position, e.g. width 200, height 80 and padding 20
        // accept x in (-110, 110) and y in (-50, 50), with the edges excluded.
        float removeOffset = hitPadding;
        float padY = height + removeOffset;
        float padX = (width + removeOffset) * 0.5f;
        if (x < baseGroup.getX() + padX && x > baseGroup.getX() - padX) {
            float padY2 = padY * 0.5f;
            if (y < baseGroup.getY() + padY2 && y > baseGroup.getY() - padY2) {
                // A press turns off the idle shake until shakeEnabled is set again.
                shakeEnabled = false;
                setPressed(true);
                return true;
            }
        }
        setPressed(false);
        return false;
    }

    /**
     * A press with hasTimerLimit starts a cooldown of timerMax update ticks (default 30), during
     * which isBlocked rejects input. handleButton is reached only when a pressed, unblocked button
     * is released.
     */
    public void release() {
        if (isBlocked()) {
            return;
        }
        // Only a press that is still held when the pointer lifts triggers the action, and the
        // cooldown starts before the handler runs.
        if (pressed) {
            if (hasTimerLimit) {
                timer = timerMax;
            }
            pressed = false;
            saveState();
        }
        setPressed(false);
    }

    /**
     * The static fields are set before handleButton so that the handler can read them for this
     * button.
     */
    private void saveState() {
        ButtonController.selectedLevel = levelIndex;
        ButtonController.tutorialMode = highlighted;
        ButtonController.lastEvent = statusText;
        ButtonController.bypassLock = ignoreBlock;
        ButtonController.handleButton(actionName);
    }

    /**
     * Uses the same box as hitTest but leaves shakeEnabled alone; leaving the box clears pressed,
     * so lifting the pointer there does nothing.
     */
    public void dragTo(float x, float y) {
        if (isBlocked()) {
            return;
        }
        float removeOffset = hitPadding;
        float padY = height + removeOffset;
        float padX = (width + removeOffset) * 0.5f;
        if (x < baseGroup.getX() + padX && x > baseGroup.getX() - padX) {
            float padY2 = padY * 0.5f;
            if (y < baseGroup.getY() + padY2 && y > baseGroup.getY() - padY2) {
                setPressed(true);
                return;
            }
        }
        setPressed(false);
    }

    /**
     * Has no effect on an inactive button.
     */
    private void setPressed(boolean pressed) {
        if (active) {
            if (shadowImage != null) {
                if (pressed) {
                    // Pulls the shadow in to 30% of its offset so the button looks pressed; update
                    // eases it there.
                    currentX = homeX * 0.3f;
                    currentY = homeY * 0.3f;
                } else {
                    currentX = homeX;
                    currentY = homeY;
                }
            }
            // update eases the image toward this scale, 0.95 by default while pressed.
            if (pressed) {
                pulseScale = pressedScale;
            } else {
                pulseScale = 1.0f;
            }
            this.pressed = pressed;
        }
    }

    /**
     * Acts only on a real change; disabling also drops any press in progress.
     */
    public void setDisabled(boolean disabled) {
        if (this.disabled != disabled) {
            this.disabled = disabled;
            if (this.disabled) {
                setPressed(false);
            }
            refreshImages();
        }
    }

    /**
     * Does nothing unless the button has a press image; the label swaps only when the alt text is
     * not "~".
     */
    private void refreshImages() {
        if (hasPressImage && buttonImage != null) {
            if (disabled) {
                buttonImage.setSprite(GameAssets.getSprite(imageName + "_l"));
            } else {
                buttonImage.setSprite(GameAssets.getSprite(imageName + "_a"));
            }
        }
        if (hasPressImage && label != null && !altLabelText.equals("~")) {
            if (disabled) {
                label.setText(altLabelText);
            } else {
                label.setText(labelText);
            }
        }
    }

    public void setLabel(String message) {
        setLabels(message, "~");
    }

    /**
     * A stored "~" is never overwritten, so a label-less button stays label-less; setLabel's "~"
     * alt then sticks in altLabelText.
     */
    public void setLabels(String message, String altMessage) {
        if (!labelText.equals("~")) {
            labelText = message;
        }
        if (!altLabelText.equals("~")) {
            altLabelText = altMessage;
        }
        if (label == null) {
            return;
        }
        // Alt text shows only for a disabled press-image button whose alt text is neither empty
        // nor "~".
        if (hasPressImage && !altLabelText.equals("") && !altLabelText.equals("~") && disabled) {
            label.setText(altLabelText);
        } else {
            label.setText(labelText);
        }
    }
}

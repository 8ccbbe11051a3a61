/*
 * Draws a three-part animated glow over a MenuButton and dims the button's shadow while it plays.
 * start builds the parts once and attaches this node to the button; the button's update then calls
 * update every tick, and stop tears the parts down so a later start rebuilds them.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ButtonShine extends Node {
    /**
     * Square shine parts sized at 0.2398 of trackPixelLength.
     */
    public static final float shineWidth = Dimens.trackPixelLength * 0.2398f;
    public static final float shineHeight = shineWidth;
    public boolean shining = false;
    /**
     * Angle in radians that update advances by 0.015 per tick while the shine plays.
     */
    public float shinePhase = 0.0f;
    public Node shineGroup = new Node();
    public boolean started = false;

    public void start(MenuButton btn) {
        if (started) {
            applyDim(btn);
            return;
        }
        started = true;
        addGroup(shineGroup);
        BodyPart s1 = new BodyPart();
        s1.setRegionByName("gui_btn_impshine_s1");
        BodyPart s2 = new BodyPart();
        s2.setRegionByName("gui_btn_impshine_s2");
        BodyPart center = new BodyPart();
        center.setRegionByName("gui_btn_impshine_c");
        s1.setSize(shineWidth, shineHeight);
        s2.setSize(shineWidth, shineHeight);
        center.setSize(shineWidth, shineHeight);
        shineGroup.addGroup(s1);
        shineGroup.addGroup(s2);
        shineGroup.addGroup(center);
        // update finds the parts by these names, so renaming any of them stops the animation.
        s1.setName("s1");
        s2.setName("s2");
        center.setName("gl");
        // Sits between the shadow (zOffset) and the button image (zOffset + 1) in the depth order
        // set by MenuButton.setDepth.
        setLocalDepth(btn.zOffset + 0.8f);
        btn.addGroup(this);
        shining = true;
        applyDim(btn);
    }

    public void applyDim(MenuButton btn) {
        if (started && btn.shadowImage != null) {
            btn.shadowImage.setAlpha(0.1f);
        }
    }

    public void stop() {
        if (started) {
            // shining stays true, so a later start resumes animating as soon as the button is in
            // position.
            shineGroup.removeAllChildren();
            removeAllChildren();
            started = false;
        }
    }

    public void update(MenuButton btn) {
        if (started) {
            // Animate the shine while the button rests on screen, otherwise fade it out
            if (shining && btn.inPosition && btn.onScreen) {
                // Eases the group scale toward 1 with a 5:1 blend, e.g. 0.4 becomes (2 + 1) / 6 =
                // 0.5.
                shineGroup.setScale((shineGroup.getScaleX() * 5.0f + 1.0f) * 0.16666667f);
                if (btn.shadowImage != null) {
                    btn.shadowImage.setAlpha(btn.shadowImage.getAlpha() * 0.8f);
                }
                Actor s1 = shineGroup.findActor("s1");
                Actor s2 = shineGroup.findActor("s2");
                Actor center = shineGroup.findActor("gl");
                // A missing part, e.g. after stop, skips the animation for this tick.
                if (s1 != null && s2 != null && center != null) {
                    shinePhase += 0.015f;
                    // Scales swing between 0.3 and 1.1, with s2 mirrored against s1.
                    s1.setScale((MathUtils.sin(shinePhase) * 0.4f) + 0.7f);
                    s2.setScale((MathUtils.sin(-shinePhase) * 0.4f) + 0.7f);
                    ((Node) center).setAlpha((MathUtils.sin(shinePhase * 0.7756f) * 0.2f) + 0.8f);
                    shineGroup.setRotationRadians(shineGroup.getRotationRadians() - 0.002f);
                }
            } else {
                // Shrinks 20% per tick toward zero, e.g. 1, 0.8, 0.64.
                shineGroup.setScale(shineGroup.getScaleX() * 0.8f);
                if (btn.shadowImage != null) {
                    // Eases the shadow alpha back toward 0.1, e.g. 0.7 becomes (3.5 + 0.1) / 6 =
                    // 0.6.
                    btn.shadowImage.setAlpha((btn.shadowImage.getAlpha() * 5.0f + 0.1f) * 0.16666667f);
                }
            }
        }
    }
}

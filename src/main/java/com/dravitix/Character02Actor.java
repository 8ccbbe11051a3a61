/*
 * Builds and animates a four-legged character: initialize sizes the body, light and top images and
 * hangs two mirrored legs on each of two pooled pair nodes, layoutParts re-attaches the pairs and
 * sets their z-index, and update advances a walk phase that bobs the actor's scale and moves the
 * pairs up and down in opposite phase before calling the base update.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class Character02Actor extends CharacterBase {
    public final Node frontLegPair = ObjectRegistry.nodePool.obtain();
    public final Node backLegPair = ObjectRegistry.nodePool.obtain();

    public Character02Actor() {
        super();
    }

    @Override
    public void initialize() {
        characterId = 2;

        super.initialize();

        // At a 720-wide viewport the fixed 0.0035 is used; otherwise the scale grows with width,
        // e.g. 1080 gives 0.0053 * 1.5 = 0.00795.
        float bodyScale = (Dimens.viewportWidth == 720) ? 0.0035f : 0.0053f * Dimens.viewportWidth / 720;
        float lightScale = (Dimens.viewportWidth == 720) ? 0.004f : 0.0063f * Dimens.viewportWidth / 720;

        GameAssets.sizeActor(body, "char_02_body", bodyScale, true, 0.5f, 0.5f);
        GameAssets.sizeActor(light, "char_02_light", lightScale, true, 0.5f, 0.5f);
        GameAssets.sizeActor(top, "char_02_top", lightScale, true, 0.5f, 0.5f);
        // Placed from the body's width, so the body has to be sized before this line.
        top.setY(body.getWidth() * 0.329f);

        BodyPart leg1 = new BodyPart();
        BodyPart leg2 = new BodyPart();
        BodyPart leg3 = new BodyPart();
        BodyPart leg4 = new BodyPart();

        GameAssets.sizeActor(leg1, "char_02_leg", bodyScale, true);
        GameAssets.sizeActor(leg2, "char_02_leg", bodyScale, true);
        GameAssets.sizeActor(leg3, "char_02_leg", bodyScale, true);
        GameAssets.sizeActor(leg4, "char_02_leg", bodyScale, true);

        // Legs sit at plus or minus 21% of body width; each pair gets one leg on each side.
        leg1.setX(body.getWidth() * 0.21f);
        leg2.setX(-leg1.getX());
        leg3.setX(leg1.getX());
        leg4.setX(-leg1.getX());

        frontLegPair.addGroup(leg1);
        frontLegPair.addGroup(leg2);
        backLegPair.addGroup(leg3);
        backLegPair.addGroup(leg4);
        // On a repeat call the pairs already have a parent and are not added a second time.
        if (frontLegPair.getParent() == null) {
            addGroup(frontLegPair);
            addGroup(backLegPair);
        }
    }


    @Override
    public void layoutParts() {
        if (frontLegPair.getParent() == null) {
            addGroup(frontLegPair);
            addGroup(backLegPair);
        }
        frontLegPair.setZIndex(3);
        backLegPair.setZIndex(3);
    }


    @Override
    public void update() {
        if (!stopped) {
            if (!turning) {
                this.walkPhase += speed * 4;

                float r = MathUtils.sin(this.walkPhase * 2);
                // Bob amplitude shrinks as speed rises: at speed 0.05 scaleY swings between 0.9
                // and 1.1, and at 0.1 or above it stays at 1.
                float scaleY = r * 2 * Math.max(0, 0.1f - speed) + 1;
                if (speed > 0.075f) {
                    r = MathUtils.sin(this.walkPhase);
                }
                // Averages the current scale with the target, so the scale moves halfway toward it
                // each frame instead of jumping.
                setScale((getScaleX() + scaleY) * 0.5f);
            }
            else {
                // settle the walk cycle towards a standing pose
                this.walkPhase = this.walkPhase % (2 * 3.14159265359f);

                if (this.walkPhase > 3.14159265359f) {
                    // Above pi the phase moves halfway toward 3*pi/2 each frame (4 becomes about
                    // 4.36); otherwise halfway toward pi/2 (1 becomes about 1.29).
                    this.walkPhase = (this.walkPhase + 3.14159265359f + 3.14159265359f / 2f) * 0.5f;
                }
                else {
                    this.walkPhase = (3.14159265359f / 2f + this.walkPhase) * 0.5f;
                }
            }
            // Front and back pairs use opposite signs of the same sine, so one rises while the
            // other drops; both are shifted down by 2% of body width.
            frontLegPair.setY(body.getWidth() * MathUtils.sin(walkPhase) * 0.25f - body.getWidth() * 0.02f);
            backLegPair.setY(-body.getWidth() * MathUtils.sin(walkPhase) * 0.25f - body.getWidth() * 0.02f);
        }

        super.update();
    }
}

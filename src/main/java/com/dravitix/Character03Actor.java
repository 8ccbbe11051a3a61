/*
 * Builds and animates a four-legged character with a tail: two pooled pair nodes each hold two
 * mirrored legs, and update advances a walk phase that bobs the actor's scale, swings the pairs in
 * opposite phase and steers the tail. The tail target is worked out only while walking and is
 * zeroed while turning, but the tail eases toward its target on every update, even when stopped.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class Character03Actor extends CharacterBase {
    public final Node frontLegPair = ObjectRegistry.nodePool.obtain();
    public final Node backLegPair = ObjectRegistry.nodePool.obtain();

    public final BodyPart tail = new BodyPart();
    public float tailAngle = 0;

    public Character03Actor() {
        super();
    }

    @Override
    public void initialize() {
        characterId = 3;

        super.initialize();

        // At a 720-wide viewport 0.004 is used; otherwise 0.0053 scaled by width, e.g. 1080 gives
        // 0.00795; every part uses this one scale.
        float bodyScale = (Dimens.viewportWidth == 720) ? 0.004f : 0.0053f * Dimens.viewportWidth / 720;

        GameAssets.sizeActor(body, "char_03_body", bodyScale, true, 0.5f, 0.5f);
        GameAssets.sizeActor(light, "char_03_light", bodyScale, true, 0.5f, 0.5f);
        GameAssets.sizeActor(top, "char_03_top", bodyScale, true, 0.5f, 0.5f);
        top.setY(body.getWidth() * 0.329f);

        BodyPart leg1 = new BodyPart();
        BodyPart leg2 = new BodyPart();
        BodyPart leg3 = new BodyPart();
        BodyPart leg4 = new BodyPart();

        GameAssets.sizeActor(leg1, "char_03_leg", bodyScale, true);
        GameAssets.sizeActor(leg2, "char_03_leg", bodyScale, true);
        GameAssets.sizeActor(leg3, "char_03_leg", bodyScale, true);
        GameAssets.sizeActor(leg4, "char_03_leg", bodyScale, true);

        // Legs sit at plus or minus 21% of body width, which is why the body is sized first.
        leg1.setX(body.getWidth() * 0.21f);
        leg2.setX(-leg1.getX());
        leg3.setX(leg1.getX());
        leg4.setX(-leg1.getX());

        frontLegPair.addGroup(leg1);
        frontLegPair.addGroup(leg2);
        backLegPair.addGroup(leg3);
        backLegPair.addGroup(leg4);
        if (frontLegPair.getParent() == null) {
            addGroup(frontLegPair);
            addGroup(backLegPair);
        }
        GameAssets.sizeActor(tail, "char_03_tail", bodyScale, true, 0.5f, 1.0f);
        // The tail hangs below the centre at 30% of body width.
        tail.setY(-body.getWidth() * 0.3f);
        addGroup(tail);
    }


    @Override
    public void layoutParts() {
        if (frontLegPair.getParent() == null) {
            addGroup(frontLegPair);
            addGroup(backLegPair);
        }
        frontLegPair.setZIndex(3);
        backLegPair.setZIndex(3);
        // Tail depth and rotation are reset here so each layout starts from a straight tail.
        tail.setLocalDepth(4.9f);
        tail.setRotation(0);
    }

    @Override
    public void update() {
        if (!stopped) {
            if (!turning) {
                this.walkPhase += speed * 4;

                // Bob amplitude is 2 * (0.1 - speed): at speed 0.05 the scale swings 0.9 to 1.1,
                // at 0.1 or faster it stays at 1.
                float r = MathUtils.sin(this.walkPhase * 2);
                float scaleY = r * 2 * Math.max(0, 0.1f - speed) + 1;
                if (speed > 0.075f) {
                    r = MathUtils.sin(this.walkPhase);
                }
                setScale((getScaleX() + scaleY) * 0.5f);

                // Averages the tail's current rotation with twice the gap between lastWalkPhase
                // and the actor's rotation.
                tailAngle = (this.tail.getRotationRadians() + (lastWalkPhase - this.getRotationRadians()) * 2) * 0.5f;
                // Slow walking adds a wag: at speed 0.05 it reaches plus or minus 4 * 0.06 = 0.24
                // radians; at 0.11 or faster it vanishes.
                tailAngle = tailAngle + (MathUtils.cos(this.walkPhase * 0.5f) * 4) * Math.max(0, 0.11f - speed);
            }
            else {
                tailAngle = 0;
                // settle the walk cycle towards a standing pose
                this.walkPhase = this.walkPhase % (2 * 3.14159265359f);

                if (this.walkPhase > 3.14159265359f) {
                    // Above pi the phase moves halfway toward 3*pi/2 each frame, otherwise halfway
                    // toward pi/2.
                    this.walkPhase = (this.walkPhase + 3.14159265359f + 3.14159265359f / 2f) * 0.5f;
                }
                else {
                    this.walkPhase = (3.14159265359f / 2f + this.walkPhase) * 0.5f;
                }
            }
            frontLegPair.setY(body.getWidth() * MathUtils.sin(walkPhase) * 0.25f - body.getWidth() * 0.02f);
            backLegPair.setY(-body.getWidth() * MathUtils.sin(walkPhase) * 0.25f - body.getWidth() * 0.02f);
        }
        // Moves the tail halfway toward tailAngle per update; when stopped tailAngle keeps its
        // last value and the tail keeps converging on it.
        tail.setRotationRadians((tail.getRotationRadians() + tailAngle) * 0.5f);

        super.update();
    }
}

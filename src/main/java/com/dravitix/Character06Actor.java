/*
 * Builds and animates a four-legged character with ears and a tail: initialize sizes body, light,
 * top, two pooled leg-pair nodes, two mirrored ears and the tail, and layoutParts assigns local
 * depths and straightens the tail. update couples the ears to the walking bob, swings the leg
 * pairs in opposite phase and steers the tail, then calls the base update; ears and tail ease
 * toward their targets on every update, even when stopped.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class Character06Actor extends CharacterBase {
    public final BodyPart earLeft = new BodyPart();
    /**
     * Ear target at rest, in radians as update uses it; walking bends the ears around it.
     */
    public final float earRestAngle = 0.43633232f;
    public final BodyPart earRight = new BodyPart();

    public final Node frontLegPair = ObjectRegistry.nodePool.obtain();
    public final Node backLegPair = ObjectRegistry.nodePool.obtain();
    public final BodyPart tail = new BodyPart();
    public float tailSway = 0;

    public Character06Actor() {
        super();
    }

    @Override
    public void initialize() {
        characterId = 14;

        super.initialize();

        // At a 720-wide viewport 0.0035 is used; otherwise 0.005 scaled by width, e.g. 1080 gives
        // 0.0075.
        float bodyScale = (Dimens.viewportWidth == 720) ? 0.0035f : 0.005f * Dimens.viewportWidth / 720;

        GameAssets.sizeActor(body, "char_06_body", bodyScale, true);
        GameAssets.sizeActor(light, "char_06_light", bodyScale, true);
        GameAssets.sizeActor(top, "char_06_top", bodyScale, true);
        top.setY(body.getWidth() * 0.310f);

        BodyPart leg1 = new BodyPart();
        BodyPart leg2 = new BodyPart();
        BodyPart leg3 = new BodyPart();
        BodyPart leg4 = new BodyPart();

        GameAssets.sizeActor(leg1, "char_06_leg", bodyScale, true);
        GameAssets.sizeActor(leg2, "char_06_leg", bodyScale, true);
        GameAssets.sizeActor(leg3, "char_06_leg", bodyScale, true);
        GameAssets.sizeActor(leg4, "char_06_leg", bodyScale, true);

        leg1.setX(body.getWidth() * 0.21f);
        leg2.setX(-leg1.getX());
        leg3.setX(leg1.getX());
        leg4.setX(-leg1.getX());

        frontLegPair.addGroup(leg1);
        frontLegPair.addGroup(leg2);
        backLegPair.addGroup(leg3);
        backLegPair.addGroup(leg4);
        addGroup(frontLegPair);
        addGroup(backLegPair);

        GameAssets.sizeActor(earRight, "char_06_ear", bodyScale, true, 0.5f, 0.954545f);
        GameAssets.sizeActor(earLeft, "char_06_ear", bodyScale, true, 0.5f, 0.954545f);
        // The left ear reuses the right ear's image flipped horizontally, and its position copies
        // the right ear's with X negated.
        earLeft.setScaleX(-1);
        earRight.setX(-body.getWidth() * 0.35f);
        earRight.setY(body.getWidth() * 0.07f);
        earLeft.setX(-earRight.getX());
        earLeft.setY(earRight.getY());

        earRight.setRotation(earRestAngle);
        // The two ears always turn by equal and opposite amounts, here and in update.
        earLeft.setRotation(-earRight.getRotation());

        addGroup(earRight);
        addGroup(earLeft);
        GameAssets.sizeActor(tail, "char_06_tail", bodyScale, true, 0.5f, 1.0f);
        // The tail hangs 40% of body width below the centre.
        tail.setY(-body.getWidth() * 0.40f);
        addGroup(tail);
    }

    @Override
    public void pause() {

        frontLegPair.notifyListener();
        backLegPair.notifyListener();

        super.pause();
    }

    @Override
    public void layoutParts() {
        frontLegPair.setLocalDepth(3f);
        // Both leg pairs share one local depth, as do both ears.
        backLegPair.setLocalDepth(frontLegPair.getLocalDepth());

        // Ears are layered at 8.1, above the tail at 4.9 and the legs at 3.
        earRight.setLocalDepth(8.1f);
        earLeft.setLocalDepth(earRight.getLocalDepth());

        tail.setLocalDepth(4.9f);
        tail.setRotation(0);

        if (tuned) {
            tune.setLocalDepth(8.3f);
        }
    }

    @Override
    public void update() {
        // Stays at rest unless walking, so ears relax back while stopped or turning.
        float earAngle = earRestAngle;
        if (!stopped) {
            if (!turning) {
                this.walkPhase += speed * 4;

                // Bob amplitude is 2 * (0.1 - speed), zero at speed 0.1 or above.
                float scaleY = MathUtils.sin(this.walkPhase * 2) * 2 * Math.max(0, 0.1f - speed) + 1;

                setScaleX((getScaleX() + scaleY) * 0.5f);
                setScaleY(getScaleX());
                // Ears follow the bob: at speed 0.05 scaleY spans 0.9 to 1.1, giving an ear angle
                // from about 0.336 to 0.536 radians.
                earAngle = earAngle - (1 - scaleY);

                tailSway = (tail.getRotationRadians() + (lastWalkPhase - this.getRotationRadians()) * 2) * 0.5f;
                // A full-phase wag, up to plus or minus 8 * 0.06 = 0.48 radians at speed 0.05,
                // vanishing at 0.11 or faster.
                tailSway = tailSway + (MathUtils.cos(this.walkPhase) * 8) * Math.max(0, 0.11f - speed);
            }
            else {
                // settle the walk cycle towards a standing pose
                this.walkPhase = this.walkPhase % (2 * 3.14159265359f);

                if (this.walkPhase > 3.14159265359f) {
                    // Above pi the phase moves halfway toward 3*pi/2, otherwise halfway toward
                    // pi/2.
                    this.walkPhase = (this.walkPhase + 3.14159265359f + 3.14159265359f / 2f) * 0.5f;
                }
                else {
                    this.walkPhase = (3.14159265359f / 2f + this.walkPhase) * 0.5f;
                }
                tailSway = 0;
            }
            frontLegPair.setY(body.getWidth() * MathUtils.sin(walkPhase) * 0.25f - body.getWidth() * 0.02f);
            backLegPair.setY(-body.getWidth() * MathUtils.sin(walkPhase) * 0.25f - body.getWidth() * 0.02f);
        }
        // The right ear moves halfway toward its target each update and the left mirrors it.
        earRight.setRotationRadians((earRight.getRotationRadians() + earAngle) * 0.5f);
        earLeft.setRotationRadians(-earRight.getRotationRadians());
        // The tail moves halfway toward tailSway; when stopped tailSway keeps its last value.
        tail.setRotationRadians((tail.getRotationRadians() + tailSway) * 0.5f);

        super.update();
    }
}

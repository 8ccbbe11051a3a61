/*
 * Builds and animates a four-legged character with a tail, ordering its parts by local depth
 * rather than z-index. initialize sizes body and top, two pooled pair nodes each with an 'a' and a
 * 'b' leg, and the tail; update bobs a uniform scale, swings the leg pairs in opposite phase and
 * eases the tail toward a target that walking sets and turning zeroes. pause notifies both pair
 * nodes before the base pause.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class Character05Actor extends CharacterBase {
    public final Node frontLegPair = ObjectRegistry.nodePool.obtain();
    public final Node backLegPair = ObjectRegistry.nodePool.obtain();
    public final BodyPart tail = new BodyPart();
    public float tailAngle = 0;

    public Character05Actor() {
        super();
    }

    @Override
    public void initialize() {
        characterId = 8;

        super.initialize();

        // At a 720-wide viewport 0.003 is used; otherwise 0.0036 scaled by width, e.g. 1080 gives
        // 0.0054.
        float bodyScale = (Dimens.viewportWidth == 720) ? 0.003f : 0.0036f * Dimens.viewportWidth / 720;

        GameAssets.sizeActor(body, "char_05_body", bodyScale, true);
        GameAssets.sizeActor(top, "char_05_top", bodyScale, true);
        top.setY(body.getWidth() * 0.37f);

        BodyPart leg1 = new BodyPart();
        BodyPart leg2 = new BodyPart();
        BodyPart leg3 = new BodyPart();
        BodyPart leg4 = new BodyPart();

        GameAssets.sizeActor(leg1, "char_05_leg_a", bodyScale, true);
        GameAssets.sizeActor(leg2, "char_05_leg_b", bodyScale, true);
        GameAssets.sizeActor(leg3, "char_05_leg_a", bodyScale, true);
        GameAssets.sizeActor(leg4, "char_05_leg_b", bodyScale, true);

        // Legs sit at the body's edges, half its width either side, with the 'a' image on the left
        // and 'b' on the right of each pair.
        leg1.setX(-body.getWidth() / 2f);
        leg2.setX(-leg1.getX());
        leg3.setX(leg1.getX());
        leg4.setX(-leg1.getX());

        frontLegPair.addGroup(leg1);
        frontLegPair.addGroup(leg2);
        backLegPair.addGroup(leg3);
        backLegPair.addGroup(leg4);
        addGroup(frontLegPair);
        addGroup(backLegPair);
        // The tail hangs 30% of body width below the centre.
        GameAssets.sizeActor(tail, "char_05_tail", bodyScale, true, 0.5f, 1.0f);
        tail.setY(-body.getWidth() * 0.3f);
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
        // Both pairs share one local depth.
        backLegPair.setLocalDepth(frontLegPair.getLocalDepth());

        tail.setLocalDepth(4.9f);
        tail.setRotation(0);

        // The tune part gets a depth only when tuned is set.
        if (tuned) {
            tune.setLocalDepth(8.3f);
        }
    }

    @Override
    public void update() {
        if (!stopped) {
            if (!turning) {
                this.walkPhase += speed * 4;

                float scaleY = MathUtils.sin(this.walkPhase * 2) * 2 * Math.max(0, 0.1f - speed) + 1;
                // X eases halfway toward the bob target and Y copies X, keeping the scale uniform.
                setScaleX((getScaleX() + scaleY) * 0.5f);
                setScaleY(getScaleX());

                // Averages the tail's rotation with twice the gap between lastWalkPhase and the
                // actor's rotation, then adds a slow-speed wag: at speed 0.05 up to plus or minus
                // 0.24 radians.
                tailAngle = (this.tail.getRotationRadians() + (lastWalkPhase - this.getRotationRadians()) * 2) * 0.5f;
                tailAngle = tailAngle + (MathUtils.cos(this.walkPhase * 0.5f) * 4) * Math.max(0, 0.11f - speed);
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

                tailAngle = 0;
            }
            // The leg swing is 10% of body width, much shallower than the 25% the other
            // four-legged characters use.
            frontLegPair.setY(body.getWidth() * MathUtils.sin(walkPhase) * 0.1f - body.getWidth() * 0.02f);
            backLegPair.setY(-body.getWidth() * MathUtils.sin(walkPhase) * 0.1f - body.getWidth() * 0.02f);
        }
        // The tail eases halfway toward tailAngle on every update, including while stopped.
        tail.setRotationRadians((tail.getRotationRadians() + tailAngle) * 0.5f);

        super.update();
    }
}

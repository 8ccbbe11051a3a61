/*
 * Builds and animates an eared four-legged runner on top of CharacterBase. initialize scales the
 * sprites from the viewport width, forms front and back leg pairs, adds two mirrored ears and a
 * tail, and layoutParts gives them draw depths. Unless the runner is stopped, each update advances
 * or settles walkPhase and bobs the leg pairs in opposite phase. The ears, tail and body scale
 * then ease halfway toward their targets before the base update runs.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class EaredRunnerActor extends CharacterBase {
    public final BodyPart leftEar;
    public final BodyPart rightEar;
    public final float earAngle;
    public final Node frontLegs;
    public final Node backLegs;
    public final BodyPart tail;
    /**
     * Kept between frames, so a stopped runner's tail keeps easing toward its last target; turning
     * sets it to 0.
     */
    public float tailTarget;

    public EaredRunnerActor() {
        this.rightEar = new BodyPart();
        this.earAngle = 0.43633232f;
        this.leftEar = new BodyPart();
        this.frontLegs = ObjectRegistry.nodePool.obtain();
        this.backLegs = ObjectRegistry.nodePool.obtain();
        this.tail = new BodyPart();
        this.tailTarget = 0.0f;
    }

    @Override
    public void initialize() {
        this.characterId = 4;
        super.initialize();
        // Scale grows with viewport width, e.g. 1080 gives 1080 × 0.005 / 720 = 0.0075; a width of
        // exactly 720 uses the fixed 0.0035 instead.
        float size;
        if (Dimens.viewportWidth != 720.0f) {
            size = Dimens.viewportWidth * 0.005f / 720.0f;
        }
        else {
            size = 0.0035f;
        }
        GameAssets.sizeActor(this.body, "char_09_body", size, true);
        GameAssets.sizeActor(this.light, "char_09_light", size, true);
        GameAssets.sizeActor(this.top, "char_09_top", size, true);
        this.top.setY(this.body.getWidth() * 0.31f);
        final BodyPart child = new BodyPart();
        final BodyPart child2 = new BodyPart();
        final BodyPart child3 = new BodyPart();
        final BodyPart child4 = new BodyPart();
        GameAssets.sizeActor(child, "char_09_leg", size, true);
        GameAssets.sizeActor(child2, "char_09_leg", size, true);
        GameAssets.sizeActor(child3, "char_09_leg", size, true);
        GameAssets.sizeActor(child4, "char_09_leg", size, true);
        // Both pairs share the same ±21% body-width x positions and differ only in the vertical
        // offsets that update gives them.
        child.setX(this.body.getWidth() * 0.21f);
        child2.setX(-child.getX());
        child3.setX(child.getX());
        child4.setX(-child.getX());
        this.frontLegs.addGroup(child);
        this.frontLegs.addGroup(child2);
        this.backLegs.addGroup(child3);
        this.backLegs.addGroup(child4);
        this.addGroup(this.frontLegs);
        this.addGroup(this.backLegs);
        // The right ear is the left one's mirror image: it has a negative x scale, a mirrored
        // position and a negated rotation.
        GameAssets.sizeActor(this.leftEar, "char_09_ear", size, true, 0.5f, 0.954545f);
        GameAssets.sizeActor(this.rightEar, "char_09_ear", size, true, 0.5f, 0.954545f);
        this.rightEar.setScaleX(-1.0f);
        this.leftEar.setX(-this.body.getWidth() * 0.35f);
        this.leftEar.setY(this.body.getWidth() * 0.07f);
        this.rightEar.setX(-this.leftEar.getX());
        this.rightEar.setY(this.leftEar.getY());
        this.leftEar.setRotation(earAngle);
        this.rightEar.setRotation(-this.leftEar.getRotation());
        this.addGroup(this.leftEar);
        this.addGroup(this.rightEar);
        GameAssets.sizeActor(this.tail, "char_09_tail", size, true, 0.5f, 1.0f);
        this.tail.setY(-this.body.getWidth() * 0.4f);
        this.addGroup(this.tail);
    }

    @Override
    public void pause() {
        this.frontLegs.notifyListener();
        this.backLegs.notifyListener();
        super.pause();
    }

    @Override
    public void layoutParts() {
        this.frontLegs.setLocalDepth(3.0f);
        this.backLegs.setLocalDepth(this.frontLegs.getLocalDepth());
        this.leftEar.setLocalDepth(8.1f);
        this.rightEar.setLocalDepth(this.leftEar.getLocalDepth());
        this.tail.setLocalDepth(4.9f);
        this.tail.setRotation(0.0f);
        if (this.tuned) {
            this.tune.setLocalDepth(8.3f);
        }
    }

    @Override
    public void update() {
        // earTarget drives the ears and the field tailTarget drives the tail. The ears keep the
        // rest angle unless the runner is walking.
        float earTarget = earAngle;
        if (!this.stopped) {
            if (this.turning) {
                // Turning wraps the phase into one turn and moves it halfway toward π/2 or 3π/2,
                // where sin is ±1, so the legs settle at full stride; e.g. 4.0 becomes (4.0 +
                // 4.712) / 2 ≈ 4.36.
                this.walkPhase %= 6.2831855f;
                if (this.walkPhase > 3.1415927f) {
                    this.walkPhase = (this.walkPhase + 3.1415927f + 1.5707964f) * 0.5f;
                }
                else {
                    this.walkPhase = (this.walkPhase + 1.5707964f) * 0.5f;
                }
                this.tailTarget = 0.0f;
            }
            else {
                this.walkPhase += this.speed * 4.0f;
                // n is a squash factor around 1 whose swing 2 × (0.1 − speed) shrinks to nothing
                // at speed 0.1 and above; at speed 0.05 it ranges from 0.9 to 1.1, and the ears
                // tilt by n − 1 along with it.
                final float n = MathUtils.sin(this.walkPhase * 2.0f) * 2.0f * Math.max(0.0f, 0.1f - this.speed) + 1.0f;
                earTarget -= 1.0f - n;
                this.setScaleX((this.getScaleX() + n) * 0.5f);
                this.setScaleY(this.getScaleX());
                // The tail target averages the current tail angle with twice the gap between
                // lastWalkPhase and the actor's rotation, plus a cosine wobble that vanishes from
                // speed 0.11.
                this.tailTarget = (this.tail.getRotationRadians() + (this.lastWalkPhase - this.getRotationRadians()) * 2.0f) * 0.5f;
                this.tailTarget += MathUtils.cos(this.walkPhase) * 8.0f * Math.max(0.0f, 0.11f - this.speed);
            }
            // The pairs bob in opposite phase by up to 25% of body width, both lowered 2%; e.g.
            // width 100 and sin 1 give front 23 and back −27.
            this.frontLegs.setY(this.body.getWidth() * MathUtils.sin(this.walkPhase) * 0.25f - this.body.getWidth() * 0.02f);
            this.backLegs.setY(-this.body.getWidth() * MathUtils.sin(this.walkPhase) * 0.25f - this.body.getWidth() * 0.02f);
        }
        // Ears and tail close half the remaining gap every update, even when stopped; the right
        // ear always mirrors the left.
        this.leftEar.setRotationRadians((this.leftEar.getRotationRadians() + earTarget) * 0.5f);
        this.rightEar.setRotationRadians(-this.leftEar.getRotationRadians());
        this.tail.setRotationRadians((this.tail.getRotationRadians() + this.tailTarget) * 0.5f);
        super.update();
    }
}

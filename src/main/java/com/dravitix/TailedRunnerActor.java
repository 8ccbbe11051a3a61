/*
 * Builds and animates a four-legged runner with a tail. initialize scales the body, four legs and
 * tail from the viewport width and groups the legs into front and back pairs. Unless the runner is
 * stopped, update advances or settles walkPhase and bobs the pairs in opposite phase. It then
 * eases the tail halfway toward tailAngle and defers to the base update.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class TailedRunnerActor extends CharacterBase {
    public final Node frontLegs;
    public final Node backLegs;
    public final BodyPart tail;
    /**
     * Kept between frames, so a stopped runner's tail keeps easing toward its last value; turning
     * sets it to 0.
     */
    public float tailAngle;

    public TailedRunnerActor() {
        this.frontLegs = ObjectRegistry.nodePool.obtain();
        this.backLegs = ObjectRegistry.nodePool.obtain();
        this.tail = new BodyPart();
        this.tailAngle = 0.0f;
    }

    @Override
    public void initialize() {
        this.characterId = 5;
        super.initialize();
        float size;
        // E.g. width 1080 gives 0.00645; a width of exactly 720 uses 0.003.
        if (Dimens.viewportWidth != 720.0f) {
            size = Dimens.viewportWidth * 0.0043f / 720.0f;
        }
        else {
            size = 0.003f;
        }
        GameAssets.sizeActor(this.body, "char_07_body", size, true);
        GameAssets.sizeActor(this.light, "char_07_light", size, true);
        GameAssets.sizeActor(this.top, "char_07_top", size, true);
        this.top.setY(this.body.getWidth() * 0.37f);
        final BodyPart child = new BodyPart();
        final BodyPart child2 = new BodyPart();
        final BodyPart child3 = new BodyPart();
        final BodyPart child4 = new BodyPart();
        GameAssets.sizeActor(child, "char_07_leg_a", size, true);
        GameAssets.sizeActor(child2, "char_07_leg_b", size, true);
        GameAssets.sizeActor(child3, "char_07_leg_a", size, true);
        GameAssets.sizeActor(child4, "char_07_leg_b", size, true);
        // The legs sit at ±half the body width; each pair holds one leg_a and one leg_b sprite,
        // and both pairs share these x positions.
        child.setX(-this.body.getWidth() / 2.0f);
        child2.setX(-child.getX());
        child3.setX(child.getX());
        child4.setX(-child.getX());
        this.frontLegs.addGroup(child);
        this.frontLegs.addGroup(child2);
        this.backLegs.addGroup(child3);
        this.backLegs.addGroup(child4);
        this.addGroup(this.frontLegs);
        this.addGroup(this.backLegs);
        GameAssets.sizeActor(this.tail, "char_07_tail", size, true, 0.5f, 1.0f);
        this.tail.setY(-this.body.getWidth() * 0.35f);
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
        this.tail.setLocalDepth(4.9f);
        this.tail.setRotation(0.0f);
        if (this.tuned) {
            this.tune.setLocalDepth(8.3f);
        }
    }

    @Override
    public void update() {
        if (!this.stopped) {
            // Turning wraps the phase into one turn and moves it halfway toward π/2 or 3π/2, where
            // sin is ±1; e.g. 2.0 becomes (2.0 + 1.571) / 2 ≈ 1.79.
            if (this.turning) {
                this.walkPhase %= 6.2831855f;
                if (this.walkPhase > 3.1415927f) {
                    this.walkPhase = (this.walkPhase + 3.1415927f + 1.5707964f) * 0.5f;
                }
                else {
                    this.walkPhase = (this.walkPhase + 1.5707964f) * 0.5f;
                }
                this.tailAngle = 0.0f;
            }
            else {
                this.walkPhase += this.speed * 4.0f;
                // A squash factor around 1 with swing 2 × (0.1 − speed): at speed 0.05 the scale
                // eases toward values between 0.9 and 1.1, and from speed 0.1 up it stays 1.
                final float n = MathUtils.sin(this.walkPhase * 2.0f) * 2.0f * Math.max(0.0f, 0.1f - this.speed) + 1.0f;
                this.setScaleX((this.getScaleX() + n) * 0.5f);
                this.setScaleY(this.getScaleX());
                // The tail target averages the current tail angle with twice the gap between
                // lastWalkPhase and the actor's rotation, plus a half-frequency wobble that
                // vanishes from speed 0.11.
                this.tailAngle = (this.tail.getRotationRadians() + (this.lastWalkPhase - this.getRotationRadians()) * 2.0f) * 0.5f;
                this.tailAngle += MathUtils.cos(this.walkPhase * 0.5f) * 4.0f * Math.max(0.0f, 0.11f - this.speed);
            }
            // The pairs bob in opposite phase by up to 10% of body width, both lowered 2%; e.g.
            // width 100 and sin 1 give 8 and −12.
            this.frontLegs.setY(this.body.getWidth() * MathUtils.sin(this.walkPhase) * 0.1f - this.body.getWidth() * 0.02f);
            this.backLegs.setY(-this.body.getWidth() * MathUtils.sin(this.walkPhase) * 0.1f - this.body.getWidth() * 0.02f);
        }
        this.tail.setRotationRadians((this.tail.getRotationRadians() + this.tailAngle) * 0.5f);
        super.update();
    }
}

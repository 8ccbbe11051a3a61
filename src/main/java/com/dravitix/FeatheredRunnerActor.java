/*
 * Builds and animates a two-legged runner that sheds feather particles while walking. initialize
 * scales the body, two tilted legs and a tail from the viewport width. update shares the walk,
 * squash and tail easing of the other runners, swings the legs opposite each other, and rolls a
 * per-frame chance to spawn a feather. playSound raises featherTimer, which adds to that chance
 * and halves on each walking frame, so sounds cause short bursts of feathers.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class FeatheredRunnerActor extends CharacterBase {
    public final BodyPart leftLeg;
    public final BodyPart rightLeg;
    public final BodyPart tail;
    public float featherTimer;
    public float tailAngle;

    public FeatheredRunnerActor() {
        this.leftLeg = new BodyPart();
        this.rightLeg = new BodyPart();
        this.tail = new BodyPart();
        this.featherTimer = 0.0f;
        this.tailAngle = 0.0f;
    }

    @Override
    public void initialize() {
        this.characterId = 7;
        super.initialize();
        float size;
        if (Dimens.viewportWidth != 720.0f) {
            // E.g. width 1080 gives 1080 × 0.0043 / 720 = 0.00645; a width of exactly 720 uses
            // 0.003.
            size = Dimens.viewportWidth * 0.0043f / 720.0f;
        }
        else {
            size = 0.003f;
        }
        GameAssets.sizeActor(this.body, "char_08_body", size, true);
        GameAssets.sizeActor(this.light, "char_08_light", size, true);
        GameAssets.sizeActor(this.top, "char_08_top", size, true);
        this.top.setY(this.body.getWidth() * 0.37f);
        GameAssets.sizeActor(this.leftLeg, "char_08_leg", size, true, 0.5f, 0.5f);
        GameAssets.sizeActor(this.rightLeg, "char_08_leg", size, true, 0.5f, 0.5f);
        this.leftLeg.setX(this.body.getWidth() * 0.21f);
        this.rightLeg.setX(-this.leftLeg.getX());
        // The legs tilt by opposite angles. They are only attached while the right leg has no
        // parent, so a repeated initialize does not add them twice.
        this.leftLeg.setRotationRadians(-0.31415927f);
        this.rightLeg.setRotationRadians(-this.leftLeg.getRotationRadians());
        if (this.rightLeg.getParent() == null) {
            this.addGroup(this.rightLeg);
            this.addGroup(this.leftLeg);
        }
        GameAssets.sizeActor(this.tail, "char_08_tail", size, true, 0.5f, 1.0f);
        this.tail.setY(-this.body.getWidth() * 0.35f);
        this.addGroup(this.tail);
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void layoutParts() {
        // Pending feather bursts are dropped here; the legs are ordered by z-index rather than by
        // local depth.
        this.featherTimer = 0.0f;
        this.rightLeg.setZIndex(3);
        this.leftLeg.setZIndex(3);
        this.tail.setLocalDepth(4.9f);
        this.tail.setRotation(0.0f);
        if (this.tuned) {
            this.tune.setLocalDepth(8.3f);
        }
    }

    @Override
    public void update() {
        if (!this.stopped) {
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
                final float n = MathUtils.sin(this.walkPhase * 2.0f) * 2.0f * Math.max(0.0f, 0.1f - this.speed) + 1.0f;
                this.setScaleX((this.getScaleX() + n) * 0.5f);
                this.setScaleY(this.getScaleX());
                this.tailAngle = (this.tail.getRotationRadians() + (this.lastWalkPhase - this.getRotationRadians()) * 2.0f) * 0.5f;
                // This wobble runs at half the walk frequency, and it vanishes from speed 0.11.
                this.tailAngle += MathUtils.cos(this.walkPhase * 0.5f) * 4.0f * Math.max(0.0f, 0.11f - this.speed);
                // The right leg mirrors the left, swinging up to 27% of body width.
                this.leftLeg.setY(this.body.getWidth() * MathUtils.sin(this.walkPhase) * 0.27f);
                this.rightLeg.setY(-this.leftLeg.getY());
                // MathUtils.random(100) yields 0 to 100. So at speed 0.05, right after a jump, the
                // threshold 150.5 always spawns, and on the next frame 75.5 spawns for 76 of the
                // 101 values.
                if (MathUtils.random(100) < this.speed * 10.0f + this.featherTimer) {
                    this.spawnFeather();
                }
                // The timer decays only on walking frames; while turning or stopped it keeps
                // whatever sounds add.
                this.featherTimer *= 0.5f;
            }
        }
        this.tail.setRotationRadians((this.tail.getRotationRadians() + this.tailAngle) * 0.5f);
        super.update();
    }

    /**
     * This does nothing without an active world, while needsRefresh is set, or while
     * sessionCounter is nonzero. Otherwise it spawns one feather at a random angle, runnerRadius
     * away from the runner.
     */
    private void spawnFeather() {
        if (GameState.gameplayStage == null || GameMain.instance.needsRefresh || GameMain.sessionCounter != 0) {
            return;
        }
        // A random whole-degree angle converted to radians. Sin gives x and cos gives y, so angle
        // 0 lies on the +y side of the runner.
        final float n = MathUtils.random(360) * 0.017453292f;
        // The scale is 0.0055 times a random factor from 1.00 to 1.50.
        final Particle spawn = GameState.gameplayStage.effects.addEffect("char_08_feather", (1.0f + 0.01f * MathUtils.random(50)) * 0.0055f);
        spawn.setX(GameState.gameplayStage.runner.getX() + Dimens.runnerRadius * MathUtils.sin(n));
        spawn.setY(GameState.gameplayStage.runner.getY() + Dimens.runnerRadius * MathUtils.cos(n));
        spawn.frames = 10;
        spawn.shrinkStep = 0.05f;
        spawn.growStep = -0.001f;
        spawn.setRotation(MathUtils.random(360));
        spawn.spin = -MathUtils.random(100) * 0.001f;
        // 50 of the 101 possible values pass, so just under half of the feathers are mirrored and
        // spin the other way.
        if (MathUtils.random(100) > 50) {
            final Particle pulsingImage = spawn;
            pulsingImage.spin = -pulsingImage.spin;
            spawn.setScaleX(-1.0f);
        }
    }

    @Override
    public void playSound(final String s) {
        super.playSound(s);
        // s must be non-null. A Jump adds 150, which is above the largest roll of 100, so the next
        // walking frame always spawns a feather.
        if (s.equals("Jump")) {
            this.featherTimer += 150.0f;
        }
        else {
            this.featherTimer += 75.0f;
        }
    }
}

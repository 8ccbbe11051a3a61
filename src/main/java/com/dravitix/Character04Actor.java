/*
 * Builds and animates a two-legged winged character that sheds feathers: initialize sizes the
 * body, two mirrored legs and two mirrored wings, layoutParts resets depth order, wing pose and
 * feather chance, and update moves the legs and wings with a walk phase and may spawn a feather
 * particle. playSound raises featherChance, update halves it each frame while not stopped, so a
 * sound causes a short burst of feathers.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class Character04Actor extends CharacterBase {
    public final BodyPart legLeft = new BodyPart();
    public final BodyPart legRight = new BodyPart();

    public float featherChance = 0;
    public final BodyPart wingRight = new BodyPart();
    public final BodyPart wingLeft = new BodyPart();

    public Character04Actor() {
        super();
    }

    @Override
    public void initialize() {
        characterId = 10;

        super.initialize();

        // At a 720-wide viewport 0.0035 is used; otherwise 0.0046 scaled by width, e.g. 1080 gives
        // 0.0069.
        float bodyScale = (Dimens.viewportWidth == 720) ? 0.0035f : 0.0046f * Dimens.viewportWidth / 720;

        GameAssets.sizeActor(body, "char_04_body", bodyScale, true, 0.5f, 0.5f);
        GameAssets.sizeActor(light, "char_04_light", bodyScale, true, 0.5f, 0.5f);
        GameAssets.sizeActor(top, "char_04_top", bodyScale, true, 0.5f, 0.5f);
        top.setY(body.getWidth() * 0.329f);

        GameAssets.sizeActor(legRight, "char_12_leg", bodyScale, true, 0.5f, 0.5f);
        GameAssets.sizeActor(legLeft, "char_12_leg", bodyScale, true, 0.5f, 0.5f);
        legRight.setX(body.getWidth() * 0.21f);
        legLeft.setX(-legRight.getX());
        // Legs splay by -0.314 radians on the right and +0.314 on the left, mirroring each other.
        legRight.setRotationRadians(-0.31415927f);
        legLeft.setRotationRadians(-legRight.getRotationRadians());
        if (legLeft.getParent() == null) {
            addGroup(legLeft);
            addGroup(legRight);
        }
        GameAssets.sizeActor(wingLeft, "char_04_wing", bodyScale, true, 0.1111f, 0.7097f);
        GameAssets.sizeActor(wingRight, "char_04_wing", bodyScale, true, 0.1111f, 0.7097f);
        // The right wing reuses the same image flipped horizontally, and its position copies the
        // left wing's with X negated.
        wingRight.setScaleX(-1);
        wingLeft.setX(body.getWidth() * 0.28f);
        wingLeft.setY(body.getWidth() * 0.125f);
        wingRight.setX(-wingLeft.getX());
        wingRight.setY(wingLeft.getY());
        if (wingLeft.getParent() == null) {
            addGroup(wingLeft);
            addGroup(wingRight);
        }
    }


    @Override
    public void layoutParts() {
        featherChance = 0;

        // When the legs have no parent, wings and legs are all added again before their z-index is
        // set.
        if (legLeft.getParent() == null) {
            addGroup(wingLeft);
            addGroup(wingRight);
            addGroup(legLeft);
            addGroup(legRight);
        }
        legLeft.setZIndex(3);
        legRight.setZIndex(3);
        wingLeft.setZIndex(4);
        wingRight.setZIndex(4);

        // Wings start folded at -pi/2 and +pi/2, the same angle update uses at slow speed.
        wingLeft.setRotationRadians(-1.5707964f);
        wingRight.setRotationRadians(1.5707964f);
    }


    @Override
    public void update() {
        // Stays 0 while stopped or turning, so the wings then ease toward 0.
        float wingAngle = 0;

        if (!stopped) {
            if (!turning) {
                this.walkPhase += speed * 4;

                // Legs move in opposite phase by up to 27% of body width.
                legRight.setY(body.getWidth() * MathUtils.sin(walkPhase) * 0.27f);
                legLeft.setY(-legRight.getY());

                float scaleY = MathUtils.sin(this.walkPhase * 2) * 2 * Math.max(0, 0.1f - speed) + 1;

                if (speed > 0.075f) {
                    float r = MathUtils.sin(this.walkPhase);
                    // Above speed 0.075 the wings open with speed, e.g. at 0.1 about 0.8 - 1.571 =
                    // -0.771 radians, plus a flap of 0.05 * sin(phase).
                    wingAngle = 8.0f * speed + -1.5707964f + speed * 0.5f * r;
                }
                else {
                    wingAngle = -1.5707964f;
                }
                setScale((getScaleX() + scaleY) * 0.5f);
            }

            // random(100) yields 0 to 100 inclusive, so at speed 0.1 with no boost only 0 passes
            // (1 in 101); after a jump the threshold exceeds 100 and a feather spawns for sure.
            if (MathUtils.random(100) < 10.0f * speed + this.featherChance) {
                spawnFeather();
            }
            // Halving makes a jump's 150 drop to 75, 37.5 and so on; the decay only runs while not
            // stopped.
            featherChance = featherChance * 0.5f;
        }
        // The left wing moves halfway toward wingAngle each update and the right copies it
        // negated.
        wingLeft.setRotationRadians((wingLeft.getRotationRadians() * 1 + wingAngle) * 0.5f);
        wingRight.setRotationRadians(-wingLeft.getRotationRadians());

        super.update();
    }

    @Override
    public void playSound(String name) {
        super.playSound(name);

        // A jump sound adds 150 to featherChance and any other sound adds 75; name must be
        // non-null.
        if (name.equals("Jump")) {
            featherChance = featherChance + 150;
        }
        else {
            featherChance = featherChance + 75;
        }
    }

    // spawns a feather particle at a random angle around the player
    private void spawnFeather() {
        // Feathers are spawned only when a gameplay stage exists, the game is updating and
        // sessionCounter is 0.
        if (GameState.gameplayStage != null && GameMain.instance.updating && GameMain.sessionCounter == 0) {
            // A whole-degree angle from 0 to 360 converted to radians.
            float angle = MathUtils.random(360) * 0.017453292f;
            // Feather size varies randomly from 1.0 to 1.5 times 0.0055.
            Particle jet = GameState.gameplayStage.effects.addEffect("char_04_feather", (MathUtils.random(50) * 0.01f + 1.0f) * 0.0055f);
            // Using sin for X and cos for Y measures the angle from the +Y axis. The distance from
            // the player is Dimens.runnerRadius.
            jet.setX(GameState.gameplayStage.runner.getX() + Dimens.runnerRadius * MathUtils.sin(angle));
            jet.setY(GameState.gameplayStage.runner.getY() + Dimens.runnerRadius * MathUtils.cos(angle));
            jet.frames = 10;
            jet.shrinkStep = 0.05f;
            jet.growStep = -0.001f;
            jet.setRotation(MathUtils.random(360));
            jet.spin = -MathUtils.random(100) * 0.001f;
            // Values 51 to 100 flip the spin direction and mirror the feather, so about half spin
            // each way.
            if (MathUtils.random(100) > 50) {
                jet.spin = -jet.spin;
                jet.setScaleX(-1);
            }
        }
    }
}

/*
 * Builds a feather character sized with one scale for every part, then animates a waddle and
 * scatters feather particles around the runner. initialize sizes body, light, top, the two leg
 * nodes, ears and tail and attaches them, positioning each from body.getWidth(). layoutParts
 * resets depths, tail angle and featherChance, update advances walkPhase and eases parts toward
 * their targets before the base update, and playSound adds to featherChance, which walking frames
 * halve.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class FeatherCharacter19 extends CharacterBase {
    public final float restAngle = 0.43633232f;
    public final BodyPart leftEar = new BodyPart();
    public final BodyPart rightEar = new BodyPart();
    /**
     * Pooled nodes, each grouping two leg sprites so update can move a pair with one setY.
     */
    public final Node leftLegs = ObjectRegistry.nodePool.obtain();
    public final Node rightLegs = ObjectRegistry.nodePool.obtain();
    public final BodyPart tail = new BodyPart();
    public float tailTarget = 0;
    /**
     * Bonus added to the 0..100 spawn roll; reset in layoutParts, raised in playSound.
     */
    public float featherChance = 0;

    @Override
    public void initialize() {
        characterId = 20;
        super.initialize();
        float scale = 0.0028f;

        // One scale serves every part here; at a 1440-wide viewport it becomes 1440*0.0036/720 =
        // 0.0072.
        if (Dimens.viewportWidth != 720) // width that the scale was set up for
            scale = Dimens.viewportWidth * 0.0036f / 720.0f;

        // body is sized first since every offset below is a fraction of its width.
        GameAssets.sizeActor(body, "char_19_body", scale, true);
        GameAssets.sizeActor(light, "char_19_light", scale, true);
        GameAssets.sizeActor(top, "char_19_top", scale, true);

        top.setY(body.getWidth() * 0.31f);

        BodyPart legLeft1 = new BodyPart();
        BodyPart legLeft2 = new BodyPart();
        BodyPart legRight1 = new BodyPart();
        BodyPart legRight2 = new BodyPart();

        GameAssets.sizeActor(legLeft1, "char_19_leg", scale, true);
        GameAssets.sizeActor(legLeft2, "char_19_leg", scale, true);
        GameAssets.sizeActor(legRight1, "char_19_leg", scale, true);
        GameAssets.sizeActor(legRight2, "char_19_leg", scale, true);

        // Legs in both nodes sit 0.21 body widths either side of centre.
        legLeft1.setX(body.getWidth() * 0.21f);
        legLeft2.setX(-legLeft1.getX());
        legRight1.setX(legLeft1.getX());
        legRight2.setX(-legLeft1.getX());

        leftLegs.addGroup(legLeft1);
        leftLegs.addGroup(legLeft2);
        rightLegs.addGroup(legRight1);
        rightLegs.addGroup(legRight2);

        addGroup(leftLegs);
        addGroup(rightLegs);

        GameAssets.sizeActor(leftEar, "char_19_ear", scale, true, 0.5f, 0.954545f);
        GameAssets.sizeActor(rightEar, "char_19_ear", scale, true, 0.5f, 0.954545f);
        // Negative X scale mirrors the right ear; its offsets and angle copy the left ear's with
        // sign flipped.
        rightEar.setScaleX(-1);

        leftEar.setX(-body.getWidth() * 0.35f);
        leftEar.setY(body.getWidth() * 0.07f);

        rightEar.setX(-leftEar.getX());
        rightEar.setY(leftEar.getY());

        leftEar.setRotation(0.33633232f);
        rightEar.setRotation(-leftEar.getRotation());

        addGroup(leftEar);
        addGroup(rightEar);

        GameAssets.sizeActor(tail, "char_19_tail", scale, true, 0.5f, 1.0f);

        tail.setY(-body.getWidth() * 0.3f);

        addGroup(tail);
    }

    @Override
    public void pause() {
        leftLegs.notifyListener();
        rightLegs.notifyListener();

        super.pause();
    }

    @Override
    public void layoutParts() {
        featherChance = 0;
        top.setLocalDepth(3.0f);
        // Depth order: top and legs 3.0, tail 4.9, ears 8.1, tune 8.3 if tuned.
        leftLegs.setLocalDepth(3.0f);
        rightLegs.setLocalDepth(leftLegs.getLocalDepth());
        leftEar.setLocalDepth(8.1f);
        rightEar.setLocalDepth(leftEar.getLocalDepth());

        tail.setLocalDepth(4.9f);
        tail.setRotation(0);

        if(tuned)
            tune.setLocalDepth(8.3f);
    }

    @Override
    public void update() {
        float legTarget = restAngle;
        if(!stopped) {
            if(turning) {
                // Turning wraps the phase and halves its distance to π/2 or 3π/2 each frame; e.g.
                // 2.0 becomes (2.0+1.5708)/2 ≈ 1.785 toward 1.571.
                walkPhase = walkPhase%(float)(Math.PI*2.0f);
                if(walkPhase > 3.1415927f) {
                    walkPhase = walkPhase + 3.1415927f;
                    walkPhase = (walkPhase + 1.5707964f)*0.5f;
                } else {
                    walkPhase = (walkPhase + 1.5707964f)*0.5f;
                }
                tailTarget = 0;
            } else {
                walkPhase += speed*4.0f;
                // k equals 1 from speed 0.1 up; below that it wobbles by up to 2*(0.1 - speed) at
                // twice the step rate.
                float k = 1.0f + MathUtils.sin(walkPhase*2.0f)*2.0f*Math.max(0, 0.1f - speed);
                setScaleX((k + getScaleX())*0.5f);
                setScaleY(getScaleX());

                // Ear target tracks the body wobble: restAngle + (k - 1).
                legTarget = restAngle - (1.0f - k);
                // Target is the average of the tail angle and 2*(lastWalkPhase - body rotation),
                // plus a sway of size 4*(0.11 - speed) that vanishes from 0.11 up.
                tailTarget = tail.getRotationRadians();
                tailTarget += (lastWalkPhase - getRotationRadians())*2.0f;
                tailTarget *= 0.5f;
                tailTarget += MathUtils.cos(walkPhase*0.5f)*4.0f*Math.max(0, 0.11f-speed);

                // With the roll in 0..100, featherChance of 100 or more makes a spawn certain.
                if(MathUtils.random(100) < speed*10.0f + featherChance) {
                    spawnFeather();
                }

                featherChance *= 0.5f;
            }
            // Left and right leg nodes move in opposite phase, both lowered 0.02 body widths.
            leftLegs.setY(body.getWidth() * MathUtils.sin(walkPhase) * 0.3f - body.getWidth() * 0.02f);
            rightLegs.setY(-body.getWidth() * MathUtils.sin(walkPhase) * 0.3f - body.getWidth() * 0.02f);
        }

        leftEar.setRotationRadians((leftEar.getRotationRadians() + legTarget) * 0.5f);
        rightEar.setRotationRadians(-leftEar.getRotationRadians());

        // Tail moves halfway to tailTarget each frame, even while stopped.
        tail.setRotationRadians((tail.getRotationRadians() + tailTarget) * 0.5f);

        super.update();
    }

    private void spawnFeather() {
        // Spawning is skipped without a gameplay stage, during a pending refresh, or when
        // sessionCounter is non-zero.
        if(GameState.gameplayStage == null || GameMain.instance.needsRefresh || GameMain.sessionCounter != 0)
            return;

        float r = MathUtils.random(360)*MathUtils.degRad;
        Particle newTune = GameState.gameplayStage.effects.addEffect("char_19_feather", (1.0f + MathUtils.random(50)*0.01f)*0.0055f);
        // Feather sits Dimens.runnerRadius from the runner, with angle r measured from +Y since X
        // uses sin.
        newTune.setX(GameState.gameplayStage.runner.getX() + Dimens.runnerRadius * MathUtils.sin(r));
        newTune.setY(GameState.gameplayStage.runner.getY() + Dimens.runnerRadius * MathUtils.cos(r));
        newTune.frames = 10;
        newTune.shrinkStep = 0.05f;
        newTune.growStep = -0.001f;
        newTune.setRotation(MathUtils.random(360));
        newTune.spin = -MathUtils.random(100)*0.001f;
        // Rolls of 51..100 flip the spin sign and mirror the sprite.
        if(MathUtils.random(100) > 50) {
            newTune.spin = -newTune.spin;
            newTune.setScaleX(-1);
        }
    }

    @Override
    public void playSound(String name) {
        super.playSound(name);
        // Jump adds 150 to featherChance, other sounds 75, after the base sound plays.
        if(name.equals("Jump")) {
            featherChance += 150;
        } else {
            featherChance += 75;
        }
    }
}

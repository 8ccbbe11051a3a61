/*
 * Assembles a feather character from body, light and top sprites, two leg nodes, mirrored ears and
 * a tail, then animates a waddle and drops feather particles near the runner. initialize must run
 * first, since it sizes every part from body.getWidth() and attaches the groups update moves.
 * layoutParts resets depths, tail angle and featherChance; update advances walkPhase, eases the
 * parts toward targets and rolls for a feather; playSound feeds featherChance, which decays by
 * half each walking frame.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

/**
 * Same rig as the other feather characters, except the top piece is also given a local depth.
 */
public class FeatherCharacter17 extends CharacterBase {
    public final float restAngle = 0.43633232f;
    public final BodyPart leftEar = new BodyPart();
    public final BodyPart rightEar = new BodyPart();
    /**
     * Both leg nodes are taken from the shared pool, not constructed, and each carries a pair of
     * leg sprites moved as one unit.
     */
    public final Node leftLegs = ObjectRegistry.nodePool.obtain();
    public final Node rightLegs = ObjectRegistry.nodePool.obtain();
    public final BodyPart tail = new BodyPart();
    public float tailTarget = 0;
    /**
     * Spawn bonus added to the 0..100 roll in update; from 100 up a spawn is certain.
     */
    public float featherChance = 0;

    @Override
    public void initialize() {
        characterId = 16;
        super.initialize();
        float scale = 0.0028f;
        // At a 540-wide viewport this gives 540*0.0036/720 = 0.0027, and bodyScale below becomes
        // 0.003225.
        if (Dimens.viewportWidth != 720) // width that the scale was set up for
            scale = Dimens.viewportWidth * 0.0036f / 720.0f;

        float bodyScale = 0.0032f;
        if (Dimens.viewportWidth != 720) // width that the scale was set up for
            bodyScale = Dimens.viewportWidth * 0.0043f / 720.0f;

        GameAssets.sizeActor(body, "char_17_body", bodyScale, true);
        GameAssets.sizeActor(light, "char_17_light", bodyScale, true);
        GameAssets.sizeActor(top, "char_17_top", bodyScale, true);

        top.setY(body.getWidth() * 0.51f);
        top.setLocalDepth(3.0f);

        BodyPart legLeft1 = new BodyPart();
        BodyPart legLeft2 = new BodyPart();
        BodyPart legRight1 = new BodyPart();
        BodyPart legRight2 = new BodyPart();

        GameAssets.sizeActor(legLeft1, "char_17_leg", scale, true);
        GameAssets.sizeActor(legLeft2, "char_17_leg", scale, true);
        GameAssets.sizeActor(legRight1, "char_17_leg", scale, true);
        GameAssets.sizeActor(legRight2, "char_17_leg", scale, true);

        // Legs sit 0.31 body widths either side of centre in both nodes.
        legLeft1.setX(body.getWidth() * 0.31f);
        legLeft2.setX(-legLeft1.getX());
        legRight1.setX(legLeft1.getX());
        legRight2.setX(-legLeft1.getX());

        leftLegs.addGroup(legLeft1);
        leftLegs.addGroup(legLeft2);
        rightLegs.addGroup(legRight1);
        rightLegs.addGroup(legRight2);

        addGroup(leftLegs);
        addGroup(rightLegs);

        GameAssets.sizeActor(leftEar, "char_17_ear", scale, true, 0.5f, 0.954545f);
        GameAssets.sizeActor(rightEar, "char_17_ear", scale, true, 0.5f, 0.954545f);
        // Negative X scale mirrors the right ear, whose offsets and angle are then the left ear's
        // negated.
        rightEar.setScaleX(-1);

        leftEar.setX(-body.getWidth() * 0.35f);
        leftEar.setY(body.getWidth() * 0.07f);

        rightEar.setX(-leftEar.getX());
        rightEar.setY(leftEar.getY());

        leftEar.setRotation(0.33633232f);
        rightEar.setRotation(-leftEar.getRotation());

        addGroup(leftEar);
        addGroup(rightEar);

        GameAssets.sizeActor(tail, "char_17_tail", scale, true, 0.5f, 1.0f);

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
        // Cleared here so feather bonuses from earlier sounds do not carry into a new layout.
        featherChance = 0;
        top.setLocalDepth(3.0f);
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
                // While turning, the phase is wrapped to one cycle and then halved toward π/2 or
                // 3π/2; e.g. 1.0 becomes (1.0+1.5708)/2 ≈ 1.285, so the legs ease to full stride
                // instead of snapping.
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
                // Squash factor: 1 plus sin(2×phase) scaled by 2*(0.1 - speed), so only slow
                // walking wobbles the body.
                float k = 1.0f + MathUtils.sin(walkPhase*2.0f)*2.0f*Math.max(0, 0.1f - speed);
                setScaleX((k + getScaleX())*0.5f);
                setScaleY(getScaleX());

                // legTarget, which drives the ears, equals restAngle + (k - 1), tying ear flap to
                // the body wobble.
                legTarget = restAngle - (1.0f - k);
                // Resulting target is (tail angle + 2*(lastWalkPhase - body rotation))/2 plus a
                // sway at half the phase rate of size 4*(0.11 - speed), which is zero from speed
                // 0.11 up.
                tailTarget = tail.getRotationRadians();
                tailTarget += (lastWalkPhase - getRotationRadians())*2.0f;
                tailTarget *= 0.5f;
                tailTarget += MathUtils.cos(walkPhase*0.5f)*4.0f*Math.max(0, 0.11f-speed);

                if(MathUtils.random(100) < speed*10.0f + featherChance) {
                    spawnFeather();
                }

                // Halved only on walking frames, so the bonus persists while stopped or turning.
                featherChance *= 0.5f;
            }
            leftLegs.setY(body.getWidth() * MathUtils.sin(walkPhase) * 0.3f - body.getWidth() * 0.02f);
            rightLegs.setY(-body.getWidth() * MathUtils.sin(walkPhase) * 0.3f - body.getWidth() * 0.02f);
        }

        leftEar.setRotationRadians((leftEar.getRotationRadians() + legTarget) * 0.5f);
        rightEar.setRotationRadians(-leftEar.getRotationRadians());

        // Tail steps halfway to tailTarget each frame, including when stopped.
        tail.setRotationRadians((tail.getRotationRadians() + tailTarget) * 0.5f);

        super.update();
    }

    private void spawnFeather() {
        if(GameState.gameplayStage == null || GameMain.instance.needsRefresh || GameMain.sessionCounter != 0)
            return;

        // Random whole-degree angle from 0 to 360, converted to radians for sin and cos.
        float r = MathUtils.random(360)*MathUtils.degRad;
        // Particle size factor ranges from 0.0055 up to 0.00825, i.e. 1.0 to 1.5 times the base in
        // 0.01 steps.
        Particle newTune = GameState.gameplayStage.effects.addEffect("char_17_feather", (1.0f + MathUtils.random(50)*0.01f)*0.0055f);
        // sin drives X and cos drives Y, placing the feather Dimens.runnerRadius from the runner
        // with angle r measured from the +Y axis.
        newTune.setX(GameState.gameplayStage.runner.getX() + Dimens.runnerRadius * MathUtils.sin(r));
        newTune.setY(GameState.gameplayStage.runner.getY() + Dimens.runnerRadius * MathUtils.cos(r));
        newTune.frames = 10;
        newTune.shrinkStep = 0.05f;
        newTune.growStep = -0.001f;
        newTune.setRotation(MathUtils.random(360));
        newTune.spin = -MathUtils.random(100)*0.001f;
        if(MathUtils.random(100) > 50) {
            newTune.spin = -newTune.spin;
            newTune.setScaleX(-1);
        }
    }

    @Override
    public void playSound(String name) {
        // Jump adds 150 to featherChance, any other sound 75, each after the base sound plays.
        super.playSound(name);
        if(name.equals("Jump")) {
            featherChance += 150;
        } else {
            featherChance += 75;
        }
    }
}

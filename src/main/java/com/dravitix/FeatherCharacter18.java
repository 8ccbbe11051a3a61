/*
 * Builds a feather character whose parts use three separate size scales, then animates its gait
 * and sheds feather particles around the runner. initialize sizes the body, light, top, two leg
 * nodes, ears and tail and parents them to this character; layoutParts resets depths, tail angle
 * and featherChance. Each update moves the legs by walkPhase, eases ears, tail and body scale
 * halfway toward targets, possibly spawns a feather, then calls the base update. playSound raises
 * featherChance, which each walking frame halves.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class FeatherCharacter18 extends CharacterBase {
    public final float restAngle = 0.43633232f;
    public final BodyPart leftEar = new BodyPart();
    public final BodyPart rightEar = new BodyPart();
    public final Node leftLegs = ObjectRegistry.nodePool.obtain();
    public final Node rightLegs = ObjectRegistry.nodePool.obtain();
    /**
     * Tail is sized at a fixed scale in initialize and its angle is eased toward tailTarget in
     * update.
     */
    public final BodyPart tail = new BodyPart();
    public float tailTarget = 0;
    public float featherChance = 0;

    @Override
    public void initialize() {
        characterId = 19;
        super.initialize();

        // legScale sizes both the legs and the ears; at a 1080-wide viewport it is 1080*0.0023/720
        // = 0.00345.
        float legScale = 0.0015f;
        if (Dimens.viewportWidth != 720) // width that the scale was set up for
            legScale = Dimens.viewportWidth * 0.0023f / 720.0f;

        // At 1080 wide this becomes 0.00795, and topScale below becomes 0.0054.
        float bodyScale = 0.004f;
        if (Dimens.viewportWidth != 720) // width that the scale was set up for
            bodyScale = Dimens.viewportWidth * 0.0053f / 720.0f;

        float topScale = 0.0028f;
        if (Dimens.viewportWidth != 720) // width that the scale was set up for
            topScale = Dimens.viewportWidth * 0.0036f / 720.0f;

        // body uses bodyScale while light and top share topScale; offsets later read
        // body.getWidth(), so body is sized first.
        GameAssets.sizeActor(body, "char_18_body", bodyScale, true);
        GameAssets.sizeActor(light, "char_18_light", topScale, true);
        GameAssets.sizeActor(top, "char_18_top", topScale, true);

        top.setY(body.getWidth() * 0.21f);
        top.setLocalDepth(3.0f);

        BodyPart legLeft1 = new BodyPart();
        BodyPart legLeft2 = new BodyPart();
        BodyPart legRight1 = new BodyPart();
        BodyPart legRight2 = new BodyPart();

        GameAssets.sizeActor(legLeft1, "char_18_leg", legScale, true);
        GameAssets.sizeActor(legLeft2, "char_18_leg", legScale, true);
        GameAssets.sizeActor(legRight1, "char_18_leg", legScale, true);
        GameAssets.sizeActor(legRight2, "char_18_leg", legScale, true);

        // Each leg node holds sprites at +0.31 and -0.31 body widths.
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

        GameAssets.sizeActor(leftEar, "char_18_ear", legScale, true, 0.5f, 0.954545f);
        GameAssets.sizeActor(rightEar, "char_18_ear", legScale, true, 0.5f, 0.954545f);
        rightEar.setScaleX(-1);

        leftEar.setX(-body.getWidth() * 0.35f);
        leftEar.setY(body.getWidth() * 0.07f);

        rightEar.setX(-leftEar.getX());
        rightEar.setY(leftEar.getY());

        leftEar.setRotation(0.33633232f);
        rightEar.setRotation(-leftEar.getRotation());

        addGroup(leftEar);
        addGroup(rightEar);

        // Tail uses a fixed 0.0055 scale regardless of viewport width.
        GameAssets.sizeActor(tail, "char_18_tail", 0.0055f, true, 0.5f, 1.0f);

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
        // Depth values in order: top and legs 3.0, tail 4.9, ears 8.1, tune 8.3 when tuned.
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
                // Turning wraps the phase and halves its distance to π/2 (up to π) or 3π/2 (above
                // π) each frame; e.g. 5.0 becomes (5.0+π+π/2)/2 ≈ 4.856 toward 4.712.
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
                // At speed 0.02, amplitude is 2*0.08 = 0.16, so k ranges 0.84 to 1.16; at speed
                // 0.1 or more, k is 1.
                float k = 1.0f + MathUtils.sin(walkPhase*2.0f)*2.0f*Math.max(0, 0.1f - speed);
                // Body scale moves halfway to k, and Y copies X so the squash is uniform.
                setScaleX((k + getScaleX())*0.5f);
                setScaleY(getScaleX());

                legTarget = restAngle - (1.0f - k);
                tailTarget = tail.getRotationRadians();
                tailTarget += (lastWalkPhase - getRotationRadians())*2.0f;
                tailTarget *= 0.5f;
                tailTarget += MathUtils.cos(walkPhase*0.5f)*4.0f*Math.max(0, 0.11f-speed);

                // The roll is 0..100 inclusive; featherChance 150 right after a jump guarantees a
                // spawn, then 75, 37.5 and so on as it halves.
                if(MathUtils.random(100) < speed*10.0f + featherChance) {
                    spawnFeather();
                }

                featherChance *= 0.5f;
            }
            // Leg nodes swing in opposite phase, each dropped 0.02 body widths; at sin 0 both sit
            // at -0.02 widths.
            leftLegs.setY(body.getWidth() * MathUtils.sin(walkPhase) * 0.3f - body.getWidth() * 0.02f);
            rightLegs.setY(-body.getWidth() * MathUtils.sin(walkPhase) * 0.3f - body.getWidth() * 0.02f);
        }

        // Easing runs even when stopped, when legTarget stays restAngle, so the ears settle at
        // rest.
        leftEar.setRotationRadians((leftEar.getRotationRadians() + legTarget) * 0.5f);
        rightEar.setRotationRadians(-leftEar.getRotationRadians());

        tail.setRotationRadians((tail.getRotationRadians() + tailTarget) * 0.5f);

        super.update();
    }

    private void spawnFeather() {
        // No feather without a gameplay stage, during a pending refresh, or with sessionCounter
        // non-zero.
        if(GameState.gameplayStage == null || GameMain.instance.needsRefresh || GameMain.sessionCounter != 0)
            return;

        float r = MathUtils.random(360)*MathUtils.degRad;
        Particle newTune = GameState.gameplayStage.effects.addEffect("char_18_feather", (1.0f + MathUtils.random(50)*0.01f)*0.0055f);
        // The offset is Dimens.runnerRadius along direction r, measured from +Y because X
        // uses sin.
        newTune.setX(GameState.gameplayStage.runner.getX() + Dimens.runnerRadius * MathUtils.sin(r));
        newTune.setY(GameState.gameplayStage.runner.getY() + Dimens.runnerRadius * MathUtils.cos(r));
        newTune.frames = 10;
        newTune.shrinkStep = 0.05f;
        newTune.growStep = -0.001f;
        newTune.setRotation(MathUtils.random(360));
        // Spin starts between -0.1 and 0; on a roll above 50 it is negated and the sprite
        // mirrored.
        newTune.spin = -MathUtils.random(100)*0.001f;
        if(MathUtils.random(100) > 50) {
            newTune.spin = -newTune.spin;
            newTune.setScaleX(-1);
        }
    }

    @Override
    public void playSound(String name) {
        super.playSound(name);
        // Any sound raises featherChance after the base plays: 150 on a jump, 75 otherwise.
        if(name.equals("Jump")) {
            featherChance += 150;
        } else {
            featherChance += 75;
        }
    }
}

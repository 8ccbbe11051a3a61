/*
 * Builds and animates a rig of body, light and top sprites, two mirrored ears, a tail and two
 * pooled leg nodes, and scatters feather particles around the runner while it walks. initialize
 * sizes and places the parts once, and layoutParts resets depths, tail rotation and featherChance.
 * update advances walkPhase each frame and eases the ears, tail and body scale toward targets
 * before calling the base update. playSound raises featherChance, which update spends as a spawn
 * probability.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class FeatherCharacter16 extends CharacterBase {
    public final float restAngle = 0.43633232f;
    public final BodyPart leftEar = new BodyPart();
    public final BodyPart rightEar = new BodyPart();
    public final Node leftLegs = ObjectRegistry.nodePool.obtain();
    public final Node rightLegs = ObjectRegistry.nodePool.obtain();
    public final BodyPart tail = new BodyPart();
    /**
     * Kept across frames and zeroed only while turning, so when stopped the tail keeps easing
     * toward its last target.
     */
    public float tailTarget = 0;
    public float featherChance = 0;

    @Override
    public void initialize() {
        characterId = 17;
        super.initialize();
        float scale = 0.0028f;
        if (Dimens.viewportWidth != 720) // width that the scale was set up for
            scale = Dimens.viewportWidth * 0.0036f / 720.0f;

        float bodyScale = 0.0032f;
        if (Dimens.viewportWidth != 720) // width that the scale was set up for
            bodyScale = Dimens.viewportWidth * 0.0043f / 720.0f;

        // body is sized first because every later offset is a fraction of body.getWidth().
        GameAssets.sizeActor(body, "char_16_body", bodyScale, true);
        GameAssets.sizeActor(light, "char_16_light", bodyScale, true);
        GameAssets.sizeActor(top, "char_16_top", bodyScale, true);

        top.setY(body.getWidth() * 0.31f);

        BodyPart legLeft1 = new BodyPart();
        BodyPart legLeft2 = new BodyPart();
        BodyPart legRight1 = new BodyPart();
        BodyPart legRight2 = new BodyPart();

        GameAssets.sizeActor(legLeft1, "char_16_leg", scale, true);
        GameAssets.sizeActor(legLeft2, "char_16_leg", scale, true);
        GameAssets.sizeActor(legRight1, "char_16_leg", scale, true);
        GameAssets.sizeActor(legRight2, "char_16_leg", scale, true);

        // Each leg node holds one sprite at +0.21 body widths and one at -0.21; the two nodes
        // differ only in the vertical motion update gives them.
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

        GameAssets.sizeActor(leftEar, "char_16_ear", scale, true, 0.5f, 0.954545f);
        GameAssets.sizeActor(rightEar, "char_16_ear", scale, true, 0.5f, 0.954545f);
        // Mirrors the right ear; its position and rotation are the left ear's values negated,
        // keeping the pair symmetric.
        rightEar.setScaleX(-1);

        leftEar.setX(-body.getWidth() * 0.35f);
        leftEar.setY(body.getWidth() * 0.07f);

        rightEar.setX(-leftEar.getX());
        rightEar.setY(leftEar.getY());

        leftEar.setRotation(0.33633232f);
        rightEar.setRotation(-leftEar.getRotation());

        addGroup(leftEar);
        addGroup(rightEar);

        GameAssets.sizeActor(tail, "char_16_tail", scale, true, 0.5f, 1.0f);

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
        // Part depth order: legs 3.0, tail 4.9, ears 8.1, and tune 8.3 when tuned.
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
                // While turning, each frame halves the phase's distance to π/2 (phase up to π) or
                // to 3π/2 (above π); e.g. 4.0 becomes (4.0+π+π/2)/2 ≈ 4.356, closing on 4.712, so
                // the legs settle at full stride.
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
                // k wobbles around 1 with amplitude 2*(0.1 - speed): at speed 0.05 it swings from
                // 0.9 to 1.1, and from speed 0.1 up it stays exactly 1.
                float k = 1.0f + MathUtils.sin(walkPhase*2.0f)*2.0f*Math.max(0, 0.1f - speed);
                setScaleX((k + getScaleX())*0.5f);
                setScaleY(getScaleX());

                legTarget = restAngle - (1.0f - k);
                tailTarget = tail.getRotationRadians();
                tailTarget += (lastWalkPhase - getRotationRadians())*2.0f;
                tailTarget *= 0.5f;
                tailTarget += MathUtils.cos(walkPhase*0.5f)*4.0f*Math.max(0, 0.11f-speed);

                // MathUtils.random(100) returns 0..100 inclusive, so right after a jump
                // (featherChance 150) a feather always spawns, and the next frame's 75 gives 75
                // chances in 101, plus speed*10.
                if(MathUtils.random(100) < speed*10.0f + featherChance) {
                    spawnFeather();
                }

                featherChance *= 0.5f;
            }
            // Leg nodes move in opposite phase, both lowered by 0.02 body widths; with width 100
            // and sin 1, left goes to 28 and right to -32.
            leftLegs.setY(body.getWidth() * MathUtils.sin(walkPhase) * 0.3f - body.getWidth() * 0.02f);
            rightLegs.setY(-body.getWidth() * MathUtils.sin(walkPhase) * 0.3f - body.getWidth() * 0.02f);
        }

        // Ears and tail go halfway to their targets every frame, even when stopped, so the ears
        // ease back to restAngle.
        leftEar.setRotationRadians((leftEar.getRotationRadians() + legTarget) * 0.5f);
        rightEar.setRotationRadians(-leftEar.getRotationRadians());

        tail.setRotationRadians((tail.getRotationRadians() + tailTarget) * 0.5f);

        super.update();
    }

    private void spawnFeather() {
        // Spawns nothing without a gameplay stage, while a refresh is pending, or when
        // sessionCounter is non-zero.
        if(GameState.gameplayStage == null || GameMain.instance.needsRefresh || GameMain.sessionCounter != 0)
            return;

        float r = MathUtils.random(360)*MathUtils.degRad;
        Particle newTune = GameState.gameplayStage.effects.addEffect("char_16_feather", (1.0f + MathUtils.random(50)*0.01f)*0.0055f);
        // Feathers land at distance Dimens.runnerRadius from the player; sin on X and cos on
        // Y measure r from the +Y axis.
        newTune.setX(GameState.gameplayStage.runner.getX() + Dimens.runnerRadius * MathUtils.sin(r));
        newTune.setY(GameState.gameplayStage.runner.getY() + Dimens.runnerRadius * MathUtils.cos(r));
        newTune.frames = 10;
        newTune.shrinkStep = 0.05f;
        newTune.growStep = -0.001f;
        newTune.setRotation(MathUtils.random(360));
        // Spin starts in [-0.1, 0]; rolls of 51..100 (50 of 101 outcomes) flip it and mirror the
        // sprite.
        newTune.spin = -MathUtils.random(100)*0.001f;
        if(MathUtils.random(100) > 50) {
            newTune.spin = -newTune.spin;
            newTune.setScaleX(-1);
        }
    }

    @Override
    public void playSound(String name) {
        super.playSound(name);
        // Every sound adds to featherChance after the base sound plays: 150 for a jump, 75 for
        // anything else.
        if(name.equals("Jump")) {
            featherChance += 150;
        } else {
            featherChance += 75;
        }
    }
}

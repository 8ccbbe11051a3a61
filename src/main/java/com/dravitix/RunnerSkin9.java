/*
 * Skin with two grouped pairs of feet and a tail. initialize sizes the parts at scale 0.0055 and
 * places them relative to the body width, and layoutParts sets their depths. update animates them
 * from the speed, turning and stopped flags that Runner sets just before calling it. The two pairs
 * bob in opposite directions, and the tail eases toward a target angle each frame, even when
 * stopped.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class RunnerSkin9 extends CharacterBase {

    //Grouped sides
    public final Node leftFeet=new Node();
    public final Node rightFeet=new Node();

    public final BodyPart tail=new BodyPart();
    public float tailAngle=0.0f;

    @Override
    public void initialize() {
        characterId= 9;
        super.initialize();

        float scale=0.0055f;

        //Load body pieces
        GameAssets.sizeActor(body, "runer_9_body", scale, true);
        GameAssets.sizeActor(light, "runer_9_light", scale, true);

        GameAssets.sizeActor(top, "runer_9_top", scale, true);
        top.setY(body.getWidth()*0.24f);
        top.setRotationRadians(-0.5f*(float)Math.PI);


        BodyPart feet1=new BodyPart();
        BodyPart feet2=new BodyPart();
        BodyPart feet3=new BodyPart();
        BodyPart feet4=new BodyPart();

        GameAssets.sizeActor(feet1, "runer_9_feet_a", scale, true);
        GameAssets.sizeActor(feet2, "runer_9_feet_a", scale, true);
        GameAssets.sizeActor(feet3, "runer_9_feet_b", scale, true);
        GameAssets.sizeActor(feet4, "runer_9_feet_b", scale, true);

        // Each pair mirrors across the centre: feet1 and feet2 at plus and minus 17.5 percent of
        // the body width, feet3 and feet4 at 21 percent.
        feet1.setX(body.getWidth()*0.175f);
        feet2.setX(-feet1.getX());
        feet3.setX(body.getWidth()*0.210f);
        feet4.setX(-feet3.getX());

        leftFeet.addGroup(feet1);
        leftFeet.addGroup(feet2);
        rightFeet.addGroup(feet3);
        rightFeet.addGroup(feet4);

        addGroup(leftFeet);
        addGroup(rightFeet);

        GameAssets.sizeActor(tail, "runer_9_tail", scale, true, 0.5f, 1f);
        tail.setY(-0.30f *body.getWidth());
        addGroup(tail);
    }

    @Override
    public void layoutParts() {
        leftFeet.setLocalDepth(3.0f);
        rightFeet.setLocalDepth(leftFeet.getLocalDepth());

        tail.setLocalDepth(4.9f);
        tail.setRotationRadians(0);

        if (tuned){
            tune.setLocalDepth(8.0f);
        }
    }

    @Override
    public void update() {

        if (!stopped) {
            if (turning) {
                // While turning, walkPhase is wrapped into 0..2pi and pulled halfway toward pi/2,
                // or toward 3pi/2 past pi. At both points the sine has magnitude 1, so the feet
                // settle at their widest spread.
                walkPhase = walkPhase % (2.0f * (float) Math.PI);

                if (walkPhase > (float) Math.PI) {
                    walkPhase = (walkPhase + (float) Math.PI + (float) Math.PI * 0.5f) * 0.5f;
                } else {
                    walkPhase = (walkPhase + (float) Math.PI * 0.5f) * 0.5f;
                }

                tailAngle=0;
            } else {
                walkPhase += speed * 4;

                // The pulse amplitude, 2 times (0.1 minus speed), is zero at speed 0.1 and above;
                // e.g. speed 0.05 gives up to 0.1. Scale X then moves halfway to 1 plus the pulse.
                float deltaScale = MathUtils.sin(walkPhase * 2f) * 2.0f *
                        Math.max(0,0.1f-speed);
                setScaleX((getScaleX() + deltaScale + 1.0f) * 0.5f);
                setScaleY(getScaleX());

                //Small tail shaking
                tailAngle=(tail.getRotationRadians()+(lastWalkPhase-getRotationRadians())*2.0f)*0.5f;
                tailAngle+=MathUtils.cos(walkPhase*0.5f)*4.0f*Math.max(0,0.11f-speed);
            }

            // Feet lift by up to 13.3 percent of the body width with the sine's magnitude: the
            // left pair upward from 0.18, the right pair downward from -0.15.
            float deltaY=body.getWidth() * Math.abs(MathUtils.sin(walkPhase))*0.133f;
            leftFeet.setY(body.getWidth()*0.18f + deltaY);
            rightFeet.setY(-body.getWidth()*0.15f - deltaY);
        }

        // This runs even while stopped, so a falling skin's tail still eases halfway to tailAngle
        // each frame.
        tail.setRotationRadians((tail.getRotationRadians()+tailAngle)*0.5f);
        super.update();
    }
}

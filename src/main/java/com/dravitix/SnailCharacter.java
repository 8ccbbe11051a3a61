/*
 * Animates a snail-like figure with id 0 whose two leg sprites bob, with eyes attached to one of
 * them that sway randomly. initialize sets footStyle to default and its own foot sound names
 * before the base runs, shows the light sprite and parents both eyes to legLeft so they move with
 * it. update plays a step sound once per walk cycle and eases each eye toward a random target at a
 * damped, capped rate kept in rightSwingSmoothed and swingSmoothed.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class SnailCharacter extends CharacterBase {
	public final BodyPart eyeLeft = new BodyPart();
	public final BodyPart eyeRight = new BodyPart();
	public final BodyPart legLeft = new BodyPart();
	public final BodyPart legRight = new BodyPart();
	public float swing = 0f;
	public final float offsetX = 0f;

	public float rightSwing = 0f;

	public float rightSwingSmoothed = 0f;
	public float swingSmoothed = 0f;
	
	@Override
	public void initialize() {
		characterId = 0;
		legsVisible = true;
		// With "default" the base initialize leaves the snail foot sound names below in place.
		footStyle = "default";
		
		footSound1 = "snail_foot1_1";
		footSound2 = "snail_foot1_2";
		footSound3 = "snail_foot1_3";
		footSound4 = "snail_foot1_4";

		super.initialize();

		GameAssets.sizeActor(body, "char_0_body", 0.0055f, true);

		GameAssets.sizeActor(light, "char_0_light", 0.0085f, true);
		light.setHidden(false);

		top.setY(body.getWidth() * 0.329f);
		
		GameAssets.sizeActor(legLeft, "char_0_leg_a", 0.0055f, true, 0.5f, 0f);
		GameAssets.sizeActor(legRight, "char_0_leg_b", 0.0055f, true, 0.5f, 1f);
		
		legLeft.setX(0);
		legRight.setX(0);
		
		addGroup(legLeft);
		addGroup(legRight);
		
		GameAssets.sizeActor(eyeRight, "char_0_eye_r", 0.0065f, true, 0.425f, 0.1346f);
		GameAssets.sizeActor(eyeLeft, "char_0_eye_l", 0.0065f, true, 0.625f, 0.125f);
		
		// Eye positions are derived from the width of legLeft, their parent.
		eyeRight.setX(legLeft.getWidth() * 0.62f);
		eyeRight.setY(legLeft.getWidth() * 1.0f);
		eyeLeft.setX(-eyeRight.getX());
		eyeLeft.setY(eyeRight.getY());
		
		legLeft.addGroup(eyeRight);
		legLeft.addGroup(eyeLeft);
	}
	
	@Override
	public void layoutParts() {
		
		legLeft.setLocalDepth(3f);
		legRight.setLocalDepth(legLeft.getLocalDepth());
		
		eyeRight.setLocalDepth(4f);
		eyeLeft.setLocalDepth(eyeRight.getLocalDepth());
		
		eyeRight.setRotation(0f);
		eyeLeft.setRotation(0f);

	}
	
	@Override
	public void pause() {
		// Eyes are children of legLeft, so they are detached before the base clears this node.
		legLeft.removeAllChildren();

		super.pause();
	}
	
	@Override
	public void update() {
		float targetRightSwing = 0f;
		float targetSwing = 0f;
		// When turning or stopped both eye targets stay 0.
		if (!stopped && !turning) {
			walkPhase += speed * 2f;

			legLeft.setY(body.getWidth() * MathUtils.sin(walkPhase) * 0.03f + body.getWidth() * 0.05f);
			legRight.setY(-body.getWidth() * MathUtils.sin(walkPhase) * 0.03f);

			// True only on the frame sin crosses from negative to positive, so one step sound per
			// cycle.
			if (MathUtils.sin(walkPhase) > 0f && MathUtils.sin(walkPhase - speed * 2f) < 0f) {
				playStepSound();
			}

			// About a 7% chance per frame (7 of 101 values) to pick a new target between -5 and 55
			// degrees, negated for the right eye.
			if (MathUtils.random(100) < 7) {
				rightSwing = -(MathUtils.random(60) - 5f) * MathUtils.degreesToRadians;
			}
			if (MathUtils.random(100) < 7) {
				swing = (MathUtils.random(60) - 5f) * MathUtils.degreesToRadians;
			}
			targetRightSwing = rightSwing;
			targetSwing = swing;
		}
		rightSwingSmoothed = smoothRotation(eyeRight, targetRightSwing, rightSwingSmoothed);
		swingSmoothed = smoothRotation(eyeLeft, targetSwing, swingSmoothed);

		super.update();
	}
	
	// eases the part's rotation toward the target, with a capped step
	private float smoothRotation(BodyPart part, float target, float current) {
		// Keeps 95% of the last step and adds 0.5% of the remaining angle, capped at 0.0075
		// radians per frame; from rest with a 0.5 radian gap the first step is 0.0025.
		current = (current * 0.95f) + ((target - part.getRotationRadians()) * 0.005f);
		if (Math.abs(current) > 0.0075f) {
			current = 0.0075f * current / Math.abs(current);
		}
		part.setRotationRadians(part.getRotationRadians() + current);
		// The step is returned so the caller carries it into the next frame.
		return current;
	}
	
}

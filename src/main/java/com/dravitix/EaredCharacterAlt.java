/*
 * A variant of the eared four-legged figure with id 6 that also sizes a visible light sprite,
 * raises the ears and always attaches its leg groups in initialize. update eases scale, ears and
 * tail as the other eared figure does, but while turning it drifts walkPhase toward a rest angle
 * and the ears return to their base angle. pause calls notifyListener on both pooled leg groups
 * before the base detaches children.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class EaredCharacterAlt extends CharacterBase {
	public final BodyPart rightEar = new BodyPart();
	public final float earAngle = 0.43633232f;
	public final BodyPart leftEar = new BodyPart();
	public final Node frontFeetGroup = ObjectRegistry.nodePool.obtain();
	public final Node backFeetGroup = ObjectRegistry.nodePool.obtain();
	public final BodyPart tail = new BodyPart();
	public float tailAngle = 0f;
	
	public EaredCharacterAlt() {
		super();
	}
	
	@Override
	public void initialize() {
		// Set before super.initialize so the base looks up the name and tune sprite for id 6.
		characterId = 6;
		super.initialize();
		
		float bodyScale;
		// At width 1080 this is 1080 * 0.005 / 720 = 0.0075.
		if (Dimens.viewportWidth != 720) {
			bodyScale = Dimens.viewportWidth * 0.005f / 720f;
		} else {
			bodyScale = 0.0035f;
		}
		
		GameAssets.sizeActor(body, "char_10_body", bodyScale, true);
		GameAssets.sizeActor(light, "char_10_light", bodyScale, true);
		GameAssets.sizeActor(top, "char_10_top", bodyScale, true);

		top.setY(body.getWidth() * 0.31f);
		
		BodyPart rightFront = new BodyPart();
		BodyPart leftFront = new BodyPart();
		BodyPart frontRight = new BodyPart();
		BodyPart backRight = new BodyPart();
		
		GameAssets.sizeActor(rightFront, "char_10_leg", bodyScale, true);
		GameAssets.sizeActor(leftFront, "char_10_leg", bodyScale, true);
		GameAssets.sizeActor(frontRight, "char_10_leg", bodyScale, true);
		GameAssets.sizeActor(backRight, "char_10_leg", bodyScale, true);
		
		rightFront.setX(body.getWidth() * 0.21f);
		leftFront.setX(-rightFront.getX());
		frontRight.setX(rightFront.getX());
		backRight.setX(-rightFront.getX());
		
		frontFeetGroup.addGroup(rightFront);
		frontFeetGroup.addGroup(leftFront);
		backFeetGroup.addGroup(frontRight);
		backFeetGroup.addGroup(backRight);
		
		// No parent check is needed, since layoutParts here never attaches these groups.
		addGroup(frontFeetGroup);
		addGroup(backFeetGroup);
		
		GameAssets.sizeActor(leftEar, "char_10_ear", bodyScale, true, 0.5f, 0.954545f);
		GameAssets.sizeActor(rightEar, "char_10_ear", bodyScale, true, 0.5f, 0.954545f);
		rightEar.setScaleX(-1f);
		
		leftEar.setX(-body.getWidth() * 0.35f);
		leftEar.setY(body.getWidth() * 0.07f);
		rightEar.setX(-leftEar.getX());
		rightEar.setY(leftEar.getY());

		leftEar.setRotation(earAngle);
		rightEar.setRotation(-leftEar.getRotation());
		
		addGroup(leftEar);
		addGroup(rightEar);

		GameAssets.sizeActor(tail, "char_10_tail", bodyScale, true, 0.5f, 1f);
		tail.setY(-body.getWidth() * 0.3f);
		
		addGroup(tail);
	}
	
	@Override
	public void pause() {
		frontFeetGroup.notifyListener();
		backFeetGroup.notifyListener();
		
		super.pause();
	}
	
	@Override
	public void layoutParts() {

		// Legs share depth 3 with the shadow, below the tail at 4.9 and the body at 5; ears at 8.1
		// sit above top.
		frontFeetGroup.setLocalDepth(3f);
		backFeetGroup.setLocalDepth(frontFeetGroup.getLocalDepth());
		
		leftEar.setLocalDepth(8.1f);
		rightEar.setLocalDepth(leftEar.getLocalDepth());
		
		tail.setLocalDepth(4.9f);
		tail.setRotation(0);
		
		if (tuned) {
			// Runs after updateTuneVisibility in resetPose, so 8.3 replaces the base value of 8.
			tune.setLocalDepth(8.3f);
		}
	}
	
	@Override
	public void update() {
		// Stopped or turning leaves the ears aiming at their base angle.
		float targetEarAngle = earAngle;
		if (!stopped) {
			if (!turning) {
				walkPhase += speed * 4f;
				float yScale = 1f + MathUtils.sin(walkPhase * 2f) * 2f * Math.max(0f, 0.1f - speed);
				
				float xScale = yScale;
				
				setScaleX((getScaleX() + xScale) * 0.5f);
				setScaleY(getScaleX());
				
				targetEarAngle = earAngle - ((1f - yScale) * 1f);
				
				tailAngle = (tail.getRotationRadians() + ((lastWalkPhase - getRotationRadians()) * 2f)) * 0.5f;
				// The wag runs at half the walk rate, so the tail swings once every two strides.
				tailAngle += MathUtils.cos(walkPhase * 0.5f) * 4f * Math.max(0f, 0.11f - speed);
			} else {
				// ease the walk phase toward a resting pose
				walkPhase = walkPhase % MathUtils.PI2;
				// Halves the distance to 3π/2 in the upper half-turn and to π/2 in the lower,
				// where sin is -1 or 1, so the legs settle fully apart; e.g. 2.0 becomes (2.0 +
				// 1.571) / 2 ≈ 1.785.
				if (walkPhase > MathUtils.PI) {
					walkPhase = (walkPhase + MathUtils.PI + MathUtils.HALF_PI) * 0.5f;
				} else {
					walkPhase = (walkPhase + MathUtils.HALF_PI) * 0.5f;
				}
				tailAngle = 0f;
			}
			
			// Groups move in opposite phase by a quarter of body width, lowered by 2%.
			frontFeetGroup.setY(body.getWidth() * MathUtils.sin(walkPhase) * 0.25f - body.getWidth() * 0.02f);
			backFeetGroup.setY(-body.getWidth() * MathUtils.sin(walkPhase) * 0.25f - body.getWidth() * 0.02f);
		}
		
		// Ears halve the gap to the target each frame, the right one mirroring the left.
		leftEar.setRotationRadians((leftEar.getRotationRadians() + targetEarAngle) * 0.5f);
		rightEar.setRotationRadians(-leftEar.getRotationRadians());

		tail.setRotationRadians((tail.getRotationRadians() + tailAngle) * 0.5f);

		super.update();
	}
}

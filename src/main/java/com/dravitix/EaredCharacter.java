/*
 * Animates a four-legged figure with ears and a tail on top of the base character. initialize
 * sizes the body, top, four legs split into front and back pooled nodes, two mirrored ears and a
 * tail, scaling them from the viewport width; layoutParts sets their depths on every reset. Each
 * update bobs the scale, moves the leg groups in opposite phase, eases the ears and tail, then
 * hands over to the base update.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class EaredCharacter extends CharacterBase {
	public final Node frontFeet = ObjectRegistry.nodePool.obtain();
	public final Node backFeet = ObjectRegistry.nodePool.obtain();
	public final BodyPart rightEar = new BodyPart();
	public final float earAngle = 0.43633232f;
	public final BodyPart leftEar = new BodyPart();
	public final BodyPart tail = new BodyPart();
	public float tailAngle = 0f;
	
	@Override
	public void initialize() {
		// Must precede super.initialize, which uses it for the name lookup and the tune sprite.
		characterId = 1;
		super.initialize();
		
		float bodyScale;
		// Other widths scale linearly: a width of 1440 gives 1440 * 0.0036 / 720 = 0.0072.
		if (Dimens.viewportWidth != 720) {
			bodyScale = Dimens.viewportWidth * 0.0036f / 720f;
		} else {
			bodyScale = 0.003f;
		}
		float legScale;
		if (Dimens.viewportWidth != 720) {
			legScale = Dimens.viewportWidth * 0.0023f / 720f;
		} else {
			legScale = 0.002f;
		}
		
		GameAssets.sizeActor(body, "char_01_body", bodyScale, true, 0.5f, 0.5f);
		GameAssets.sizeActor(top, "char_01_top", bodyScale, true, 0.5f, 0.5f);
		top.setY(body.getWidth() * 0.329f);
			
		BodyPart light0 = new BodyPart();
		BodyPart light1 = new BodyPart();
		BodyPart light2 = new BodyPart();
		BodyPart light3 = new BodyPart();
		
		GameAssets.sizeActor(light0, "char_01_leg", legScale, true);
		GameAssets.sizeActor(light1, "char_01_leg", legScale, true);
		GameAssets.sizeActor(light2, "char_01_leg", legScale, true);
		GameAssets.sizeActor(light3, "char_01_leg", legScale, true);
		
		// Legs sit at ±21% of body width; each group gets one leg per side.
		light0.setX(body.getWidth() * 0.21f);
		light1.setX(-light0.getX());
		light2.setX(light0.getX());
		light3.setX(-light0.getX());
		
		frontFeet.addGroup(light0);
		frontFeet.addGroup(light1);
		backFeet.addGroup(light2);
		backFeet.addGroup(light3);
		
		// layoutParts, reached through resetPose inside super.initialize, may already have attached
		// these groups. The check keeps them from being added twice.
		if (frontFeet.getParent() == null) {
			addGroup(frontFeet);
			addGroup(backFeet);
		}
		
		GameAssets.sizeActor(leftEar, "char_01_ear", bodyScale, true, 0.5f, 0.954545f);
		GameAssets.sizeActor(rightEar, "char_01_ear", bodyScale, true, 0.5f, 0.954545f);
		// Negative X scale mirrors the shared ear sprite for the right side.
		rightEar.setScaleX(-1f);
		
		leftEar.setX(-body.getWidth() * 0.35f);
		leftEar.setY(0);
		rightEar.setX(-leftEar.getX());
		rightEar.setY(leftEar.getY());
		
		leftEar.setRotation(earAngle);
		rightEar.setRotation(-leftEar.getRotation());
		
		addGroup(leftEar);
		addGroup(rightEar);
		
		GameAssets.sizeActor(tail, "char_01_tail", bodyScale, true, 0.5f, 1.0f);
		tail.setY(-body.getWidth() * 0.3f);
		
		addGroup(tail);
	}
	
	@Override
	public void layoutParts() {
		
		if (frontFeet.getParent() == null) {
			addGroup(frontFeet);
			addGroup(backFeet);
		}
		
		frontFeet.setZIndex(3);
		backFeet.setZIndex(3);
		
		leftEar.setLocalDepth(8.1f);
		rightEar.setLocalDepth(leftEar.getLocalDepth());
		
		tail.setLocalDepth(4.9f);
		tail.setRotation(0f);
	}
	
	@Override
	public void update() {
		float targetEarAngle = 0f;
		if (!stopped) {
			if (!turning) {
				walkPhase += speed * 4f;
				// Squash amplitude shrinks with speed: at speed 0.05 the scale swings between 0.9
				// and 1.1, and from speed 0.1 up it stays 1.
				float yScale = 1f + MathUtils.sin(walkPhase * 2f) * 2f * Math.max(0f, 0.1f - speed);
				if (speed > 0.075f) {
					MathUtils.sin(walkPhase);
				}
				// Moves the scale halfway toward yScale each frame instead of jumping to it.
				setScale((getScaleX() + yScale) * 0.5f);
				
				// The tail swings against the body's last change in rotation, plus a wag that
				// fades out above speed 0.11.
				tailAngle = (tail.getRotationRadians() + ((lastWalkPhase - getRotationRadians()) * 2f)) * 0.5f;
				tailAngle += MathUtils.cos(walkPhase) * 8f * Math.max(0f, 0.11f - speed);
				
				// Ears fold further as the body stretches: yScale 1.1 gives earAngle + 0.1.
				targetEarAngle = earAngle - ((1f - yScale) * 1f);
			} else {
				tailAngle = 0f;
			}
			
			// Front and back groups move in opposite phase by a quarter of body width, lowered by
			// 2% of it.
			frontFeet.setY(body.getWidth() * MathUtils.sin(walkPhase) * 0.25f - body.getWidth() * 0.02f);
			backFeet.setY(-body.getWidth() * MathUtils.sin(walkPhase) * 0.25f - body.getWidth() * 0.02f);
		}
		
		// Ears halve the gap to the target each frame; while stopped the target is 0 and the tail
		// keeps easing toward its last tailAngle.
		leftEar.setRotationRadians((leftEar.getRotationRadians() + targetEarAngle) * 0.5f);
		rightEar.setRotationRadians(-leftEar.getRotationRadians());
		tail.setRotationRadians((tail.getRotationRadians() + tailAngle) * 0.5f);
		
		super.update();
	}
		
}

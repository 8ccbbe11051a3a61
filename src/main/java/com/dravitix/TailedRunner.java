/*
 * Animates a four-footed figure with id 1001 and a tail. initialize hides the shared light and top
 * sprites, turns top a quarter-turn, and adds foot groups and a tail under the body; layoutParts
 * resets their depths and the tail's rotation. update eases the scale and swings the tail while
 * walking, settles walkPhase toward a rest angle while turning, then moves the foot groups in
 * opposite phase and eases the tail.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class TailedRunner extends CharacterBase {
	public final Node frontFeet = new Node();
	public final Node backFeet = new Node();
	public final BodyPart tail = new BodyPart();
	public float tailAngle = 0f;
	
	@Override
	public void initialize() {
		characterId = 1001;
		legsVisible = true;
		
		super.initialize();
		
		GameAssets.sizeActor(body, "runer_1001_body", 0.0055f, true);
		
		GameAssets.sizeActor(light, "runer_1_light", 0.0055f, true);
		light.setHidden(true);

		GameAssets.sizeActor(top, "runer_1_top", 0.0055549997f, true);
		top.setHidden(true);

		top.setY(body.getWidth() * 0.225f);
		top.setRotationRadians(-MathUtils.HALF_PI);
		
		BodyPart frontRightFoot = new BodyPart();
		BodyPart frontLeftFoot = new BodyPart();
		BodyPart backRightFoot = new BodyPart();
		BodyPart backLeftFoot = new BodyPart();
		
		GameAssets.sizeActor(frontRightFoot, "runer_1001_feet", 0.0055f, true);
		GameAssets.sizeActor(frontLeftFoot, "runer_1001_feet", 0.0055f, true);
		GameAssets.sizeActor(backRightFoot, "runer_1001_feet", 0.0055f, true);
		GameAssets.sizeActor(backLeftFoot, "runer_1001_feet", 0.0055f, true);
		
		// Feet sit at ±19% of body width.
		frontRightFoot.setX(body.getWidth() * 0.19f);
		frontLeftFoot.setX(-frontRightFoot.getX());
		backRightFoot.setX(frontRightFoot.getX());
		backLeftFoot.setX(-frontRightFoot.getX());
		
		frontFeet.addGroup(frontRightFoot);
		frontFeet.addGroup(frontLeftFoot);
		backFeet.addGroup(backRightFoot);
		backFeet.addGroup(backLeftFoot);
		
		addGroup(frontFeet);
		addGroup(backFeet);

		GameAssets.sizeActor(tail, "runer_1001_tail", 0.0055f, true, 0.5f, 1.0f);
		tail.setY(-body.getWidth() * 0.23f);
		
		addGroup(tail);
		
	}
	
	@Override
	public void layoutParts() {
		
		frontFeet.setLocalDepth(3f);
		backFeet.setLocalDepth(frontFeet.getLocalDepth());
		
		tail.setLocalDepth(4.9f);
		tail.setRotationRadians(0);
	}
	
	@Override
	public void update() {
		if (!stopped) {
			if (!turning) {
				walkPhase += speed * 4f;
				float yScale = 1f + MathUtils.sin(walkPhase * 2f) * 2f * Math.max(0f, 0.1f - speed);
				setScaleX((getScaleX() + yScale) * 0.5f);
				setScaleY(getScaleX());
				
				float targetTailAngle = MathUtils.sin(walkPhase * 0.5f) * Math.max(0f, 0.12f - speed);
				// The tail swings against the body's last change in rotation, plus a wag that
				// fades out above speed 0.11.
				tailAngle = (tail.getRotationRadians() + ((lastWalkPhase - getRotationRadians()) * 2f)) * 0.5f;
				tailAngle += MathUtils.cos(walkPhase) * 8f * Math.max(0f, 0.11f - speed);
				
			} else {
				// ease the walk phase toward a resting pose
				walkPhase = walkPhase % MathUtils.PI2;
				// Settles toward π/2 or 3π/2; e.g. 1.0 becomes (1.0 + 1.571) / 2 ≈ 1.286.
				if (walkPhase > MathUtils.PI) {
					walkPhase = (walkPhase + MathUtils.PI + MathUtils.HALF_PI) * 0.5f;
				} else {
					walkPhase = (walkPhase + MathUtils.HALF_PI) * 0.5f;
				}
				tailAngle = 0f;
			}
			
			frontFeet.setY(body.getWidth() * MathUtils.sin(walkPhase) * 0.125f);
			// Back feet mirror the front group's offset of up to 12.5% of body width.
			backFeet.setY(-frontFeet.getY());
		}
		
		// Eases halfway to tailAngle each frame; while stopped tailAngle keeps its last value.
		tail.setRotationRadians((tail.getRotationRadians() + tailAngle) * 0.5f);

		super.update();
	}
	
}

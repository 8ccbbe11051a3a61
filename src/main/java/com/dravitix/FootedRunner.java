/*
 * Animates a four-footed figure with id 1002 whose feet sit in front and back groups built as
 * plain nodes. initialize hides the shared light and top sprites and places the feet at ±20% of
 * body width; layoutParts keeps both groups at depth 3. update eases the scale while walking, or
 * settles walkPhase toward a rest angle while turning, and then moves the groups in opposite
 * phase.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class FootedRunner extends CharacterBase {
	public final Node frontFeet = new Node();
	public final Node backFeet = new Node();
	
	public FootedRunner() {
		super();
	}
	
	@Override
	public void initialize() {
		characterId = 1002;
		legsVisible = true;
		
		super.initialize();
		
		GameAssets.sizeActor(body, "runer_1002_body", 0.0055f, true);
		
		GameAssets.sizeActor(light, "runer_1_light", 0.0055f, true);
		light.setHidden(true);

		GameAssets.sizeActor(top, "runer_1_top", 0.0055549997f, true);
		top.setHidden(true);

		BodyPart frontRightFoot = new BodyPart();
		BodyPart frontLeftFoot = new BodyPart();
		BodyPart backRightFoot = new BodyPart();
		BodyPart backLeftFoot = new BodyPart();
		
		GameAssets.sizeActor(frontRightFoot, "runer_1002_feet", 0.0055f, true);
		GameAssets.sizeActor(frontLeftFoot, "runer_1002_feet", 0.0055f, true);
		GameAssets.sizeActor(backRightFoot, "runer_1002_feet", 0.0055f, true);
		GameAssets.sizeActor(backLeftFoot, "runer_1002_feet", 0.0055f, true);
		
		frontRightFoot.setX(body.getWidth() * 0.2f);
		frontLeftFoot.setX(-frontRightFoot.getX());
		backRightFoot.setX(frontRightFoot.getX());
		backLeftFoot.setX(-frontRightFoot.getX());
		
		frontFeet.addGroup(frontRightFoot);
		frontFeet.addGroup(frontLeftFoot);
		backFeet.addGroup(backRightFoot);
		backFeet.addGroup(backLeftFoot);
		addGroup(frontFeet);
		addGroup(backFeet);
		
	}
	
	@Override
	public void layoutParts() {
		frontFeet.setLocalDepth(3f);
		backFeet.setLocalDepth(frontFeet.getLocalDepth());
	}
	
	@Override
	public void update() {
		if (!stopped) {
			if (!turning) {
				walkPhase += speed * 4f;
				// Amplitude is 2 * (0.1 - speed), so speed 0.05 swings between 0.9 and 1.1 and
				// speeds of 0.1 or more hold 1.
				float yScale = 1f + MathUtils.sin(walkPhase * 2f) * 2f * Math.max(0f, 0.1f - speed);
				setScaleX((getScaleX() + yScale) * 0.5f);
				setScaleY(getScaleX());
			} else {
				// ease the walk phase toward a resting pose
				walkPhase = walkPhase % MathUtils.PI2;
				// Settles toward π/2 or 3π/2, where sin is ±1; e.g. 4.0 becomes (4.0 + 4.712) / 2
				// ≈ 4.356.
				if (walkPhase > MathUtils.PI) {
					walkPhase = (walkPhase + MathUtils.PI + MathUtils.HALF_PI) * 0.5f;
				} else {
					walkPhase = (walkPhase + MathUtils.HALF_PI) * 0.5f;
				}
			}
			
			// At the rest angle the groups sit at ±11.5% of body width.
			frontFeet.setY(body.getWidth() * MathUtils.sin(walkPhase) * 0.115f);
			backFeet.setY(-body.getWidth() * MathUtils.sin(walkPhase) * 0.115f);
		}
		
		super.update();
	}
	
}

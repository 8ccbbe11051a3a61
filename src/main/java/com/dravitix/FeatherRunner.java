/*
 * Animates a two-footed figure with id 1003 that sheds feather particles. initialize sizes a body
 * and two splayed feet and hides the shared light and top sprites; update swings the feet in
 * opposite phase, eases the scale and may spawn a feather. Each sound played raises featherTimer,
 * which lifts the spawn chance and halves every moving frame, so jumps and turns give short
 * bursts.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class FeatherRunner extends CharacterBase {
	public final BodyPart leftFoot = new BodyPart();
	public final BodyPart rightFoot = new BodyPart();
	public float featherTimer = 0;
	
	public FeatherRunner() {
		super();
	}
	
	@Override
	public void initialize() {
		// Both values must be set before super.initialize runs.
		characterId = 1003;
		altFeet = true;
		
		super.initialize();
		
		GameAssets.sizeActor(body, "runer_1003_body", 0.0055f, true);
		
		GameAssets.sizeActor(light, "runer_1_light", 0.0055f, true);
		light.setHidden(true);

		GameAssets.sizeActor(top, "runer_1_top", 0.0055549997f, true);
		top.setHidden(true);

		top.setY(body.getWidth() * 0.329f);

		GameAssets.sizeActor(rightFoot, "runer_1_feet", 0.0055f, true);
		GameAssets.sizeActor(leftFoot, "runer_1_feet", 0.0055f, true);
		
		rightFoot.setX(body.getWidth() * 0.21f);
		leftFoot.setX(-rightFoot.getX());
		
		// Each foot is splayed outward by 0.314 radians, about 18 degrees.
		rightFoot.setRotationRadians(-0.31415927f);
		leftFoot.setRotationRadians(-rightFoot.getRotationRadians());
		
		addGroup(leftFoot);
		addGroup(rightFoot);
	}
	
	@Override
	public void layoutParts() {
		// resetPose clears any pending feather burst.
		featherTimer = 0f;
		
		leftFoot.setLocalDepth(3f);
		rightFoot.setLocalDepth(leftFoot.getLocalDepth());
	}
	
	@Override
	public void update() {
		if (!stopped) {
			if (!turning) {
				walkPhase += speed * 4f;
				rightFoot.setY(body.getWidth() * MathUtils.sin(walkPhase) * 0.27f);
				leftFoot.setY(-rightFoot.getY());

				float yScale = 1f + MathUtils.sin(walkPhase * 2f) * 2f * Math.max(0f, 0.1f - speed);
				if (speed > 0.075f) {
					MathUtils.sin(walkPhase);
				}
				
				setScaleX((getScaleX() + yScale) * 0.5f);
				setScaleY(getScaleX());
			}
			
			// random(100) returns 0 to 100, so at speed 0.1 with no timer the chance is about 1 in
			// 101 per frame; a jump's 150 guarantees a feather next frame, after which the timer
			// halves to 75, 37.5 and so on.
			if (MathUtils.random(100) < speed * 10f + featherTimer) {
				spawnFeather();
			}
			featherTimer *= 0.5f;
		}
		
		super.update();
	}
	
	@Override
	public void playSound(String s) {
		super.playSound(s);
		if (s.equals("Jump")) {
			featherTimer += 150f;
		} else {
			featherTimer += 75f;
		}
	}
	
	/**
	 * Spawns a feather.
	 */
	private void spawnFeather() {
		// Nothing spawns without a gameplay stage.
		if (GameState.gameplayStage != null) {
			float angle = (float) MathUtils.random(360) * MathUtils.degreesToRadians;
			// Scale varies from 0.0055 up to 1.5 times that.
			Particle feather = GameState.gameplayStage.effects.addEffect("runer_1003_feather", 0.0055f * (1.0f + (float) MathUtils.random(50) * 0.01f));
			// The distance from the anchor is runnerRadius, in a random direction.
			feather.setX(GameState.gameplayStage.runner.getX() + Dimens.runnerRadius * MathUtils.sin(angle));
			feather.setY(GameState.gameplayStage.runner.getY() + Dimens.runnerRadius * MathUtils.cos(angle));
			feather.frames = 10;
			feather.shrinkStep = 0.05f;
			feather.growStep = -0.001f;
			feather.setRotationRadians((float)MathUtils.random(360) * MathUtils.degreesToRadians);
			// Spin is 0 to -0.1 radians; about half the feathers flip both spin direction and
			// sprite.
			feather.spin = -(float)MathUtils.random(100) * 0.001f;
			if (MathUtils.random(100) > 50) {
				feather.spin = -feather.spin;
				feather.setScaleX(-1f);
			}
		}
	}
	
}

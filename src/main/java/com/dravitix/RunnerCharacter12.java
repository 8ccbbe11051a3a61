/*
 * Builds and animates a winged runner whose legs and wings are single sprites attached directly to
 * the character. initialize sizes and places the parts against the body width, adding them only
 * when they are not yet attached. layoutParts re-attaches them if needed, sets their z order and
 * folds the wings. update bounces the legs, squashes the character and eases the wings toward a
 * speed-dependent angle. playSound feeds featherTimer, which raises the spawn chance until it is
 * halved away.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class RunnerCharacter12 extends CharacterBase
{
	public final BodyPart legLeft = new BodyPart(), legRight = new BodyPart();
	public float featherTimer = 0;
	public final BodyPart wingLeft = new BodyPart(), wingRight = new BodyPart();	
	
	@Override
	public void initialize()
	{
		float scale;
		//set the id before the base initialization runs
		this.characterId = 12;
		super.initialize();
		// For example, a 1440-wide viewport gives 1440 * 0.004 / 720 = 0.008, and exactly 720 uses
		// 0.003.
		if(Dimens.viewportWidth != 720f) scale = Dimens.viewportWidth * 0.004f / 720f;
		else scale = 0.003f;
		
		GameAssets.sizeActor(body,"char_12_body",scale, true, 0.5f, 0.5f);
		GameAssets.sizeActor(light,"char_12_light",scale, true, 0.5f, 0.5f);
		GameAssets.sizeActor(top, "char_12_top", scale, true, 0.5f, 0.5f);
		top.setY(0.629f * body.getWidth());
		
		GameAssets.sizeActor(legRight, "char_12_leg", scale, true, 0.5f, 0.5f);
		GameAssets.sizeActor(legLeft, "char_12_leg", scale, true, 0.5f, 0.5f);
		legRight.setX(0.21f * body.getWidth());
		legLeft.setX(-legRight.getX());
		// The legs tilt by -0.1π and +0.1π, mirroring their x offsets.
		legRight.setRotationRadians(-0.1f*MathUtils.PI);
		legLeft.setRotationRadians(-legRight.getRotationRadians());
		// The parent check keeps a repeated initialize from adding the same parts twice.
		if(legLeft.getParent() == null) { addGroup(legLeft); addGroup(legRight); }
		
		GameAssets.sizeActor(wingRight, "char_12_wing", scale, true, 0.1111f, 0.7097f);//wing origin - the point it attaches to, as fraction: <0-1><0-1>
		GameAssets.sizeActor(wingLeft, "char_12_wing", scale, true, 0.1111f, 0.7097f); wingLeft.setScaleX(-1);
		wingRight.setX(0.38f*body.getWidth()); wingRight.setY(0.125f * body.getWidth()); 
		wingLeft.setX(-wingRight.getX()); wingLeft.setY(wingRight.getY());		
		if(wingRight.getParent() == null) { addGroup(wingRight); addGroup(wingLeft); }
	}
	
	@Override public void layoutParts()
	{
		featherTimer = 0;
		// Only legLeft is checked, so all four parts are re-added together once it has been
		// detached.
		if(legLeft.getParent() == null) { addGroup(wingRight); addGroup(wingLeft); addGroup(legLeft); addGroup(legRight); }
		//wings drawn above the legs
		legLeft.setZIndex(3); legRight.setZIndex(3);
		wingRight.setZIndex(4); wingLeft.setZIndex(4);
		// The wings start folded at ±π/2, and update eases them from there.
		wingRight.setRotationRadians(-MathUtils.PI/2);
		wingLeft.setRotationRadians(MathUtils.PI/2);
	}
	
	@Override
	public void update()
	{
		// Zero is the wing target whenever the character is stopped or turning.
		float targetRotateRad = 0f;
		if(!this.stopped)
		{
			if(!turning)
			{
				walkPhase += this.speed * 4f;

				legRight.setY(body.getWidth() * MathUtils.sin(walkPhase) * 0.27f);
				legLeft.setY(-legRight.getY());
				// Above speed 0.075 the wings open with speed. At 0.1 the target is -1.571 + 0.8 =
				// -0.771, flapping by ±0.05.
				targetRotateRad = speed > 0.075f ? -MathUtils.PI/2 + 8 * speed  + 0.5f * speed * MathUtils.sin(walkPhase) : -MathUtils.PI/2;
				// Both axes move halfway to 1 + 2·sin(2·walkPhase)·max(0, 0.1 - speed), which is
				// exactly 1 from speed 0.1 upward.
				this.setScale((this.getScaleX() + 2 * MathUtils.sin(walkPhase * 2) * Math.max(0,0.1f-speed) + 1) * 0.5f);
			}
			// This runs while turning as well as walking. A featherTimer of 150 makes a spawn
			// certain, because random(100) tops out at 100.
			if(MathUtils.random(100) < speed * 10 + featherTimer) spawnFeather();
			featherTimer *= 0.5f;
		}
		// The right wing moves halfway to its target each call, and the left copies it mirrored.
		wingRight.setRotationRadians((wingRight.getRotationRadians() * 1 + targetRotateRad) * 0.5f);
		wingLeft.setRotationRadians(-wingRight.getRotationRadians());
		super.update();
	}	
	
	@Override
	public void playSound(String soundEvent)
	{
		super.playSound(soundEvent);
		if(soundEvent.equals("Jump")) featherTimer += 150;
		else featherTimer += 75;
	}
	
	private void spawnFeather()
	{
		GameMain g = GameMain.instance;
		// Spawning is skipped with no gameplay stage, a pending refresh, or a non-zero
		// sessionCounter.
		if((GameState.gameplayStage == null) || g.needsRefresh || (GameMain.sessionCounter != 0)) return;
		EffectGroup im = GameState.gameplayStage.effects;
		Runner pos = GameState.gameplayStage.runner;
		float angle = MathUtils.random(360) * 0.0174532925f;//PI/180;
		// The size factor is 1.00 to 1.50 times 0.0055. The position is a random point at
		// runnerRadius from the runner, with angle 0 on +y.
		Particle pi = im.addEffect("char_12_feather", (1f + 0.01f * MathUtils.random(50)) * 0.0055f);
		pi.setX(pos.getX() + Dimens.runnerRadius * MathUtils.sin(angle));
		pi.setY(pos.getY() + Dimens.runnerRadius * MathUtils.cos(angle));
		pi.frames = 10; pi.shrinkStep = 0.05f; pi.growStep= -0.001f; pi.setRotation(MathUtils.random(360));
		// Feathers that draw above 50 spin the other way and are mirrored horizontally.
		pi.spin=-0.001f*MathUtils.random(100);if(MathUtils.random(100)>50){pi.spin=-pi.spin;pi.setScaleX(-1);}
	}	
	
}

/*
 * Builds and animates a four-legged feathered runner: two pooled leg nodes each carry a front and
 * a back leg sprite at the body's scale, neither one mirrored. initialize places all parts as
 * fractions of body width. layoutParts resets depths, tail rotation and featherTimer. update moves
 * each leg node by 0.3 body widths, squashes the character while walking and eases the ears and
 * tail toward targets, then runs the base update. playSound adds to featherTimer, which update
 * spends on feather bursts via spawnFeather.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class RunnerCharacter15 extends CharacterBase
{
	/**
	 * 25 degrees in radians (about 0.436), which the ears ease toward when not walking.
	 */
	public final float earRestAngle = 25 * 0.0174532925f;	
	public final BodyPart earLeft = new BodyPart();	
	public final BodyPart earRight = new BodyPart();		
	/**
	 * Both nodes are taken from the shared pool when the instance is created.
	 */
	public final Node legRight = ObjectRegistry.nodePool.obtain();
	public final Node legLeft = ObjectRegistry.nodePool.obtain();	
	public final BodyPart tail = new BodyPart();
	/**
	 * The tail target persists, so a stopped character keeps easing toward the last value.
	 */
	public float tailTargetAngle = 0, featherTimer = 0;

	@Override
	public void initialize()
	{
		//set the id before the base initialization runs
		this.characterId = 18;
		super.initialize();
		
		float scale;
		// For example, 360 gives 0.0018, and exactly 720 gives 0.0028.
		if(Dimens.viewportWidth != 720f) scale = Dimens.viewportWidth * 0.0036f / 720f;
		else scale = 0.0028f;
	
		GameAssets.sizeActor(body, "char_15_body", scale, true);
		GameAssets.sizeActor(light, "char_15_light", scale, true);
		GameAssets.sizeActor(top, "char_15_top", scale, true); top.setY(body.getWidth() * 0.31f);

		BodyPart legRightFront = new BodyPart();
		BodyPart legRightBack = new BodyPart();
		BodyPart legLeftFront = new BodyPart();
		BodyPart legLeftBack = new BodyPart();
		GameAssets.sizeActor(legRightFront, "char_15_leg", scale, true);
		GameAssets.sizeActor(legRightBack, "char_15_leg", scale, true); 
		GameAssets.sizeActor(legLeftFront, "char_15_leg", scale, true);
		GameAssets.sizeActor(legLeftBack, "char_15_leg", scale, true); 
		// Front legs sit at +0.21 body widths and back legs at -0.21 on both sides.
		legRightFront.setX(0.21f * body.getWidth());
		legRightBack.setX(-legRightFront.getX());
		legLeftFront.setX(legRightFront.getX());
		legLeftBack.setX(-legRightFront.getX());
		legRight.addGroup(legRightFront); legRight.addGroup(legRightBack);
		legLeft.addGroup(legLeftFront); legLeft.addGroup(legLeftBack);
		// Each node carries two legs, so update moves the front and back leg of a side as one.
		addGroup(legRight); addGroup(legLeft);

		GameAssets.sizeActor(earLeft, "char_15_ear", scale, true, 0.5f, 0.954545f);
		GameAssets.sizeActor(earRight, "char_15_ear", scale, true, 0.5f, 0.954545f); earRight.setScaleX(-1);
		earLeft.setX(-0.35f * body.getWidth()); earLeft.setY(0.07f * body.getWidth());
		earRight.setX(-earLeft.getX()); earRight.setY(earLeft.getY());
		earLeft.setRotation(0.33633232f); earRight.setRotation(-earLeft.getRotation());
		addGroup(earLeft); addGroup(earRight);

		GameAssets.sizeActor(tail, "char_15_tail", scale, true, 0.5f, 1);
		tail.setY(-body.getWidth() * 0.3f);
		addGroup(tail);
	}

	@Override
	public void pause()
	{
		legRight.notifyListener();
		legLeft.notifyListener();
		super.pause();
	}
	
	@Override
	public void layoutParts()
	{
		featherTimer = 0;
		// Depth order: legs 3, tail 4.9, ears 8.1, and tune 8.3 when tuned.
		legRight.setLocalDepth(3);
		legLeft.setLocalDepth(legRight.getLocalDepth());		
		earLeft.setLocalDepth(8.1f);
		earRight.setLocalDepth(earLeft.getLocalDepth());
		tail.setLocalDepth(4.9f);
		tail.setRotation(0);
		if(tuned) tune.setLocalDepth(8.3f);
	}

	@Override
	public void update()
	{
		float targetRotationRad = earRestAngle;
		if(!this.stopped)
		{
			if(this.turning)
			{
				walkPhase %= MathUtils.PI2;
				// Turning pulls walkPhase halfway toward 3π/2 or π/2. For example, 4.0 becomes
				// (4.0 + 4.712) / 2 ≈ 4.356.
				if(walkPhase > MathUtils.PI) walkPhase = (walkPhase + MathUtils.PI + MathUtils.PI/2) * 0.5f;
				else walkPhase = (walkPhase + MathUtils.PI/2) * 0.5f;
				tailTargetAngle = 0;
			}
			else
			{		
				walkPhase += speed * 4f;
				// The squash factor is 1 from speed 0.1 upward. At speed 0.08 it swings between
				// 0.96 and 1.04.
				float sin = 1 + 2 * MathUtils.sin(walkPhase * 2) * Math.max(0,0.1f-speed);
				this.setScaleX((this.getScaleX() + sin) * 0.5f);
				this.setScaleY(this.getScaleX()); 
				// The ears drop by the amount the squash dips below 1, so 0.96 gives a target of
				// 0.396.
				targetRotationRad = earRestAngle - (1-sin);
				// The target averages the tail angle with twice (lastWalkPhase - rotation). It
				// then adds a swing of up to 4·(0.11 - speed) rad, which is zero from speed 0.11.
				tailTargetAngle = (tail.getRotationRadians() + (lastWalkPhase - getRotationRadians()) * 2) * 0.5f;
				tailTargetAngle += 4 * MathUtils.cos(walkPhase * 0.5f) * Math.max(0,0.11f-speed);
				// The chance is (speed·10 + featherTimer) out of 101, so the 150 from a jump
				// forces a spawn.
				if(MathUtils.random(100) < speed * 10 + featherTimer) spawnFeather();
				featherTimer *= 0.5f;
			}
			// With body width 100 and walkPhase π/2, the right node sits at 28 and the left at
			// -32.
			legRight.setY(body.getWidth() * MathUtils.sin(walkPhase) * 0.3f - body.getWidth() * 0.02f);
			legLeft.setY(-body.getWidth() * MathUtils.sin(walkPhase) * 0.3f - body.getWidth() * 0.02f);
		}
		
		// The ears and tail move halfway to their targets per call, and the right ear mirrors the
		// left.
		earLeft.setRotationRadians((earLeft.getRotationRadians() + targetRotationRad) * 0.5f);
		earRight.setRotationRadians(-earLeft.getRotationRadians());
		tail.setRotationRadians((tail.getRotationRadians() + tailTargetAngle) * 0.5f);
		super.update();
	}
	
	private void spawnFeather()
	{
		GameMain g = GameMain.instance;
		// No feather is made without a gameplay stage, with a refresh pending, or when
		// sessionCounter is non-zero.
		if((GameState.gameplayStage == null) || g.needsRefresh || (GameMain.sessionCounter != 0)) return;
		EffectGroup im = GameState.gameplayStage.effects;
		Runner pos = GameState.gameplayStage.runner;
		float angle = MathUtils.random(360) * 0.0174532925f;//PI/180;
		// Size is 0.0055 to 0.00825. The feather is placed at a random angle on a circle of radius
		// runnerRadius, where 0 points up.
		Particle pi = im.addEffect("char_15_feather", (1f + 0.01f * MathUtils.random(50)) * 0.0055f);
		pi.setX(pos.getX() + Dimens.runnerRadius * MathUtils.sin(angle));
		pi.setY(pos.getY() + Dimens.runnerRadius * MathUtils.cos(angle));
		pi.frames = 10; pi.shrinkStep = 0.05f; pi.growStep= -0.001f; pi.setRotation(MathUtils.random(360));
		// Spin is 0 to -0.1. A draw above 50 (50 of 101 values) flips spin and horizontal scale.
		pi.spin=-0.001f*MathUtils.random(100);if(MathUtils.random(100)>50){pi.spin=-pi.spin;pi.setScaleX(-1);}
	}	
	
	@Override
	public void playSound(String soundEvent)
	{
		super.playSound(soundEvent);
		// A jump adds 150 and any other sound event 75.
		if(soundEvent.equals("Jump")) featherTimer += 150;
		else featherTimer += 75;
	}	
	
}

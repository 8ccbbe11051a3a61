/*
 * Builds and animates a four-legged feathered runner: two pooled leg nodes each carry a front and
 * a back leg sprite, sized with a separate, larger leg scale. initialize places all parts against
 * the body width, with the ears wider apart and higher than the body's top. layoutParts resets
 * depths, tail rotation and featherTimer. update moves each leg node by 0.2 body widths, squashes
 * the character while walking, and eases the ears and tail before the base update. playSound
 * raises featherTimer, which update spends on feather bursts through spawnFeather.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class RunnerCharacter14 extends CharacterBase
{
	/**
	 * 25 degrees in radians (about 0.436), the ear target when not walking.
	 */
	public final float earRestAngle = 25 * 0.0174532925f;	
	public final BodyPart earLeft = new BodyPart();	
	public final BodyPart earRight = new BodyPart();	
	public final Node legRight = ObjectRegistry.nodePool.obtain();
	public final Node legLeft = ObjectRegistry.nodePool.obtain();	
	public final BodyPart tail = new BodyPart();
	/**
	 * featherTimer is raised by playSound and halved after each walking spawn check.
	 */
	public float tailTargetAngle = 0, featherTimer = 0;

	@Override
	public void initialize()
	{
		//set the id before the base initialization runs
		this.characterId = 15;
		super.initialize();
		
		float scale;
		// For example, 1440 gives 0.0072, and exactly 720 gives 0.0028.
		if(Dimens.viewportWidth != 720f) scale = Dimens.viewportWidth * 0.0036f / 720f;
		else scale = 0.0028f;

		float scaleSmall;
		// Legs get their own scale. For example, 1440 gives 1440 * 0.0043 / 720 = 0.0086, and
		// exactly 720 gives 0.0038.
		if(Dimens.viewportWidth != 720f) scaleSmall = Dimens.viewportWidth * 0.0043f / 720f;
		else scaleSmall = 0.0038f;

		GameAssets.sizeActor(body, "char_14_body", scale, true);
		GameAssets.sizeActor(light, "char_14_light", scale, true);
		GameAssets.sizeActor(top, "char_14_top", scale, true); top.setY(body.getWidth() * 0.31f);
		// The top gets the same depth that layoutParts gives the legs.
		top.setLocalDepth(3);

		//four legs, two in each group
		BodyPart legRightFront = new BodyPart();
		BodyPart legRightBack = new BodyPart();
		BodyPart legLeftFront = new BodyPart();
		BodyPart legLeftBack = new BodyPart();
		GameAssets.sizeActor(legRightFront, "char_14_leg", scaleSmall, true);
		GameAssets.sizeActor(legRightBack, "char_14_leg", scaleSmall, true); 
		GameAssets.sizeActor(legLeftFront, "char_14_leg", scaleSmall, true);
		GameAssets.sizeActor(legLeftBack, "char_14_leg", scaleSmall, true); 
		legRightFront.setX(0.31f * body.getWidth());
		// Back legs are placed at the negated x and flipped by negating scaleX. The left front leg
		// shares the right front's x.
		legRightBack.setX(-legRightFront.getX()); legRightBack.setScaleX(-legRightBack.getScaleX());
		legLeftFront.setX(legRightFront.getX());
		legLeftBack.setX(-legRightFront.getX()); legLeftBack.setScaleX(-legLeftBack.getScaleX());
		legRight.addGroup(legRightFront); legRight.addGroup(legRightBack);
		legLeft.addGroup(legLeftFront); legLeft.addGroup(legLeftBack);
		// Because update moves a whole node, the front and back legs of one side rise and fall
		// together.
		addGroup(legRight); addGroup(legLeft);

		GameAssets.sizeActor(earLeft, "char_14_ear", scale, true, 0.5f, 0.954545f);
		GameAssets.sizeActor(earRight, "char_14_ear", scale, true, 0.5f, 0.954545f); earRight.setScaleX(-1);
		// Ears sit at ±0.45 body widths, 0.2 widths up.
		earLeft.setX(-0.45f * body.getWidth()); earLeft.setY(0.2f * body.getWidth());
		earRight.setX(-earLeft.getX()); earRight.setY(earLeft.getY());
		earLeft.setRotation(0.33633232f); earRight.setRotation(-earLeft.getRotation());
		addGroup(earLeft); addGroup(earRight);

		GameAssets.sizeActor(tail, "char_14_tail", scale, true, 0.5f, 1);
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
		legRight.setLocalDepth(3);
		legLeft.setLocalDepth(legRight.getLocalDepth());		
		// The ears are at 6.9 here: above the tail at 4.9 and below tune at 8.3.
		earLeft.setLocalDepth(6.9f);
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
				// Turning halves the distance from walkPhase to 3π/2 (past π) or π/2. For example,
				// 1.0 becomes about 1.285.
				if(walkPhase > MathUtils.PI) walkPhase = (walkPhase + MathUtils.PI + MathUtils.PI/2) * 0.5f;
				else walkPhase = (walkPhase + MathUtils.PI/2) * 0.5f;
				tailTargetAngle = 0;
			}
			else
			{		
				walkPhase += speed * 4f;
				// The squash factor is 1 from speed 0.1 upward. At 0.05 it swings between 0.9 and
				// 1.1.
				float sin = 1 + 2 * MathUtils.sin(walkPhase * 2) * Math.max(0,0.1f-speed);
				this.setScaleX((this.getScaleX() + sin) * 0.5f);
				this.setScaleY(this.getScaleX()); 
				targetRotationRad = earRestAngle - (1-sin);
				// The tail target mixes its current angle with twice (lastWalkPhase - rotation).
				// It adds a swing of 4·(0.11 - speed) rad below speed 0.11, which is ±0.2 at speed
				// 0.06.
				tailTargetAngle = (tail.getRotationRadians() + (lastWalkPhase - getRotationRadians()) * 2) * 0.5f;
				tailTargetAngle += 4 * MathUtils.cos(walkPhase * 0.5f) * Math.max(0,0.11f-speed);
				// random(100) is 0 to 100, so any featherTimer above 100 forces a spawn.
				if(MathUtils.random(100) < speed * 10 + featherTimer) spawnFeather();
				featherTimer *= 0.5f;
			}
			// With body width 100 and walkPhase π/2, the right node sits at 18 and the left at
			// -22.
			legRight.setY(body.getWidth() * MathUtils.sin(walkPhase) * 0.2f - body.getWidth() * 0.02f);
			legLeft.setY(-body.getWidth() * MathUtils.sin(walkPhase) * 0.2f - body.getWidth() * 0.02f);
		}
		
		// Each call moves the ears and tail halfway to their targets.
		earLeft.setRotationRadians((earLeft.getRotationRadians() + targetRotationRad) * 0.5f);
		earRight.setRotationRadians(-earLeft.getRotationRadians());
		tail.setRotationRadians((tail.getRotationRadians() + tailTargetAngle) * 0.5f);
		super.update();
	}
	
	private void spawnFeather()
	{
		GameMain g = GameMain.instance;
		// Spawning is skipped without a gameplay stage, during a pending refresh, or when
		// sessionCounter is non-zero.
		if((GameState.gameplayStage == null) || g.needsRefresh || (GameMain.sessionCounter != 0)) return;
		EffectGroup im = GameState.gameplayStage.effects;
		Runner pos = GameState.gameplayStage.runner;
		float angle = MathUtils.random(360) * 0.0174532925f;//PI/180;
		// The size factor is 1.00 to 1.50 times 0.0055. The position lies at runnerRadius from the
		// runner, with angle 0 on +y.
		Particle pi = im.addEffect("char_14_feather", (1f + 0.01f * MathUtils.random(50)) * 0.0055f);
		pi.setX(pos.getX() + Dimens.runnerRadius * MathUtils.sin(angle));
		pi.setY(pos.getY() + Dimens.runnerRadius * MathUtils.cos(angle));
		pi.frames = 10; pi.shrinkStep = 0.05f; pi.growStep= -0.001f; pi.setRotation(MathUtils.random(360));
		// Spin is 0 to -0.1, and a draw above 50 flips both spin and horizontal scale.
		pi.spin=-0.001f*MathUtils.random(100);if(MathUtils.random(100)>50){pi.spin=-pi.spin;pi.setScaleX(-1);}
	}	
	
	@Override
	public void playSound(String soundEvent)
	{
		super.playSound(soundEvent);
		// A jump adds 150 and any other event 75.
		if(soundEvent.equals("Jump")) featherTimer += 150;
		else featherTimer += 75;
	}	
	
}

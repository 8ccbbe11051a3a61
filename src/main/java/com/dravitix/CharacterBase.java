/*
 * Holds the shared state and per-frame behaviour of a runner figure built from body, light, top,
 * optional tune and shadow sprites. A subclass sets characterId and any flags, then calls
 * initialize, which names the sounds, attaches the parts and ends with resetPose; resetPose calls
 * the layoutParts hook so subclasses can set their own depths. Each frame a subclass's update
 * animates its own parts and then calls update here, which eases the figure's rotation, places the
 * shadow and moves the light part. playSound and playStepSound pick among numbered sound names
 * without repeating the last pick.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class CharacterBase extends Node {
	public int characterId = 1;
	public String baseName = "";
	/**
	 * Sprite scale passed to sizeActor for the shadow and tune parts.
	 */
	public final float scale = 0.0055f;
	
	public BodyPart shadow;
	public final BodyPart body;
	public final BodyPart light;
	public final BodyPart top;
	public final BodyPart tune;
	/**
	 * Set only when tune was sized and attached in initialize; updateTuneVisibility touches tune
	 * only while this is true.
	 */
	public boolean tuned;
	
	public float turnPhase;
	public float speed;
	public boolean stopped;
	public boolean turning;
	public float walkPhase;
	/**
	 * Set at the start of each update to the rotation before that frame's change, so subclasses
	 * can compare it with the current rotation.
	 */
	public float lastWalkPhase;
	public boolean facingRight;
	public float verticalOffset;
	public int lastJumpIndex;
	public String turnSound;
	public String jumpSound1;
	public String jumpSound2;
	public String jumpSound3;
	public String footStyle;
	public int lastStepIndex;
	public String footSound1;
	public String footSound2;
	public String footSound3;
	public String footSound4;
	public boolean altFeet;
	public boolean legsVisible;

	public CharacterBase() {
		super();
		turnPhase = 0;
		speed = 0;
		stopped = false;
		turning = false;
		walkPhase = 0;
		lastWalkPhase = 0;
		facingRight = true;
		verticalOffset = 0;
		lastJumpIndex = 0;
		turnSound = "";
		jumpSound1 = "";
		jumpSound2 = "";
		jumpSound3 = "";
		footStyle = "2";
		lastStepIndex = 0;
		footSound1 = "";
		footSound2 = "";
		footSound3 = "";
		footSound4 = "";
		altFeet = false;
		legsVisible = false;
		
		body = new BodyPart();
		light = new BodyPart();
		top = new BodyPart();
		tune = new BodyPart();
		tuned = false;
	}
	
	public void initialize() {
		// characterId, less 1000 for the survival heroes, must be a key of animalNames. The name
		// found there prefixes the three jump sound names.
		baseName = Dimens.animalNames.get(characterId % 1000);
		// reuse the shared shadow sprite if the scene already has one
		if (GameState.gameplayStage.root.getChildren().size != 0) {
			// Index 0 of the scene root is cast to BodyPart, so any other actor type there
			// throws ClassCastException.
			shadow = (BodyPart)GameState.gameplayStage.root.getChildren().get(0);
		} else {
			shadow = new BodyPart();
			GameAssets.sizeActor(shadow, "runer_shadow", scale, true, 0.5f, 0.5f);
			GameState.gameplayStage.root.addGroup(shadow);
		}
		shadow.setAlpha(0.1f);
		
		if (DeviceConfig.tuneEnabled) {
			GameAssets.sizeActor(tune, "runer_" + characterId + "_tune", scale, true);
			addGroup(tune);
			tuned = true;
		}
		
		addGroup(body);
		addGroup(light);
		addGroup(top);
		
		turnSound = "turn";
		jumpSound1 = baseName + "_jump1";
		jumpSound2 = baseName + "_jump2";
		jumpSound3 = baseName + "_jump3";
		
		// With "default" the foot sound names keep whatever a subclass assigned before calling
		// initialize; style "2" turns them into foot2_1 to foot2_4.
		if (!footStyle.equals("default")) {
			footSound1 = "foot" + footStyle + "_1";
			footSound2 = "foot" + footStyle + "_2";
			footSound3 = "foot" + footStyle + "_3";
			footSound4 = "foot" + footStyle + "_4";
		}
		
		resetPose();
	}
	
	private void updateTuneVisibility() {
		if (tuned) {
			tune.setHidden(!DeviceConfig.tuneEnabled);
			tune.setLocalDepth(8f);
		}
	}
	
	/**
	 * Reapplies depths and clears motion state, with shadow at 3, body 5, light 6, top 7 and tune
	 * 8; subclasses slot their parts between these through layoutParts.
	 */
	public void resetPose() {
		updateTuneVisibility();
		layoutParts();
		
		body.setLocalDepth(5f);
		body.setRotation(0f);
		
		light.setLocalDepth(6f);
		
		top.setLocalDepth(7f);
		
		shadow.setLocalDepth(3f);
		shadow.setRotation(0f);
		shadow.setAlpha(1f);
		
		setScaleX(1f);
		setScaleY(1f);
		setRotation(0f);
		
		lastWalkPhase = 0f;
		
		shadow.setRotation(0f);
		// Replaces the alpha of 1 set above, so after a reset the shadow sits at 0.1.
		shadow.setAlpha(0.1f);
		
		turnPhase = 0f;
		speed = 0f;
		walkPhase = 0f;
		
		stopped = false;
		turning = false;
	}
	
	/**
	 * Hook for subclasses to set part rotations. It is called from resetPose and is empty here.
	 */
	public void layoutParts() {
		
	}
	
	/**
	 * Detaches body's children and then this node's own children; the shadow lives on the scene
	 * root and stays.
	 */
	public void pause() {
		body.removeAllChildren();
		
		removeAllChildren();
	}
	
	public void update() {
		lastWalkPhase = getRotationRadians();
		if (!stopped) {
			// Halves the gap to -turnPhase * PI / 2 each frame: with turnPhase 1 from rotation 0
			// the steps are -0.785 and -1.178, then on toward -1.571 radians.
			setRotationRadians((getRotationRadians() - turnPhase * MathUtils.PI * 0.5f) * 0.5f);
		} else {
			if (facingRight) {
				// While stopped the figure spins 0.2 radians per frame in the facing direction.
				setRotationRadians(getRotationRadians() + 0.2f);
			} else {
				setRotationRadians(getRotationRadians() - 0.2f);
			}
		}
		
		placeShadow();
		updateFeetPosition();
	}
	
	public void placeShadow() {
		float sx = GameState.tiltOffsetX;
		float sy = GameState.tiltOffsetY;
		if (stopped) {
			shadow.setAlpha(0f);
		} else {
			shadow.setScale(getScaleX());
			// Alpha fades as the figure grows past scale 1: scale 1.2 gives (1 - 0.4) * 0.1 =
			// 0.06, from 1.5 up it is 0, and below 1 the clamp holds it at 0.1.
			shadow.setAlpha(Math.min(1f, Math.max(0f, 1f - (getScaleX() - 1f) * 2f)) * 0.1f);
			
			// The tilt offset stretches with scale, e.g. scale 1.2 doubles it, so a larger figure
			// casts its shadow farther.
			sx *= ((getScaleX() - 1f) * 5f) + 1f;
			sy *= ((getScaleX() - 1f) * 5f) + 1f;
		}

		// The shadow follows the scene's runner node, not this node.
		shadow.setX(GameState.gameplayStage.runner.getX() + sx);
		shadow.setY(GameState.gameplayStage.runner.getY() + sy);
	}
	
	private void updateFeetPosition() {
		// The light part circles the centre at 0.04 grid units, its direction set by tilt, shadow
		// angle and the figure's rotation, and turned half a circle on special stages.
		float angle = GameState.tiltAngle - Dimens.shadowAngle + getRotationRadians()
				+ (Dimens.isSpecialStage ? MathUtils.PI : 0f);
		light.setX(MathUtils.sin(angle) * Dimens.gridUnit * 0.04f);
		light.setY(MathUtils.cos(angle) * Dimens.gridUnit * 0.04f);
	}
	
	public void playSound(String s) {
		// Only the exact string "Jump" picks a jump sound; any other value plays the turn sound.
		if (s.equals("Jump")) {
			int i = MathUtils.random(1, 3);
			// A repeat of the last pick moves to the next index, wrapping 3 to 1, so the same jump
			// sound never plays twice running.
			if (lastJumpIndex == i) {
				i++;
				if (i > 3) {
					i = 1;
				}
			}
			if (i == 1) {
				SoundManager.playSound(jumpSound1);
			} else if (i == 2) {
				SoundManager.playSound(jumpSound2);
			} else if (i == 3) {
				SoundManager.playSound(jumpSound3);
			}
			lastJumpIndex = i;
		} else {
			SoundManager.playSound(turnSound);
		}
	}
	
	public void playStepSound() {
		// random() lies in [0, 1), so this yields 1 to 4; repeats are moved on as for jumps,
		// wrapping 4 to 1.
		int i = (int) (MathUtils.floor(MathUtils.random() * 4) + 1);
		if (lastStepIndex == i) {
			i++;
			if (i > 4) {
				i = 1;
			}
		}
		if (i == 1) {
			SoundManager.playSound(footSound1);
		} else if (i == 2) {
			SoundManager.playSound(footSound2);
		} else if (i == 3) {
			SoundManager.playSound(footSound3);
		} else if (i == 4) {
			SoundManager.playSound(footSound4);
		}
		lastStepIndex = i;
	}
	
}

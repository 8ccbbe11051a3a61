/*
 * Marks a road tile with a pointer sprite that carries either the player's avatar or a row of
 * friend avatars, and keeps that marker aligned with the tile on screen. attach resets the pooled
 * instance, builds its children from the tile's data and records the tile's pointId. After that,
 * update runs once per frame: checkTarget ends the marker if the tile is gone or now holds another
 * point, and the tile position is projected through the stage offset, tilt and camera scale. Once
 * the tile is visited the marker fades out. finish hands all avatars back to avatarPool and
 * detaches the node.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class Arrow extends Node {

	public final BodyPart sprite = new BodyPart();
	public boolean finished = false;
	/**
	 * Length of the pointer sprite and distance of the avatars from the arrow's origin; attach
	 * restores it on every reuse.
	 */
	public float radius = Dimens.laneWidth * 2.5f;
	public final Node trail = new Node();
	public boolean isPlayer = false;
	public boolean beatenSoundPlayed = false;
	/**
	 * Tilt of the pointer in radians; attach negates it for friend arrows so the two kinds lean
	 * opposite ways.
	 */
	public float angle = 1.0471976f; 
	/**
	 * The tile's pointId captured at attach; checkTarget compares it with the tile's current data
	 * to notice that the tile was reused for another point.
	 */
	public int targetId = -1;
	public RoadTile target = null;
	public float speedLimit = 5f;
	
	/**
	 * Every field is reset first because arrows are obtained from a pool and freed after finish,
	 * so a reused instance would otherwise keep its last fade, target and sound state.
	 */
	public void attach(RoadTile tile, boolean forPlayer) {
		finished = false;
		beatenSoundPlayed = false;
		target = null; 
		targetId = -1;
		speedLimit = 5f;
		radius = Dimens.laneWidth * 2.5f;
		angle = 1.0471976f;	
		float angleScale = 1f;
		setAlpha(1f);
		sprite.setScale(1f);
		isPlayer = forPlayer;
		angle *= forPlayer ? 1f : -1f;
		// The tip offset is (-sin(angle), cos(angle)) times radius: the player's positive angle
		// puts it left of the origin, the friends' negated angle puts it right, and the special
		// stage mirrors x again.
		float x = -MathUtils.sin(angle) * radius * (Dimens.isSpecialStage ? -1f : 1f);
		float y = MathUtils.cos(angle) * radius;
		Avatar avatar = null;
		
		// With no tile there is nothing to track, so the arrow is finished at once and update will
		// skip it.
		if (tile == null) {
			finish();
			return;
		} else {
			target = tile;
			targetId = target.data.pointId;
			sprite.setRegionByName(forPlayer ? "avatar_arrow_p" : "avatar_arrow_f");
			// The origin is put at the full-height end so the rotation swings the sprite about
			// that end.
			sprite.setOriginRatioY(1f);
			sprite.setX(x);
			sprite.setY(y);
			// Height is radius and width keeps the region's original aspect ratio.
			sprite.setWidth(radius * sprite.originalWidth / sprite.originalHeight);
			sprite.setHeight(radius);
			sprite.setRotationRadians(angle * (Dimens.isSpecialStage ? -1f : angleScale));
			addGroup(sprite);
			addGroup(trail);

			if (forPlayer) {
				avatar = (Avatar) ObjectRegistry.avatarPool.obtain();
				avatar.loadAvatar("user"); 
				avatar.setImageSize(Dimens.textLargeSize);
				avatar.setX(x);
				avatar.setY(y);
				// The name lets finish and update find this avatar again through findActor, since
				// it sits beside the sprite rather than in trail.
				avatar.setName("player");
				avatar.setRotationRadians(Dimens.isSpecialStage ? MathUtils.PI : 0f);
				addGroup(avatar);
			} else {
				avatar = null;
				
				if (target.data.avatarUrls.size > 0) {
					int count = target.data.avatarUrls.size;
					// Friend avatars overlap inside one avatar width: with textLargeSize 60 and
					// three urls, step is 20 and the avatars sit at x 0, 20 and 40 within trail.
					float step = Dimens.textLargeSize / count;
					
					for (int i = count - 1; i >= 0; i--) {
						avatar = (Avatar) ObjectRegistry.avatarPool.obtain();
						avatar.loadAvatar(target.data.avatarUrls.get(i));
						avatar.setImageSize(Dimens.textLargeSize);
						avatar.setX(step * i);
						avatar.setY(0f);
						avatar.setRotationRadians(Dimens.isSpecialStage ? MathUtils.PI : 0f);						
						trail.addGroup(avatar);
						if (i == 0) {
							avatar.getX();
						}
						if (i == target.data.avatarUrls.size - 1) {
							avatar.getX();
						}
					}
					// The whole row shares the sprite's tip offset.
					trail.setX(x);
					trail.setY(y);
				}
			}
		} 
	}
	
	/**
	 * The arrow is finished when the gameplay stage is gone, when the target or its data is
	 * missing, when the data's pointId no longer matches targetId, or when the tile is invisible.
	 */
	private void checkTarget() {		
		if (finished) return;
		
		if (GameState.gameplayStage == null) {
			finish();
			return;
		}
		if (target == null) {
			finish();
			return;
		}
		if (target.data == null) {
			finish();
		} else {
			if (targetId != target.data.pointId) {
				finish();				
			} else if (target.isInvisible()) {	
				finish();
			}
		}
	}
	
	/**
	 * Runs only once. Friend and player avatars go back to the pool before the nodes are detached.
	 */
	public void finish() {
		if (!finished) {
			finished = true;
			target = null;
			// Every trail child is an Avatar added in attach; they go back to the pool before
			// removeAllChildren drops them.
			for (int i = 0; i < trail.getChildren().size; i++) {
				Avatar avatar = (Avatar)trail.getChildren().get(i);
				ObjectRegistry.avatarPool.free(avatar);
			}
			trail.removeAllChildren();
			if (isPlayer) {
				// The player's avatar is a direct child of the arrow, not of trail, so it is found
				// by name.
				Avatar player = (Avatar) findActor("player");
				if (player != null) {
					ObjectRegistry.avatarPool.free(player);
				}
			}
			removeAllChildren();
			removeFromParent();
		}
	}
	
	@Override
	public void reset() {}
	
	public void update() {
		checkTarget();
		if (finished) return;
		// The tile position plus the stage body offset is rotated by tiltAngle and scaled by
		// cameraScale; with a tilt of 0 this is just the offset position times the scale.
		float localX = target.getX() + GameState.gameplayStage.body.getX();
		float localY = target.getY() + GameState.gameplayStage.body.getY();
		float rotatedY = localX * MathUtils.sin(GameState.tiltAngle) + localY * MathUtils.cos(GameState.tiltAngle);
		float rotatedX = localX * MathUtils.cos(GameState.tiltAngle) - localY * MathUtils.sin(GameState.tiltAngle);
		float projectedY = rotatedY * GameState.cameraScale;
		setX(rotatedX * GameState.cameraScale);
		setY(projectedY);
		
		// The sound plays once per attach; afterwards alpha drops by 0.2 per update and the sprite
		// scale follows it, so the arrow shrinks away in about five frames before finish.
		if (target.wasVisited) {				
			if (!beatenSoundPlayed) {
				beatenSoundPlayed = true;
				if (!isPlayer) {
					SoundManager.playSound("fb_friend_beaten");
				} else {
					SoundManager.playSound("star_coloured");
				}
			}
			setAlpha(getAlpha() - 0.2f);
			sprite.setScaleX(getAlpha());
			sprite.setScaleY(sprite.getScaleX());
			if (getAlpha() <= 0.0f) {
				finish();
				return;
			}
		}
		// Depth falls as the projected y rises above halfTrackHeight: at exactly halfTrackHeight
		// it is 1.0, and one full trackPixelLength higher it is 0.
		float eyes = 1.0f - (projectedY - Dimens.halfTrackHeight) / Dimens.trackPixelLength;
		sprite.setLocalDepth(eyes);
		// The avatars get depths a tiny amount above the sprite's, so they always sort
		// consistently against it.
		if (isPlayer) {
			((Avatar)findActor("player")).applyDepth(eyes + 1.0f / 10000.0f, 1.0f / 100000.0f);
		} else {
			for (int i = 0; i < trail.getChildren().size; i++) {
				// Each later trail child is nudged by another 1/10000, which keeps the overlapping
				// row in a stable order.
				eyes += 1.0f / 10000.0f;
				((Avatar)trail.getChildren().get(i)).applyDepth(eyes, 1.0f / 100000.0f);					
			}
		}			
	}
}

package com.dravitix;

public class PaceControl {
	
	public static float currentSpeed = 1.0f;
	public static float targetSpeed = 1.0f;
	
	/**
	 * Mode 1000 pins both speeds to 1.0. While leading, the current speed is 1.0 whatever the
	 * target is.
	 */
	public static void updateSpeed() {
		if (GameState.currentWorld == 1000) {
			targetSpeed = 1.0f;
			currentSpeed = 1.0f;
		} else {
			if (isLeading()) {
				currentSpeed = 1.0f;
			} else {
				currentSpeed = targetSpeed;
			}
		}
	}
	
	public static void decelerate() {
		if (!isLeading()) {
			// Brakes only while the bonus-to-row ratio is at or below speedAfterLevelFinished. Past
			// maxSpeedLevel the step is a third, and speed never drops under speedMinimumFactor.
			if ((float) GameState.getBonus(GameState.currentWorld) / Dimens.getRowSize(GameState.getStars(GameState.currentWorld)) <= Dimens.speedAfterLevelFinished) {
				float step = Dimens.failSpeedDecrease;

				if (GameState.getStars(GameState.currentWorld) > Dimens.maxSpeedLevel) {
					step /= 3f;
				}
				targetSpeed = Math.max(Dimens.speedMinimumFactor, targetSpeed - step);
			}
		}
	}
	
	public static void accelerate() {
		if (!isLeading()) {
			// Moves up by wonRestoreSpeed or a third of the gap to 1.0, whichever is larger. For
			// example, 0.4 becomes at least 0.6.
			targetSpeed = Math.min(1.0f, Math.max(targetSpeed + Dimens.wonRestoreSpeed, (targetSpeed * 2f + 1.0f) / 3f));
		}
	}

	/**
	 * Leading means the stars are past the last track point, or whole progress is behind the
	 * stars.
	 */
	public static boolean isLeading() {
		return (GameState.getStars(GameState.currentWorld) > Dimens.getCurrentTrackLength() - 1 || (int)GameState.progress < GameState.getStars(GameState.currentWorld));
	}
}

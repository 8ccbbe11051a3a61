/*
 * Animates a pointing hand sprite. initHand sizes and attaches handImage and parks the node at its
 * home point. Each moveHand call then eases the node toward either the press point or home, while
 * swingHand wobbles the image about its pivot. phase is never reset, so the wobble carries on from
 * where it stopped.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class TapHand extends Node {

	public float phase = 0.0f;

	public int step = 0;

	public final BodyPart handImage = new BodyPart();
	public final float swingRadius = Dimens.trackPixelLength * 0.01f;

	public final float homeX = Dimens.viewportWidth * 0.5f;
	public final float homeY = -Dimens.trackPixelLength * 0.6f;

	public boolean pressed = false;

	public final float pressOffsetX = Dimens.viewportWidth * 0.1f;
	public final float pressOffsetY = -Dimens.trackPixelLength * 0.25f;

	public void initHand () {
		setScale (2.24f);
		setX (homeX);
		setY (homeY);
		handImage.setRegionByName ("big_hand");
		handImage.setWidth (Dimens.trackPixelLength * 0.1f);
		handImage.setHeight (handImage.getWidth ());
		handImage.setOriginRatio (0.0845f, 0.9155f);
		addGroup (handImage);
		handImage.setLocalDepth (5.0f);
		resetHand ();
	}

	public void tick () {
		removeAllChildren ();
	}

	public void resetHand () {
		handImage.setRotationRadians (0.0f);
		handImage.setX (0.0f);
		handImage.setY (0.0f);
		step = 0;
		swingHand ();
	}

	public void moveHand (boolean press) {

		if (press) {
			if (!pressed) resetHand ();
			// Each call covers a fifth of the remaining distance: moving from x 0 toward a target
			// of 100 gives 20, then 36, then 48.8.
			setX ((getX () * 4.0f + pressOffsetX) * 0.2f);
			setY ((getY () * 4.0f + pressOffsetY) * 0.2f);
			// The wobble advances only while the hand sits within 0.05 grid units of the press
			// height.
			if (Math.abs (getY () - pressOffsetY) < Dimens.gridUnit * 0.05f) swingHand ();
		} else {
			setX ((getX () * 4.0f + homeX) * 0.2f);
			setY ((getY () * 4.0f + homeY) * 0.2f);
		}
		pressed = press;
	}

	private void swingHand () {
		phase += 0.2f;
		handImage.setX ((1.0f - MathUtils.cos (phase)) * 0.5f * swingRadius);
		handImage.setY (-(1.0f - MathUtils.cos (phase)) * 0.5f * swingRadius);
		// rotation swings between 0 and 5 degrees, converted to radians
		handImage.setRotationRadians ((MathUtils.cos (phase) + 1.0f) * 0.5f * 5.0f * 0.017453292f);
	}

}

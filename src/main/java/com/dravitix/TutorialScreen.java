/*
 * Shows a how-to-play popup in which a pet icon walks a loop past two action markers while a hand
 * and tap ripples show where to tap. show sizes and places the sprites relative to goodHint and
 * badHint, attaches them to footerGroup, records the pet's start point and calls forceClose. From
 * then on, tick calls stepPet each frame once the content has scaled in, and stepPet calls
 * forceClose again each time the pet finishes its path.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class TutorialScreen extends PopupDialog {

	public final BodyPart goodHint;
	public final BodyPart extraHint;
	public final BodyPart badHint;

	public final TextLabel goodLabel;
	public final TextLabel badLabel;

	public final BodyPart tapHint;

	public final BodyPart tapHintAlt;

	public final BodyPart handHint;
	public final BodyPart handHintCopy;
	public final BodyPart stopHint;

	public final BodyPart badLine;
	public final BodyPart plate;

	public final BodyPart petHint;

	public final BodyPart actionHintLeft;
	public BodyPart actionHintRight;

	public final MaskedGroup pointerGuide;
	public final Vector2 petPosition;
	public final Vector2 velocity;
	public final Vector2 drift;

	public final float handOffset;

	boolean flipped;
	boolean turning;
	public int turnCount;

	public TutorialScreen () {
		super ();
		goodHint = new BodyPart ();
		extraHint = new BodyPart ();
		badHint = new BodyPart ();
		pointerGuide = new MaskedGroup ();
		goodLabel = new TextLabel (0x84DB2F, Localizer.getFontScale () * 0.825f, 1, "Helvetica Bold");
		badLabel = new TextLabel (0xF9471D, Localizer.getFontScale () * 0.825f, 1, "Helvetica Bold");
		handHint = new BodyPart ();
		handHintCopy = new BodyPart ();
		tapHint = new BodyPart ();
		tapHintAlt = new BodyPart ();
		stopHint = new BodyPart ();
		badLine = new BodyPart ();
		plate = new BodyPart ();
		petHint = new BodyPart ();
		actionHintLeft = new BodyPart ();
		actionHintRight = new BodyPart ();
		petPosition = new Vector2 (0, 0);
		// The pet climbs 0.0021 track lengths per frame, which is 2.1 pixels when trackPixelLength
		// is 1000; the sideways leg reuses the same speed.
		velocity = new Vector2 (0, 0.0021f * Dimens.trackPixelLength);
		drift = new Vector2 (0.0015f * Dimens.trackPixelLength, 0);
		// This is how far the resting hand sits to the right of and below the tap point, as set in
		// forceClose.
		handOffset = Dimens.trackPixelLength * 0.02f;

		flipped = false;
		turning = false;

		turnCount = 0;
	}

	@Override
	public void show () {
		// When footerGroup is missing, show returns before super.show, so nothing is laid out or
		// attached.
		if (footerGroup == null) return;
		super.show ();
		shown = true;
		slideInRight (Dimens.trackPixelLength * 0.5f, Dimens.trackPixelLength * 0.725f);
		addCloseButton ();

		goodLabel.setText (Localizer.translate ("DG_HOWTOPLAY_messageA"));
		badLabel.setText (Localizer.translate ("DG_HOWTOPLAY_messageB"));

		goodHint.setRegionByName ("popups_help_good");
		badHint.setRegionByName ("popups_help_bad");
		handHint.setRegionByName ("popups_help_hand");
		handHintCopy.setRegionByName ("popups_help_hand");
		tapHint.setRegionByName ("popups_help_tap");
		tapHintAlt.setRegionByName ("popups_help_tap");
		stopHint.setRegionByName ("popups_help_stop");
		petHint.setRegionByName ("popups_help_pet");
		actionHintLeft.setRegionByName ("popups_help_action");
		actionHintRight.setRegionByName ("popups_help_action");
		badLine.setRegionByName ("popups_help_bad_line");
		plate.setRegionByName ("popups_plate_main");

		goodHint.setWidth (Dimens.trackPixelLength * 0.386f);
		badHint.setWidth (goodHint.getWidth ());
		// Height follows the texture's own aspect ratio taken from its original size, so only the
		// width is tied to trackPixelLength.
		goodHint.setHeight (goodHint.getWidth () * goodHint.originalHeight / goodHint.originalWidth);
		badHint.setHeight (badHint.getWidth () * badHint.originalHeight / badHint.originalWidth);
		goodHint.setOriginRatioX (0.5f);
		goodHint.setOriginRatioY (1);
		badHint.setOriginRatioX (0.5f);
		badHint.setOriginRatioY (1);

		tapHint.setWidth (Dimens.trackPixelLength * 0.159f);
		tapHint.setHeight (tapHint.getWidth ());
		tapHintAlt.setWidth (Dimens.trackPixelLength * 0.159f);
		tapHintAlt.setHeight (tapHintAlt.getWidth ());

		handHint.setWidth (Dimens.trackPixelLength * 0.1f);
		handHint.setHeight (handHint.getWidth ());
		handHintCopy.setWidth (handHint.getWidth ());
		handHintCopy.setHeight (handHint.getWidth ());
		stopHint.setWidth (handHint.getWidth ());
		stopHint.setHeight (handHint.getWidth ());
		petHint.setWidth (Dimens.trackPixelLength * 0.07122f);
		petHint.setHeight (petHint.getWidth ());

		actionHintLeft.setWidth (Dimens.trackPixelLength * 0.053f);
		actionHintRight.setWidth (Dimens.trackPixelLength * 0.053f);
		actionHintLeft.setHeight (actionHintLeft.getWidth ());
		actionHintRight.setHeight (actionHintRight.getWidth ());

		// badLine is 0.645951 of badHint's width. plate copies badLine's size and, with its origin
		// at its left middle, is placed half that width to the left of badLine.
		badLine.setWidth (badHint.getWidth () * 0.645951f);
		badLine.setHeight (badLine.getWidth () * badLine.originalHeight / badLine.originalWidth);
		plate.setWidth (badLine.getWidth ());
		plate.setHeight (badLine.getHeight ());
		plate.setOriginRatioX (0);
		plate.setOriginRatioY (0.5f);

		handHint.setOriginRatioX (0.0845f);
		handHint.setOriginRatioY (0.9155f);
		handHintCopy.setOriginRatioX (0.0845f);
		handHintCopy.setOriginRatioY (0.9155f);

		goodHint.setY (Dimens.trackPixelLength * 0.26f);
		badHint.setY (-Dimens.trackPixelLength * 0.11f);

		goodLabel.setY (goodHint.getY () + Dimens.trackPixelLength * 0.005f);
		badLabel.setY (badHint.getY () + Dimens.trackPixelLength * 0.005f);

		// actionHintLeft sits a quarter of goodHint's width to the right of goodHint's x, and
		// actionHintRight sits a quarter to the left. The pet starts at actionHintLeft's x, so its
		// walk runs from that marker across to the other one.
		actionHintLeft.setX (goodHint.getX () + goodHint.getWidth () / 4);
		actionHintRight.setX (goodHint.getX () - goodHint.getWidth () / 4);
		actionHintLeft.setY (goodHint.getY () - goodHint.getHeight () / 2);
		actionHintRight.setY (goodHint.getY () - goodHint.getHeight () / 2 + 10);
		tapHint.setX (goodHint.getX () - goodHint.getWidth () * 0.27f);
		tapHint.setY (goodHint.getY () - goodHint.getHeight () * 0.77f);
		// tapHintAlt shares tapHint's position, so both ripples coincide, and so do both hand
		// targets.
		tapHintAlt.setX (goodHint.getX () - goodHint.getWidth () * 0.27f);
		tapHintAlt.setY (goodHint.getY () - goodHint.getHeight () * 0.77f);
		handHint.setX (tapHint.getX ());
		handHint.setY (tapHint.getY ());
		stopHint.setX (badHint.getX ());
		stopHint.setY (badHint.getY () - badHint.getHeight () * 0.5f);
		handHintCopy.setX (badHint.getX () + badHint.getWidth () * 0.32f);
		handHintCopy.setY (stopHint.getY ());
		badLine.setX (stopHint.getX ());
		badLine.setY (stopHint.getY ());
		plate.setX (badLine.getX () - badLine.getWidth () * 0.5f);
		plate.setY (badLine.getY ());
		petHint.setY (goodHint.getY () - goodHint.getHeight () * 0.925f);
		petHint.setX (goodHint.getX () + goodHint.getWidth () / 4);

		footerGroup.addGroup (goodHint);
		footerGroup.addGroup (badHint);
		footerGroup.addGroup (goodLabel);
		footerGroup.addGroup (badLabel);
		// goodHint becomes pointerGuide's maskedChild, and the pet and both ripples are attached
		// under pointerGuide rather than under footerGroup.
		pointerGuide.maskedChild = goodHint;
		footerGroup.addGroup (pointerGuide);
		pointerGuide.addGroup (petHint);
		pointerGuide.addGroup (tapHint);
		pointerGuide.addGroup (tapHintAlt);
		footerGroup.addGroup (badLine);
		footerGroup.addGroup (handHint);
		footerGroup.addGroup (handHintCopy);
		footerGroup.addGroup (actionHintLeft);
		footerGroup.addGroup (actionHintRight);
		footerGroup.addGroup (stopHint);

		// Local depths: hints and labels 1001, markers 1002, ripples, pointerGuide and badLine
		// 1003, the pet and hands 1004, and stopHint 10000.
		goodHint.setLocalDepth (1001);
		badHint.setLocalDepth (1001);
		goodLabel.setLocalDepth (1001);
		badLabel.setLocalDepth (1001);
		actionHintLeft.setLocalDepth (1002);
		actionHintRight.setLocalDepth (1002);
		pointerGuide.setLocalDepth (1003);
		petHint.setLocalDepth (1004);
		tapHint.setLocalDepth (1003);
		tapHintAlt.setLocalDepth (1003);
		badLine.setLocalDepth (1003);
		handHint.setLocalDepth (1004);
		handHintCopy.setLocalDepth (1004);
		stopHint.setLocalDepth (10000);

		// This must be recorded before forceClose, which moves the pet back to this point on every
		// loop.
		petPosition.x = petHint.getX ();
		petPosition.y = petHint.getY ();

		forceClose ();
		resetLayers ();
	}

	@Override
	public void dispose () {
		pointerGuide.disposeContentBuffer ();
		super.dispose ();
	}

	@Override
	public void tick () {
		if (contentGroup != null) {
			// The pet loop waits until the content is above 0.99 scale, so it does not play during
			// the scale-in; super.tick still runs whenever contentGroup exists.
			if (contentGroup.getScaleX () > 0.99f) {
				stepPet ();
			}
			super.tick ();
		}
	}

	/**
	 * Resets one loop. The pet goes back to its start, invisible and unrotated, and the markers
	 * are unhidden. The ripples are hidden at scale 0.1 and full alpha, the hand rests offset from
	 * the tap point, and flipped is cleared so the second turn can happen again.
	 */
	private void forceClose () {
		petHint.setX (petPosition.x);
		petHint.setY (petPosition.y);
		petHint.setAlpha (0);
		petHint.setRotation (0);
		handHint.setRotation (0);

		actionHintLeft.setHidden (false);
		actionHintRight.setHidden (false);

		tapHint.setHidden (true);
		tapHint.setScaleX (0.1f);
		tapHint.setScaleY (tapHint.getScaleX ());
		tapHint.setAlpha (1);
		tapHintAlt.setHidden (true);
		tapHintAlt.setScaleX (0.1f);
		tapHintAlt.setScaleY (tapHintAlt.getScaleX ());
		tapHintAlt.setAlpha (1);

		handHint.setX (tapHint.getX () + handOffset);
		handHint.setY (tapHint.getY () - handOffset);

		flipped = false;
	}

	private void stepPet () {
		// Near actionHintLeft, meaning not more than 0.4 of its height below it or to its left,
		// the hand moves halfway to tapHint each frame and closes half its rotation gap to
		// 0.17453292 radians, which is ten times TapHand's degree factor. Otherwise the hand eases
		// back to its rest offset, and its rotation halves toward 0.
		if (!(petHint.getY () < actionHintLeft.getY () - actionHintLeft.getHeight () * 0.4f) &&
				!(petHint.getX () < actionHintLeft.getX () - actionHintLeft.getHeight () * 0.4f)) {
			handHint.setX ((handHint.getX () + tapHint.getX ()) * 0.5f);
			handHint.setY ((handHint.getY () + tapHint.getY ()) * 0.5f);
			handHint.setRotationRadians ((handHint.getRotationRadians () + 0.17453292f) * 0.5f);
			// The sound plays only while the ripple is still hidden, so it plays once per loop,
			// since only forceClose hides the ripple again.
			if (tapHint.isInvisible ()) {
				SoundManager.playSound ("turn");
			}
			tapHint.setHidden (false);
			turning = true;
		} else {
			handHint.setX ((handHint.getX () + tapHint.getX () + handOffset) * 0.5f);
			handHint.setY ((handHint.getY () + tapHint.getY () - handOffset) * 0.5f);
			handHint.setRotation (handHint.getRotation () * 0.5f);
		}
		// The second marker follows the same pattern; both blocks run every frame, and because
		// their targets are equal, the hand settles on the shared tap point.
		if (!(petHint.getX () > actionHintRight.getX () + actionHintRight.getWidth () * 0.4f) &&
				!(petHint.getY () > actionHintRight.getY () + actionHintRight.getHeight () * 0.4f)) {
			handHint.setX ((handHint.getX () + tapHintAlt.getX ()) * 0.5f);
			handHint.setY ((handHint.getY () + tapHintAlt.getY ()) * 0.5f);
			handHint.setRotationRadians ((handHint.getRotationRadians () + 0.17453292f) * 0.5f);
			if (tapHintAlt.isInvisible ()) {
				SoundManager.playSound ("turn");
			}
			tapHintAlt.setHidden (false);
			turning = true;
		} else {
			handHint.setX ((handHint.getX () + tapHintAlt.getX () + handOffset) * 0.5f);
			handHint.setY ((handHint.getY () + tapHintAlt.getY () - handOffset) * 0.5f);
			handHint.setRotation (handHint.getRotation () * 0.5f);
		}
		if (!tapHint.isInvisible ()) {
			// Each ripple grows by 0.04 per frame up to scale 3. Starting from 0.1, it reaches 0.8
			// after 18 frames, and from then its alpha falls by 15% each frame.
			tapHint.setScaleX (Math.min (3, tapHint.getScaleX () + 0.04f));
			tapHint.setScaleY (tapHint.getScaleX ());
			if (tapHint.getScaleX () >= 0.8f) {
				tapHint.setAlpha (tapHint.getAlpha () * 0.85f);
			}
		}
		if (!tapHintAlt.isInvisible ()) {
			tapHintAlt.setScaleX (Math.min (3, tapHintAlt.getScaleX () + 0.04f));
			tapHintAlt.setScaleY (tapHintAlt.getScaleX ());
			if (tapHintAlt.getScaleX () >= 0.8f) {
				tapHintAlt.setAlpha (tapHintAlt.getAlpha () * 0.85f);
			}
		}
		// First leg: while unrotated and not yet past actionHintLeft's x, the pet climbs and fades
		// in. When it reaches that marker's height, the marker is hidden and the pet turns 90
		// degrees.
		if (petHint.getRotation () == 0 && !(petHint.getX () >= actionHintLeft.getX () + actionHintLeft.getWidth () * 0.075f)) {
			petHint.translateX (velocity.x);
			petHint.translateY (velocity.y);
			petHint.setAlpha ((petHint.getAlpha () + 1) * 0.5f);
			if (petHint.getY () >= actionHintLeft.getY () + actionHintLeft.getHeight () * 0.075f) {
				actionHintLeft.setAlpha (0);
				petHint.setRotation (petHint.getRotation () + 90);
			} else {
				actionHintLeft.setAlpha ((actionHintLeft.getAlpha () + 1) * 0.5f);
				actionHintRight.setAlpha ((actionHintRight.getAlpha () + 1) * 0.5f);
			}
		} else if (petHint.getX () <= actionHintRight.getX () + actionHintRight.getWidth () * 0.075f) {
			petHint.translateX (velocity.x);
			petHint.translateY (velocity.y);
			actionHintRight.setAlpha (0);
			if (!flipped) {
				petHint.setRotation (petHint.getRotation () + 270);
				flipped = true;
			}
			if (petHint.getY () > goodHint.getY () + petHint.getHeight () * 0.6f) {
				forceClose ();
			}
		} else {
			// Middle leg: the velocity is turned a quarter, giving a step of (-0.0021, 0) track
			// lengths per frame, so the pet walks toward decreasing x.
			petHint.translateX (-velocity.y);
			petHint.translateY (velocity.x);
		}
		turnCount ++;
		// stopHint pulses between 0.8 and 1.0 alpha, completing one cycle about every 63 frames,
		// which is 2π divided by 0.1.
		stopHint.setAlpha (0.9f + MathUtils.cos (turnCount * 0.1f) * 0.1f);
	}

	private void resetLayers () {
	}

}

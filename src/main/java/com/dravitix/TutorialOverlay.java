/*
 * A popup dialog that plays a looping help animation. show slides the dialog in, sizes and places
 * the icons in footerGroup, and puts badLine inside a masked group whose mask is plate. Once the
 * content has scaled in, tick calls resetLayers every frame. resetLayers moves the hand to the
 * right, fades it out at handRestX, and restarts it from -handRestX. Plate width follows the hand,
 * so the line is revealed as the hand moves, and the stop icon fades with the hand's side of zero.
 */
package com.dravitix;

public class TutorialOverlay extends PopupDialog {
	
	public final BodyPart badLine = new BodyPart();
	public final BodyPart plate = new BodyPart();
	
	public int stage = 0;
	public final MaskedGroup arrowRow = new MaskedGroup();
	public final BodyPart handIcon;
	public final float handRestX;
	public final BodyPart badIcon;
	public final BodyPart stopIcon;
	public final TextLabel helpLabel;
	
	public TutorialOverlay() {
		handIcon = new BodyPart();
		// Equals 0.32 of the badIcon width set in show; the hand fades once it reaches this x.
		handRestX = Dimens.trackPixelLength * 0.386f * 0.32f;
		badIcon = new BodyPart();
		stopIcon = new BodyPart();
		helpLabel = new TextLabel(0xF9471D, Localizer.getFontScale() * 0.825f, 1, "Helvetica Bold");
	}

	@Override
	public void show() {
		super.show();
		SoundManager.playSound("dialogue_shown");
		shown = true;			
		slideInLeft(Dimens.trackPixelLength * 0.5f, Dimens.trackPixelLength * 0.33f);
		setHeaderText(Localizer.translate("DG_SWIPEDETECTED_header"), "popups_header_red");
		addCloseButton();
		
		helpLabel.setText(Localizer.translate("DG_HOWTOPLAY_messageB"));
		badIcon.setRegionByName("popups_help_bad");
		handIcon.setRegionByName("popups_help_hand");
		stopIcon.setRegionByName("popups_help_stop");
		badLine.setRegionByName("popups_help_bad_line");
		plate.setRegionByName("popups_plate_main");
		badIcon.setWidth(Dimens.trackPixelLength * 0.386f);
		// Height keeps the region's aspect ratio at the chosen width; badLine below does the same.
		badIcon.setHeight(badIcon.getWidth() * badIcon.getRegion().getRegionHeight() / badIcon.getRegion().getRegionWidth());
		badIcon.setOriginRatio(0.5f, 1f);
		handIcon.setWidth(Dimens.trackPixelLength * 0.1f);
		handIcon.setHeight(handIcon.getWidth());
		stopIcon.setWidth(handIcon.getWidth());
		stopIcon.setHeight(handIcon.getWidth());
		badLine.setWidth(badIcon.getWidth() * 0.645951f);
		badLine.setHeight(badLine.getWidth() * badLine.getRegion().getRegionHeight() / badLine.getRegion().getRegionWidth());
		plate.setWidth(badLine.getWidth());
		plate.setHeight(badLine.getHeight());
		plate.setOriginRatio(0f, 0.5f);
		handIcon.setOriginRatio(0.0845f, 0.9155f);
		badIcon.setY(Math.round(slideY * 0.5f - marginB)); 
		helpLabel.setY(Math.round(badIcon.getY() + Dimens.trackPixelLength * 0.005f));
		stopIcon.setX(badIcon.getX());		
		stopIcon.setY(badIcon.getY() - badIcon.getHeight() * 0.5f);
		handIcon.setX(handRestX);
		handIcon.setY(stopIcon.getY()); 
		badLine.setX(stopIcon.getX());
		badLine.setY(stopIcon.getY());
		plate.setX(-badIcon.getWidth() * 0.5f);
		plate.setY(badLine.getY());
		footerGroup.addGroup(badIcon);
		footerGroup.addGroup(helpLabel);
		footerGroup.addGroup(arrowRow);
		// plate is the mask for arrowRow, so changing its width in resetLayers controls how much
		// of badLine shows.
		arrowRow.maskedChild = plate;
		arrowRow.addGroup(badLine);
		footerGroup.addGroup(handIcon);
		footerGroup.addGroup(stopIcon);		
		// Icon and label sit at 1001, the masked row and line above them, and the hand and stop
		// icon on top at 1004.
		badIcon.setLocalDepth(1001f);
		helpLabel.setLocalDepth(1001f);
		arrowRow.setLocalDepth(1002f);
		badLine.setLocalDepth(1003f);
		handIcon.setLocalDepth(1004f);
		stopIcon.setLocalDepth(1004f);
		// One call at show gives the hand and plate their first state before any tick.
		resetLayers();
	}
	
	@Override
	public void dispose() {
		// The mask and children are released before the content buffer, and both before the base
		// dispose.
		arrowRow.removeAllChildren();
		arrowRow.maskedChild = null;
		arrowRow.disposeContentBuffer();
		super.dispose();
	}
	
	@Override
	public void tick() {
		if (contentGroup != null) {
			// The animation holds until the content has nearly reached full scale.
			if (contentGroup.getScaleX() > 0.99f) {
				resetLayers();
			}
			super.tick();
		}
	}
	
	private void resetLayers() {

		// At handRestX alpha shrinks ×0.8 per frame and falls under 0.01 after 21 frames, so the
		// hand jumps to -handRestX. There alpha recovers as 1-(1-a)·0.8 and snaps to 1 above 0.99.
		// The hand then moves 4% of handRestX per frame, taking 50 frames to get back.
		if (handIcon.getX() >= handRestX) {
			handIcon.setAlpha(handIcon.getAlpha() * 0.8f);

			if (handIcon.getAlpha() < 0.01f) {
				handIcon.setAlpha(0f);
				handIcon.setX(-handRestX);
			}
		} else {
			if (handIcon.getAlpha() < 1f) {
				handIcon.setAlpha((handIcon.getAlpha() * 4f + 1f) * 0.2f);
				if (handIcon.getAlpha() > 0.99f) {
					handIcon.setAlpha(1f);
				}
			} else { 
				handIcon.setX(handIcon.getX() + handRestX * 0.04f);
			}
		}
		// Eases toward 1 while the hand is right of 0 and toward 0 otherwise, closing 20% of the
		// gap per frame.
		stopIcon.setAlpha((stopIcon.getAlpha() * 4f + (handIcon.getX() > 0f ? 1 : 0)) * 0.2f);
		// The mask's right edge follows the hand, measured from plate's left edge at minus half
		// the badIcon width.
		plate.setWidth(handIcon.getX() - plate.getX());
	}
}

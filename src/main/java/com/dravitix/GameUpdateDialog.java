/*
 * Shows the game-updated popup, offering a reward pet for heroes 14 and 15 when each is not yet
 * affordable. Each offered pet gets an icon with a name label and a hidden OK badge. show then
 * queues both hero unlocks and saves. tick counts badgeDelay down once per frame; after that the
 * badges appear with a sound and grow toward full size. dispose clears the icons' children.
 */
package com.dravitix;

import com.badlogic.gdx.utils.Align;

public class GameUpdateDialog extends PopupDialog {
	public BodyPart petIconA;
	public BodyPart petIconB;
	public BodyPart okButtonA;
	public BodyPart okButtonB;
	/**
	 * Starting at 30, the badges first show on the 31st tick, when the count drops below 0.
	 */
	public int badgeDelay = 30;
	public final TextLabel headerLabel = new TextLabel(0x4E6AA2, 1.0f * Localizer.getFontScale(), Align.center, "Helvetica Bold");
	public final TextLabel messageLabel = new TextLabel(0x4E6AA2, 1.0f * Localizer.getFontScale(), Align.center, "Helvetica");

	@Override
	public void show() {
		super.show();
		SoundManager.playSound("dialogue_shown");
		GameSync.sync();
		float slideWidth = Dimens.trackPixelLength * 0.45f;
		float barHeight = Dimens.trackPixelLength * 0.4f;
		slideInLeft(slideWidth, barHeight);
		setHeader(Localizer.translate("DG_GAMEUPDATED_header"));
		addCloseButton();

		// petIconA stays null when hero 14 is affordable. The layout, tick and dispose all check
		// for that.
		if (!HeroRoster.isAffordable(14)) {
			petIconA = new BodyPart();

			petIconA.setRegionByName("popups_update1_reward_pet");

			petIconA.setWidth(Dimens.trackPixelLength * 0.159f);
			petIconA.setHeight(petIconA.getWidth());

			okButtonA = new BodyPart();
			okButtonA.setRegionByName("gui_game_ok");
			// The badge is 48% of the icon's width and sits toward the icon's lower-right, offset
			// by 45% of its own width.
			okButtonA.setWidth(petIconA.getWidth() * 0.60f * 0.8f);
			okButtonA.setHeight(okButtonA.getWidth());
			okButtonA.setX(okButtonA.getWidth() * 0.45f);
			okButtonA.setY(-okButtonA.getWidth() * 0.45f);
			petIconA.addGroup(okButtonA);
			// Starts hidden at 10% scale so that tick can reveal it and grow it.
			okButtonA.setHidden(true);
			okButtonA.setScaleX(0.1f);
			okButtonA.setScaleY(0.1f);

			TextLabel petNameA = new TextLabel(0x90A4AE, 0.6f, Align.center, "Helvetica");
			petNameA.setText(Localizer.translate("DG_STARTERPACK_petNameA"));
			petNameA.setY(-petIconA.getWidth() * 0.66f * 0.8f);
			petIconA.addGroup(petNameA);
			petNameA.setLocalDepth(1020f);
			petIconA.setLocalDepth(1001f);
			okButtonA.setLocalDepth(1003f);
		}

		if (!HeroRoster.isAffordable(15)) {
			petIconB = new BodyPart();

			petIconB.setRegionByName("popups_update2_reward_pet");

			petIconB.setWidth(Dimens.trackPixelLength * 0.159f);
			petIconB.setHeight(petIconB.getWidth());

			okButtonB = new BodyPart();
			okButtonB.setRegionByName("gui_game_ok");
			okButtonB.setWidth(petIconB.getWidth() * 0.60f * 0.8f);
			okButtonB.setHeight(okButtonB.getWidth());
			okButtonB.setX(okButtonB.getWidth() * 0.45f);
			okButtonB.setY(-okButtonB.getWidth() * 0.45f);
			petIconB.addGroup(okButtonB);
			okButtonB.setHidden(true);
			okButtonB.setScaleX(0.1f);
			okButtonB.setScaleY(0.1f);

			TextLabel petNameB = new TextLabel(0x90A4AE, 0.6f, Align.center, "Helvetica");
			petNameB.setText(Localizer.translate("DG_STARTERPACK_petNameB"));
			petNameB.setY(-petIconB.getWidth() * 0.66f * 0.8f);
			petIconB.addGroup(petNameB);
			petNameB.setLocalDepth(1020f);
			petIconB.setLocalDepth(1001f);
			okButtonB.setLocalDepth(1003f);
		}


		headerLabel.setText(Localizer.translate("DG_GAMEUPDATED_messageA"));
		messageLabel.setText(Localizer.translate("DG_GAMEUPDATED_messageB"));

		headerLabel.setY(Math.round(slideY * 0.5f - marginB));
		messageLabel.setY(Math.round(headerLabel.getY() - marginA));

		if (petIconA != null) {
			// Each icon sits 2.4 button heights below the header line.
			petIconA.setY(headerLabel.getY() - buttonHeight * 2.4f);

			footerGroup.addGroup(petIconA);
		}
		if (petIconB != null) {
			petIconB.setY(headerLabel.getY() - buttonHeight * 2.4f);

			footerGroup.addGroup(petIconB);
		}
		// With both pets offered, the icons move half a width left and right. A single icon stays
		// centred at x 0.
		if (petIconA != null && petIconB != null) {
			petIconA.setX(-petIconA.getWidth() * 0.5f);
			petIconB.setX(petIconB.getWidth() * 0.5f);
		}

		footerGroup.addGroup(headerLabel);
		footerGroup.addGroup(messageLabel);

		headerLabel.setLocalDepth(1020f);
		messageLabel.setLocalDepth(1020f);

		// Both unlocks are queued after the affordability checks above, so those checks see the
		// state from before this dialog. The save follows at once.
		HeroRoster.queueUnlock(14);
		HeroRoster.queueUnlock(15);
		SaveManager.saveProgress();
	}

	@Override
	public void dispose() {
		if (petIconA != null) {
			petIconA.removeAllChildren();
		}
		if (petIconB != null) {
			petIconB.removeAllChildren();
		}
		super.dispose();
	}

	@Override
	public void tick() {
		badgeDelay--;
		if (badgeDelay < 0) {
			if (okButtonA != null) {
				// The sound plays while the badge still reports invisible, just before it is
				// unhidden.
				if (okButtonA.isInvisible()) SoundManager.playSound("star_coloured");
				okButtonA.setHidden(false);
				// Each tick moves the scale halfway toward 1: 0.1, 0.55, 0.775, 0.8875. Y copies X
				// so the badge stays square.
				okButtonA.setScaleX((okButtonA.getScaleX() + 1) * 0.5f);
				okButtonA.setScaleY(okButtonA.getScaleX());
			}
			if (okButtonB != null) {
				if (okButtonB.isInvisible()) SoundManager.playSound("star_coloured");
				okButtonB.setHidden(false);
				okButtonB.setScaleX((okButtonB.getScaleX() + 1) * 0.5f);
				okButtonB.setScaleY(okButtonB.getScaleX());
			}
		}
		super.tick();
	}
}

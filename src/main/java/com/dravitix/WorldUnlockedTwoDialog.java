/*
 * Shows the popup announcing that world 2 is unlocked, laid out like the world 1 popup but with
 * its own title text. show adds 2 to GameState.shownWorlds if it is absent, then builds the title,
 * message, tilted crown and a shaking "check" button in the footer. tick updates the button each
 * frame and dispose hides it.
 */
package com.dravitix;

import com.badlogic.gdx.utils.Align;

public class WorldUnlockedTwoDialog extends PopupDialog {
	public final MenuButton checkButton = new MenuButton();
	public final BodyPart crownIcon = new BodyPart();
	public final TextLabel titleLabel = new TextLabel(0x854102, 1.0f * Localizer.getFontScale(), Align.center, "Helvetica");
	public final TextLabel messageLabel = new TextLabel(0x854102, 1.0f * Localizer.getFontScale(), Align.center, "Helvetica");

	@Override
	public void show() {
		super.show();
		// The contains check stops a repeated show from adding 2 twice.
		if (GameState.shownWorlds.contains(2) == false) GameState.shownWorlds.add(2);

		SoundManager.playSound("dialogue_shown");
		float slideWidth = Dimens.trackPixelLength * 0.45f;
		float barHeight = Dimens.trackPixelLength * 0.46f;
		slideInBottom(slideWidth, barHeight);

		// Label size, offsets and label Y of the larger check button are scaled by titleOffset /
		// buttonHeight.
		float scale = titleOffset / buttonHeight;
		checkButton.initScaled("CheckNewWorldUnlocked", titleHeight,  titleOffset, "btn_check_now", "", scale * 1.00f, Localizer.translate("DG_WORLDBUNLOCKED_btnCheck"), scale * 0.475f, scale *0f, buttonY * scale, 0x854102, "Helvetica", true);

		crownIcon.setRegionByName("world_u_crown");
		crownIcon.setWidth(Dimens.trackPixelLength * 0.15f);
		crownIcon.setHeight(crownIcon.getWidth());
		crownIcon.setRotationRadians(-0.41887903f);

		titleLabel.setText(Localizer.translate("DG_WORLDBUNLOCKED_messageA_wC"));
		messageLabel.setText(Localizer.translate("DG_WORLDBUNLOCKED_messageB"));

		titleLabel.setY(Math.round(slideY * 0.5f - marginB - marginA * 0.0f));
		messageLabel.setY(Math.round(titleLabel.getY() - marginA));
		crownIcon.setY(messageLabel.getY() - Dimens.trackPixelLength * 0.12f);
		// The crown is square, so its width also serves as the height gap left above the button.
		checkButton.setY(messageLabel.getY() - marginC - marginA * 1.2f - crownIcon.getWidth());

		checkButton.ignoreBlock = true;

		checkButton.shakeEnabled = true;
		checkButton.scaleAmplitude = 0.15f;
		checkButton.tiltAmplitude = 0.2f;

		footerGroup.addGroup(titleLabel);
		footerGroup.addGroup(messageLabel);

		footerGroup.addGroup(crownIcon);

		footerGroup.addGroup(checkButton);

		checkButton.setDepth(1002f);

		checkButton.label.setLocalDepth(1020f);
		titleLabel.setLocalDepth(1020f);
		messageLabel.setLocalDepth(1020f);
		// Depth 1000 keeps the crown under the texts drawn at 1020.
		crownIcon.setLocalDepth(1000f);
	}

	@Override
	public void dispose() {
		checkButton.hide();
		super.dispose();
	}

	@Override
	public void tick() {
		checkButton.update();
		super.tick();
	}
}

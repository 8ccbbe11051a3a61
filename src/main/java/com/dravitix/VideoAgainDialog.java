/*
 * Shows a popup that offers to watch a video for a reward of rewardCount, with a reward icon, an
 * "x" count label and yes and no buttons. rewardCount must be set before show, because show copies
 * it into the yes button's levelIndex and into the label text. tick updates both buttons each
 * frame, and dispose hides them before the base dispose.
 */
package com.dravitix;

import com.badlogic.gdx.utils.Align;

public class VideoAgainDialog extends PopupDialog {
	public final MenuButton videoNoButton = new MenuButton();
	public final MenuButton videoYesButton = new MenuButton();
	public int rewardCount = 0;
	public final TextLabel titleLabel = new TextLabel(0x4E6AA2, 1.0f * Localizer.getFontScale(), Align.center, "Helvetica");
	public final TextLabel messageLabel = new TextLabel(0x4E6AA2, 1.0f * Localizer.getFontScale(), Align.center, "Helvetica");

	@Override
	public void show() {
		super.show();
		SoundManager.playSound("dialogue_shown");
		float slideWidth = Dimens.trackPixelLength * 0.45f;
		float barHeight = Dimens.trackPixelLength * 0.5f;
		slideInLeft(slideWidth, barHeight);
		setHeader(Localizer.translate("DG_VIDEOAGAINSNAILS_header"));

		// The yes button is built at titleHeight × titleOffset. Its label size, offsets and label
		// Y are scaled by titleOffset / buttonHeight so they keep their proportions on the larger
		// button.
		float scale = titleOffset / buttonHeight;
		videoYesButton.initScaled("VideoAgain_Yes", titleHeight,  titleOffset, "popups_btn_watchvideo", "popups_btn_rate_shadow", scale * 1.00f, Localizer.translate("DG_VIDEOAGAINSNAILS_btnYes"), scale * 0.475f, scale *0f, buttonY * scale, 0xFFFFFF, "Helvetica", true);

		videoYesButton.levelIndex = rewardCount;

		videoNoButton.initScaled("VideoAgain_No", buttonWidth, buttonHeight, "popups_btn_never", "popups_btn_continue_shadow", 1.00f, Localizer.translate("DG_VIDEOAGAINSNAILS_btnNo"), 0.475f, 0f, buttonY, 0xFFFFFF, "Helvetica", true);


		titleLabel.setText(Localizer.translate("DG_VIDEOAGAINSNAILS_messageA"));
		messageLabel.setText(Localizer.translate("DG_VIDEOAGAINSNAILS_messageB"));

		titleLabel.setY(Math.round(slideY * 0.5f - marginB));
		messageLabel.setY(Math.round(titleLabel.getY() - marginA));
		videoYesButton.setY(Math.round(messageLabel.getY() - marginC * 3.0f));
		// The no button goes below the yes button by the yes height plus a third of a button
		// height.
		videoNoButton.setY(Math.round(videoYesButton.getY() - titleOffset - buttonHeight * 0.33f));

		videoYesButton.ignoreBlock = videoNoButton.ignoreBlock = true;

		videoYesButton.shakeEnabled = true;
		videoYesButton.scalePulse = false;
		videoYesButton.tiltAmplitude = 0.2f;

		BodyPart snailIcon = new BodyPart();
		GameAssets.sizeActor(snailIcon, "popups_reward_snail", 1, false);

		float kitWidth = Dimens.trackPixelLength * 0.159f;
		// Keeps the aspect ratio. A 100 × 50 region with kitWidth 80 gives a factor of 1.6, so the
		// icon becomes 160 × 80.
		snailIcon.setWidth(snailIcon.getWidth() *(kitWidth / snailIcon.getHeight()));
		snailIcon.setHeight(kitWidth);
		// The icon sits mostly left of centre and the left-aligned count starts at x 0, so the two
		// appear side by side.
		snailIcon.setX(-snailIcon.getWidth() * 0.35f);
		snailIcon.setY(Math.round(messageLabel.getY() - marginC *  1.25f));

		TextLabel rewardCountLabel = new TextLabel(0x4E6AA2, 3.0f, Align.left, "Helvetica Light");
		rewardCountLabel.setText("x" + rewardCount);
		rewardCountLabel.setX(0f);
		rewardCountLabel.setY(Math.round(messageLabel.getY() - marginC * 2.0f));

		footerGroup.addGroup(snailIcon);
		footerGroup.addGroup(rewardCountLabel);
		footerGroup.addGroup(titleLabel);
		footerGroup.addGroup(messageLabel);
		footerGroup.addGroup(videoNoButton);
		footerGroup.addGroup(videoYesButton);

		// Depths layer the icon (1019) under the count (1019.5), and both under the text (1020).
		videoNoButton.setDepth(1002f);
		videoYesButton.setDepth(1002f);

		videoNoButton.label.setLocalDepth(1020f);
		videoYesButton.label.setLocalDepth(1020f);
		titleLabel.setLocalDepth(1020f);
		messageLabel.setLocalDepth(1020f);
		snailIcon.setLocalDepth(1019f);
		rewardCountLabel.setLocalDepth(1019.5f);
	}

	@Override
	public void dispose() {
		videoYesButton.hide();
		videoNoButton.hide();
		super.dispose();
	}

	@Override
	public void tick() {
		videoYesButton.update();
		videoNoButton.update();
		super.tick();
	}
}

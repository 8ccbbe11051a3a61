/*
 * Shows a localized data-consent dialog with two buttons and an 18-line message. show slides the
 * dialog in, builds both buttons and stacks the message lines downward from rowY through addLine.
 * It then places the buttons under the last line and attaches everything to footerGroup. tick
 * updates the buttons each frame, and dispose hides them before the base teardown.
 */
package com.dravitix;

public class PrivacyConsentPopup extends PopupDialog {
    public MenuButton noButton;
    public MenuButton yesButton;
    public float rowY;

    public PrivacyConsentPopup() {
        this.noButton = new MenuButton();
        this.yesButton = new MenuButton();
        this.rowY = 0.0f;
    }

    @Override
    public void show() {
        super.show();
        SoundManager.playSound("dialogue_shown");
        final float trackPixelLength = Dimens.trackPixelLength;
        this.slideInLeft(trackPixelLength * 0.5f, trackPixelLength * 0.95f);
        this.yesButton.initScaled("PrivacyDontCollectPopup_Yes", this.buttonWidth, this.buttonHeight, "popups_btn_never", "popups_btn_continue_shadow", 1.0f, Localizer.translate("DG_SHAREGRANTACCESS_btnYes"), 0.475f, 0.0f, this.buttonY, 16777215, "Helvetica", true);
        this.noButton.initScaled("PrivacyDontCollectPopup_No", this.buttonWidth, this.buttonHeight, "popups_btn_continue", "popups_btn_continue_shadow", 1.0f, Localizer.translate("DG_SHAREGRANTACCESS_btnNo"), 0.475f, 0.0f, this.buttonY, 16777215, "Helvetica", true);
        // rowY starts at half of slideY minus marginB, and each addLine lowers it by marginA. The
        // buttons are placed from the final value, so the lines must be added first.
        this.rowY = slideY * 0.5f - marginB;
        for (int n = 0; n != 18; ++n) {
            this.addLine(n);
        }
        this.yesButton.setY(this.rowY + this.marginA - this.marginC);
        // The no button sits one and a third button heights below the yes button.
        this.noButton.setY(this.yesButton.getY() - this.buttonHeight - this.buttonHeight * 0.33f);
        this.yesButton.ignoreBlock = true;
        this.noButton.ignoreBlock = true;
        this.footerGroup.addGroup(this.noButton);
        this.footerGroup.addGroup(this.yesButton);
        this.noButton.setDepth(1002.0f);
        this.yesButton.setDepth(1002.0f);
        this.noButton.label.setLocalDepth(1020.0f);
        this.yesButton.label.setLocalDepth(1020.0f);
    }

    public void addLine(final int n) {
        final TextLabel textActor = new TextLabel(5139106, Localizer.getFontScale() * 1.0f, 1, (n == 1) ? "Helvetica Bold" : "Helvetica");
        textActor.setText(Localizer.translate("DG_DONT_COLLECT_DATA_message" + n));
        textActor.setY(Math.round(this.rowY));
        this.footerGroup.addGroup(textActor);
        textActor.setLocalDepth(1020.0f);
        this.rowY -= this.marginA;
    }

    @Override
    public void dispose() {
        this.yesButton.hide();
        this.noButton.hide();
        super.dispose();
    }

    @Override
    public void tick() {
        this.yesButton.update();
        this.noButton.update();
        super.tick();
    }
}

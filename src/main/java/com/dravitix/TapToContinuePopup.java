/*
 * Shows the dialog through showLogged(false), marks it shown and closing with 30 close frames and
 * a 0.66 dim, then puts a translated tap-to-continue label in the footer at local depth 1002.
 */
package com.dravitix;

public class TapToContinuePopup extends PopupDialog {
    public final TextLabel tapLabel = new TextLabel(16777215, Localizer.getFontScale() * 1.4f, 1, "Helvetica Bold");

    @Override
    public void show() {
        super.showLogged(false);
        this.shown = true;
        this.closing = true;
        this.closeFrames = 30;
        this.dimAlpha = 0.66f;
        this.footerGroup.addGroup(this.tapLabel);
        this.tapLabel.setLocalDepth(1002.0f);
        this.tapLabel.setText(Localizer.translate("DG_TAPTOCONTINUE_message"));
    }
}

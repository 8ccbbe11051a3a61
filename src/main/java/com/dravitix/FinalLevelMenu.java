/*
 * Popup that slides in from the left with a header, a close button and four translated text lines
 * in one colour. The lines are stacked downward from half of slideY minus marginB, each one
 * marginA below the previous and rounded to whole pixels. They are then added to footerGroup at a
 * common local depth.
 */
package com.dravitix;

public class FinalLevelMenu extends PopupDialog {
    public final TextLabel messageA = new TextLabel(5139106, Localizer.getFontScale() * 1.0f, 1, "Helvetica Bold");
    public final TextLabel messageB = new TextLabel(5139106, Localizer.getFontScale() * 1.0f, 1, "Helvetica");
    public final TextLabel messageC;
    public final TextLabel messageD;

    /**
     * messageC and messageD are built here, not at their declarations; all four labels share
     * colour, font scale and alignment argument and differ only in font.
     */
    public FinalLevelMenu() {
        float fontScale = Localizer.getFontScale() * 1.0f;
        this.messageC = new TextLabel(5139106, fontScale, 1, "Helvetica");
        float fontScale2 = Localizer.getFontScale() * 1.0f;
        this.messageD = new TextLabel(5139106, fontScale2, 1, "Helvetica");
    }

    @Override
    public void show() {
        super.show();
        this.shown = true;
        float trackLength = Dimens.trackPixelLength;
        moveFromLeft(trackLength * 0.45f, trackLength * 0.305f, 1.0f, 1.0f);
        setHeader(Localizer.translate("DG_FINALLEVEL_header"));
        addCloseButton();

        float tOffset = this.titleOffset;
        float bHeight = this.buttonHeight;

        this.messageA.setText(Localizer.translate("DG_FINALLEVEL_messageA"));
        this.messageB.setText(Localizer.translate("DG_FINALLEVEL_messageB"));
        this.messageC.setText(Localizer.translate("DG_FINALLEVEL_messageC"));
        this.messageD.setText(Localizer.translate("DG_FINALLEVEL_messageD"));

        double slideHalf = this.slideY * 0.5;
        double marginB = this.marginB;
        // For example, slideY 400 and marginB 50 put messageA at 150; with marginA 40 the other
        // lines sit at 110, 70 and 30.
        this.messageA.setY(Math.round(slideHalf - marginB));

        this.messageB.setY(Math.round(this.messageA.getY() - this.marginA));
        this.messageC.setY(Math.round(this.messageB.getY() - this.marginA));
        this.messageD.setY(Math.round(this.messageC.getY() - this.marginA));

        this.footerGroup.addGroup(this.messageA);
        this.footerGroup.addGroup(this.messageB);
        this.footerGroup.addGroup(this.messageC);
        this.footerGroup.addGroup(this.messageD);

        this.messageA.setLocalDepth(1020.0f);
        this.messageB.setLocalDepth(1020.0f);
        this.messageC.setLocalDepth(1020.0f);
        this.messageD.setLocalDepth(1020.0f);
    }
}

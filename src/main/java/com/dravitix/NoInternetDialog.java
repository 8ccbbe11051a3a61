package com.dravitix;

/** Dialog that notifies the player an internet connection is required. */
public class NoInternetDialog extends PopupDialog {
  /** Label to contain the first part of the message. */
  public final TextLabel messageA;

  /** Label to contain the second part of the message. */
  public final TextLabel messageB;

  /**
   * The third and fourth parts of the message.
   */
  public final TextLabel messageC;
  public final TextLabel messageD;

  /**
   * The labels are created once. show() sets their text each time it runs.
   */
  public NoInternetDialog() {
    messageA =
        new TextLabel(5139106, 1.0F * Localizer.getFontScale(), 1, "Helvetica");
    messageB =
        new TextLabel(5139106, 1.0F * Localizer.getFontScale(), 1, "Helvetica");
    messageC =
        new TextLabel(5139106, 1.0F * Localizer.getFontScale(), 1, "Helvetica");
    messageD =
        new TextLabel(5139106, 1.0F * Localizer.getFontScale(), 1, "Helvetica");
  }

  @Override
  public void show() {
    super.show();
    // Marked finished as soon as it is shown.
    finished = true;
    slideInLeft(Dimens.trackPixelLength * 0.45F, Dimens.trackPixelLength * 0.305F);
    setHeader(Localizer.translate("DG_NOINTERNET_header"));
    addCloseButton();
    messageA.setText(Localizer.translate("DG_NOINTERNET_messageA"));
    messageB.setText(Localizer.translate("DG_NOINTERNET_messageB"));
    messageC.setText(Localizer.translate("DG_NOINTERNET_messageC"));
    messageD.setText(Localizer.translate("DG_NOINTERNET_messageD"));

    // The labels stack downward from baseY, marginA apart, and are rounded to whole pixels.
    float baseY = Math.round(slideY * 0.5f - marginB);

    // Stack the message labels vertically.
    messageA.setY(baseY);
    messageB.setY(Math.round(messageA.getY() - marginA));
    messageC.setY(Math.round(messageB.getY() - marginA));
    messageD.setY(Math.round(messageC.getY() - marginA));

    // Add the labels to the footer.
    footerGroup.addGroup(messageA);
    footerGroup.addGroup(messageB);
    footerGroup.addGroup(messageC);
    footerGroup.addGroup(messageD);

    // The labels draw at depth 1020, above the dialog, as the other dialogs' labels do.
    messageA.setLocalDepth(1020.0F);
    messageB.setLocalDepth(1020.0F);
    messageC.setLocalDepth(1020.0F);
    messageD.setLocalDepth(1020.0F);
  }
}

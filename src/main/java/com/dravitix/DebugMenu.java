/*
 * Builds a developer popup that slides in from the left and holds five buttons in one vertical
 * column. show() sets up the dialog frame, initializes each button, stacks them top to bottom and
 * sets their draw depths. tick() updates every button before the parent tick, and dispose() hides
 * every button before the parent disposes the dialog. The code shown only lays out and updates the
 * buttons; it does not handle what happens when one is pressed.
 */
package com.dravitix;

public class DebugMenu extends PopupDialog {
    public final MenuButton adsButton = new MenuButton();
    public final MenuButton clearSavesButton = new MenuButton();
    public final MenuButton boostersButton = new MenuButton();
    public final MenuButton roboButton = new MenuButton();
    public final MenuButton unlockAllButton = new MenuButton();

    @Override
    public void show() {
        super.show();
        // The slide-in positions are fractions of Dimens.trackPixelLength: 0.45 and 0.75 of it.
        slideInLeft(Dimens.trackPixelLength * 0.45f, Dimens.trackPixelLength * 0.75f);
        setHeader("DEV MENU");
        addCloseButton();
        float firstRowY = titleOffset;
        // All five buttons share one size, one pair of sprites and one label style. The buttonY
        // passed here is only a starting value, because each Y is set again below.
        this.adsButton.initScaled("Debug_AdsPanel", buttonWidth, buttonHeight, "popups_btn_never", "popups_btn_continue_shadow", 1.0f, "Open HeyZap", 0.475f, 0.0f, this.buttonY, 16777215, "Helvetica", true);
        this.clearSavesButton.initScaled("Debug_ClearSaves", buttonWidth, buttonHeight, "popups_btn_never", "popups_btn_continue_shadow", 1.0f, "Clear Saves", 0.475f, 0.0f, this.buttonY, 16777215, "Helvetica", true);
        this.unlockAllButton.initScaled("Debug_UnlockAll", buttonWidth, buttonHeight, "popups_btn_never", "popups_btn_continue_shadow", 1.0f, "Unlock All", 0.475f, 0.0f, this.buttonY, 16777215, "Helvetica", true);
        this.boostersButton.initScaled("Debug_GetBoosters", buttonWidth, buttonHeight, "popups_btn_never", "popups_btn_continue_shadow", 1.0f, "Get Boosters", 0.475f, 0.0f, this.buttonY, 16777215, "Helvetica", true);
        this.roboButton.initScaled("Debug_RoboAction", buttonWidth, buttonHeight, "popups_btn_never", "popups_btn_continue_shadow", 1.0f, "Robo On/Off", 0.475f, 0.0f, this.buttonY, 16777215, "Helvetica", true);
        // The column starts from half of slideY, less marginB and 1.33 button heights. Each later
        // button sits 1.33 button heights below the one before it, so a buttonHeight of 60 gives a
        // 79.8 step. From top to bottom the order is ads, clear saves, unlock all, boosters, robo.
        this.adsButton.setY(slideY * 0.5f - marginB - buttonHeight * 1.33f);
        this.clearSavesButton.setY(this.adsButton.getY() - (buttonHeight * 1.33f));
        this.unlockAllButton.setY(this.clearSavesButton.getY() - (buttonHeight * 1.33f));
        this.boostersButton.setY(this.unlockAllButton.getY() - (buttonHeight * 1.33f));
        this.roboButton.setY(this.boostersButton.getY() - (buttonHeight * 1.33f));
        this.adsButton.ignoreBlock = true;
        this.clearSavesButton.ignoreBlock = true;
        this.unlockAllButton.ignoreBlock = true;
        this.boostersButton.ignoreBlock = true;
        this.roboButton.ignoreBlock = true;
        // The order in which the buttons are added to the inherited footerGroup does not match
        // their column order; only the Y values set above decide the layout.
        this.footerGroup.addGroup(this.unlockAllButton);
        this.footerGroup.addGroup(this.clearSavesButton);
        this.footerGroup.addGroup(this.adsButton);
        this.footerGroup.addGroup(this.boostersButton);
        this.footerGroup.addGroup(this.roboButton);
        this.unlockAllButton.setDepth(1002.1346f);
        this.clearSavesButton.setDepth(1002.7951f);
        this.adsButton.setDepth(1002.65497f);
        this.boostersButton.setDepth(1002.65424f);
        this.roboButton.setDepth(1002.65424f);
        // Every label gets its own local depth near 1200, which is well above the button depths
        // near 1002 set just before.
        this.unlockAllButton.label.setLocalDepth(1200.0004f);
        this.clearSavesButton.label.setLocalDepth(1200.001f);
        this.adsButton.label.setLocalDepth(1200.002f);
        this.boostersButton.label.setLocalDepth(1200.005f);
        this.roboButton.label.setLocalDepth(1200.006f);
    }

    @Override
    public void dispose() {
        // The buttons are hidden first, and only then does PopupDialog dispose itself.
        this.adsButton.hide();
        this.clearSavesButton.hide();
        this.unlockAllButton.hide();
        this.boostersButton.hide();
        this.roboButton.hide();
        super.dispose();
    }

    @Override
    public void tick() {
        // Each button is updated once per tick, before the parent dialog's tick.
        this.adsButton.update();
        this.clearSavesButton.update();
        this.unlockAllButton.update();
        this.boostersButton.update();
        this.roboButton.update();
        super.tick();
    }
}

/*
 * Builds a popup with a column of buttons (rate, remove-ads, share, map, back) whose tinting
 * depends on menuType. show adds the buttons from top to bottom. Each addMenuButtonWithIcon call
 * places a button at yOffset and then lowers yOffset by rowSpacing, with extra quarter-row gaps
 * before map and back. Finally the content group is shifted to centre the column. Buttons are kept
 * in the buttons list, so tick can update them each frame and dispose can hide them and reset
 * yOffset to zero before the next show.
 */
package com.dravitix;

import com.badlogic.gdx.graphics.Color;

import java.util.ArrayList;

public class FailMenu extends PopupDialog {
    public ArrayList<MenuButton> buttons = new ArrayList<>();

    // 1 = tinted button plates, 2 = tinted labels and icons
    public int menuType = 2;
    /**
     * Y of the next button; it starts at 0 and only decreases while buttons are added.
     */
    public float yOffset = 0.0f;
    public float rowSpacing = Dimens.trackPixelLength * 0.07776f * 1.25f;
    public Node content = new Node();
    public float scale = 1.0f;

    @Override
    public void show() {
        super.show();
        // Ratio applied to every size-dependent button argument, so it must be set before any
        // button is added.
        this.scale = this.titleOffset / this.buttonHeight;
        if (this.menuType == 1) {
            addMenuButton("rate", "", 2733814);
            if (!GameState.isRacing) {
                addMenuButton("noads", Localizer.translate("BTN_removeAds"), 2733814);
            }
            addMenuButton("share", Localizer.translate("BTN_share"), 2733814);
            // Quarter-row gap, rounded to whole pixels, that separates map from the buttons above
            // it.
            this.yOffset = Math.round(this.yOffset - (this.rowSpacing * 0.25f));
            addMenuButtonWithIcon("map", Localizer.translate("BTN_map"),
                    87963, false, 0.95f, this.titleOffset * 0.0075f, null, false);
            this.yOffset = Math.round(this.yOffset - (this.rowSpacing * 0.25f));
            addMenuButton("back", Localizer.translate("BTN_back"), 8707868);
        }
        if (this.menuType == 2) {
            addMenuButton("rate", Localizer.translate("BTN_rateUs"), 16766464);
            // Unlike type 1, type 2 always shows remove-ads; while racing it uses a different icon
            // and is disabled.
            if (!GameState.isRacing) {
                addMenuButtonWithIcon("noads", Localizer.translate("BTN_removeAds"),
                        15946810, false, 1.0f, 0.0f, "gui_failpop_ico_noads_a", false);
            } else {
                addMenuButtonWithIcon("noads", Localizer.translate("BTN_removeAds"),
                        12698049, false, 1.0f, 0.0f, "gui_failpop_ico_noads_b", true);
            }
            addMenuButton("share", Localizer.translate("BTN_share"), 4244735);
            this.yOffset = Math.round(this.yOffset - (this.rowSpacing * 0.25f));
            addMenuButtonWithIcon("map", Localizer.translate("BTN_map"),
                    16222005, false, 0.95f, this.titleHeight * 0.0075f, null, false);
            this.yOffset = Math.round(this.yOffset - (this.rowSpacing * 0.25f));
            addMenuButton("back", Localizer.translate("BTN_back"), 8707868);
        }
        // After the last button, yOffset is one row below it, so adding rowSpacing gives the last
        // button's y, and halving and negating centres the column. For example, five buttons with
        // rowSpacing 100 and two 25 gaps end at -550, giving content y 225, so the rows span 225
        // down to -225.
        this.content.setY((this.yOffset + this.rowSpacing) * -0.5f);
        this.footerGroup.addGroup(this.content);
        this.dimAlpha = 0.7f;
    }

    public void addMenuButton(String name, String label, int color) {
        addMenuButtonWithIcon(name, label, color, false, 1.0f, 0.0f, null, false);
    }

    public void addMenuButtonWithIcon(String name, String label, int color,
                                      boolean shakeEnabled, float iconScale,
                                      float iconX, String iconSpriteName, boolean disabled) {
        MenuButton button = new MenuButton();
        // The text colour is the button colour only for type 2; type 1 passes a fixed 0xFFFFFF and
        // tints the plate instead, just below.
        button.initScaled("FailMenuPop_" + name,
                this.titleHeight, this.titleOffset,
                "gui_btn_plate_cl_2", "gui_btn_plate_cl_2",
                this.scale, label.toUpperCase(),
                this.scale * 0.475f,
                this.scale * 0.0f,
                this.scale * this.buttonY,
                this.menuType == 2 ? color : 0xFFFFFF,
                "Helvetica Bold", true);
        if (this.menuType == 1) {
            button.buttonImage.setColorRgb888(color);
        }
        button.shadowImage.setColor(Color.BLACK);
        button.shadowImage.setAlpha(0.1f);
        TextLabel label2 = button.label;
        if (label2 != null) {
            float labelWidth = label2.computeChildBounds().width;
            // Labels wider than the plate minus 1.8 title offsets shrink uniformly; for example,
            // width 300 against a max of 240 gives scale 0.8, and the label's y is scaled by the
            // same 0.8.
            float maxWidth = this.titleHeight - (this.titleOffset * 1.8f);
            if (labelWidth > maxWidth) {
                float ratio = maxWidth / labelWidth;
                label2.setScale(ratio);
                label2.setY(label2.getY() * maxWidth / labelWidth);
            }
            label2.setX(this.titleOffset * 0.25f);
        }
        // Without an explicit sprite name, the icon is looked up as gui_failpop_ico_<name>.
        String spriteName = iconSpriteName != null ? iconSpriteName : "gui_failpop_ico_" + name;
        BodyPart icon = new BodyPart(GameAssets.findSprite(spriteName));
        icon.setWidth(this.titleOffset);
        icon.setHeight(icon.getWidth());
        icon.setScale(iconScale);
        icon.setOriginRatioX(0.0f);
        // With its origin at the left edge, the icon sits at the plate's left half-width plus
        // iconX.
        icon.setX(-this.titleHeight * 0.5f + iconX);
        button.buttonImage.addGroup(icon);
        // Only default icons are tinted; the explicit remove-ads sprites keep their own colours.
        if (this.menuType == 2 && iconSpriteName == null) {
            icon.setColorRgb888(color);
        }
        button.setY(this.yOffset);
        button.ignoreBlock = true;
        if (shakeEnabled) {
            button.shakeEnabled = true;
            button.scalePulse = false;
            button.tiltAmplitude = 0.2f;
        }
        this.content.addGroup(button);
        button.setDepth(1002.0f);
        icon.setLocalDepth(1300.0f);
        button.disabled = disabled;
        this.buttons.add(button);
        // Rounded so that every row stays on whole pixels.
        this.yOffset = Math.round(this.yOffset - this.rowSpacing);
    }

    @Override
    public void dispose() {
        // Hiding the buttons, clearing the list, resetting yOffset and emptying content let the
        // next show build a fresh column; without the reset, new buttons would continue below the
        // old positions.
        for (MenuButton button : this.buttons) {
            button.hide();
        }
        this.buttons.clear();
        this.yOffset = 0.0f;
        this.content.removeAllChildren();
        super.dispose();
    }

    @Override
    public void tick() {
        for (MenuButton button : this.buttons) {
            button.update();
        }
        super.tick();
    }
}

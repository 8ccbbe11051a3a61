/*
 * A popup that appears when a world unlocks. show() marks world 3 as shown, plays a sound and
 * slides the dialog in. It then stacks two translated message labels, a tilted crown image and a
 * pulsing check button downward, each positioned from the one above. These are added to
 * footerGroup with their draw depths. tick updates the button every frame, and dispose hides it
 * before the parent tears down.
 */
package com.dravitix;

import com.badlogic.gdx.utils.Align;

public class WorldUnlockDialog extends PopupDialog {
    public MenuButton checkButton = new MenuButton();
    public BodyPart crownImage = new BodyPart();
    public TextLabel messageLabelA;
    public TextLabel messageLabelB;
    @Override
    public void show() {
        super.show();
        // The contains check keeps world 3 from being added twice when the dialog is shown again.
        if (!GameState.shownWorlds.contains(3)) {
            GameState.shownWorlds.add(3);
        }
        SoundManager.playSound("dialogue_shown");
        float h = Dimens.trackPixelLength;
        slideInBottom(0.450f * h, 0.460f * h);
        float hw = titleOffset;
        // Ratio used to resize the button's text and offsets, e.g. titleOffset 60 and buttonHeight
        // 120 give 0.5.
        float scale = hw / buttonHeight;
        checkButton.initScaled("CheckNewWorldUnlocked", titleHeight, hw, "btn_check_now", "", 1f * scale, Localizer.translate("DG_WORLDBUNLOCKED_btnCheck"), 0.475f * scale, 0 * scale, buttonY * scale, 0x854102, "Helvetica", true);

        crownImage.setRegionByName("world_u_crown");
        crownImage.setWidth(0.15f * Dimens.trackPixelLength);
        crownImage.setHeight(crownImage.getWidth());
        // -0.41887903 radians tilts the crown about 24 degrees clockwise.
        crownImage.setRotationRadians(-0.41887903f);

        messageLabelA.setText(Localizer.translate("DG_WORLDBUNLOCKED_messageA_wD"));
        messageLabelB.setText(Localizer.translate("DG_WORLDBUNLOCKED_messageB"));

        // Each later y value comes from the label above, so this line must run first. The marginA
        // * 0 term adds nothing.
        messageLabelA.setY(Math.round(slideY * 0.50f - marginB - marginA * 0));
        messageLabelB.setY(Math.round(messageLabelA.getY() - marginA));
        crownImage.setY(messageLabelB.getY() - 0.120f * Dimens.trackPixelLength);
        // The button is placed below the crown by a distance equal to the crown's width plus
        // margins.
        checkButton.setY(messageLabelB.getY() - marginC - marginA * 1.2f - crownImage.getWidth());
        checkButton.ignoreBlock = true;

        checkButton.shakeEnabled = true;
        checkButton.scaleAmplitude = 0.150f;
        checkButton.tiltAmplitude = 0.200f;
        footerGroup.addGroup(messageLabelA);
        footerGroup.addGroup(messageLabelB);
        footerGroup.addGroup(crownImage);
        footerGroup.addGroup(checkButton);

        // The labels sit above the button at depth 1020 and the crown below it at 1000.
        checkButton.setDepth(1002);
        checkButton.label.setLocalDepth(1020);
        messageLabelA.setLocalDepth(1020);
        messageLabelB.setLocalDepth(1020);
        crownImage.setLocalDepth(1000);
    }

    @Override
    public void dispose() {
        // The button is hidden before the parent dispose runs.
        checkButton.hide();
        super.dispose();
    }

    @Override
    public void tick() {
        // The button is updated before the parent's own tick each frame.
        checkButton.update();
        super.tick();
    }

    public WorldUnlockDialog() {
        messageLabelA = new TextLabel(0x854102, 1 * Localizer.getFontScale(), Align.center,"Helvetica");
        messageLabelB = new TextLabel(0x854102, 1 * Localizer.getFontScale(), Align.center,"Helvetica");
    }
}

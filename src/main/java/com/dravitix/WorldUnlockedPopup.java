/*
 * Popup announcing a newly unlocked world. show sets GameState.worldUnlocked and plays a sound,
 * then slides in from the left with a header, two translated lines, a tilted cup image and a
 * shaking check button in footerGroup. tick updates the button each frame, and dispose hides it
 * before the base dispose.
 */
package com.dravitix;

public class WorldUnlockedPopup extends PopupDialog{

    public MenuButton checkButton = new MenuButton();
    public TextLabel messageA;
    public TextLabel messageB;
    public BodyPart cupImage = new BodyPart();


    public WorldUnlockedPopup(){
        super();
        float fontScale= 1.0f* Localizer.getFontScale();
        messageA=new TextLabel(5139106, fontScale,
                1, "Helvetica");

        messageB=new TextLabel(5139106, 1f* Localizer.getFontScale(),
                1, "Helvetica");
    }


    @Override
    public void show() {
        super.show();
        GameState.worldUnlocked=true;
        SoundManager.playSound("dialogue_shown");

        slideInLeft(0.45f *Dimens.viewportWidth,
                0.46f *Dimens.viewportWidth);
        setHeader(Localizer.translate("DG_WORLDSCHECK_header"));

        // The check button is sized from the title metrics, so its label scale and offsets are
        // multiplied by titleOffset over buttonHeight.
        float sizeRatio= titleOffset / buttonHeight;

        checkButton.initScaled("CheckNewWorldUnlocked", titleHeight, titleOffset,
                "popups_btn_w0","popups_btn_rate_shadow", 1f*sizeRatio,
                Localizer.translate("DG_WORLDSCHECK_btnCheck"), 0.475f*sizeRatio,
                sizeRatio*0.0f, sizeRatio* buttonY, 16777215,
                "Helvetica", true);

        cupImage.setRegionByName("popups_worldunlocked_cup");
        cupImage.setWidth(0.15f *Dimens.viewportWidth);
        cupImage.setHeight(cupImage.getWidth());
        cupImage.setRotationRadians(-0.41887903f);


        messageA.setText(Localizer.translate("DG_WORLDSCHECK_messageA"));
        messageB.setText(Localizer.translate("DG_WORLDSCHECK_messageB"));

        // The marginA term is multiplied by zero, so messageA sits marginB below half the slide
        // height.
        messageA.setY(Math.round(slideY*0.5f-marginB-marginA*0.0f));
        messageB.setY(Math.round(messageA.getY()-marginA));
        // The cup sits 12 percent of the viewport width below messageB. The button sits below
        // messageB by marginC, 1.2 times marginA and the cup's width, which keeps it clear of the
        // cup.
        cupImage.setY(messageB.getY()-0.12f *Dimens.viewportWidth);

        checkButton.setY(messageB.getY()- marginC- marginA*1.2f-cupImage.getWidth());

        checkButton.ignoreBlock=true;
        checkButton.shakeEnabled=true;
        checkButton.scaleAmplitude=0.15f;
        checkButton.tiltAmplitude=0.20f;
        footerGroup.addGroup(messageA);
        footerGroup.addGroup(messageB);
        footerGroup.addGroup(cupImage);
        footerGroup.addGroup(checkButton);

        // Labels at 1020 draw above the button at 1002 and the cup at 1000.
        checkButton.setDepth(1000.0f+2.0f);
        checkButton.label.setLocalDepth(1020.0f);
        messageA.setLocalDepth(1020.0f);
        messageB.setLocalDepth(1020.0f);
        cupImage.setLocalDepth(1000.0f);

    }

    @Override
    public void dispose() {
        checkButton.hide();
        super.dispose();
    }

    @Override
    public void tick() {
        // Updating the button every tick drives the shake enabled in show.
        checkButton.update();
        super.tick();
    }

}

/*
 * Popup that offers a video for a crate reward. show lays out three translated lines, a reward
 * image and two buttons in footerGroup, and tick animates them. show reads HeroRoster.canWatchAd
 * into canOpen, and tick refreshes it roughly every 61 calls. While canOpen is true the watch
 * button shakes and the reward image wobbles; otherwise animTime returns to zero. buttonTag is
 * both removed from HeroRoster.pendingPurchases on show and given to the watch button as its
 * levelIndex.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class OpenCratePopup extends PopupDialog{

    public MenuButton watchButton= new MenuButton();
    public MenuButton laterButton= new MenuButton();
    public TextLabel messageA;
    public TextLabel messageB;
    public TextLabel messageC;

    public BodyPart rewardImage=new BodyPart(GameAssets.findSprite("char_reward"));

    public OpenCratePopup(){
        super();
        float fontScale= 1.0f* Localizer.getFontScale();
        messageA=new TextLabel(8732930, fontScale,
                1, "Helvetica");

         messageB=new TextLabel(8732930, 1f* Localizer.getFontScale(),
                1, "Helvetica");

         messageC=new TextLabel(8732930, 1f* Localizer.getFontScale(),
                1, "Helvetica");
    }


    /**
     * Shared by the pendingPurchases cleanup and watchButton.levelIndex, so it must be set before
     * show runs.
     */
    public int buttonTag=1;
    @Override
    public void show() {
        super.show();

        if (HeroRoster.pendingPurchases.contains(buttonTag)){
            HeroRoster.pendingPurchases.removeValue(buttonTag);
        }

        // Read on show; tick re-reads it each time adCheckFrames passes 60, about once a second.
        canOpen=HeroRoster.canWatchAd();
        SoundManager.playSound("dialogue_shown");

        slideInTop(0.45f *Dimens.viewportWidth,
                0.555f *Dimens.viewportWidth);

        // The watch button is sized from the title metrics, so its label scale and offsets are
        // multiplied by this ratio; e.g. titleOffset 60 over buttonHeight 80 gives 0.75 and a
        // label scale of about 0.356.
        float sizeRatio= titleOffset / buttonHeight;
        messageA.setText(Localizer.translate("DG_OPENCRATE_messageA"));
        messageB.setText(Localizer.translate("DG_OPENCRATE_messageB"));
        messageC.setText(Localizer.translate("DG_OPENCRATE_messageC"));

        watchButton.initScaled("OpenCrateWatchVideo", titleHeight, titleOffset,
                "btn_watch_video","", sizeRatio,
                Localizer.translate("DG_OPENCRATE_btnYes"), 0.475f*sizeRatio,
                sizeRatio*0.0f, sizeRatio* buttonY, 8732930,
                "Helvetica", true);
        watchButton.levelIndex=buttonTag;

        laterButton.initScaled("AnyPopUpClose", buttonWidth,
                buttonHeight, "btn_later","", 1f,
                Localizer.translate("DG_OPENCRATE_btnNo"), 0.475f,
                0, buttonY, 8732930,
                "Helvetica", true);

        // Lines stack downward from near the top of the slide, each marginA below the previous
        // one, with positions rounded to whole units.
        messageA.setY(Math.round(slideY* 0.5f -marginB-2.25f* marginC));
        messageB.setY(Math.round(messageA.getY()-marginA));
        messageC.setY(Math.round(messageB.getY()-marginA));

        rewardImage.setHeight(0.159f * Dimens.viewportWidth);
        rewardImage.setWidth(rewardImage.getHeight());
        rewardImage.setOriginRatioY(0.2f);
        rewardImage.setX(0);

        // The image's Y is offset by its height times (0.5 minus the origin ratio of 0.2); e.g.
        // height 100 and contentHeight 400 give Y 370.
        float contentHeight= slideY* 0.5f -1.75f* marginC;
        rewardImage.setY(Math.round(contentHeight - rewardImage.getHeight() * (0.5f- rewardImage.getOriginRatioY())));
        // tick adds its bounce to this resting Y rather than to the last animated Y, so the image
        // cannot drift.
        iconBaseY=rewardImage.getY();

        footerGroup.addGroup(rewardImage);
        // The watch button goes marginC under messageC, and the later button a title offset plus a
        // third of a button height under that.
        watchButton.setY(Math.round(messageC.getY()- marginC));

        laterButton.setY(Math.round(watchButton.getY()-titleOffset-0.33f* buttonHeight));

        watchButton.shakeEnabled=canOpen;
        watchButton.scalePulse=false;
        watchButton.tiltAmplitude=0.2f;
        watchButton.ignoreBlock=true;
        laterButton.ignoreBlock=true;

        footerGroup.addGroup(messageA);
        footerGroup.addGroup(messageB);
        footerGroup.addGroup(messageC);
        footerGroup.addGroup(laterButton);
        footerGroup.addGroup(watchButton);

        // Labels and messages at 1020 draw above the reward image at 1019 and the buttons at 1002.
        laterButton.setDepth(1000.0f+2.0f);
        watchButton.setDepth(1000.0f+2.0f);
        laterButton.label.setLocalDepth(1020.0f);
        watchButton.label.setLocalDepth(1020.0f);
        messageA.setLocalDepth(1020.0f);
        messageB.setLocalDepth(1020.0f);
        messageC.setLocalDepth(1020.0f);
        rewardImage.setLocalDepth(1019.0f);

    }



    @Override
    public void dispose() {
        watchButton.hide();
        laterButton.hide();

        super.dispose();
    }

    public float animTime=0;
    public float iconBaseY=0;
    public boolean canOpen = false;
    public int adCheckFrames = 0;
    @Override
    public void tick() {
        watchButton.update();
        laterButton.update();

        // Until adCheckFrames passes 60, canOpen keeps the value read in show.
        adCheckFrames++;
        // The counter is incremented before the test and resets only after exceeding 60, so a
        // re-check happens every 61 ticks.
        if (adCheckFrames > 60) {
            // Re-check whether a video can be watched
            canOpen = HeroRoster.canWatchAd();
            adCheckFrames = 0;
        }

        watchButton.shakeEnabled = canOpen;
        if (watchButton.shakeEnabled) {
            animTime+= 1.3f;

            // Envelope: sin of animTime times 0.02, doubled, clamped to 0..1 and scaled to at most
            // 0.04. With animTime rising 1.3 per tick, one cycle takes about 242 ticks and the
            // envelope is zero for half of it, so the wobble comes and goes.
            float deltaIntensity = Math.min(1.0f, Math.max(0.0f, MathUtils.sin(animTime * 0.02f) * 2.0f)) * 0.04f;

            // Scale X and Y use sin and cos of the same phase, a quarter cycle apart, each
            // straying at most 4 percent from 1.
            float deltaScale = MathUtils.sin(animTime * 0.2f) * deltaIntensity;
            float deltaScaleY = MathUtils.cos(animTime * 0.2f) * deltaIntensity;
            float deltaRotation = MathUtils.sin(animTime * 0.1f) * deltaIntensity;

            rewardImage.setScaleX(deltaScale + 1);
            rewardImage.setScaleY(deltaScaleY + 1);
            rewardImage.setRotationRadians(deltaRotation);
            // X sways by up to 5 percent of the viewport width times the envelope, and Y rises
            // above iconBaseY by 0.3 times that sway's distance from 0.
            rewardImage.setX(-Dimens.viewportWidth * 0.05f * MathUtils.sin(animTime * 0.1f) * deltaIntensity);
            rewardImage.setY(iconBaseY + Math.abs(rewardImage.getX()) * 0.3f);
        } else {
            // Resetting animTime means the envelope starts again from zero when shaking resumes.
            animTime = 0;
        }
        super.tick();

    }

}

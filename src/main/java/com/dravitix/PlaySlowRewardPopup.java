/*
 * Popup that grants snail boosters. show picks the reward size from the current distance, adds it
 * to Boosters.defaultSnails, logs it and lays out five translated lines around a snail icon. The
 * icon carries a star badge showing the amount, and show ends by saving progress. The star starts
 * hidden at a tenth of its size; tick counts starCountdown down from 30, then reveals the star and
 * eases its scale toward 0.8. dispose detaches the star and its label from the icons before the
 * base dispose.
 */
package com.dravitix;

public class PlaySlowRewardPopup extends PopupDialog {

    public final BodyPart starIcon=new BodyPart();
    public int starCountdown=30;

    public final BodyPart snailIcon=new BodyPart();

    public final TextLabel messageA;
    public final TextLabel messageB;
    public final TextLabel messageC;
    public final TextLabel messageD;
    public final TextLabel messageE;


    public PlaySlowRewardPopup(){
        super();

        messageA=new TextLabel(5139106, 1f* Localizer.getFontScale(),
                1, "Helvetica");

        messageB=new TextLabel(5139106, 1f* Localizer.getFontScale(),
                1, "Helvetica");

        messageC=new TextLabel(5139106, 1f* Localizer.getFontScale(),
                1, "Helvetica");

        messageD=new TextLabel(5139106, 1f* Localizer.getFontScale(),
                1, "Helvetica");

        messageE=new TextLabel(5139106, 1f* Localizer.getFontScale(),
                1, "Helvetica");
    }


    @Override
    public void show() {
        super.show();
        shown = true;

        int rewardSize;
        // The reward is weakSnailFirstPrize while the distance is below snailBoosterMinLevel, otherwise snailBoosterFirstPrize.
        if ((int)GameState.distance< Dimens.snailBoosterMinLevel){
            rewardSize=Dimens.weakSnailFirstPrize;
        }
        else{
            rewardSize=Dimens.snailBoosterFirstPrize;
        }

        // Every call of show adds the reward again, so show must run once per grant.
        // SaveManager.saveProgress at the end of show stores the new count.
        GameSync.sync();
        Boosters.defaultSnails+=rewardSize;

        Analytics.instance.logTutorialSnails();

        slideInLeft(0.45f *Dimens.viewportWidth,
                0.533f *Dimens.viewportWidth);
        setHeader(Localizer.translate("DG_PLAYSLOWREWARD_header"));

        addCloseButton();

        snailIcon.setRegionByName("popups_reward_snail");
        snailIcon.setHeight(0.159f * Dimens.viewportWidth);
        // Width follows the sprite's own aspect ratio from the chosen height; e.g. a 200 by 100
        // sprite at height 50 gets width 100.
        snailIcon.setWidth(snailIcon.getHeight()*snailIcon.originalWidth/snailIcon.originalHeight);

        starIcon.setRegionByName("gui_shop_got_ach_b");

        // The star is 54 percent of the snail's height wide and keeps its own aspect. It sits half
        // its width right of and below the snail's origin, as a corner badge.
        starIcon.setWidth(snailIcon.getHeight()*0.54f);
        starIcon.setHeight(starIcon.getWidth()*starIcon.originalHeight/starIcon.originalWidth);
        starIcon.setX(starIcon.getWidth()/2);
        starIcon.setY(-starIcon.getWidth()/2);


        snailIcon.addGroup(starIcon);

        // A new label is made on every show and owned by starIcon; dispose detaches it through
        // starIcon.removeAllChildren.
        TextLabel starAmount=new TextLabel(16777215, 1.35f,
                1, "Helvetica Bold");
        starAmount.setText("+"+rewardSize);
        starAmount.setY(-0.266f *starIcon.getHeight());

        starIcon.addGroup(starAmount);
        // Hidden and shrunk to 0.1 so tick can pop the star in later; resetting starCountdown here
        // makes every show wait again.
        starIcon.setHidden(true);
        starIcon.setScaleX(0.10f);
        starIcon.setScaleY(0.10f);
        starCountdown=30;


        messageA.setText(Localizer.translate("DG_PLAYSLOWREWARD_messageA"));
        messageB.setText(Localizer.translate("DG_PLAYSLOWREWARD_messageB"));
        messageC.setText(Localizer.translate("DG_PLAYSLOWREWARD_messageC"));
        messageD.setText(Localizer.translate("DG_PLAYSLOWREWARD_messageD"));
        messageE.setText(Localizer.translate("DG_PLAYSLOWREWARD_messageE"));

        messageA.setY(Math.round(slideY*0.5f-marginB));
        messageB.setY(Math.round(messageA.getY()-marginA));
        messageC.setY(Math.round(messageB.getY()-marginA));
        // The snail is placed relative to messageB, 2.6 button heights below it, and messages D
        // and E follow 3.33 line gaps under the snail.
        snailIcon.setY(messageB.getY()- buttonHeight *2.6f);
        messageD.setY(Math.round(snailIcon.getY()-marginA*3.33f));
        messageE.setY(Math.round(messageD.getY()-marginA));
        footerGroup.addGroup(snailIcon);
        footerGroup.addGroup(messageA);
        footerGroup.addGroup(messageB);
        footerGroup.addGroup(messageC);
        footerGroup.addGroup(messageD);
        footerGroup.addGroup(messageE);

        messageA.setLocalDepth(1020.0f);
        messageB.setLocalDepth(1020.0f);
        messageC.setLocalDepth(1020.0f);
        messageD.setLocalDepth(1020.0f);
        messageE.setLocalDepth(1020.0f);
        snailIcon.setLocalDepth(1001.0f);
        starIcon.setLocalDepth(1003.0f);
        starAmount.setLocalDepth(1004.0f);

        SaveManager.saveProgress();
    }

    @Override
    public void dispose() {
        starIcon.removeAllChildren();
        snailIcon.removeAllChildren();
        super.dispose();
    }

    @Override
    public void tick() {
        // Counting down from 30, the value first goes negative on the 31st tick. The sound plays
        // only while isInvisible still reports the star hidden, which is before setHidden(false)
        // below.
        --starCountdown;
        if (starCountdown<0){
            if (starIcon.isInvisible()) {
                SoundManager.playSound("star_coloured");
            }
            starIcon.setHidden(false);
            // Scale moves halfway to 0.8 each tick: 0.1, then 0.45, 0.625, 0.7125, and so on; Y
            // copies X so the star stays uniform.
            starIcon.setScaleX((starIcon.getScaleX()+0.8f)*0.5f);
            starIcon.setScaleY(starIcon.getScaleX());
        }

        super.tick();

    }

}

/*
 * Runs a gem-reward panel that slides in from the left, pops in a badge showing "+N" gems, then
 * slides back out. setup must run before update, which advances one tick per call and stops once
 * dismiss sets dismissed. When the slide-in time ends, update decides exactly once per setup
 * whether to open a rewarded-video dialog or close the shop banner, then reports to the game state
 * when the panel is back at rest. The static rewardsGiven counter carries the video-offer streak
 * across panels.
 */
package com.dravitix;

public class AchievementRewardPanel extends Node {
    /**
     * Shared by every panel: counts video offers made in a row, is compared against
     * videoSnailInRow, and is reset to 0 whenever no offer is made.
     */
    public static int rewardsGiven;
    public final float shownY = Dimens.halfTrackHeight - Dimens.cellSize * 1.5f - Dimens.coinRadius;
    public final BodyPart panel = new BodyPart();
    public boolean dismissed = false;
    public boolean eligibleForReward = false;
    public final float restX = -Dimens.halfViewportWidth - Dimens.cellSize * 2.5f;
    public final float jumpX = 0f;

    public final BodyPart badge = new BodyPart();
    public boolean processed = false;
    public int amount = 0;
    public int ticks = 0;
    public final int jumpFrames = 120;
    public final int badgeFrames = 45;

    public void setup(int numGems, boolean videoEligible) {
        if (GameState.gameplayStage != null) {
            eligibleForReward = videoEligible;
            amount = numGems;
            ticks = 0;
            dismissed = false;
            processed = false;
            setX(restX);

            FailShopPopup shop = GameState.gameplayStage.gameState.adBanner;
            // Aligns with the shop's buy button when the banner is ready, otherwise uses shownY.
            setY( shop.ready ? shop.buyButton.targetY : shownY);
            panel.setRegionByName("gui_shop_got_ach_a");

            // The panel is 1.5 times larger when the banner is ready, e.g. cellSize 60 gives a
            // width of 180 instead of 120; the height matches the width.
            panel.setWidth(Dimens.cellSize * 2f * (GameState.gameplayStage.gameState.adBanner.ready ? 1.5f : 1f) );
            panel.setHeight(panel.getWidth());
            addGroup(panel);

            badge.setRegionByName("gui_shop_got_ach_b");
            badge.setWidth(panel.getWidth() * 0.54f);
            // Keeps the badge's source aspect ratio at its new width.
            badge.setHeight(badge.getWidth() * badge.originalHeight / badge.originalWidth);
            badge.setX(badge.getWidth() * 0.5f);
            badge.setY(-badge.getWidth() * 0.5f);
            addGroup(badge);

            TextLabel gems = new TextLabel( 0xFFFFFF, GameState.gameplayStage.gameState.adBanner.ready ? 1.35f : 0.9f, 1, "Helvetica Bold", true);
            gems.setText("+" + numGems);
            gems.setY( -gems.getHeight()*0.5f );
            badge.addGroup( gems );

            // The badge starts hidden at 10% scale and is grown by update once badgeFrames ticks
            // have passed.
            badge.setHidden(true);
            badge.setScaleX(0.1f);
            badge.setScaleY(0.1f);

            panel.setLocalDepth(400f);
            badge.setLocalDepth(402f);
            gems.setLocalDepth(403f);

            GameState.gameplayStage.gameState.adBanner.showPackGot( numGems, videoEligible );

        }
    }

    public void dismiss() {
        // Clears the children that setup added and stops update from doing anything further.
        removeAllChildren();
        dismissed = true;
    }


    public void update() {
        if (GameState.gameplayStage == null) return;
        if ( dismissed) return;

        // Counts update calls since setup; the badge timing and slide timing both depend on it.
        ++ticks;

        // Pop the badge in once badgeFrames ticks have passed
        if (ticks >= badgeFrames) {
            // The equality check makes the sound play only on the first tick of the pop-in.
            if (ticks == badgeFrames)
                SoundManager.playSound("snail_got");

            badge.setHidden(false);
            // Each tick halves the remaining gap to scale 1, e.g. 0.1, then 0.55, then 0.775.
            badge.setScaleX((badge.getScaleX() + 1f) * 0.5f);
            badge.setScaleY(badge.getScaleX());
        }

        if (ticks < jumpFrames) {
            // Moves a sixth of the remaining distance toward jumpX on each tick, e.g. x = -600
            // becomes -500.
            setX((getX() * 5 + jumpX) * 0.16666667f);
        } else {
            // The processed flag keeps the offer decision to a single run per setup.
            if (processed == false) {
                processed = true;
                // An offer needs the streak to be below its limit, the caller to have marked this
                // reward eligible, and the platform to report loaded.
                boolean haveOfferToGive = rewardsGiven < Dimens.videoSnailInRow && eligibleForReward && PlatformBridge.instance.isLoaded();
                // Overrides the offer when no race is active, no reward has been given yet, and
                // amount exceeds freeSnails.
                if (!Dimens.videoSnailForDouble && rewardsGiven <= 0 && amount > Dimens.freeSnails) {
                    haveOfferToGive = false;
                }
                if (haveOfferToGive) {
                    ++rewardsGiven;
                    // show rewarded video dialog
                    VideoAgainDialog dialog = new VideoAgainDialog();
                    // Example: 5 gems with videoSnailBonus 2 gives 7.
                    dialog.rewardCount = amount + Dimens.videoSnailBonus;
                    GameMain.instance.showDialog(dialog);
                } else {
                    // With no offer, the banner closes and the streak starts over.
                    GameState.gameplayStage.gameState.adBanner.close(true);
                    rewardsGiven = 0;
                }
            }

            // Eases back toward restX at the same one-sixth rate.
            setX((getX() * 5 + restX) * 0.16666667f);
            // The callback runs on every update while the panel stays within 1 unit of restX,
            // until dismiss is called.
            if (Math.abs(getX() - restX) < 1f) {
                if (GameState.gameplayStage != null)
                    GameState.gameplayStage.gameState.onAchievementRewardShown();
            }
        }
    }
}

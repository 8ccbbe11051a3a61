/*
 * A survival reward tile slides in from the left edge, shows a check mark and slides back out.
 * showReward builds the tile for one animal's reward and places it at targetX, left of the screen.
 * animate, called once per frame, eases the tile toward startX for moveDelay calls, then back
 * toward targetX, and reports to the gameplay state once it gets there. collect clears the tile's
 * children and stops the animation.
 */
package com.dravitix;

public class SurvivalRewardItem extends Node {
    public final float baseY = Dimens.halfTrackHeight - Dimens.cellSize * 2.5f;
    public final float startX = -Dimens.halfViewportWidth + Dimens.cellSize * 1.5f;
    public final BodyPart frame = new BodyPart();
    /**
     * Once true, animate does nothing until the next showReward.
     */
    public boolean collected = false;
    public final float targetX = -Dimens.halfViewportWidth - Dimens.cellSize * 2.5f;
    public final BodyPart okIcon = new BodyPart();
    public int frameCount = 0;
    /**
     * The tile moves in for 120 animate calls; the check mark appears from call 45.
     */
    public final int moveDelay = 2 * 60;
    public final int shrinkDelay = 45;

    /**
     * animalId indexes Dimens.survivalRewards; the counters are reset and the tile is placed at
     * targetX before its children are added.
     */
    public void showReward(int animalId) {
        LabeledCount reward = Dimens.survivalRewards[animalId];
        frameCount = 0;
        collected = false;
        this.setX(targetX);
        this.setY(baseY);

        frame.setRegionByName("gui_btn_level");
        frame.setWidth(Dimens.cellSize * 1.5f);
        frame.setHeight(frame.getWidth());
        addGroup(frame);

        // The icon, count badge and +count label are added only for a non-empty label, which also
        // names the icon sprite.
        if (!reward.label.equals("")) {
            String rewardId = reward.label;
            BodyPart rewardIcon = new BodyPart(GameAssets.findSprite("popups_survival_rew_" + rewardId));
            rewardIcon.setWidth(frame.getWidth());
            rewardIcon.setHeight(frame.getWidth());
            addGroup(rewardIcon);

            BodyPart badge = new BodyPart(GameAssets.findSprite("popups_survival_rew_badge2"));
            badge.setWidth(frame.getWidth() * 0.4f);
            badge.setHeight(frame.getWidth() * 0.4f);
            badge.setX(-rewardIcon.getWidth() * 0.25f);
            badge.setY(rewardIcon.getWidth() * 0.25f);
            badge.setLocalDepth(1f);
            addGroup(badge);

            int count = reward.count;
            TextLabel quantityLabel = new TextLabel("+" + count, 0xFFFFFF, 0.6f, "Helvetica Bold");
            quantityLabel.setX(badge.getX() - SurvivalRow.rewardSize * 0.01f);
            quantityLabel.setY(Math.round(badge.getY() - Dimens.scaleToTrack(11)));
            quantityLabel.setLocalDepth(1.1f);
            addGroup(quantityLabel);

            // These depths replace the ones set above and stack icon, badge and label over the
            // frame at 300, with the check mark at 305 on top.
            rewardIcon.setLocalDepth(301f);
            badge.setLocalDepth(302f);
            quantityLabel.setLocalDepth(303f);
        }

        okIcon.setRegionByName("gui_game_ok");
        okIcon.setWidth(frame.getWidth() * 0.6f);
        okIcon.setHeight(okIcon.getWidth());
        okIcon.setX(okIcon.getWidth() * 0.45f);
        okIcon.setY(-okIcon.getWidth() * 0.45f);
        addGroup(okIcon);
        // The check mark starts hidden at a tenth of its size; animate reveals it and grows it.
        okIcon.setHidden(true);
        okIcon.setScaleX(0.1f);
        okIcon.setScaleY(0.1f);

        frame.setLocalDepth(300f);
        okIcon.setLocalDepth(305f);
    }

    public void collect() {
        GameUtils.clearGroupRecursive(this);
        collected = true;
    }

    public void animate() {
        if (!collected) {
            frameCount++;
            if (frameCount >= shrinkDelay) {
                okIcon.setHidden(false);
                // Scale halves its distance to 1 on each frame: 0.1, then 0.55, then 0.775.
                okIcon.setScaleX(0.5f * (okIcon.getScaleX() + 1f));
                okIcon.setScaleY(okIcon.getScaleX());
            }
            if (frameCount < moveDelay) {
                // Each phase eases a sixth of the remaining distance per frame, first toward
                // startX and then toward targetX.
                this.setX((getX() * 5 + startX) * 0.16666667f);
            } else {
                this.setX((getX() * 5 + targetX) * 0.16666667f);
                // Within one unit of targetX the gameplay state is notified, and again on every
                // later call until collect sets collected.
                if (Math.abs(this.getX() - targetX) < 1f) {
                    if (GameState.gameplayStage != null) {
                        GameState.gameplayStage.gameState.onReachedTarget();
                    }
                }
            }
        }
    }
}

/*
 * Slides a survival-reward panel in from the left and back out, calling onSurvivalRewardShown once
 * it is near rest. build chooses skip mode when snailsTowardSkip is 0, which shows a skip icon
 * with a "+1" badge and a hidden check that pops in with a sound. Otherwise it shows a grey icon
 * under a progress icon whose texture region update shifts toward snailsTowardSkip / threshold,
 * plus an "N / M" label. build must run before update, and finish stops updates.
 */
package com.dravitix;

public class SurvivalRewardPanel extends Node {
    public float topY = Math.round(Dimens.halfTrackHeight - Dimens.cellSize * 2.0f);
    public BodyPart mainIcon = null;
    public BodyPart button = new BodyPart();
    public boolean finished = false;
    public float restX = -Dimens.halfViewportWidth - Dimens.cellSize * 2.5f;
    public boolean skipMode = false;
    public BodyPart progressIcon = null;
    public int ticks = 0;
    public int slideFrames = 120;
    public int fadeFrames = 45;
    public float startX = -Dimens.halfViewportWidth + (Dimens.cellSize * (0 + 1f));
    public float iconHeight, iconSrcHeight;
    public float fillRatio, fillOffset;
    /**
     * Saved from the progress sprite while regionY is still 0, before update shifts the region, so
     * later builds start from these values.
     */
    public static float regionY, regionHeight;


    public void build() {
        // Skip mode applies only when snailsTowardSkip is exactly 0.
        skipMode = Boosters.snailsTowardSkip == 0;
        ticks = 0;  // tracks update cycles
        finished = false;

        setX(restX);
        setY(topY);
        button.setRegionByName("gui_btn_level");

        if (skipMode) {
            button.setWidth(Dimens.cellSize * 1.5f);

            BodyPart bg = new BodyPart( GameAssets.findSprite("popups_survival_rew_skip") );
            bg.setWidth( button.getWidth() );
            bg.setHeight( button.getWidth() );
            addGroup(bg);

            BodyPart overlay = new BodyPart(GameAssets.findSprite("popups_survival_rew_badge2") );
            overlay.setWidth(button.getWidth() * 0.4f);
            overlay.setHeight(button.getWidth() * 0.4f);
            overlay.setX(-bg.getWidth() * 0.25f);
            overlay.setY(bg.getWidth() * 0.25f);
            overlay.setLocalDepth(1);
            addGroup(overlay);

            TextLabel paymentLabel = new TextLabel( "+1", 0xFFFFFF, 0.6f, "Helvetica Bold");
            paymentLabel.setX( overlay.getX() -SurvivalRow.rewardSize * 0.01f  );
            paymentLabel.setY( Math.round(overlay.getY() - Dimens.scaleToTrack( 11f)) );

            paymentLabel.setLocalDepth(1.1f);
            addGroup(paymentLabel);

            bg.setLocalDepth(1);
            overlay.setLocalDepth(2);
            paymentLabel.setLocalDepth(3);

            BodyPart ok = new BodyPart(GameAssets.findSprite("gui_game_ok"));
            ok.setWidth(button.getWidth() * 0.6f);
            ok.setHeight(ok.getWidth());
            ok.setX(ok.getWidth() * 0.45f);
            ok.setY(-ok.getWidth() * 0.45f);
            addGroup(ok);
            ok.setHidden(true);
            ok.setScaleX(0.1f);
            ok.setScaleY(0.1f);
            ok.setLocalDepth(5);
            mainIcon = ok;
        } else {
            button.setWidth(Dimens.cellSize * 1.2f);

            // Fraction of the threshold reached, e.g. 3 of 10 gives 0.3.
            fillRatio = (float) Boosters.snailsTowardSkip / (float) Boosters.getLevelThreshold();

            BodyPart bg = new BodyPart(GameAssets.findSprite("popups_survival_rew_skip_bw") );
            bg.setWidth( button.getWidth() * 1.1f);
            bg.setHeight( bg.getWidth() );
            addGroup(bg);
            bg.setLocalDepth(1);

            progressIcon = new BodyPart(GameAssets.findSprite("popups_survival_rew_skip_ns") );
            progressIcon.setWidth( bg.getWidth());
            progressIcon.setHeight( bg.getWidth() );
            addGroup( progressIcon );
            progressIcon.setLocalDepth(2);
            iconHeight = progressIcon.getHeight();
            iconSrcHeight = progressIcon.originalHeight;

            if( regionY == 0 ) {
                regionY = progressIcon.region.getRegionY();
                regionHeight = progressIcon.region.getRegionHeight();
            }
            mainIcon = progressIcon;
            fillOffset = 0;
            // The region starts offset by the full regionHeight, which update then reduces toward
            // fillRatio * regionHeight.
            mainIcon.region.setRegionY((int) (regionY + regionHeight ));

            TextLabel paymentLabel = new TextLabel( Boosters.snailsTowardSkip + " / " + Boosters.getLevelThreshold(), 0xFFFFFF, 0.5f, "Helvetica Bold" );
            paymentLabel.setY(Math.round(-button.getWidth() * 0.72f));
            addGroup(paymentLabel);
            paymentLabel.setLocalDepth(3f);

        }
        // Both modes make the frame square.
        button.setHeight(button.getWidth());
        addGroup(button);
        button.setLocalDepth(0);

        setLocalDepth(300);
    }

    public void finish() {
        // Removes all child parts and stops update.
        GameUtils.clearGroupRecursive(this);
        finished = true;
    }

    public void update() {
        if (finished) return;

        ++ticks;

        // Main icon: badge pop-in or progress fill
        if (mainIcon != null) {
            if (skipMode) {
                if (ticks >= fadeFrames) {
                    // The sound plays on the first pop-in tick, while the check is still
                    // invisible.
                    if (mainIcon.isInvisible())
                        SoundManager.playSound("fb_friend_beaten");

                    mainIcon.setHidden(false);

                    // Halves the gap to full scale on each tick: 0.1, 0.55, 0.775.
                    mainIcon.setScaleX((mainIcon.getScaleX() + 1f) * 0.5f);
                    mainIcon.setScaleY(mainIcon.getScaleX());
                }
            } else {
                // Progress starts 30 ticks before fadeFrames, at tick 15 with the default value of
                // 45.
                if (ticks >= fadeFrames - 30)   {
                    // Eases a fifth of the way to the target on each tick; with regionHeight 100
                    // and fillRatio 0.3 the offset goes 0, 6, 10.8, and on toward 30.
                    fillOffset = (4f * fillOffset + fillRatio * regionHeight ) * 0.2f ;

                    mainIcon.region.setRegionY( (int)( regionY + regionHeight - fillOffset)  );
                }
            }
        }

        // Slide animation
        if (ticks < slideFrames) {
            // Moves a sixth of the remaining distance toward startX on each tick until
            // slideFrames.
            setX((getX() * 5 + startX) * 0.16666667f);
        } else {
            setX((getX() * 5 + restX) * 0.16666667f);
            // The callback runs on each update while the panel is within 1 unit of restX, until
            // finish is called.
            if (Math.abs(getX() - restX) < 1f) {
                if (GameState.gameplayStage != null) {
                    GameState.gameplayStage.gameState.onSurvivalRewardShown();
                }
            }
        }
    }
}

/*
 * Shows a hero portrait in a frame that slides in from off-screen left, pops a check badge after
 * badgeFrames ticks, and slides back to homeX after jumpFrames ticks, calling onCharUnlockShown
 * once it is near home. In unlocking mode it targets x = 0 and the selected button's Y, plays an
 * unlock sound, and on the way out plays a jump sound and fires onHeroUnlockJump once. setup
 * prepares each showing and dispose stops updates.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class CharUnlockPanel extends Node {
    // Off-screen resting position
    public float homeX = -Dimens.halfViewportWidth - (Dimens.cellSize * (1 + 1.5f));
    // Slide-in target
    public float jumpX = -Dimens.halfViewportWidth + (Dimens.cellSize * (0 + 1.5f));
    public float topY = Dimens.halfTrackHeight - Dimens.cellSize * 2.5f;
    public boolean finished = false;
    public boolean unlocking = false;
    public final BodyPart portrait = new BodyPart();
    public final BodyPart frame = new BodyPart();
    public int heroId = 1;
    public final BodyPart badge = new BodyPart();
    public int ticks = 0;
    public final int jumpFrames = 120;
    public final int badgeFrames = 45;

    /**
     * jumpX and topY are recomputed on every call, so values from an earlier unlocking setup do
     * not carry over.
     */
    public void setup(int levelIndex, boolean special, boolean unlockingEnabled) {
        heroId = levelIndex;
        unlocking = unlockingEnabled;
        jumpX = -Dimens.halfViewportWidth + (Dimens.cellSize * (0 + 1.5f));
        topY = Dimens.halfTrackHeight - Dimens.cellSize * 2.5f;
        if (unlocking) {
            jumpX = 0;
            MenuButton dstBtn = GameState.gameplayStage.gameState.particles.selectedButton;
            // If no button is selected, the default topY is kept.
            if (dstBtn != null) topY = dstBtn.targetY;
        }
        ticks = 0;
        finished = false;
        setX(homeX);
        setY(topY);
        frame.setRegionByName("gui_btn_level");
        frame.setWidth(Dimens.cellSize * 2f);
        frame.setHeight(frame.getWidth());
        addGroup(frame);

        if (special) {
            portrait.setRegionByName("char_reward");
        } else {
            // Pads the index to two digits, e.g. 7 gives "char_07" and 12 gives "char_12".
            portrait.setRegionByName("char_" + (levelIndex < 10 ? "0" + levelIndex : levelIndex));
        }

        portrait.setWidth(frame.getWidth() * 1.725f);
        portrait.setHeight(portrait.getWidth());
        // The portrait object is reused across setups, and the shrunk flag keeps the -0.5 scale
        // from being applied more than once.
        if (!portrait.shrunk) {
            portrait.scaleBy(-0.5f);
            portrait.shrunk = true;
        }
        addGroup(portrait);

        badge.setRegionByName("gui_game_ok");
        badge.setWidth(frame.getWidth() * 0.6f);
        badge.setHeight(badge.getWidth());
        badge.setX(badge.getWidth() * 0.45f);
        badge.setY(-badge.getWidth() * 0.45f);
        addGroup(badge);
        badge.setHidden(true);
        badge.setScaleX(0.1f);
        badge.setScaleY(0.1f);

        frame.setLocalDepth(300);
        portrait.setLocalDepth(301);
        badge.setLocalDepth(302);

        GameState.markCompletedIfReady();
    }

    public void dispose() {
        removeAllChildren();
        finished = true;
    }


    public void update() {
        if (!finished) {
            ++ticks;

            // Pop the badge in once badgeFrames ticks have passed
            if (ticks >= badgeFrames) {
                // The check grows by halving its gap to full scale on each tick.
                badge.setHidden(false);
                badge.setScaleX((badge.getScaleX() + 1f) * 0.5f);
                badge.setScaleY(badge.getScaleX());
            }

            // The unlock sound plays 5 ticks after the badge appears, at tick 50.
            if (unlocking && ticks == badgeFrames + 5) {
                SoundManager.playSound("hero_unlock");
            }

            // Slide in, then back out
            if (ticks < jumpFrames) {
                setX((getX() * 5 + jumpX) * 0.16666667f);
            } else {
                setX((getX() * 5 + homeX) * 0.16666667f);
                // Once the slide-out passes within one cellSize of the left edge, unlocking is
                // cleared so this runs once; the sound suffix is floor(randomFloat() * 3 + 1),
                // e.g. 0.5 gives 2.5 and "_jump2".
                if (unlocking && getX() < -Dimens.halfViewportWidth + Dimens.cellSize) {
                    unlocking = false;
                    SoundManager.playSound(Dimens.animalNames.get(heroId) + "_jump" + MathUtils.floor(GameUtils.randomFloat() * 3 + 1));
                    GameState.gameplayStage.gameState.onHeroUnlockJump();

                }
                // The callback repeats on each update while the panel is within 1 unit of homeX,
                // until dispose is called.
                if (Math.abs(getX() - homeX) < 1f) {
                    if (GameState.gameplayStage != null)
                        GameState.gameplayStage.gameState.onCharUnlockShown();

                }
            }
        }

    }
}

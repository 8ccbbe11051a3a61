/*
 * A top panel shows the current level and score and uses SlidePanel's eased slide. layout sizes
 * and places the level box, score icon, face and texts from the viewport and track sizes, caches
 * two x positions and fills the texts through slideIn. slideIn rewrites the score and level texts
 * only when GameState differs from the shown values, and it also records a new best score. update
 * clears those cached values first, so every update refreshes both texts before the panel eases
 * toward its target y.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

public class LevelHeader extends SlidePanel {
    public final BodyPart bar = new BodyPart();
    public final BodyPart levelBox = new BodyPart();

    {
        shadow.setRegionByName("");
        bottomPanel.setRegionByName("");
    }

    public final TextLabel levelTitle = new TextLabel(0x854102, 0.5f, 16, "Helvetica");
    public final TextLabel levelNumber = new TextLabel(0x854102, Dimens.perspectiveScale(0.9f) * 0.8f, 16, "Helvetica Light", false);
    public final BodyPart scoreIcon = new BodyPart();
    public final TextLabel scoreTitle = new TextLabel(0x854102, 0.5f, 8, "Helvetica");
    public final TextLabel scoreValue = new TextLabel(0x854102, Dimens.perspectiveScale(0.9f) * 0.8f, 8, "Helvetica Light", false);
    /**
     * The color is chosen once, at construction, from Settings.highContrast.
     */
    public final TextLabel worldName = new TextLabel(Settings.highContrast ? Dimens.altAccentColor : Dimens.accentColor, 1.2f, 1, "Helvetica");
    /**
     * shownLevel and shownScore hold what the texts show; -1 forces the next slideIn to rewrite
     * them.
     */
    public boolean built = false;
    public boolean scoreNotified = false;
    public int shownLevel = -1;
    public int shownScore = -1;

    public final BodyPart face = new BodyPart();

    /**
     * Cached at the end of layout and restored by resetPositions.
     */
    public float levelBoxX = 0;
    public float levelTitleX = 0;

    @Override
    public void layout() {
        super.layout();
        bar.setRegionByName("gui_dot_break");
        bar.setOriginRatioX(0.5f);
        bar.setOriginRatioY(1.0f);
        bar.setWidth(Dimens.wobbleAmplitude);
        bar.setHeight(Dimens.cellSize);
        bar.setLocalDepth(130.2f);

        levelBox.setRegionByName("level_label");
        scoreIcon.setRegionByName("score");
        // Sizes scale from a 720 by 1280 reference; at 1080 wide the level box becomes 1080 × 295
        // / 720 = 442.5. At the reference size no width or height is set here.
        if (Dimens.viewportWidth != 720f) {
            levelBox.setWidth(Dimens.viewportWidth * 295 / 720);
            scoreIcon.setWidth(Dimens.viewportWidth * 225 / 720);
        }
        if (Dimens.trackPixelLength != 1280f) {
            levelBox.setHeight(Dimens.trackPixelLength * 80 / 1280);
            scoreIcon.setHeight(Dimens.trackPixelLength * 84 / 1280);
        }
        levelBox.setX(-levelBox.getWidth() * 0.5f);
        // This works out to -3/8 of usableHeight; 1000 gives -375.
        levelBox.setY(-Dimens.usableHeight / 2f + Dimens.usableHeight / 2f / 2f / 2f);

        // Mirrors the box's left edge to the right and adds 30/720 of the viewport width; a box
        // 295 wide in a 720 viewport gives 147.5 + 30 = 177.5.
        scoreIcon.setX(-levelBox.getX() + Dimens.viewportWidth * 30 / 720);
        scoreIcon.setY(levelBox.getY());

        levelBox.setLocalDepth(130f);
        scoreIcon.setLocalDepth(130f);

        addGroup(levelBox);
        addGroup(scoreIcon);

        face.setRegionByName("runer_face_2_s");
        // The face is square, 2.1474 box widths per side, and starts at the box's position;
        // slideIn hides it when the level changes.
        face.setWidth(2.1474f * levelBox.getWidth());
        face.setHeight(face.getWidth());
        face.setX(levelBox.getX());
        face.setY(levelBox.getY());
        face.setLocalDepth(150f);
        addGroup(face);

        levelTitle.setText(Localizer.translate("W_level"));
        scoreTitle.setText(Localizer.translate("W_score"));
        worldName.setText(Localizer.translate("W_worldLetter" + GameState.getCurrentName()));
        levelNumber.setText("1");
        scoreValue.setText("10");

        // levelBox.x + width/2 is 0 because the box was placed at -width/2, so this reduces to
        // round(-width/3 + 4.5 × wobbleAmplitude) - 25/720 of the viewport width + 10. The score
        // texts mirror it at 1.35 times the distance.
        levelTitle.setX(MathUtils.round((levelBox.getX() + levelBox.getWidth() * 0.5f) * 2 - levelBox.getWidth() / 3 + Dimens.wobbleAmplitude * 4.5f) - Dimens.viewportWidth * 25 / 720 + 10);
        levelNumber.setX(levelTitle.getX());
        scoreTitle.setX(-levelTitle.getX() * 1.35f);
        scoreValue.setX(-levelTitle.getX() * 1.35f);
        levelTitle.setY(-Dimens.usableHeight / 2f + Dimens.usableHeight / 2f / 2f / 2f + 15);
        levelNumber.setY(-Dimens.usableHeight / 2f + Dimens.usableHeight / 2f / 2f / 2f - levelTitle.getHeight() * 2 + 10);
        scoreTitle.setY(levelTitle.getY());
        scoreValue.setY(levelNumber.getY());
        worldName.setX(-Math.round(Dimens.halfViewportWidth - Dimens.cellSize * 0.5f - 0.25f));
        worldName.setY(-Math.round(Dimens.cellSize * 0.76f));
        // The world name is hidden when there is one race id or none.
        worldName.setHidden(Dimens.raceIds.length <= 1);

        levelTitle.setLocalDepth(133f);
        scoreTitle.setLocalDepth(133f);
        levelNumber.setLocalDepth(133f);
        scoreValue.setLocalDepth(133f);
        worldName.setLocalDepth(133f);

        addGroup(levelTitle);
        addGroup(levelNumber);
        addGroup(scoreTitle);
        addGroup(scoreValue);
        addGroup(worldName);

        levelBoxX = levelBox.getX();
        levelTitleX = levelTitle.getX();

        slideIn();
    }

    @Override
    public void update() {
        levelBox.setRegionByName("level_label");
        scoreIcon.setRegionByName("score");
        // Clearing these makes slideIn, which super.update runs, rewrite both texts on every
        // update, and it lets onEnter run again.
        built = false;
        scoreNotified = false;
        shownLevel = -1;
        shownScore = -1;
        super.update();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onEnter() {
        // Runs once until update clears built; markCompletedIfReady is called here and again in
        // super.onEnter.
        if (!built) {
            built = true;
            levelBox.setRegionByName("level_label");
            GameState.markCompletedIfReady();
            super.onEnter();
        }
    }

    @Override
    public void slideIn() {
        if (shownScore != GameState.score) {
            // A new best is stored immediately; the icon reset and the completion check run only
            // while scoreNotified is clear.
            if (GameState.score > GameState.bestScore) {
                GameState.bestScore = GameState.score;
                if (!scoreNotified) {
                    scoreNotified = true;
                    scoreIcon.setRegionByName("score");
                    GameState.markCompletedIfReady();
                }
            }
            scoreValue.setText(GameUtils.formatNumber(GameState.score));
            shownScore = GameState.score;
        }
        if (shownLevel != (int) GameState.progress) {
            int cheapId = HeroRoster.findCheapestLocked();
            resetPositions(cheapId);
            levelBox.setHidden(false);
            face.setHidden(true);
            // The last track index shows an infinity sign. Otherwise the level is shown 1-based
            // over length - 1: progress 4 with a length of 21 gives "5 / 20", and from level 1000
            // the spaces are dropped.
            if ((int) GameState.progress == Dimens.getCurrentTrackLength() - 1) {
                levelNumber.setText("∞");
            } else {
                if ((int) GameState.progress + 1 < 1000) {
                    levelNumber.setText(Integer.toString((int) GameState.progress + 1) + " / " + (Dimens.getCurrentTrackLength() - 1));
                } else {
                    levelNumber.setText(Integer.toString((int) GameState.progress + 1) + "/" + (Dimens.getCurrentTrackLength() - 1));
                }
            }
            levelTitle.setText(Localizer.translate("W_level"));
            shownLevel = (int) GameState.progress;
        }
        super.slideIn();
    }

    private void resetPositions(int cheapId) {
        // Restores the face and level texts to the x positions cached in layout.
        face.setX(levelBoxX);
        levelTitle.setX(levelTitleX);
        levelNumber.setX(levelTitle.getX());
    }
}

package com.dravitix;

import com.badlogic.gdx.math.MathUtils;

/**
 * Top bar showing the level, score and world name. It slides in through SlidePanel.
 */
public class LevelHeader extends SlidePanel {
    public final SpriteGroup bar = new SpriteGroup();
    public final SpriteGroup levelBox = new SpriteGroup();

    {
        shadow.setRegionByName("");
        bottomPanel.setRegionByName("");
    }

    public final TextActor levelTitle = new TextActor(0x854102, 0.5f, 16, "Helvetica");
    public final TextActor levelNumber = new TextActor(0x854102, RaceConfig.layoutScale(0.9f) * 0.8f, 16, "Helvetica Light", false);
    public final SpriteGroup scoreIcon = new SpriteGroup();
    public final TextActor scoreTitle = new TextActor(0x854102, 0.5f, 8, "Helvetica");
    public final TextActor scoreValue = new TextActor(0x854102, RaceConfig.layoutScale(0.9f) * 0.8f, 8, "Helvetica Light", false);
    public final TextActor worldName = new TextActor(Settings.highContrast ? RaceConfig.altAccentColor : RaceConfig.accentColor, 1.2f, 1, "Helvetica");
    public boolean built = false;
    public boolean scoreNotified = false;
    public int shownLevel = -1;
    public int shownScore = -1;

    public final SpriteGroup face = new SpriteGroup();

    public float levelBoxX = 0;
    public float levelTitleX = 0;

    @Override
    public void layout() {
        super.layout();
        bar.setRegionByName("gui_dot_break");
        bar.setOriginRatioX(0.5f);
        bar.setOriginRatioY(1.0f);
        bar.setWidth(RaceConfig.wobbleAmplitude);
        bar.setHeight(RaceConfig.cellSize);
        bar.setLocalRotation(130.2f);

        levelBox.setRegionByName("level_label");
        scoreIcon.setRegionByName("score");
        // Scaled from a 720-wide reference. For example, at width 1080 the box is 1080 * 295 / 720
        // = 442.5.
        if (RaceConfig.viewportWidth != 720f) {
            levelBox.setWidth(RaceConfig.viewportWidth * 295 / 720);
            scoreIcon.setWidth(RaceConfig.viewportWidth * 225 / 720);
        }
        // Heights are scaled from a 1280 reference. For example, at 1920 the box is 120 tall.
        if (RaceConfig.trackPixelLength != 1280f) {
            levelBox.setHeight(RaceConfig.trackPixelLength * 80 / 1280);
            scoreIcon.setHeight(RaceConfig.trackPixelLength * 84 / 1280);
        }
        levelBox.setX(-levelBox.getWidth() * 0.5f);
        // One eighth of usableHeight above the bottom half. For example, at 800 this is -400 + 100
        // = -300.
        levelBox.setY(-RaceConfig.usableHeight / 2f + RaceConfig.usableHeight / 2f / 2f / 2f);

        // Mirrors the level box to the right of centre, plus 30/720 of the width.
        scoreIcon.setX(-levelBox.getX() + RaceConfig.viewportWidth * 30 / 720);
        scoreIcon.setY(levelBox.getY());

        levelBox.setLocalRotation(130f);
        scoreIcon.setLocalRotation(130f);

        addGroup(levelBox);
        addGroup(scoreIcon);

        face.setRegionByName("runer_face_2_s");
        face.setWidth(2.1474f * levelBox.getWidth());
        face.setHeight(face.getWidth());
        face.setX(levelBox.getX());
        face.setY(levelBox.getY());
        face.setLocalRotation(150f);
        addGroup(face);

        levelTitle.setText(Localization.translate("W_level"));
        scoreTitle.setText(Localization.translate("W_score"));
        worldName.setText(Localization.translate("W_worldLetter" + GameProgress.getCurrentName()));
        levelNumber.setText("1");
        scoreValue.setText("10");

        // The box is centred on 0, so the first term is 0. What remains is -width / 3 + 4.5 *
        // wobbleAmplitude, rounded, then 25/720 of the width subtracted and 10 added.
        levelTitle.setX(MathUtils.round((levelBox.getX() + levelBox.getWidth() * 0.5f) * 2 - levelBox.getWidth() / 3 + RaceConfig.wobbleAmplitude * 4.5f) - RaceConfig.viewportWidth * 25 / 720 + 10);
        levelNumber.setX(levelTitle.getX());
        // The score texts mirror the level texts to the right at 1.35 times the distance.
        scoreTitle.setX(-levelTitle.getX() * 1.35f);
        scoreValue.setX(-levelTitle.getX() * 1.35f);
        levelTitle.setY(-RaceConfig.usableHeight / 2f + RaceConfig.usableHeight / 2f / 2f / 2f + 15);
        levelNumber.setY(-RaceConfig.usableHeight / 2f + RaceConfig.usableHeight / 2f / 2f / 2f - levelTitle.getHeight() * 2 + 10);
        scoreTitle.setY(levelTitle.getY());
        scoreValue.setY(levelNumber.getY());
        worldName.setX(-Math.round(RaceConfig.halfViewportWidth - RaceConfig.cellSize * 0.5f - 0.25f));
        worldName.setY(-Math.round(RaceConfig.cellSize * 0.76f));
        // The world name is shown only when there is more than one world.
        worldName.setHidden(GameProgress.worldLevels.size <= 1);

        levelTitle.setLocalRotation(133f);
        scoreTitle.setLocalRotation(133f);
        levelNumber.setLocalRotation(133f);
        scoreValue.setLocalRotation(133f);
        worldName.setLocalRotation(133f);

        addGroup(levelTitle);
        addGroup(levelNumber);
        addGroup(scoreTitle);
        addGroup(scoreValue);
        addGroup(worldName);

        // Saved for resetPositions.
        levelBoxX = levelBox.getX();
        levelTitleX = levelTitle.getX();

        // This first slideIn fills in the real level and score text.
        slideIn();
    }

    @Override
    public void update() {
        // Every update clears the cached state. The following slideIn therefore rewrites both
        // texts, and onEnter can run again.
        levelBox.setRegionByName("level_label");
        scoreIcon.setRegionByName("score");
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
        // Runs at most once between updates.
        if (!built) {
            built = true;
            levelBox.setRegionByName("level_label");
            GameProgress.markCompletedIfReady();
            super.onEnter();
        }
    }

    @Override
    public void slideIn() {
        if (shownScore != GameProgress.score) {
            // A new best is stored immediately. Its notification fires once until update clears
            // scoreNotified.
            if (GameProgress.score > GameProgress.bestScore) {
                GameProgress.bestScore = GameProgress.score;
                if (!scoreNotified) {
                    scoreNotified = true;
                    scoreIcon.setRegionByName("score");
                    GameProgress.markCompletedIfReady();
                }
            }
            scoreValue.setText(GameUtils.formatNumber(GameProgress.score));
            shownScore = GameProgress.score;
        }
        if (shownLevel != (int) GameProgress.currentLevelIndex) {
            int cheapId = HeroRoster.findCheapestLocked();
            resetPositions(cheapId);
            levelBox.setHidden(false);
            face.setHidden(true);
            // The last level shows "∞" in place of a count.
            if ((int) GameProgress.currentLevelIndex == RaceConfig.getCurrentTrackLength() - 1) {
                levelNumber.setText("∞");
            } else {
                // For example, index 4 of 11 reads "5 / 10". From 1000 upward the spaces around
                // the slash are dropped.
                if ((int) GameProgress.currentLevelIndex + 1 < 1000) {
                    levelNumber.setText(Integer.toString((int) GameProgress.currentLevelIndex + 1) + " / " + (RaceConfig.getCurrentTrackLength() - 1));
                } else {
                    levelNumber.setText(Integer.toString((int) GameProgress.currentLevelIndex + 1) + "/" + (RaceConfig.getCurrentTrackLength() - 1));
                }
            }
            levelTitle.setText(Localization.translate("W_level"));
            shownLevel = (int) GameProgress.currentLevelIndex;
        }
        super.slideIn();
    }

    private void resetPositions(int cheapId) {
        face.setX(levelBoxX);
        levelTitle.setX(levelTitleX);
        levelNumber.setX(levelTitle.getX());
    }
}

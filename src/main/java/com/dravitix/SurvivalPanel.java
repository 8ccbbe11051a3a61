/*
 * Builds and animates the daily survival screen: a framed list with one SurvivalRow per track step
 * and two faint plates behind them, a header, a countdown subtitle, and a LivesPanel in its own
 * group. setShown is called repeatedly. While showing, it builds the panel on first use, eases
 * both groups toward y 0, updates the timer, and recolours the rows when the static dirty flag is
 * set. While hiding, it eases the groups off screen and releases everything once they are nearly
 * there. dayCounts is shared with SurvivalRow, which reads the entry for its own rank.
 */
package com.dravitix;

import com.badlogic.gdx.graphics.Color;

import java.util.ArrayList;

public class SurvivalPanel extends Node {
    /**
     * Set by SurvivalController.markDirty and cleared only by refreshRows.
     */
    public static boolean dirty;
    public static final float panelHeight = Dimens.trackPixelLength * 0.65f;
    public static final float panelWidth = Dimens.viewportWidth * 0.8f;
    /**
     * Per-rank counts shown on each row, sized to the survival track length when the class loads.
     */
    public static final int[] dayCounts = new int[Dimens.getTrackLength(1000)];
    /**
     * The x positions of the two shade plates. SurvivalRow also spreads its avatars between them.
     */
    public static final float plateLeftX = 0.65f * panelWidth;
    public static final float plateRightX = 0.83f * panelWidth;
    public final Node content = new Node();
    public final float rowSpacing = 10.0f;
    public TextLabel headerLabel = null;
    public final ArrayList<SurvivalRow> rows = new ArrayList<>();
    public final Node rowsGroup = new Node();
    public LivesPanel livesPanel = null;
    public final Node slideGroup = new Node();
    public final Node lifeGroup = new Node();
    public final Node bottomGroup = new Node();
    public int pending = 0;
    /**
     * The last countdown value drawn. release stores -1 again so a rebuilt panel redraws its
     * subtitle.
     */
    public double lastSeconds = -1.0d;
    public TextLabel subtitleLabel = null;
    public float slideT = 0.0f;

    private void buildPanel() {
        // Attaching to the game's centred group first gives the panel a parent, so later calls
        // skip the build.
        if (getParent() == null) {
            GameState.gameMain.uiGroup.addGroup(this);
            addGroup(this.slideGroup);
            addGroup(this.lifeGroup);
            this.slideGroup.setLocalDepth(1.0f);
            this.lifeGroup.setLocalDepth(2.0f);
            this.lifeGroup.setY(Dimens.trackPixelLength * 0.5f);
            this.livesPanel = new LivesPanel();
            this.livesPanel.detach();
            // Pins the lives button to the left edge of the view, inset by 0.075 of the button's
            // height.
            this.livesPanel.setX((-Dimens.viewportWidth) * 0.5f + (Dimens.nameFontSize * 0.75f * 0.075f));
            this.livesPanel.setY(Math.round((Dimens.trackPixelLength * 0.5f) - ((Dimens.nameFontSize * 0.75f) * 0.825f)));
            this.lifeGroup.addGroup(this.livesPanel);
            // Starts one full track length below its resting place so setShown slides it up. The
            // hide test in setShown looks for this same offset.
            this.slideGroup.setY(-Dimens.trackPixelLength);
            this.content.setY(Math.round(Dimens.trackPixelLength * 0.07f));
            this.slideGroup.addGroup(this.content);
            PopupDialog.addPopupFrame(this.bottomGroup, panelWidth, panelHeight, Dimens.baseColor, 10.0f);
            this.content.addGroup(this.bottomGroup);
            this.rowsGroup.setX((-panelWidth) * 0.5f);
            this.rowsGroup.setY(Math.round((PopupDialog.unitSize * 0.5f) - (panelHeight * 0.5f)));
            this.rowsGroup.setLocalDepth(10.0f);
            this.content.addGroup(this.rowsGroup);
            // Rows left from an earlier build are recycled before new ones are added. Row i gets
            // rank i.
            if (this.rows.size() > 0) {
                clearRows();
            }
            for (int i = 0; i < Dimens.getTrackLength(1000); i++) {
                SurvivalRow survivalRow = new SurvivalRow();
                survivalRow.layoutRow(i);
                this.rowsGroup.addGroup(survivalRow);
                this.rows.add(survivalRow);
            }
            this.headerLabel = new TextLabel("", 16777215, 1.0f, "Helvetica");
            this.subtitleLabel = new TextLabel("", 16777215, 0.7f, "Helvetica");
            this.headerLabel.setText(Localizer.translate("HEADER_dailySurvival"));
            this.subtitleLabel.setText("");
            this.headerLabel.setLocalDepth(12.1f);
            this.subtitleLabel.setLocalDepth(15.0f);
            this.headerLabel.setY(Math.round(0.354f * Dimens.trackPixelLength));
            this.subtitleLabel.setY(Math.round(0.325f * Dimens.trackPixelLength));
            this.slideGroup.addGroup(this.headerLabel);
            this.slideGroup.addGroup(this.subtitleLabel);
            BodyPart leftShade = new BodyPart(GameAssets.findSprite("popups_plate_main"));
            BodyPart rightShade = new BodyPart(GameAssets.findSprite("popups_plate_main"));
            leftShade.setWidth(Dimens.wobbleAmplitude);
            // The shades span the height of all rows and, with origin ratio 0, start at the rows'
            // lower edge.
            leftShade.setHeight(Dimens.getTrackLength(1000) * SurvivalRow.rowHeight);
            leftShade.setOriginRatioY(0.0f);
            leftShade.setX(plateLeftX);
            leftShade.setColor(Color.BLACK);
            leftShade.setAlpha(0.03f);
            rightShade.setSize(leftShade.getWidth(), leftShade.getHeight());
            rightShade.setOriginRatioY(0.0f);
            rightShade.setColor(Color.BLACK);
            rightShade.setAlpha(0.03f);
            rightShade.setX(plateRightX);
            this.rowsGroup.addGroup(leftShade);
            this.rowsGroup.addGroup(rightShade);
            // Every build runs the controller's day check and logs the day request.
            SurvivalController.start();
        }
    }

    private void clearRows() {
        for (int i = 0; i < this.rows.size(); i++) {
            SurvivalRow survivalRow = this.rows.get(i);
            survivalRow.recycle();
        }
        this.rows.clear();
        GameUtils.clearGroupRecursive(this.rowsGroup);
    }

    /**
     * Does nothing unless attached. Afterwards getParent is null, so the next setShown(true)
     * builds the whole panel again.
     */
    public void release() {
        if (getParent() != null) {
            if (this.livesPanel != null) {
                this.livesPanel.hide();
                this.livesPanel = null;
            }
            clearRows();
            GameUtils.clearGroupRecursive(this.bottomGroup);
            GameUtils.clearGroupRecursive(this.content);
            GameUtils.clearGroupRecursive(this);
            removeFromParent();
            this.headerLabel = null;
            this.subtitleLabel = null;
            this.lastSeconds = -1.0d;
        }
    }

    /**
     * Each call moves both groups one sixth of the way to their target. When showing, y * 5/6
     * heads to 0. When hiding, (5y - T)/6 heads to -T for the slide group and (5y + T/2)/6 heads
     * to T/2 for the life group, where T is trackPixelLength.
     */
    public void setShown(boolean shown) {
        if (shown) {
            if (getParent() == null) {
                buildPanel();
            }
            this.slideGroup.setY(this.slideGroup.getY() * 5.0f * 0.16666667f);
            this.lifeGroup.setY(this.lifeGroup.getY() * 5.0f * 0.16666667f);
            updateTimerLabel();
            if (dirty) {
                refreshRows();
            }
            if (this.livesPanel != null) {
                this.livesPanel.update();
                return;
            }
            return;
        }
        if (getParent() != null) {
            this.slideGroup.setY(((this.slideGroup.getY() * 5.0f) - Dimens.trackPixelLength) * 0.16666667f);
            this.lifeGroup.setY(((this.lifeGroup.getY() * 5.0f) + (Dimens.trackPixelLength * 0.5f)) * 0.16666667f);
            // Releases once the slide group is within 1% of a track length of its hidden position;
            // with T 1000 that is y between -1010 and -990.
            if (Math.abs(this.slideGroup.getY() + Dimens.trackPixelLength) < Dimens.trackPixelLength * 0.01f) {
                release();
            }
        }
    }

    /**
     * Ticks the controller on every call, but redraws the text and colour only when
     * remainingSeconds differs from the value last drawn.
     */
    private void updateTimerLabel() {
        if (this.subtitleLabel != null) {
            SurvivalController.tick();
            if (this.lastSeconds != SurvivalController.remainingSeconds) {
                this.lastSeconds = SurvivalController.remainingSeconds;
                Pair2<String, Integer> timeData = SurvivalController.formatCountdown();
                this.subtitleLabel.setText(timeData.first);
                this.subtitleLabel.setColorRgb888(timeData.second);
            }
        }
    }

    /**
     * Counts are rebuilt before any row is recoloured, because each row's updateColors reads
     * dayCounts.
     */
    private void refreshRows() {
        dirty = false;
        resetDayCounts();
        for (int i = 0; i < this.rows.size(); i++) {
            SurvivalRow row = this.rows.get(i);
            row.updateColors();
        }
    }

    /**
     * Ranks 0 up to the star count for level 1000 get 1 and all other ranks 0; dailyBest then
     * raises entries to its own values where those are larger. With 3 stars and dailyBest [0, 5],
     * the counts go from [1, 1, 1, 1, 0, ...] to [1, 5, 1, 1, 0, ...].
     */
    private void resetDayCounts() {
        int i = 0;
        while (i < dayCounts.length) {
            dayCounts[i] = 0;
            i++;
        }
        for (int rank = 0; rank <= GameState.getStars(1000); rank++) {
            dayCounts[rank]++;
        }
        if (SurvivalController.dailyBest.size > 0) {
            for (int rank = 0; rank < SurvivalController.dailyBest.size; rank++) {
                dayCounts[rank] = Math.max(SurvivalController.dailyBest.get(rank), dayCounts[rank]);
            }
        }
    }
}

/*
 * Draws a horizontal progress bar for either the current world's stars (key "level") or the user's
 * score (key "score"). The bar has a frame row, an animated fill row, a title label and
 * ProgressBar3 markers in nodes. setMode rebuilds everything: it fills userScores, derives the
 * value range and ranks, adds one marker per entry, clamps the markers around a lead marker in
 * adjustNodes, and sets the fill target from the lead's fraction. animate must run every frame; it
 * slides the fill toward targetX and rebuilds shortly after GameState.progressReady turns true.
 */
package com.dravitix;

import java.util.HashMap;

public class ProgressBar2 extends Node {
    /**
     * Width of the full frame row, also handed to each marker as pixelsPerUnit.
     */
    public final float barWidth;
    public final float padding;
    public final float labelY;
    public final float nodeSize;
    public boolean isLevel;
    public boolean isScore;
    public final BodyPart progressStart;
    public final BodyPart progressEnd;
    public final BodyPart progressFill;
    public final BodyPart frameStart;
    public final BodyPart frameEnd;
    public final BodyPart frameFill;
    public Node nodes;
    public final TextLabel label;
    /**
     * Maps an entry key to its value. setMode clears it and puts only "user", so it holds exactly
     * one entry after each rebuild.
     */
    public final HashMap<String, Float> userScores;
    public float minScore;
    public float maxScore;
    public float userScore;
    public String currentKey;
    public float targetX;
    public float currentX;
    public int userRank;
    public int nodeCount;
    public boolean dirty;
    public int frames;
    public float leadFraction;

    public ProgressBar2() {
        this.barWidth = Dimens.viewportWidth * 0.8f;
        this.padding = Dimens.trackPixelLength * 0.004f;
        this.labelY = Dimens.trackPixelLength * 0.054f;
        this.nodeSize = 51.0f;
        this.isLevel = false;
        this.isScore = false;
        this.progressStart = new BodyPart();
        this.progressEnd = new BodyPart();
        this.progressFill = new BodyPart();
        this.frameStart = new BodyPart();
        this.frameEnd = new BodyPart();
        this.frameFill = new BodyPart();
        this.nodes = ObjectRegistry.nodePool.obtain();
        this.label = new TextLabel(9479342, 0.6f, 1, "Helvetica");
        this.userScores = new HashMap<String, Float>();
        this.minScore = 0.0f;
        this.maxScore = -1.0f;
        this.userScore = 0.0f;
        this.targetX = 0.0f;
        this.currentX = 0.0f;
        this.userRank = 0;
        this.nodeCount = 0;
        this.dirty = true;
        this.frames = 0;
        this.leadFraction = -1.0f;
    }

    private void resetState() {
        if (this.userScores != null) {
            this.userScores.clear();
        }
        this.minScore = 0.0f;
        this.maxScore = -1.0f;
        this.userScore = 0.0f;
        this.userRank = 0;
        this.nodeCount = 0;
        this.targetX = 0.0f;
        this.currentX = 0.0f;
        this.dirty = true;
        this.frames = 0;
        this.leadFraction = -1.0f;
    }

    public void setMode(final String currentKey) {
        this.resetState();
        this.setLocalDepth(0.0f);
        this.leadFraction = -1.0f;
        this.frames = 0;
        for (int i = 0; i < this.nodes.getChildren().size; ++i) {
            ((ProgressBar3)this.nodes.getChildren().get(i)).clearParts();
        }
        this.removeAllChildren();
        GameState.progressReady = false;
        this.currentKey = currentKey;
        // isLevel and isScore are set from the key here; resetState does not touch them.
        this.isLevel = currentKey.equals("level");
        this.isScore = currentKey.equals("score");
        this.userScores.clear();
        GameState.progressReady = false;
        this.minScore = 0.0f;
        // The key must be "level" or "score"; any other key leaves no "user" entry, and the
        // unboxing below throws.
        if (this.isLevel) {
            this.userScores.put("user", (float) GameState.getStars(GameState.currentWorld));
        }
        if (this.isScore) {
            this.userScores.put("user", (float) GameState.userScoreValue);
        }
        // maxScore starts at −1 after resetState, so the range covers 0, the track length and the
        // user value. If all three are equal, e.g. all 0, the check below widens the maximum to 1
        // so the range is never empty.
        this.trackRange(0.0f);
        this.trackRange(Dimens.getCurrentTrackLength());
        this.trackRange(this.userScores.get("user").floatValue());
        this.userScore = this.userScores.get("user").floatValue();
        if (this.minScore == this.maxScore) {
            ++this.maxScore;
        }
        // Shifting left by half the width centres the bar on this node's origin, with the label at
        // its middle.
        this.setX(-this.barWidth * 0.5f);
        this.label.setX(this.barWidth * 0.5f);
        this.label.setY(this.labelY);
        // Both end caps share one left-cap region, and the end caps are mirrored by the negative x
        // scale set below.
        this.frameStart.setRegionByName("no_progress_l");
        this.frameEnd.setRegionByName("no_progress_l");
        this.frameFill.setRegionByName("no_progress_c");
        if (this.isLevel) {
            this.progressStart.setRegionByName("progress_l");
            this.progressEnd.setRegionByName("progress_l");
            this.progressFill.setRegionByName("progress_c");
        }
        if (this.isScore) {
            this.progressStart.setRegionByName("gui_game_result_bar_s_b");
            this.progressEnd.setRegionByName("gui_game_result_bar_s_b");
            this.progressFill.setRegionByName("gui_game_result_bar_s_a");
        }
        this.progressStart.setOriginRatio(1.0f, 0.5f);
        this.progressEnd.setOriginRatio(1.0f, 0.5f);
        this.progressFill.setOriginRatio(0.0f, 0.5f);
        this.frameStart.setOriginRatio(1.0f, 0.5f);
        this.frameEnd.setOriginRatio(1.0f, 0.5f);
        this.frameFill.setOriginRatio(0.0f, 0.5f);
        this.frameStart.setWidth(this.frameStart.getHeight() * this.frameStart.originalWidth / this.frameStart.originalHeight);
        this.frameEnd.setWidth(this.frameStart.getWidth());
        this.progressStart.setWidth(this.progressStart.getHeight() * this.progressStart.originalWidth / this.progressStart.originalHeight);
        this.progressEnd.setWidth(this.progressStart.getWidth());
        this.frameStart.setLocalDepth(51.0f);
        this.frameEnd.setLocalDepth(51.0f);
        this.frameFill.setLocalDepth(51.0f);
        this.progressStart.setLocalDepth(52.0f);
        this.progressEnd.setLocalDepth(52.0f);
        this.progressFill.setLocalDepth(52.0f);
        this.label.setLocalDepth(52.0f);
        this.frameEnd.setScaleX(-1.0f);
        this.progressEnd.setScaleX(-1.0f);
        this.addGroup(this.frameStart);
        this.addGroup(this.frameEnd);
        this.addGroup(this.frameFill);
        this.addGroup(this.progressStart);
        this.addGroup(this.progressEnd);
        this.addGroup(this.progressFill);
        this.addGroup(this.label);
        // The frame is laid out at full width once; the progress row starts at 0, which hides it
        // until animate widens it.
        this.layoutRow(this.barWidth, this.frameStart, this.frameEnd, this.frameFill);
        this.layoutRow(0.0f, this.progressStart, this.progressEnd, this.progressFill);
        this.addGroup(this.nodes);
        this.userRank = this.countAbove(this.userScore);
        this.nodeCount = this.userScores.size();
        for (final String key : this.userScores.keySet()) {
            this.addNode(key, this.userScores.get(key).floatValue());
        }
        this.adjustNodes();
        // Level mode jumps the fill straight to its target. progressReady was cleared above, so
        // this animate call can't recurse into setMode.
        if (this.isLevel) {
            this.targetX = this.barWidth * this.leadFraction;
            this.currentX = this.targetX;
            this.animate();
        }
        if (this.isScore) {
            this.targetX = this.barWidth * this.leadFraction;
            this.currentX = 0.0f;
        }
        this.dirty = false;
        this.frames = 0;
        this.updateLabel();
    }

    public void updateLabel() {
        if (this.isLevel) {
            this.label.setText(Localizer.translate("P_levelProgressWorld" + GameState.getCurrentName()));
        }
        if (this.isScore) {
            this.label.setText("Score result:");
        }
    }

    private void adjustNodes() {
        // The lead is the first child flagged finished; if none is, a new ProgressBar3 outside the
        // tree is used instead.
        ProgressBar3 leadNode = new ProgressBar3();
        for (int i = 0; i < this.nodes.getChildren().size; ++i) {
            if (((ProgressBar3)this.nodes.getChildren().get(i)).finished) {
                leadNode = (ProgressBar3)this.nodes.getChildren().get(i);
                break;
            }
        }
        // leadFraction is re-read after each pass because the lead marker is itself among the
        // children the passes clamp.
        this.leadFraction = leadNode.getZoom();
        // Pass 1: if some entry ranks below the user and the lead is under 0.13, markers ranked at
        // or above the user get a floor of 0.13.
        if (this.userRank < this.nodeCount && this.leadFraction < 0.13f) {
            for (int j = 0; j < this.nodes.getChildren().size; ++j) {
                final ProgressBar3 progressBar = (ProgressBar3)this.nodes.getChildren().get(j);
                if (progressBar.level <= this.userRank) {
                    progressBar.setMinZoom(0.13f);
                }
            }
        }
        this.leadFraction = leadNode.getZoom();
        float min = 1.0f;
        // Pass 2: when the user ranks third or lower and the lead is past 0.74, markers at or
        // below the user's rank are capped at the lead's valueAt(0.74). Those strictly between
        // first place and the user get that value as a floor.
        if (this.userRank > 2 && this.leadFraction > 0.74f) {
            min = leadNode.valueAt(0.74f);
            for (int k = 0; k < this.nodes.getChildren().size; ++k) {
                final ProgressBar3 progressBar2 = (ProgressBar3)this.nodes.getChildren().get(k);
                if (progressBar2.level >= this.userRank) {
                    progressBar2.setMaxZoom(min);
                }
                if (progressBar2.level < this.userRank && progressBar2.level > 1) {
                    progressBar2.setMinZoom(min);
                }
            }
        }
        this.leadFraction = leadNode.getZoom();
        float max = 0.0f;
        // Pass 3 collects two bounds. Markers ranked below the user within 0.13 under the lead
        // supply the smallest valueAt(lead − 0.13) as a cap. Markers ranked above the user, apart
        // from first place, within 0.13 over the lead supply the largest scaleAt(lead + 0.13) as a
        // floor.
        for (int l = 0; l < this.nodes.getChildren().size; ++l) {
            final ProgressBar3 progressBar3 = (ProgressBar3)this.nodes.getChildren().get(l);
            if (progressBar3.level > this.userRank && this.leadFraction - progressBar3.getZoom() < 0.13f) {
                min = Math.min(min, progressBar3.valueAt(this.leadFraction - 0.13f));
            }
            if (progressBar3.level < this.userRank && progressBar3.level > 1 && progressBar3.getZoom() - this.leadFraction < 0.13f) {
                max = Math.max(max, progressBar3.scaleAt(this.leadFraction + 0.13f));
            }
        }
        // With only the user's entry (rank 1, one marker), none of the three passes changes
        // anything, and leadFraction is just the lead's zoom.
        for (int n = 0; n < this.nodes.getChildren().size; ++n) {
            final ProgressBar3 progressBar4 = (ProgressBar3)this.nodes.getChildren().get(n);
            if (progressBar4.level > this.userRank) {
                progressBar4.setMaxZoom(min);
            }
            if (progressBar4.level < this.userRank) {
                progressBar4.setMinZoom(max);
            }
        }
        this.leadFraction = leadNode.getZoom();
    }

    private void addNode(final String owner, final float pos) {
        final ProgressBar3 progressBar = new ProgressBar3();
        progressBar.owner = owner;
        progressBar.pos = pos;
        // extraLength receives the entry count, and level receives the entry's rank, where 1 means
        // no entry is higher.
        progressBar.extraLength = this.nodeCount;
        progressBar.minPos = this.minScore;
        progressBar.maxPos = this.maxScore;
        progressBar.level = this.countAbove(pos);
        progressBar.targetLevel = this.userRank;
        progressBar.threshold = this.userScore;
        progressBar.showValue = this.isLevel;
        progressBar.showExact = this.isScore;
        progressBar.pixelsPerUnit = this.barWidth;
        progressBar.baseDepth = 51.0f;
        progressBar.refresh();
        this.nodes.addGroup(progressBar);
    }

    /**
     * Rank is 1 plus the number of strictly greater values, so ties share a rank; e.g. values 5,
     * 8, 8 give rank 3 for 5 and rank 1 for 8.
     */
    private int countAbove(final float n) {
        if (this.userScores == null) {
            return 1;
        }
        int n2 = 1;
        for (final Float n3 : this.userScores.values()) {
            if (n3 > n) {
                ++n2;
            }
        }
        return n2;
    }

    private void trackRange(final float minScore) {
        this.minScore = Math.min(minScore, this.minScore);
        this.maxScore = Math.max(minScore, this.maxScore);
    }

    /**
     * The start cap is at 0 and the end cap at x. The fill begins 0.2 cap widths left of 0 and
     * runs the same amount past x, so both ends tuck under the caps; e.g. x 100 with a 20-wide cap
     * gives a fill from −4 with width 108. At x 0 the start cap is hidden, and the other two copy
     * its visibility.
     */
    private void layoutRow(final float x, final BodyPart spriteGroup, final BodyPart spriteGroup2, final BodyPart spriteGroup3) {
        spriteGroup.setX(0.0f);
        spriteGroup2.setX(x);
        spriteGroup3.setX(-spriteGroup.getWidth() * 0.2f);
        spriteGroup3.setWidth(x - spriteGroup3.getX() * 2.0f);
        spriteGroup.setHidden(x == 0.0f);
        spriteGroup2.setHidden(spriteGroup.isInvisible());
        spriteGroup3.setHidden(spriteGroup.isInvisible());
    }

    public void animate() {
        if (this.currentKey != null) {
            // ++frames only runs while progressReady is true, so the rebuild happens on the fourth
            // such call; setMode then clears both progressReady and frames.
            if (GameState.progressReady && ++this.frames > 3) {
                this.setMode(this.currentKey);
            }
            // Each call moves the fill by 10% of the remaining gap, at most 1% of barWidth when
            // growing; e.g. barWidth 576 and target 288 from 0 give steps of 5.76 until the gap
            // drops below 57.6. Shrinking is not capped, since min then picks the negative step.
            this.currentX += Math.min((this.targetX - this.currentX) * 0.1f, this.barWidth * 0.01f);
            this.layoutRow(this.currentX, this.progressStart, this.progressEnd, this.progressFill);
        }
    }
}

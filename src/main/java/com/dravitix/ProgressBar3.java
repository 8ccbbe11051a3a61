/*
 * Builds a progress marker node placed along a track. refresh turns pos into a 0–1 progress
 * between minPos and maxPos and loads the owner's avatar. It then places the node at x =
 * pixelsPerUnit × the zoom between minZoom and maxZoom at that progress. A marker that is not
 * finished and not at level 1 gets a depth that drops with its distance from targetLevel. It also
 * gets a bubble with the level number and a value, unless it lies within one level of targetLevel
 * or has reached maxPos. refresh adds children on each call, and clearParts removes them.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;

public class ProgressBar3 extends Node {

    public final Avatar track;
    public boolean showValue;
    public boolean showExact;
    public String owner;
    public boolean finished;
    public float pixelsPerUnit, maxZoom, maxPos, minZoom, minPos, progress, pos, baseDepth, spacing;

    public int level;
    public int targetLevel;
    public float threshold;
    public int extraLength;

    public void refresh() {
        setLocalDepth(baseDepth);
        // Fraction of the way from minPos to maxPos, e.g. minPos 0, maxPos 10, pos 4 gives 0.4.
        // With equal limits (the defaults are both 0) progress is 0.
        progress = (maxPos == minPos ? 0 : (pos-minPos)/(maxPos-minPos));

        track.loadAvatar(owner);
        // These two owner names always use the finished layout.
        if (owner.equals("user") || owner.equals("asdfg")) finished = true;

        if (!finished && level != 1) {
            // The depth offset shrinks with the gap to targetLevel; e.g. extraLength 0, level 5
            // and targetLevel 2 give 13 − 3 = 10.
            spacing = 13 + extraLength;
            spacing -= Math.abs(targetLevel - level);
            setLocalDepth(baseDepth + spacing);

            if (level > 1) setMaxZoom(0.87f);
            applyZoom();
            track.setImageSize(Dimens.textMediumSize);
            track.applyDepth(baseDepth + spacing, 0.0001f);
            addGroup(track);

            if (!((level <= targetLevel + 1 && level >= targetLevel - 1) || pos >= maxPos)) {
                addBubble();
            }

        } else {
            spacing = 13 + extraLength;
            setLocalDepth(baseDepth + spacing);

            applyZoom();
            track.scaleBy(1f,1.25f);
            track.setY(0.3f);
            track.applyDepth(baseDepth + spacing, 0.0001f);
            addGroup(track);
        }

	}

    private void addBubble() {
        BodyPart bubble = new BodyPart();
        String name = "";

        if (pos > threshold) {
        }

        bubble.setRegionByName(name);
        bubble.setOriginRatio(0.5f, 0);
        bubble.setScale(Dimens.textMediumSize * 0.8f/bubble.getWidth());
        bubble.setY(Dimens.textMediumSize * 0.5f);
        // Bubble, place text and value text are stacked by depth, and progress × 10 lifts markers
        // that are farther along.
        bubble.setLocalDepth(baseDepth + spacing + progress * 10);
        bubble.setName("bubble");
        addGroup(bubble);

        TextLabel placeText = new TextLabel(0xffffff, 0.4f, Align.center, "Helvetica", false);
        placeText.setY(bubble.getY() + Dimens.gridUnit * 0.14f);
        placeText.setLocalDepth(bubble.getLocalDepth() + 0.001f);
        placeText.setName("placeText");
        addGroup(placeText);
        placeText.setText(Integer.toString(level));
        if (level == 1) placeText.translateX(Dimens.textMediumSize * 0.01f);

        TextLabel valueText = new TextLabel(0x4E6AA2, 0.5f, Align.center, "Helvetica");
        valueText.translateY(-Dimens.textMediumSize * 0.8f);
        valueText.setName("valueText");
        // The value is pos + 1 floored, e.g. pos 4.6 shows 5, and the last track position shows ∞;
        // showExact shows pos floored instead.
        String s = (showValue ? 
        		   ((int)(pos) == (Dimens.getCurrentTrackLength() - 1) ? "∞" :  GameUtils.formatNumber(MathUtils.floor(pos+1))) : "");
        
        
        valueText.setText(showExact ? GameUtils.formatNumber(MathUtils.floor(pos)) : s);
        valueText.setLocalDepth(baseDepth + spacing + progress * 10 + 2);
        addGroup(valueText);
    }

    public float valueAt(float position) {
        // Returns 1 when progress is 0, so this never divides by zero.
        return (progress == 0 ? 1 : minZoom + (position - minZoom)/progress);
    }
    public float scaleAt(float position) {
        // Returns 0 when progress is 1, for the same reason.
        return (progress == 1 ? 0 : (position - maxZoom * progress)/(1 - progress));
    }

    public void setMaxZoom(float val) {
        // maxZoom can only shrink, and never below minZoom; e.g. maxZoom 1, minZoom 0 and val 0.87
        // give 0.87.
        maxZoom = Math.min(maxZoom, Math.max(val, minZoom));
        applyZoom();
    }

    public void setMinZoom(float val) {
        // minZoom can only grow, and never above maxZoom.
        minZoom = Math.max(minZoom, Math.min(val, maxZoom));
        applyZoom();
    }

    private void applyZoom() {
        // e.g. pixelsPerUnit 100, minZoom 0, maxZoom 0.87 and progress 0.4 give x 34.8.
        setX(pixelsPerUnit * (minZoom + progress * (maxZoom - minZoom)));
    }

    public float getZoom() {
        // Divides by pixelsPerUnit again, so it reads back the zoom set by applyZoom.
        return getX()/pixelsPerUnit;
    }

    public void clearParts () {
        track.clearContent();
        removeAllChildren();
    }

    public ProgressBar3 () {
        track = new Avatar();
        owner = "user";
        pixelsPerUnit = 0;
        maxZoom = 1;
        minZoom = 0;
        maxPos = 0;
        minPos = 0;
        progress = 0;
        level = 0;
        targetLevel = 0;
        threshold = 0;
        extraLength = 0;
        baseDepth = 13;
        spacing = 2;
        pos = 0;
        showValue = true;
        showExact = false;
        finished = false;
    }
}

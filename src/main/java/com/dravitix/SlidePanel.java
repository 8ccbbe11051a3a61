/*
 * A panel node eases between a shown y and a hidden y above it, with a full-width bottom strip and
 * its shadow. layout places it at the shown y, and each update moves it a sixth of the way toward
 * the target that isVisible selects.
 */
package com.dravitix;

public class SlidePanel extends Node {
    public final BodyPart bottomPanel = new BodyPart();
    public final BodyPart shadow = new BodyPart();
    public boolean isVisible = true;
    public final float shownY = Dimens.halfTrackHeight;
    /**
     * The hidden position is 1.5 cells plus twice the top safe area above the shown one.
     */
    public final float hiddenY = shownY + Dimens.cellSize * 1.5f + Dimens.safeAreaTop * 2f;

    public void layout() {
        this.setLocalDepth(100f);
        this.setY(shownY);
        shadow.setOriginRatio(0.5f, 0.0f);
        bottomPanel.setOriginRatio(0.5f, 0.0f);
        bottomPanel.setWidth(Dimens.viewportWidth);
        bottomPanel.setHeight(Dimens.cellSize + Dimens.safeAreaTop);
        shadow.setWidth(bottomPanel.getWidth());
        shadow.setHeight(bottomPanel.getHeight());
        bottomPanel.setY(-Dimens.cellSize);
        shadow.setY(bottomPanel.getY() + Dimens.shadowOffset.y);
        shadow.setAlpha(0.1f);
        shadow.setLocalDepth(130f);
        bottomPanel.setLocalDepth(130.1f);
        addGroup(shadow);
        addGroup(bottomPanel);
    }

    public void update() {
        slideIn();
    }

    public void dismiss() {
        GameUtils.clearGroupRecursive(this);
    }

    public void onEnter() {
        GameState.markCompletedIfReady();
    }

    public void slideIn() {
        float targetY = isVisible ? shownY : hiddenY;
        // From y 0 with a target of 60 it moves to 10 and then 18.3, nearing the target without
        // reaching it exactly.
        this.setY((getY() * 5 + targetY) * 0.16666667f);
    }
}

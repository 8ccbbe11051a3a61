/*
 * Animated banner: two avatar bars, a title and a subtitle over a full-width white dot strip with
 * a faint shadow copy. The constructor fixes the targets and the rest height, and layout() builds
 * and attaches the children while hidden. tick() then runs each frame while showing is true: it
 * eases the node down for 180 frames, then back to restY, where it hides itself and clears
 * showing. After frame 10 the bars and texts also ease sideways to their targets.
 */
package com.dravitix;

public class DotBanner extends Node {

    // constants
    public final float 
    leftEdgeX, rightEdgeX, restY;
    public float textX;
    public float baseSpeed;

    public int frameCount;

    // avatars
    public final Avatar leftBar, rightBar;

    // text
    public final TextLabel title, subtitle;

    // dot graphics
    public final BodyPart whiteDot, blackDot;

    public DotBanner () {
        leftBar = new Avatar();
        rightBar = new Avatar();
        title = new TextLabel(0x4E6AA2, 0.9f,
        8, "Helvetica Bold");
        subtitle = new TextLabel(0x4E6AA2, 0.7f,
        8, "Helvetica");
        whiteDot = new BodyPart();
        blackDot = new BodyPart();
        // constants
        float cellSize = (float)Dimens.cellSize;
        leftEdgeX = cellSize * -1.75f;
        rightEdgeX = cellSize * -2.75f;
        baseSpeed = cellSize * 0.5f;
        frameCount = 0;
        // Rest height is the track midpoint plus the top safe area and one and a half cells.
        restY = Dimens.halfTrackHeight + 
        Dimens.safeAreaTop + Dimens.cellSize * 1.5f;
        textX = 0f;
        showing = false;
    }

    /*
    default mode is false, in which the notice is not shown
    */
    public boolean showing;
    
    public void layout() { 
    	this.setVisible(false);
        // Texts target two thirds of a cell right of the left bar; with a 100-unit cell that is
        // -175 + 66 = -109.
        textX = leftEdgeX + Dimens.cellSize * 0.66f;
        // depth
        setLocalDepth(200000.0f);

        // initial position
        setY(restY);

        // shadow and colour sprites
        blackDot.setRegionByName("gui_dot_black");
        whiteDot.setRegionByName("gui_dot_white");
        blackDot.setOriginRatio(0.5f, 1);
        whiteDot.setOriginRatio(0.5f, 1);
        whiteDot.setWidth(Dimens.viewportWidth);
        whiteDot.setHeight(Dimens.cellSize);
        // The shadow strip copies the white strip's size, so whiteDot must be sized first.
        blackDot.setWidth(whiteDot.getWidth());
        blackDot.setHeight(whiteDot.getHeight());
        blackDot.setY(Dimens.shadowOffset.y);
        blackDot.setAlpha(0.1f);
        // depth
        blackDot.setLocalDepth(getLocalDepth() + 1f);
        whiteDot.setLocalDepth(getLocalDepth() + 2f);

        addGroup(blackDot);
        addGroup(whiteDot);
        addGroup(rightBar);
        addGroup(leftBar);

        // starting positions for the texts
        title.setX(textX);
        subtitle.setX(textX);
        // positions
        title.setY(
        -Dimens.cellSize * 0.5f);
        subtitle.setY(
        -Dimens.cellSize * 0.9f);
        // default texts
        title.setText("");
        // depth
        title.setLocalDepth(getLocalDepth() + 3);
        subtitle.setLocalDepth(getLocalDepth() + 3f);

        addGroup(title);
        addGroup(subtitle);
    }

    // slide in, hold, then slide back out and hide
    public void tick () {
        if (showing) {
        frameCount++;
        if (frameCount < 180) {
            // Each tick moves one sixth of the remaining gap: from y 0 toward 60 it goes to 10,
            // then about 18.3.
            setY(
            (getY() * 5F +
            Dimens.halfTrackHeight) * 0.16666667f);
        } else {
            setY((getY() * 5F +
            restY) * 0.16666667f);
            // The ease only approaches restY, so a gap under 0.1 counts as arrived.
            if (Math.abs(getY() - restY) < 0.1f) {
                showing = false;
                setVisible(false);
                return;
            }
        }

        // Sideways easing starts only after ten frames of vertical movement.
        if (frameCount > 10) {
            rightBar.setX((rightBar.getX() * 5F +
            rightEdgeX) * 0.16666667f);
            leftBar.setX((leftBar.getX() * 5F +
            leftEdgeX) * 0.16666667f);
            title.setX((title.getX() * 5F +
            textX) * 0.16666667f);
            subtitle.setX((subtitle.getX() * 5F +
            textX) * 0.16666667f);
        }
    }
    
    }
}

/*
 * Replaces the plain libGDX Stage drawing with a depth-sorted pass when useCustomDraw is true.
 * draw() first runs the normal actor pass, during which Nodes are added to drawList through
 * addDrawable. It then sorts that list by worldDepth and draws it in one batch. hit() walks the
 * same list from the top down so touches match what is drawn. swapBuffers and renderToCache swap
 * drawList with spareList and switch the mode flag. touchDown and touchUp track drag distance to
 * show a start tip.
 */
package com.dravitix;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Collects Nodes during the plain Stage pass, then draws them in one batch ordered by
 * worldDepth.
 */
public class GameStage extends Stage {
    /**
     * Set by the constructor, so it points to the most recently created stage.
     */
    public static GameStage instance;
    /**
     * Static, so every stage shares one mode: true means collect and sort, false means fall back
     * to the Stage methods.
     */
    public static boolean useCustomDraw = true;
    /**
     * SpriteBatch resets renderCalls in begin(), so lastRenderCalls counts flushes of the plain
     * Stage pass and renderCallsAfter counts those of the sorted pass.
     */
    public int lastRenderCalls, renderCallsAfter;
    /**
     * Sorts by ascending worldDepth, so lower values are drawn first and end up underneath.
     */
    public final Comparator<Node> zOrderComparator = new Comparator<Node>() {
        @Override
        public int compare(Node o1, Node o2) {
            return compareByDepth(o1, o2);
        }

        public int compareByDepth (Node o1, Node o2)
        {
            // Depths 3, 1, 2 are drawn in the order 1, 2, 3.
            return Float.compare(o1.worldDepth, o2.worldDepth);
        }
    };

    public FrameBuffer frameBuffer = null;

    public GameStage() {
        // The batch holds 2000 sprites before it must flush.
        super(new ScreenViewport(), new SpriteBatch(2000));
        instance = this;
    }

    public void addDrawable(Node t) {
        drawList.add(t);
    }

    private void drawSorted(Batch batch) {
        QuickSorter.sortList(drawList, zOrderComparator);
        // The flag is off while nodes draw their content and is turned back on afterwards.
        useCustomDraw = false;
        for(int i=0;i<drawList.size();i++) {
            drawList.get(i).drawContent(batch);
        }
        useCustomDraw = true;
    }

    public ArrayList<Node> spareList = new ArrayList<Node>(10);
    public ArrayList<Node> drawList = new ArrayList<Node>(100);
    @Override
    public void draw() {
        if(!useCustomDraw) {
            super.draw();
            return;
        }

        SpriteBatch batch = (SpriteBatch) getBatch();

        // Cleared before the Stage pass so the list holds only nodes added in this frame.
        drawList.clear();
        super.draw();//adds items to drawlist
        lastRenderCalls = batch.renderCalls;
        // The sorted pass uses its own begin/end after the Stage pass has closed its batch.
        batch.begin();
        drawSorted(batch);
        batch.end();
        renderCallsAfter = batch.renderCalls;
    }


    @Override
    public Actor hit(float stageX, float stageY, boolean touchable) {
        if(!useCustomDraw) {
            return super.hit(stageX, stageY, touchable);
        }

        // The list is sorted ascending, so walking from the end tests the topmost part first. Only
        // BodyPart entries are tested.
        for(int i=drawList.size()-1;i>=0;i--) {
            Node t = drawList.get(i);
            if(t instanceof BodyPart) {
                BodyPart bp = (BodyPart) t;
                // A zero determinant means the transform cannot be inverted, e.g. a part scaled to
                // zero, so it cannot be hit.
                if (bp.drawTransform.det() != 0) {
                    // For a part translated by (100, 50) with no rotation or scale, stage point
                    // (110, 60) maps to local (10, 10).
                    Affine2 ti = new Affine2(bp.drawTransform).inv();
                    // map the stage point into the part's local space
                    if (bp.hit(ti.m00 * stageX + ti.m01 * stageY + ti.m02,
                            ti.m10 * stageX + ti.m11 * stageY + ti.m12, touchable) != null) {
                        return bp;
                    }
                }
            }
        }
        // Actors that are not BodyParts in drawList are never returned while custom draw is on.
        return null;
    }

    public void swapBuffers() {
        // The previous frame's list is kept in spareList, and the new drawList is emptied for the
        // next frame.
        ArrayList<Node> spareList_ = drawList;
        drawList = spareList;
        spareList = spareList_;
        useCustomDraw = true;
        drawList.clear();
    }

    //Alternate renderer
    public void renderToCache() {
        SpriteBatch batch = (SpriteBatch) getBatch();
        batch.begin();
        // After drawing, the sorted list moves to spareList and custom draw is switched off, so
        // later draw() and hit() calls use the Stage versions.
        drawSorted(batch);
        batch.end();
        ArrayList<Node> spareList_ = drawList;
        drawList = spareList;
        spareList = spareList_;
        useCustomDraw = false;
    }

    /**
     * -1 means no touch has been recorded since the stage was created.
     */
    public int lastTouchX = -1, lastTouchY = -1;

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        lastTouchX = screenX;
        lastTouchY = screenY;
        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if(lastTouchX != -1) {
            int dx = lastTouchX-screenX;
            int dy = lastTouchY-screenY;
            // The threshold is 10% of stage width, compared as a square. With width 1000, r = 100,
            // and a drag of (80, 70) gives 6400 + 4900 = 11300 > 10000, so the tip is shown.
            float r = getWidth()*0.100f;
            if(dx*dx + dy*dy > r*r && GameMain.instance != null) {
                GameMain.instance.showStartTip();
            }
        }
        return super.touchUp(screenX, screenY, pointer, button);
    }
}

/*
 * Base scene node on the libGDX Group. It adds an origin given as a ratio of size, a depth summed
 * down the tree, and helpers for alpha, hidden state, radians and RGB colour. draw rebuilds an
 * Affine2 world transform and worldDepth from the parent Node before drawing children. As a
 * result, each child reads parent values that the parent refreshed earlier in the same draw pass.
 * It also provides pool reset, lookup by name and recursive child bounds.
 */
package com.dravitix;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;

public class Node extends Group implements ObjectPool.Poolable {

    /**
     * World transform rebuilt in updateTransform; children read it, so it is current only after
     * this node's own draw.
     */
    public final Affine2 transform = new Affine2();
    public ActorListener listener;

    /**
     * Depth relative to the parent Node; worldDepth is the sum of localDepth along the chain of
     * Node parents.
     */
    public float localDepth;
    public float worldDepth;

    /**
     * Origin as a fraction of size, reapplied by sizeChanged so the origin follows resizes; for
     * example, ratio 0.5 on width 80 gives originX 40.
     */
    public float originRatioX;
    public float originRatioY;

    public boolean enabled = false;

    public void notifyListener() {
        ActorListener actorListener = this.listener;
        if (actorListener != null) {
            actorListener.consume(this);
        }
    }

    public Node getParentGroup() {
        Actor parent = getParent();
        // Returns null for a missing or non-Node parent, which makes this node a root for
        // transform and depth.
        if (parent instanceof Node) {
            return (Node) parent;
        }
        return null;
    }

    public void addGroup(Node child) {
        // Null children are ignored.
        if (child != null) {
            super.addActor(child);
        }
    }

    public void removeAllChildren() {
        clearChildren();
    }

    public boolean isHidden() {
        return !isVisible();
    }

    public boolean isInvisible() {
        return !isVisible();
    }

    public void setHidden(boolean hidden) {
        setVisible(!hidden);
    }

    public void setAlpha(float alpha) {
        Color color = getColor();
        setColor(color.r, color.g, color.b, alpha);
    }

    public float getAlpha() {
        return getColor().a;
    }

    public Vector2 getPosition() {
        return new Vector2(getX(), getY());
    }

    public float getRotationRadians() {
        // Actor stores degrees; this multiplies by pi/180.
        return getRotation() * 0.017453292f;
    }

    public void setRotationRadians(float radians) {
        setRotation(radians * 57.295776f);
    }

    public void setOriginRatioX(float ratio) {
        this.originRatioX = ratio;
        // Uses the current width, so at width 0 the origin stays 0 until sizeChanged reapplies the
        // ratio.
        setOriginX(ratio * getWidth());
    }

    public void setOriginRatioY(float ratio) {
        this.originRatioY = ratio;
        setOriginY(ratio * getHeight());
    }

    public void setOriginRatio(float originX, float originY) {
        this.originRatioX = originX;
        this.originRatioY = originY;
        setOrigin(originX * getWidth(), originY * getHeight());
    }

    public float getOriginRatioX() {
        return this.originRatioX;
    }

    public float getOriginRatioY() {
        return this.originRatioY;
    }

    public void translateX(float offsetX) {
        setX(getX() + offsetX);
    }

    public void translateY(float offsetY) {
        setY(getY() + offsetY);
    }

    @Override
    public void sizeChanged() {
        setOrigin(getWidth() * this.originRatioX, getHeight() * this.originRatioY);
        super.sizeChanged();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        updateTransform();
        drawChildren(batch, parentAlpha);
    }

    public void updateTransform() {
        Affine2 transform = this.transform;
        transform.setToTrnRotScl(getX(), getY(), getRotation(), getScaleX(), getScaleY());
        Node parent = getParentGroup();

        if (parent != null) {
            // The world transform is parent times local, and worldDepth adds localDepth up
            // the chain of Node parents.
            transform.preMul(parent.transform);
            this.worldDepth = this.localDepth + parent.worldDepth;
        } else {
            this.worldDepth = this.localDepth;
        }
    }

    public void drawContent(Batch batch) {
    }

    public void setSizeInfo(Offset sizeInfo) {
        setSize(sizeInfo.offsetX, sizeInfo.offsetY);
    }

    public float getScaledWidth() {
        return getWidth() * getScaleX();
    }

    public void setColorRgb888(int rgb) {
        // Overwrites r, g and b in place from a 0xRRGGBB value; alpha is left unchanged.
        Color.rgb888ToColor(getColor(), rgb);
    }

    public void removeFromParent() {
        if (getParent() != null) {
            getParent().removeActor(this);
        }
    }

    public void setLocalDepth(float depth) {
        this.localDepth = depth;
    }

    public float getLocalDepth() {
        return this.localDepth;
    }

    public void setPositionVector(Vector2 position) {
        setPosition(position.x, position.y);
    }

    /**
     * Returns the node to defaults for reuse from a pool. Group.clear drops children, actions and
     * listeners, and the following lines reset position, depth, origin ratios, colour, rotation,
     * visibility, size, scale and name.
     */
    @Override
    public void reset() {
        super.clear();
        setPosition(0.0f, 0.0f);
        this.localDepth = 0.0f;
        this.originRatioX = 0.0f;
        this.originRatioY = 0.0f;
        setColor(Color.WHITE);
        setRotation(0.0f);
        setVisible(true);
        setSize(0.0f, 0.0f);
        setScale(1.0f);
        setName("");
    }

    public Node findChild(String name) {
        SnapshotArray<Actor> children = getChildren();
        for (int i = 0; i < children.size; i++) {
            Actor actor = children.get(i);
            // Checks direct children only and returns the first Node whose name matches; name must
            // be non-null.
            if (name.equals(actor.getName()) && actor instanceof Node) {
                return (Node) actor;
            }
        }
        return null;
    }

    /**
     * A plain Node adds no rectangle of its own, so the result is the union of what Node
     * descendants report, or null when none reports one. The first non-null child result is itself
     * merged into rather than copied.
     */
    public Rectangle computeChildBounds() {
        SnapshotArray<Actor> children = getChildren();
        Rectangle bounds = null;
        for (int i = 0; i < children.size; i++) {
            Actor actor = children.get(i);
            if (actor instanceof Node) {
                Rectangle childBounds = ((Node) actor).computeChildBounds();
                if (bounds == null) {
                    bounds = childBounds;
                } else if (childBounds != null) {
                    bounds.merge(childBounds);
                }
            }
        }
        return bounds;
    }
}

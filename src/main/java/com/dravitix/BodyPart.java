/*
 * A scene node that draws one texture region, taken from a sprite, a texture or an atlas region,
 * with its own tint and affine transform, and then draws its child nodes. The region setters
 * record the original untrimmed size and the atlas offset as ratios. Drawing uses them to scale a
 * packed, trimmed region to the node's size and shift it back to its place in the source image.
 * draw either renders at once or, when GameStage.useCustomDraw is set, computes tint,
 * drawTransform and worldDepth and queues the part on the stage, which later calls drawContent
 * with that same per-frame state.
 */
package com.dravitix;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class BodyPart extends Node
{
    public TextureRegion region;
    public Sprite sprite;

    public float originalHeight;
    public float originalWidth;
    public ShaderProgram shader;
    /**
     * Transform all the way to screen space; updateDrawTransform rebuilds it on each visible draw,
     * and isOnScreen and drawContent read it.
     */
    public final Affine2 drawTransform = new Affine2();
    /**
     * The atlas trim offset divided by the original size, so it scales with the node's width and
     * height; zero for plain textures.
     */
    public float offsetRatioX = 0;
    public float offsetRatioY = 0;

    /**
     * The colour multiplied by the parent alpha from the latest draw call; it is kept as a field
     * because drawContent runs after draw has returned.
     */
    public final Color tint = new Color();
    public boolean shrunk;

    public BodyPart()
    {

    }

    /**
     * Tints the white dot region so the part renders as a solid block of the given colour; the
     * size is set after the region, so it replaces the sprite's size.
     */
    public BodyPart(Color color, float width, float height)
    {
        setRegionByName("gui_dot_white");
        setColor(color);
        setWidth(width);
        setHeight(height);
    }

    public BodyPart(Sprite sprite)
    {
        setSprite(sprite);
    }

    @Override
    public void reset()
    {
        super.reset();
        sprite = null;
        region = null;
    }

    public void setRegionByName(String str_name)
    {
        // The first region name given becomes the node name unless a name is already set; toString
        // returns this name.
        if (getName() == null)
            setName(str_name);

        setSprite(GameAssets.getSprite(str_name));
    }

    public void setTexture(Texture texture)
    {
        // A null texture leaves the part unchanged; otherwise the whole texture becomes the region
        // and size, and the offsets are cleared.
        if (texture != null)
        {
            if (this.sprite == null)
                this.sprite = new Sprite(texture);
            else
                this.sprite.setTexture(texture);

            setOriginRatioX(0.5f);
            setOriginRatioY(0.5f);
            setWidth(texture.getWidth());
            setHeight(texture.getHeight());
            this.originalWidth = getWidth();
            this.originalHeight = getHeight();
            this.offsetRatioY = 0;
            this.offsetRatioX = 0;
            this.region = new TextureRegion(texture, texture.getWidth(), texture.getHeight());
        }
    }

    public void setRegion(TextureRegion region)
    {
        if (this.sprite == null)
            this.sprite = new Sprite(region);
        else
            this.sprite.setRegion(region);

        // For an atlas region the original size is the size before trimming; a 100x80 image
        // trimmed to 60x40 with offsetX 20 gets offsetRatioX 0.2.
        if (region instanceof TextureAtlas.AtlasRegion)
        {
            TextureAtlas.AtlasRegion reg = ((TextureAtlas.AtlasRegion) region);

            originalWidth = reg.originalWidth;
            originalHeight = reg.originalHeight;
            offsetRatioX = reg.offsetX / originalWidth;
            offsetRatioY = reg.offsetY / originalHeight;
        } else
        {
            originalWidth = region.getRegionWidth();
            originalHeight = region.getRegionHeight();
        }

        setWidth(originalWidth);
        setHeight(originalHeight);
        setOriginRatioX(0.5f);
        setOriginRatioY(0.5f);
        // These last calls leave the node sized to the packed region rather than to the original
        // size set just above.
        super.setWidth(region.getRegionWidth());
        super.setHeight(region.getRegionHeight());
        this.region = region;
    }

    public void setColorHex(int rgb888)
    {
        // Replaces only red, green and blue; the current alpha is carried over.
        Color color = new Color();
        Color.rgb888ToColor(color, rgb888);
        color.a = getColor().a;
        setColor(color);
    }

    public void setSprite(Sprite sprite)
    {
        this.sprite = sprite;

        TextureAtlas.AtlasSprite atlasSprite;

        if (sprite instanceof TextureAtlas.AtlasSprite)
            atlasSprite = (TextureAtlas.AtlasSprite) sprite;
        else
            atlasSprite = null;

        // A null sprite only clears the sprite field; region and size stay as they were.
        if (this.sprite != null)
        {
            setOriginRatioX(0.5f);
            setOriginRatioY(0.5f);

            // keep a size that was already set
            if (getWidth() == 0)
            {
                setWidth(this.sprite.getWidth());
                setHeight(this.sprite.getHeight());
            }

            this.originalWidth = this.sprite.getWidth();
            this.originalHeight = this.sprite.getHeight();

            if (atlasSprite != null)
            {
                this.region = atlasSprite.getAtlasRegion();
                offsetRatioX = atlasSprite.getAtlasRegion().offsetX / originalWidth;
                offsetRatioY = atlasSprite.getAtlasRegion().offsetY / originalHeight;

            } else
            {
                this.offsetRatioY = 0;
                this.offsetRatioX = 0;
                // Builds the region from the sprite's own UV corners, so a sprite cut from a
                // larger texture keeps its sub-rectangle.
                this.region = new TextureRegion(this.sprite.getTexture(), this.sprite.getU(), this.sprite.getV(), this.sprite.getU2(), this.sprite.getV2());
            }
        }
    }

    public TextureRegion getRegion()
    {
        // Reports null whenever no sprite is set, even if a region is still stored.
        if (this.sprite == null)
            return null;

        return region;
    }

    /**
     * A part without a region draws only its children. In the custom path its own quad is queued
     * on the stage and drawn later by drawContent, using the tint and drawTransform captured here.
     */
    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        if (this.region == null)
        {
            if (this.getChildren().size != 0)
            {
                updateTransform();
                drawChildren(batch, parentAlpha);
            }
        } else
        {
            if (GameStage.useCustomDraw)
            {
                tint.set(this.getColor());
                tint.a *= parentAlpha;
                // Parts whose combined alpha is 0.0039 or less are skipped entirely, children
                // included.
                if (tint.a > 0.0039f)
                {
                    updateDrawTransform();

                    // Children are drawn before the part is queued; an off-screen part still draws
                    // its children and leaves out only its own quad.
                    if (this.getChildren().size != 0)
                    {
                        updateTransform();
                        drawChildren(batch, parentAlpha);
                    }

                    if (isOnScreen())
                    {
                        GameMain.instance.stage.addDrawable(this);
                    }
                }
            } else
            {
                // The batch colour is restored before the children draw, so this part's tint does
                // not carry over to them.
                Color oldColor = batch.getColor();
                tint.set(this.getColor());
                tint.a *= parentAlpha;
                batch.setColor(tint);

                // Scales the node size by the packed-to-original ratio: a width of 200 with a
                // 60-pixel region from a 100-pixel original draws 120 wide, and the offset in
                // drawTransform puts it in place.
                float w = getWidth() * (region.getRegionWidth() / (float) originalWidth);
                float h = getHeight() * (region.getRegionHeight() / (float) originalHeight);

                updateDrawTransform();

                batch.draw(region, w, h, drawTransform);

                batch.setColor(oldColor);

                if (this.getChildren().size != 0)
                {
                    updateTransform();
                    drawChildren(batch, parentAlpha);
                }
            }
        }
    }

    /**
     * Relies on tint and drawTransform set by the draw call that queued this part. The batch colour
     * and any swapped shader are restored afterwards.
     */
    @Override
    public void drawContent(Batch batch)
    {
        Color oldColor = batch.getColor();
        batch.setColor(tint);

        ShaderProgram oldShader = null;

        if (shader != null)
        {
            // The batch shader is swapped only for this quad and restored straight after it.
            oldShader = batch.getShader();
            batch.setShader(shader);
        }

        batch.draw(region, getWidth() * (region.getRegionWidth() / (float) originalWidth), getHeight() * (region.getRegionHeight() / (float) originalHeight), drawTransform);

        if (shader != null)
            batch.setShader(oldShader);

        batch.setColor(oldColor);
    }

    @Override
    public String toString()
    {
        return getName();
    }

    public void copyTo(BodyPart result)
    {
        // The region is copied first because setRegion resets size and origin; the calls after it
        // overwrite those with the source's values. setRegion dereferences the region, so the
        // source needs a sprite.
        result.setRegion(getRegion());

        result.setOriginRatio(getOriginRatioX(), getOriginRatioY());
        result.setSize(getWidth(), getHeight());

        result.setAlpha(getAlpha());

        result.setPositionVector(getPosition());
        result.setLocalDepth(getLocalDepth());
        result.setRotation(getRotation());
        result.setScale(getScaleX(), getScaleY());

        result.setColor(getColor());
    }

    /**
     * Returns the axis-aligned box, in parent coordinates, around all four corners after rotation
     * and scale; a 10x10 part rotated 45 degrees gives a box about 14.1 wide. Each call allocates
     * a new Vector2 and Rectangle.
     */
    @Override
    public Rectangle computeChildBounds()
    {
        // corners relative to the origin, converted to parent coordinates
        final float x = getOriginRatioX() * getWidth();
        final float y = getOriginRatioY() * getHeight();

        Vector2 temp = new Vector2();
        localToParentCoordinates(temp.set(-x, -y));
        float x0 = temp.x;
        float y0 = temp.y;

        localToParentCoordinates(temp.set(getWidth() - x, -y));
        float x1 = temp.x;
        float y1 = temp.y;

        localToParentCoordinates(temp.set(getWidth() - x, getHeight() - y));
        float x2 = temp.x;
        float y2 = temp.y;

        localToParentCoordinates(temp.set(-x, getHeight() - y));
        float x3 = temp.x;
        float y3 = temp.y;

        float minX = min4(x0, x1, x2, x3);
        float minY = min4(y0, y1, y2, y3);

        float w = max4(x0, x1, x2, x3) - minX;
        float h = max4(y0, y1, y2, y3) - minY;

        return new Rectangle(minX, minY, w, h);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable)
    {
        // Coordinates are local to this part and the test is half-open, so x equal to the width
        // misses; children are not tested. When touchable is true, a part not enabled for touch is
        // never hit.
        if (touchable && getTouchable() != Touchable.enabled)
            return null;

        float w = getWidth();
        float h = getHeight();
        return !(x < 0) && !(x >= w) && !(y < 0) && !(y >= h) ? this : null;
    }

    private void updateDrawTransform()
    {
        float originX = getOriginX();
        float originY = getOriginY();

        // Translation, rotation and scale come first and the origin shift is post-multiplied, so
        // the node's (x, y) is where its origin lands and the atlas offset is applied in rotated,
        // scaled space.
        drawTransform.setToTrnRotScl(getX(), getY(), getRotation(), getScaleX(), getScaleY());

        // shift to the origin and the atlas offset
        drawTransform.translate(-originX + (offsetRatioX * getWidth()), -originY + (offsetRatioY * getHeight()));

        Node parent = getParentGroup();

        if (parent != null)
        {
            // Premultiplying by the parent's transform puts the quad in world space; worldDepth
            // likewise adds local depths down the chain, so 1003 under a parent at 1001 gives
            // 2004.
            drawTransform.preMul(parent.transform);

            worldDepth = getLocalDepth() + parent.worldDepth;
        } else
        {
            worldDepth = getLocalDepth();
        }
    }

    /**
     * Reads drawTransform, so it is only meaningful after updateDrawTransform has run this frame. Edges
     * touching the screen bounds count as on screen.
     */
    private boolean isOnScreen()
    {
        Affine2 transform = drawTransform;
        final float width = getWidth();
        final float height = getHeight();

        // transformed corners (0,0), (0,height), (width,height), (width,0)
        final float x0 = transform.m02;
        final float y0 = transform.m12;
        final float topX = transform.m01 * height;
        final float x1 = topX + x0;
        final float topY = transform.m11 * height;
        final float y1 = topY + y0;
        final float rightX = transform.m00 * width;
        final float x2 = topX + rightX + x0;
        final float rightY = transform.m10 * width;
        final float y2 = topY + rightY + y0;
        final float x3 = rightX + x0;
        final float y3 = rightY + y0;

        // Tests the quad's bounding box against the range 0 to screenWidth by 0 to viewportHeight,
        // inclusive: a quad spanning x from -50 to -1 is off screen, while one reaching x 0 is on.
        // It uses unscaled width and height, not the packed-region size drawContent draws.
        return max4(x0, x1, x2, x3) >= 0 && min4(x0, x1, x2, x3) <= Dimens.screenWidth && max4(y0, y1, y2, y3) >= 0 && min4(y0, y1, y2, y3) <= Dimens.viewportHeight;
    }

    /**
     * Uses three comparisons; on ties either value is returned, which is the same number.
     */
    public static float max4(final float v0, final float v1, final float v2, final float v3)
    {
        final float m0 = v0 <= v1 ? v1 : v0;
        final float m1 = v2 <= v3 ? v3 : v2;

        return m0 > m1 ? m0 : m1;
    }

    public static float min4(final float v0, final float v1, final float v2, final float v3)
    {
        final float m0 = v0 >= v1 ? v1 : v0;
        final float m1 = v2 >= v3 ? v3 : v2;

        return m0 < m1 ? m0 : m1;
    }
}

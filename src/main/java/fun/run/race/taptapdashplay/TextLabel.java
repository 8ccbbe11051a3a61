package fun.run.race.taptapdashplay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.dravitix.FontManager;
import com.dravitix.SurvivalBadge;

/**
 * Draws text with Android Paint into an ALPHA_8 bitmap and uploads it as an alpha texture, so the
 * actor's color supplies the tint. The static Paint, Canvas and Rect are shared by every label, so
 * all labels must be rendered from the same thread.
 */
public class TextLabel extends SurvivalBadge {
    public final static Rect textBounds = new Rect();
    public final static Canvas textCanvas = new Canvas();
    public final static Typeface lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
    public final static Paint textPaint = new Paint();
    public final static Typeface regularTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
    public final static Typeface boldTypeface = Typeface.create("sans-serif", Typeface.BOLD);
    public String text;
    public Bitmap textBitmap;
    public Texture textTexture;
    public Typeface typeface;
    public boolean attached = false;
    public float fontSize;
    public boolean textPending = false;


    public TextLabel() {
        // Defaults to black, size 10 and alignment 8, which gives an X origin ratio of 0.
        // FontManager.instance must already exist.
        tint(Color.BLACK, 10.0F, 8, FontManager.instance.currentName);
    }

    /**
     * Applies text appearance settings.
     *
     * @param color       Text color.
     * @param fontSize    Font size.
     * @param alignment   Text alignment constant.
     * @param typefaceKey Font name key (e.g. "Helvetica Bold").
     */
    @Override
    public void tint(Color color, float fontSize, int alignment, String typefaceKey) {
        this.alignment = alignment;
        this.fontSize = fontSize;
        this.setColor(color);
        this.selectTypeface(typefaceKey);
    }

    /**
     * Sets the tint color for the text.
     *
     * @param color Color to apply.
     */
    @Override
    public void setColor(Color color) {
        super.setColor(color);
    }

    /**
     * Returns the raw text content.
     */
    @Override
    public String getText() {
        return this.text;
    }

    /**
     * Sets the text to be rendered and updates the internal texture if needed.
     *
     * @param text Text content
     */
    @Override
    public void setText(String text) {
        // Creating the texture needs the GL context, so text is drawn only while the label is on a
        // stage. Otherwise it is only measured and drawn later in setStage.
        this.text = text;
        if (this.getStage() != null) {
            this.renderTextToTexture();
        } else {
            this.measureText();
            this.textPending = true;
        }

    }

    /**
     * Selects a Typeface based on input string.
     */
    private void selectTypeface(String typefaceKey) {
        // A null key throws; any key other than the two named ones uses the regular typeface.
        if (typefaceKey.equals("Helvetica Bold")) {
            typeface = boldTypeface;
        } else if (typefaceKey.equals("Helvetica Light")) {
            typeface = lightTypeface;
        } else {
            typeface = regularTypeface;
        }
    }

    /**
     * Updates alignment origin based on alignment settings.
     */
    private void isOnScreen() {
        int mode = this.alignment;
        // These are libGDX Align values: center (1) gives 0.5, left (8) gives 0 and right (16)
        // gives 1. Any other value keeps the previous X origin.
        if (mode == 1) {
            setOriginRatioX(0.5F);
        } else if (mode == 8) {
            setOriginRatioX(0.0F);
        } else if (mode == 16) {
            this.setOriginRatioX(1.0F);
        }

        mode = this.slotCount;
        // A slotCount of 2 puts the Y origin at the top, 1 at the middle, and anything else at the
        // bottom.
        if (mode == 2) {
            this.setOriginRatioY(1.0F);
        } else if (mode == 1) {
            this.setOriginRatioY(0.5F);
        } else {
            this.setOriginRatioY(0.0F);
        }

    }

    /**
     * Measures the dimensions of the label text.
     */
    private void measureText() {
        textPaint.setTextSize(this.fontSize);
        textPaint.setAntiAlias(true);
        textPaint.setARGB(255, 0, 0, 0);
        textPaint.setTypeface(this.typeface);
        // A null text throws here. The actor is sized to the exact text bounds, without the bitmap
        // margin.
        textPaint.getTextBounds(this.text, 0, this.text.length(), textBounds);
        setSize((float) textBounds.width(), (float) textBounds.height());
    }

    /**
     * Renders the text to a bitmap and uploads it to a texture region.
     */
    private void renderTextToTexture() {
        // If no text, clear region and return
        if (text.length() == 0) {
            // Empty text only clears the region; the bitmap and texture are kept for reuse.
            region = null;
            return;
        }

        // Configure paint for rendering
        textPaint.setTextSize(this.fontSize);
        textPaint.setAntiAlias(true);
        textPaint.setARGB(255, 0, 0, 0); // Black paint, alpha determines actual tint
        textPaint.setTypeface(this.typeface);

        // Get bounds to determine texture size
        textPaint.getTextBounds(this.text, 0, this.text.length(), textBounds);
        int width = textBounds.width();
        int height = textBounds.height();

        // Avoid rendering empty text
        if (width == 0 || height == 0) {
            region = null;
            return;
        }

        // Create or resize the bitmap if needed
        if (textBitmap != null && (textBitmap.getWidth() < width || textBitmap.getHeight() < height)) {
            // The bitmap only grows. Shorter text reuses the larger bitmap, and a replaced bitmap
            // also disposes the texture so the new texture matches its size.
            textBitmap.recycle();
            textBitmap = null;
        }

        if (textBitmap == null) {
            disposeTexture();
            // The 20% margin lets slightly larger text reuse the bitmap. For example, 100x30
            // bounds give a 120x36 bitmap.
            int bitmapWidth = (int) (((double) width) * 1.2D); // add some margin
            int bitmapHeight = (int) (((double) height) * 1.2D);
            textBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ALPHA_8);
        }

        // Create the underlying OpenGL texture if needed
        if (textTexture == null) {
            // The texture is sized to the whole bitmap. The region below covers only the width x
            // height corner that holds the text.
            textTexture = new Texture(textBitmap.getWidth(), textBitmap.getHeight(), Pixmap.Format.Alpha);
            textTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            textTexture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        }

        // Render text on the Bitmap

        textCanvas.setBitmap(textBitmap);
        // Because the bitmap is reused, it must be cleared or earlier text would show through.
        textBitmap.eraseColor(0);
        // Bounds top is negative above the baseline. Drawing at (-left, -top) therefore puts the
        // top-left of the text at pixel (0, 0).
        textCanvas.drawText(this.text, (float) (-textBounds.left), (float) (-textBounds.top), textPaint);


        // Upload the Bitmap to the texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textTexture.getTextureObjectHandle());
        // This raw GL upload must run on the GL thread with the context current, and it replaces
        // the texture's contents with the whole bitmap.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textBitmap, 0);

        // Update placeholder region with new size and texture
        if (region == null) {
            region = new TextureRegion();
        }
        region.setTexture(textTexture);
        region.setRegionWidth(width);
        region.setRegionHeight(height);
        setRegion(region);

        // Align origin (depends on alignment setting)
        isOnScreen();

        // Offset Y by the bottom of the text bounds
        this.setY(-textBounds.bottom + this.fontSize * 0.03F);
    }

    /**
     * Draws the label.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    /**
     * Responds to stage changes, triggering text rendering when added,
     * and cleaning up when removed.
     */
    @Override
    public void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // attached records that a stage was set, so removing a label that was never staged
            // disposes nothing.
            this.attached = true;
            if (this.textPending) {
                this.textPending = false;
                this.renderTextToTexture();
            }
        } else if (this.attached) {
            if (this.textTexture != null) {
                // On removal the GL texture is released, and textPending makes the next setStage
                // redraw it. The bitmap is kept.
                this.disposeTexture();
                this.textPending = true;
            }

            this.attached = false;
        }

    }

    /**
     * Releases the OpenGL texture.
     */
    private void disposeTexture() {
        if (this.textTexture != null) {
            this.textTexture.dispose();
            this.textTexture = null;
        }

    }
}

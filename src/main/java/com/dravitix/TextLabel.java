/*
 * Scene node that renders text either through a SurvivalBadge child or through a libGDX Label
 * drawn with the font manager's shader. buildText picks the path and falls back to the badge if
 * setting up the Label throws. setText, getText and setColor forward to whichever renderer exists,
 * checking the badge first. For Label text, draw either renders at once under the node's
 * transform, or, when GameStage.useCustomDraw is set, stores the transform and alpha and queues
 * the node for drawContent.
 */
package com.dravitix;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class TextLabel extends Node {

    public Label label;
    public String text;
    public float alpha;
    public SurvivalBadge fancyText;

    public Matrix4 savedMatrix, transformMatrix;

    /**
     * Constructors without a useFancyText flag take the badge path; int colours are unpacked from
     * RGB888 with alpha forced to 1.
     */
    public TextLabel () {
        initText(Color.BLACK, 1, 8,
        FontManager.instance.currentName);
    }

    public TextLabel (boolean useFancyText) {
        buildText(Color.BLACK, 1, 8,
        FontManager.instance.currentName, useFancyText);
    }

    /**
     * Alignment here is fixed at 1, and the text is set only after building so the node takes its
     * size.
     */
    public TextLabel (String text, int color, float size, String fontName) {
        Color colour = new Color();
        Color.rgb888ToColor(colour, color);
        colour.a = 1;
        buildText(colour, size, 1, fontName, true);
        setText(text);
    }

    public TextLabel (int color, float size, int align, String fontName, boolean useFancyText) {
        Color colour = new Color();
        Color.rgb888ToColor(colour, color);
        colour.a = 1;
        buildText(colour, size, align, fontName, useFancyText);
    }

    public TextLabel (int color, float size, int align, String fontName) {
        Color colour = new Color();
        Color.rgb888ToColor(colour, color);
        colour.a = 1;
        initText(colour, size, align, fontName);
    }

    public TextLabel (Color color, float size, int align, String fontName, boolean useFancyText) {
        buildText(color, size, align, fontName, useFancyText);
    }

    public TextLabel (int color, float size, int align, String fontName, String text) {
        Color colour = new Color();
        Color.rgb888ToColor(colour, color);
        colour.a = 1;
        buildText(colour, size, align, fontName, true);
        setText(text);
    }

    @Override
    public void setColor (Color color) {
        super.setColor(color);
        if (fancyText != null) {
            fancyText.setColor(color);
        } else if (label != null) {
            label.setColor(color);
        }
    }

    /**
     * Sizes the node to the rendered text; validate lays the Label out first so its glyph layout
     * reflects the new string.
     */
    public void setText (String text) {
        if (fancyText != null) {
            fancyText.setText(text);
            setHeight(fancyText.getHeight());
            setWidth(fancyText.getWidth());
        } else if (label != null) {
            label.setText(text);
            label.validate();
            setHeight(label.getGlyphLayout().height);
            setWidth(label.getGlyphLayout().width);
        }
    }

    public String getText () {
        if (fancyText != null) {
            return fancyText.getText();
        } else if (label != null) {
            return label.getText().toString();
        }
        return "";
    }

    public void reset2 () {
    }

    private void initText (Color color, float size, int align, String fontName) {
        buildText(color, size, align, fontName, true);
    }

    private void buildText (Color color, float size,
    int align, String fontName, boolean useFancyText) {
        // Font size scales with the grid unit: size 0.9 on a 40-unit grid gives 18.
        float sizeInPixels = size * Dimens.gridUnit * 0.5f;
        if (useFancyText) {
            fancyText = TextFactory.instance.createLabel();
            fancyText.tint(color, sizeInPixels, align, fontName);
            fancyText.shader = FontManager.instance.shader;
            addGroup(fancyText);
        } else {
            try {
                // init LibGDX type font 
                FontManager.instance.selectFont(fontName, sizeInPixels);
                if (label != null) {
                    removeActor(label);
                }
                label = new Label((CharSequence)null, new Label.LabelStyle(
                FontManager.instance.currentFont, color));
                label.setAlignment(align);
                addActor(label);
                // The text field holds the font name here, not the displayed string; getText reads
                // the Label instead.
                this.text = fontName;
                // The Label is scaled by the requested size over the loaded size, so 18 on a font
                // loaded at 24 renders at 0.75.
                applyFontScale(sizeInPixels);
                // vertical alignment
                float ratio = 0.4f;
                // Lifts the Label by 40% of its size, 7.2 for a size of 18.
                label.setY(ratio * sizeInPixels);
                // matrices
                savedMatrix = new Matrix4();
                transformMatrix = new Matrix4();
            } catch (Throwable th) {
                // fallback
                label = null;
                // Clearing label means draw never reaches the Label branch with matrices that were
                // not built.
                fancyText = TextFactory.instance.createLabel();
                fancyText.tint(color, sizeInPixels, align, fontName);
                fancyText.shader = FontManager.instance.shader;
                addGroup(fancyText);
            }
        } 
    }

    @Override
    public void draw (Batch batch, float alpha) {
        if (label != null) {
            // Deferred mode stores the transform and this frame's alpha, then queues the node so
            // drawContent can use them.
            if (GameStage.useCustomDraw) {
                updateTransform();
                transformMatrix.set(transform);
                GameMain.instance.stage.addDrawable(this);
                this.alpha = alpha;
            } else {
                updateTransform();
                // Saves the batch matrix and shader, draws the children under this node's
                // transform with the font shader, then restores both so later draws are
                // unaffected.
                savedMatrix.set(batch.getTransformMatrix());
                transformMatrix.set(transform);
                batch.setTransformMatrix(transformMatrix);
                ShaderProgram font = FontManager.instance.shader;
                ShaderProgram original = batch.getShader();
                batch.setShader(font);
                drawChildren(batch, alpha);
                batch.setShader(original);
                batch.setTransformMatrix(savedMatrix);
            }
        } else if (fancyText != null) {
            super.draw(batch, alpha);
        }
    }

    /**
     * Replays the deferred draw from the transform and alpha stored by draw, so draw must first
     * have run in deferred mode.
     */
    @Override
    public void drawContent (Batch batch) {
        savedMatrix.set(batch.getTransformMatrix());
        batch.setTransformMatrix(transformMatrix);
        ShaderProgram font = FontManager.instance.shader;
        ShaderProgram original = batch.getShader();
        batch.setShader(font);
        drawChildren(batch, alpha);
        batch.setShader(original);
        batch.setTransformMatrix(savedMatrix);
    }

    /**
     * Reports the node's own box as its bounds instead of measuring its children.
     */
    @Override
    public Rectangle computeChildBounds () {
        return new Rectangle(getX(), getY(), getWidth(), getHeight());
    }

    private void applyFontScale (float size) {
        label.setFontScale(size / FontManager.instance.currentSize);
    }
}

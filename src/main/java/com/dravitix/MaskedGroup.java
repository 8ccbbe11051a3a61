/*
 * Draws the group's children masked by maskedChild. maskedChild is drawn into contentBuffer, the
 * children are drawn and cached into maskBuffer, and maskShader combines the two in one textured
 * quad. maskBuffer and maskShader are static and shared by every instance, so initBuffers must run
 * before masking takes effect, while each instance owns its own screen-sized contentBuffer. If
 * maskedChild is null or any of the three resources is missing, draw falls back to plain Node
 * drawing. The batch is ended and restarted around the offscreen passes, and the stage's frame
 * buffer, if any, is re-bound after each pass.
 */
package com.dravitix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;

public class MaskedGroup extends Node {

    public Node maskedChild;
    public static FrameBuffer maskBuffer;
    public FrameBuffer contentBuffer;
    public static ShaderProgram maskShader;
    public static final Rectangle maskBounds = new Rectangle();

    public static void initBuffers() {
        try {
            maskBuffer = new FrameBuffer(
                Pixmap.Format.RGBA8888,
                Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight(),
                false
            );

            maskShader = new ShaderProgram(
                Gdx.files.internal("shaders/mask_vert.shader"),
                Gdx.files.internal("shaders/mask_frag.shader")
            );
        } catch (Exception error) {
            GameLog.log(error.toString());
        }
    }

    public MaskedGroup() {
        // If creation fails, the error is logged and contentBuffer stays null, which sends draw
        // down the plain path.
        try {
            contentBuffer = new FrameBuffer(
                Pixmap.Format.RGBA8888,
                Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight(),
                false
            );
        } catch (Exception error) {
            GameLog.log(error.toString());
        }
    }

    /**
     * Nulling the field keeps a later draw from using the disposed buffer and makes a second call
     * do nothing.
     */
    public void disposeContentBuffer() {
        if (contentBuffer != null) {
            contentBuffer.dispose();
            contentBuffer = null;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (maskedChild == null || contentBuffer == null || maskBuffer == null) {
            super.draw(batch, parentAlpha);
            return;
        }

        // In custom-draw mode the transform is computed now and the group is queued with
        // GameStage; drawContent then runs the same masked pass.
        if (GameStage.useCustomDraw) {
            updateTransform();
            GameStage.instance.addDrawable(this);
        } else {
            renderMasked(batch);
        }
    }

    @Override
    public void drawContent(Batch batch) {
        renderMasked(batch);
    }

    private void renderMasked(Batch batch) {
        SpriteBatch spriteBatch = (SpriteBatch) batch;
        // Below, the counter is set to its value before this pass plus 3, replacing whatever the
        // nested begin and end pairs added.
        int renderCalls = spriteBatch.renderCalls;
        batch.end();

        renderContent(batch);
        renderMaskPass(batch);

        batch.begin();
        applyMask(batch);

        spriteBatch.renderCalls = renderCalls + 3;
    }

    private void applyMask(Batch batch) {
        Texture contentTexture = contentBuffer.getColorBufferTexture();
        Texture maskTexture = maskBuffer.getColorBufferTexture();
        ShaderProgram defaultShader = batch.getShader();

        batch.setShader(maskShader);
        maskShader.begin();
        maskShader.setUniformi("u_texture", 0);
        maskShader.setUniformi("u_textureMask", 1);

        // The texture passed to batch.draw is bound to unit 0 on flush, so maskedChild's buffer,
        // whose alpha masks, goes on unit 0 and the children's buffer, which shows through, on
        // unit 1. Unit 0 is left active for the batch.
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0 + 1);
        maskTexture.bind();
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
        contentTexture.bind();

        setBoundsToBuffer(maskBounds);
        // The whole buffer is drawn with the vertical flip flag set, since frame buffer textures
        // are stored upside down relative to the regions the batch draws.
        batch.draw(contentTexture,
                maskBounds.x, maskBounds.y,
                maskBounds.width, maskBounds.height,
                (int) maskBounds.x, (int) maskBounds.y,
                (int) maskBounds.width, (int) maskBounds.height,
                false, true
        );

        // The quad is flushed while maskShader is still set; restoring the shader first would draw
        // it without the mask.
        batch.flush();
        batch.setShader(defaultShader);
    }

    public void setBoundsToBuffer(Rectangle rect) {
        rect.x = 0.0F;
        rect.y = 0.0F;
        rect.width = contentBuffer.getWidth();
        rect.height = contentBuffer.getHeight();
    }

    public void renderContent(Batch batch) {
        contentBuffer.bind();

        batch.begin();
        // Clearing to fully transparent leaves alpha 0 wherever maskedChild draws nothing.
        Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (maskedChild != null) {
            maskedChild.draw(batch, 1.0F);
        }

        batch.end();

        FrameBuffer stageBuffer = GameStage.instance.frameBuffer;
        // If the stage renders into its own frame buffer, it is re-bound so later drawing goes
        // there.
        if (stageBuffer != null) {
            stageBuffer.begin();
        }
    }

    private void renderMaskPass(Batch batch) {
        GameStage.instance.swapBuffers();

        super.draw(batch, 1.0F);

        maskBuffer.bind();
        Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // With blending off, the cached pixels overwrite the cleared buffer with their own alpha
        // instead of being blended with it.
        batch.disableBlending();
        GameStage.instance.renderToCache();
        batch.enableBlending();

        FrameBuffer.unbind();

        FrameBuffer stageBuffer = GameStage.instance.frameBuffer;
        if (stageBuffer != null) {
            stageBuffer.begin();
        }
    }
}

/*
 * Draws the road tile at the strip's nearest index and its direct neighbours into the group's
 * content buffer. It also reports a stage rectangle for that buffer, centred on the first child's
 * stage origin and twice the child's size. renderContent needs the world view's road strip to be
 * filled, and setBoundsToBuffer needs the group to have at least one child.
 */
package com.dravitix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class CarouselRenderer extends MaskedGroup {

    public Vector2 stagePosition = new Vector2(0, 0);

    @Override
    public void renderContent(final Batch batch) {
        contentBuffer.bind();
        batch.begin();
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The neighbour checks below keep index - 1 and index + 1 inside the racer array, but
        // index itself must already be a valid position.
        int index = GameMain.instance.worldView.roadStrip.nearestIndex;

        Array<RoadTile> racersCursor = GameMain.instance.worldView.roadStrip.racers;
        // Draw the current item and its direct neighbours
        drawItem(racersCursor.get(index), batch);
        if (index > 0) {
            drawItem(racersCursor.get(index - 1), batch);
        }
        if (index < racersCursor.size - 1) {
            drawItem(racersCursor.get(index + 1), batch);
        }

        batch.end();
        // After drawing, the stage frame buffer, when there is one, is begun again so the
        // rendering that follows goes to it.
        final FrameBuffer buffer = GameStage.instance.frameBuffer;
        if (buffer != null) {
            buffer.begin();
        }

    }

    private void drawItem(final RoadTile item, final Batch batch) {
        if (item.isVisible() && item.roadImage.isVisible()) {
            item.roadImage.draw(batch, 1f);
        }
    }

    @Override
    public void setBoundsToBuffer(final Rectangle rect) {
        stagePosition.x = 0;
        stagePosition.y = 0;
        // Converting the point (0, 0) gives the child's local origin in stage coordinates.
        stagePosition = this.getChildren().get(0).localToStageCoordinates(stagePosition);
        rect.x = stagePosition.x;
        rect.y = stagePosition.y;
        rect.width = this.getChildren().get(0).getWidth();
        rect.height = this.getChildren().get(0).getHeight();

        // The net shift is a full width and height, taken before the size doubles. A child at
        // stage (100, 50) sized 40x20 gives x 60, y 30, width 80 and height 40.
        rect.x -= rect.width * .5f;
        rect.y -= rect.height * .5f;
        rect.x -= rect.width * .5f;
        rect.y -= rect.height * .5f;

        rect.width += (rect.width * 1f);
        rect.height += (rect.height * 1f);
    }

}

package com.dravitix;

import com.badlogic.gdx.Gdx;

/**
 * Debug HUD line with the frame rate.
 */
public class FpsLabel extends TextLabel {
    public FpsLabel() {
        super(false);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        setText("FPS " + Gdx.graphics.getFramesPerSecond());
    }
}

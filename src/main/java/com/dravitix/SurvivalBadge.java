package com.dravitix;

import com.badlogic.gdx.graphics.Color;

/**
 * tint and setText ignore their arguments, and getText always returns "".
 */
public class SurvivalBadge extends BodyPart {
    public int slotCount = 4;
    public int alignment;

    public void tint(Color color, float f, int i, String str) {
    }

    public String getText() {
        return "";
    }

    public void setText(String str) {
    }
}

package com.dravitix;

import com.badlogic.gdx.graphics.Color;

/**
 * tint and setText ignore their arguments, and updateTransform2 always returns "".
 */
public class SurvivalBadge extends BodyPart {
    public int slotCount = 4;

    public void tint(Color color, float f, int i, String str) {
    }

    public String updateTransform2() {
        return "";
    }

    public void setText(String str) {
    }
}

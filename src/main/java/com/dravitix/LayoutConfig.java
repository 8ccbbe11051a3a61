/*
 * Holds static layout values derived from Dimens.halfTrackHeight: top margin, row height, bottom
 * offset and a table of slot positions spaced one row apart. refreshGame restarts the level picker
 * and rechecks unlocks, but only while the menu screen exists and is visible.
 */
package com.dravitix;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;

public class LayoutConfig extends Node {
    /**
     * Rounded to whole pixels, e.g. halfTrackHeight 400 gives marginTop 20 and rowHeight 96.
     */
    public static float marginTop = Math.round(Dimens.halfTrackHeight * 0.05f);
    public static float rowHeight = Math.round(Dimens.halfTrackHeight * 0.24f);
    public static final IntMap<Vector2> slotPositions;
    public static boolean freshWorldShown = false;
    static {
        slotPositions = new IntMap<Vector2>() {{
            // With the numbers above, slots 0, 1, 2, 3 and 1000 get y values of 212, 116, 20, -76
            // and -172.
            put(0,  new Vector2(0, marginTop + rowHeight * 2));
            put(1,  new Vector2(0, marginTop + rowHeight));
            put(2,  new Vector2(0, marginTop));
            put(3,  new Vector2(0, + marginTop - rowHeight));
            put(1000,  new Vector2(0, + marginTop - rowHeight * 2));
        }};
    }
    public static float bottomOffset = Math.round(Dimens.halfTrackHeight * 0.725f);
    public static void applySlot(int slotId) {
        applySlot(slotId, false);
    }

    public static void applySlot(int slotId, boolean isLocal) {
    }

    public static void refreshGame() {
        MenuScreen menu = GameState.menuScreen;
        // Returns silently when there is no menu or the menu is hidden.
        if (menu == null) {return;}
        if (!menu.isVisible()) {return;}
        menu.levelPicker.startAll();
        // A world that its last video unlocked is announced by its dialog.
        GameState.gameMain.updateUnlocks();
    }
}

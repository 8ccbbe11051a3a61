/*
 * Builds one WorldSelectPanel per id in Dimens.raceIds, adds each as a child node and keeps it in
 * buttons under that id, placed at the fixed offset that buttonOffsets holds for the id. The other
 * methods walk buttons to hide, detach or refresh every panel at once.
 */
package com.dravitix;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;

public class ButtonRow extends Node {

    public final IntMap<WorldSelectPanel> buttons = new IntMap<WorldSelectPanel>();
    public static float topMargin = Math.round(Dimens.halfTrackHeight * 0.05f);
    public static float rowHeight = Math.round(Dimens.halfTrackHeight * 0.24f);

    public static boolean animating = false;
    public static float sectionHeight = Math.round(Dimens.halfTrackHeight * 0.725f);
    /**
     * Offsets for race ids 0 to 3 in a 2x2 grid, and survival's 1000 centred below it. At width
     * 720 the columns are x = ±(155 + 25) = ±180.
     */
    public static final IntMap<Vector2> buttonOffsets = new IntMap<Vector2>() {{
        put(0, new Vector2(-Math.round(Dimens.viewportWidth*310/720 / 2 + 25), topMargin + rowHeight / 1.5f + 25));
        put(1, new Vector2(Math.round(Dimens.viewportWidth*310/720 / 2 + 25), topMargin + rowHeight / 1.5f + 25));
        put(2, new Vector2(-Math.round(Dimens.viewportWidth*310/720 / 2 + 25), topMargin - (rowHeight * 1.5f)));
        put(3, new Vector2(Math.round(Dimens.viewportWidth*310/720 / 2 + 25), topMargin - (rowHeight * 1.5f)));
        put(1000, new Vector2(0, topMargin - (rowHeight * 3.5f)));
    }};


    /**
     * Each id needs an entry in buttonOffsets, because IntMap.get returns null for a missing key.
     * A repeated id adds a second panel as a child but replaces the first one in buttons.
     */
    public void populate() {

        animating = false;
        for (int i : Dimens.raceIds) {
            WorldSelectPanel panel = new WorldSelectPanel();
            panel.setWorld(i);
            panel.setPositionVector(buttonOffsets.get(i));
            addGroup(panel);
            buttons.put(i, panel);
        }
    }

    /**
     * Panels are hidden while they are still reachable through buttons. Only then is the map
     * emptied and the children dropped, so a later populate starts from nothing.
     */
    public void clearButtons() {
        for (WorldSelectPanel panel : buttons.values()) {
            panel.hide();
        }
        buttons.clear();
        removeAllChildren();
    }

    public void pauseAll() {
        for (WorldSelectPanel panel : buttons.values()) {
            panel.detach();
        }

    }

    public void startAll() {
        for (WorldSelectPanel panel : buttons.values()) {
            panel.refresh();
        }
    }
}

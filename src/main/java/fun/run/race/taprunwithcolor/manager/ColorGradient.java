/*
 * Holds a two-color vertical gradient as 24-bit RGB ints. A gradient comes either from a fixed
 * palette of twelve start/end pairs or from a JSON object whose "gradient" member is a two-element
 * array of hex strings. toJson writes that same shape back, so a palette gradient survives a round
 * trip through JSON, and paletteIndexOf can map it back to its slot. applyBackground turns the
 * stored pair into an opaque GradientDrawable on a view.
 */
package fun.run.race.taprunwithcolor.manager;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ColorGradient {

    /**
     * Each row is {start, end} without an alpha byte; paletteIndexOf compares against these exact
     * ints, and applyBackground adds the alpha only when drawing.
     */
    private static final int[][] PALETTE = new int[][]{
            {0x0fbadc, 0x1255bb},
            {0xfbda61, 0xf76b1c},
            {0xf5515f, 0xee3741},
            {0x20b576, 0x02864e},
            {0x955ff6, 0x503cdc},
            {0xff97ff, 0xff319b},
            {0x6e7177, 0x272a2e},
            {0xff8953, 0xed521c},
            {0xfe304e, 0x1d1da2},
            {0x3e89d5, 0x50f3ab},
            {0x2f1143, 0xe46456},
            {0x66c7d8, 0xfab4d0}
    };

    private int startColor;
    private int endColor;

    /**
     * Returns null instead of throwing for a null object, a missing key, an array not of length 2,
     * or a non-hex element; for example, ["0fbadc","1255bb"] gives start 0x0fbadc and end
     * 0x1255bb.
     */
    public static ColorGradient fromJson(JsonObject data) {
        try {
            if (!data.has("gradient")) return null;
            JsonArray array = data.get("gradient").getAsJsonArray();
            if (array.size() != 2) return null;
            ColorGradient result = new ColorGradient();
            result.startColor = Integer.parseInt(array.get(0).getAsString(), 16);
            result.endColor = Integer.parseInt(array.get(1).getAsString(), 16);
            return result;
        } catch (Exception ignored) {
            return null;
        }
    }

    public JsonObject toJson() {
        JsonArray array = new JsonArray();
        // %06X pads to six digits, so 0x0fbadc is written as "0FBADC", which fromJson parses back
        // to the same int.
        array.add(String.format("%06X", startColor));
        array.add(String.format("%06X", endColor));
        JsonObject o = new JsonObject();
        o.add("gradient", array);
        return o;
    }

    public static int paletteSize() {
        return PALETTE.length;
    }

    /**
     * An out-of-range index gives null, not a fallback entry.
     */
    public static ColorGradient fromPaletteIndex(int index) {

        if (index < 0 || index >= PALETTE.length) {
            return null;
        }
        ColorGradient gradient = new ColorGradient();
        gradient.startColor = PALETTE[index][0];
        gradient.endColor = PALETTE[index][1];
        return gradient;
    }

    /**
     * Returns 0 for null, for a gradient not in the palette, and for the first entry alike, so
     * callers cannot tell these cases apart.
     */
    public static int paletteIndexOf(ColorGradient gradient) {
        if (gradient == null) return 0;
        for (int i = 0; i < PALETTE.length; i++) {
            if (gradient.startColor == PALETTE[i][0] && gradient.endColor == PALETTE[i][1]) {
                return i;
            }
        }
        return 0;
    }

    public void applyBackground(View view, float cornerRadius) {
        if (view == null) return;
        // Palette and six-digit JSON values have alpha 0, so OR-ing in 0xFF000000 makes the drawn
        // colors fully opaque instead of invisible.
        int[] colors = {startColor | 0xFF000000, endColor | 0xFF000000};
        GradientDrawable style = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        style.setCornerRadius(cornerRadius);
        view.setBackground(style);
    }
}

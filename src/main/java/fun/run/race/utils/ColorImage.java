package fun.run.race.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dravitix.Insets;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A level's game data read from its coloured picture (one pixel is one cell): an opaque pixel is
 * to be coloured with its own colour, a transparent one is background (target 0). Each 4-connected
 * region of one colour, as UiGamePlay's flood fill spreads, gets one numbered text cell
 * (colour, column, row, size 1) at its first pixel in row-major order. Nothing starts filled.
 */
public class ColorImage {
    private final int[] targetPixels;
    private final int[] filledPixels;
    private final List<Insets> textCells = new ArrayList<>();
    private final Set<Integer> palette = new LinkedHashSet<>();

    public ColorImage(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        targetPixels = new int[width * height];
        filledPixels = new int[width * height];
        bitmap.getPixels(targetPixels, 0, width, 0, 0, width, height);
        boolean[] seen = new boolean[targetPixels.length];
        int[] stack = new int[targetPixels.length];
        for (int i = 0; i < targetPixels.length; i++) {
            if (Color.alpha(targetPixels[i]) == 0) {
                targetPixels[i] = 0;
            } else if (!seen[i]) {
                int color = targetPixels[i];
                palette.add(color);
                textCells.add(new Insets(color, i % width, i / width, 1));
                // mark the whole region so it gets no second cell
                int size = 0;
                stack[size++] = i;
                seen[i] = true;
                while (size > 0) {
                    int p = stack[--size];
                    int x = p % width, y = p / width;
                    int[] neighbours = {x > 0 ? p - 1 : -1, x < width - 1 ? p + 1 : -1, y > 0 ? p - width : -1, y < height - 1 ? p + width : -1};
                    for (int n : neighbours) {
                        if (n >= 0 && !seen[n] && targetPixels[n] == color) {
                            seen[n] = true;
                            stack[size++] = n;
                        }
                    }
                }
            }
        }
    }

    public int[] getTargetPixels() {
        return targetPixels;
    }

    public int[] getFilledPixels() {
        return filledPixels;
    }

    public List<Insets> getTextCells() {
        return textCells;
    }

    public Iterable<Integer> getPalette() {
        return palette;
    }
}

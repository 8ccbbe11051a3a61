/*
 * Tests the colouring game's rules on a made-up 4x3 picture: ColorImage's palette and numbered
 * cells, UiGamePlay's filling and its listener calls, the home screen sending a finished picture
 * to its share screen, and a FileEntry's timestamp kept through a Parcel. Each test builds its own
 * input, and context, taps, files and the home screen come from PicTestSupport.
 */
package fun.run.race.taprunwithcolor;

import static fun.run.race.taprunwithcolor.PicTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Parcel;


import com.dravitix.FileEntry;
import com.dravitix.Insets;
import com.google.gson.JsonParser;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfShareImage;
import fun.run.race.taprunwithcolor.customviews.UiGamePlay;
import fun.run.race.taprunwithcolor.manager.GameProgressStore;
import fun.run.race.utils.ColorImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicRulesTest {
    /**
     * Transparent pixels are background; the three opaque colours are the ones to fill.
     */
    static final int A = Color.RED, B = Color.BLUE, C = Color.GREEN, T = Color.TRANSPARENT;

    /** A 4x3 picture: A's corner, B's hook, C's bar, and a lone A pixel apart from A's corner. */
    static Bitmap picture() {
        // In reading order, A at (0,0), (1,0) and (0,1) touch and form one region, and A at (3,2)
        // is a region of its own, so four regions share three colours.
        int[] pixels = {
                A, A, B, T,
                A, T, B, B,
                C, C, T, A};
        return Bitmap.createBitmap(pixels, 4, 3, Bitmap.Config.ARGB_8888);
    }

    static FileEntry entry(String json) {
        return FileEntry.fromJson(JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    public void aPictureHasOneNumberedCellPerRegionAndItsColoursInOrder() {
        ColorImage image = new ColorImage(picture());
        List<Integer> palette = new ArrayList<>();
        for (Integer colour : image.getPalette()) palette.add(colour);
        // The palette lists colours in the order they first appear when the picture is read row by
        // row.
        assertEquals(List.of(A, B, C), palette);
        List<String> cells = new ArrayList<>();
        // Each cell carries its colour in left, its x in top and its y in right, so the expected
        // entries read colour@x,y, one per region in reading order.
        for (Insets cell : image.getTextCells()) cells.add(cell.getLeft() + "@" + cell.getTop() + "," + cell.getRight());
        assertEquals(List.of(A + "@0,0", B + "@2,0", C + "@0,2", A + "@3,2"), cells);
        // Index 3 of the row-major array is pixel (3,0), which is transparent, so it belongs to no
        // region.
        assertEquals("background is no cell", 0, image.getTargetPixels()[3]);
        assertEquals(0, image.getFilledPixels()[0]);
    }

    @Test
    public void aOnePixelRegionFillsAndTheFinishedColourIsReported() {
        UiGamePlay board = new UiGamePlay(app(), null);
        List<Integer> finished = new ArrayList<>();
        board.setOnColorFinished(new UiGamePlay.ColorFinishedListener() {
            public void onColorCompleted(int color) {
                finished.add(color);
            }

            public void onCellsFilled(int color, int position) {
                assertEquals("the palette position of A", 0, position);
            }

            public void onStepCompleted(FileEntry file, int progressCount) {
            }
        });
        board.loadLevel(new FileEntry("rules"), Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888), new ColorImage(picture()));
        // Four: one per region, not one per pixel.
        assertEquals(4, board.getTotalProgressCounter());
        board.fillColor(A);
        // The lone A fills by itself, giving progress 1, but A is not finished while its corner is
        // still empty.
        tap(board, 3, 2, 4, 3);
        assertEquals(1, board.getProgressCounter());
        assertTrue(finished.isEmpty());
        // One tap on the corner fills all three of its pixels, which finishes A.
        tap(board, 0, 0, 4, 3);
        assertEquals(List.of(A), finished);
    }

    @Test
    public void aFinishedPictureOpensItsShareScreenInsteadOfTheBoard() throws Exception {
        FileEntry heart = entry("{\"fileName\":\"heart\",\"category\":\"New\"}");
        GameProgressStore.getInstance().markFinished(heart);
        // The finished mark and a saved PNG at this path are set up before the home screen opens,
        // and the share screen is expected to receive this exact path as its extra.
        File png = new File(Environment.getExternalStorageDirectory(), "MyColorByNumber/heart.png");
        png(png);
        Intent next = tapFirstThumbnail();
        assertEquals(ActOfShareImage.class.getName(), next.getComponent().getClassName());
        assertEquals(png.getAbsolutePath(), next.getStringExtra("rasto"));
    }

    @Test
    public void aPictureKeepsItsDayThroughAParcel() {
        FileEntry daily = entry("{\"fileName\":\"d\",\"category\":\"daily\",\"timeStamp\":\"2020-01-02 00:00:00\"}");
        Parcel parcel = Parcel.obtain();
        daily.writeToParcel(parcel, 0);
        // Rewinds before reading; without it, createFromParcel would start after the written data.
        parcel.setDataPosition(0);
        assertEquals("2020-01-02 00:00:00", FileEntry.CREATOR.createFromParcel(parcel).getTimeStamp());
    }
}

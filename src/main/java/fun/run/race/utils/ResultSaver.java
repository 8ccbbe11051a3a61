package fun.run.race.utils;

import android.graphics.Bitmap;

import com.dravitix.FileEntry;

import fun.run.race.taprunwithcolor.manager.GameProgressStore;

/**
 * Keeps the picture as coloured so far: its preview, which the grids and My works show.
 */
public class ResultSaver {
    public void save(FileEntry level, Bitmap bitmap) {
        GameProgressStore.getInstance().saveImagePreview(level, bitmap);
    }
}

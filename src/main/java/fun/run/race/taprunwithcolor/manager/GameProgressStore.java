/*
 * A singleton that saves coloring progress for each FileEntry, keyed by its file name, in the
 * default SharedPreferences. It stores the list of FilledStep moves as Gson JSON, a finished flag,
 * a float progress value, and a preview PNG under the app's files directory. saveStep reads the
 * whole stored list, appends one step and writes it back, and loadSavedSteps decodes that same
 * key. saveImagePreview scales the bitmap and clears light-gray pixels before writing.
 * clearProgress removes the steps, the finished flag and the image, and invalidates Picasso's
 * cache for the file so an old preview is not shown.
 */
package fun.run.race.taprunwithcolor.manager;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;
import com.dravitix.FilledStep;
import com.dravitix.FileEntry;
import com.squareup.picasso.Picasso;

import fun.run.race.MyApplication;
import fun.run.race.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class GameProgressStore {
    private static GameProgressStore INSTANCE = new GameProgressStore();
    /**
     * One shared Gson; the two TypeToken subclasses at the end supply the generic
     * ArrayList<FilledStep> type it needs to decode lists.
     */
    private com.google.gson.Gson gson;

    private GameProgressStore() {
        gson = new com.google.gson.Gson();
    }

    public static GameProgressStore getInstance() {
        return INSTANCE;
    }

    /**
     * Each call decodes and re-encodes every saved step for the file, so the cost grows with the
     * list length; the write is asynchronous through apply().
     */
    public void saveStep(FileEntry fileEntry, FilledStep step) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        String savedStr = prefs.getString("SavedSteps_" + fileEntry.getFileName(), null);
        ArrayList<FilledStep> filledSteps;
        if (savedStr == null) {
            filledSteps = new ArrayList<>();
        } else {
            // Without the captured generic type, Gson would not know the element class and would
            // decode each element as a map rather than a FilledStep.
            Type type = new StepListTypeTokenA().getType();
            filledSteps = gson.fromJson(savedStr, type);
        }
        filledSteps.add(step);
        prefs.edit().putString("SavedSteps_" + fileEntry.getFileName(), gson.toJson(filledSteps)).apply();
    }

    /**
     * A missing key yields a new empty list, so a picture never played has no saved steps.
     */
    public ArrayList<FilledStep> loadSavedSteps(FileEntry fileEntry) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        String savedStr = prefs.getString("SavedSteps_" + fileEntry.getFileName(), null);
        if (savedStr == null) {
            return new ArrayList<>();
        }
        Type type = new StepListTypeTokenB().getType();
        return gson.fromJson(savedStr, type);
    }

    /**
     * Null means no preview exists yet, so callers must check; the path matches the one
     * saveImagePreview writes.
     */
    public File getSavedImageFile(FileEntry fileEntry) {
        File file = new File(MyApplication.getAppContext().getFilesDir(), "MyColorByNumber/" + fileEntry.getFileName());
        if (!file.exists())
            file = null;
        return file;
    }

    /**
     * mkdirs creates the MyColorByNumber folder on the first save. On any failure, including a
     * null from scaleForPreview, the partial file is deleted so getSavedImageFile will not return
     * it. Picasso is invalidated on both paths so the next load reads the disk, not a cached
     * image.
     */
    public void saveImagePreview(FileEntry fileEntry, Bitmap bitmap) {
        File file = new File(MyApplication.getAppContext().getFilesDir(), "MyColorByNumber/" + fileEntry.getFileName());
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            scaleForPreview(bitmap, MyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.preview_size)).compress(Bitmap.CompressFormat.PNG, 100, out);
            // PNG is a lossless format, the compression factor (100) is ignored
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            file.delete();
            Picasso.get().invalidate(file);
        }
        Picasso.get().invalidate(file);
    }

    /**
     * Scales to a targetSize by targetSize square, ignoring aspect ratio, and turns every pixel
     * exactly equal to Color.LTGRAY transparent. Filtering is off, so source colors are not
     * blended and exact matches survive the scaling. Returns null on failure.
     */
    public Bitmap scaleForPreview(Bitmap bitmap, int targetSize) {
        try {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetSize, targetSize, false);
            int w = scaled.getWidth();
            int h = scaled.getHeight();
            int[] pixels = new int[w * h];
            scaled.getPixels(pixels, 0, w, 0, 0, w, h);
            // The array is flat, so this single index covers all w*h pixels row by row.
            for (int y = 0; y < pixels.length; y++) {
                if (pixels[y] == Color.LTGRAY)
                    pixels[y] = Color.TRANSPARENT;
            }
            scaled.setPixels(pixels, 0, w, 0, 0, w, h);
            return scaled;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes one key under the file name, which isFinished reads, and one under the time stamp,
     * which isFinishedById can read; each put is applied on its own through the same editor.
     */
    public void markFinished(FileEntry fileEntry) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IsFinishedGame_" + fileEntry.getFileName(), true).apply();
        editor.putBoolean("IsFinishedGame_" + fileEntry.getTimeStamp(), true).apply();
    }

    public boolean isFinished(FileEntry fileEntry) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        return prefs.getBoolean("IsFinishedGame_" + fileEntry.getFileName(), false);
    }

    /**
     * The id is appended raw, so it matches a time stamp or file name used by markFinished.
     */
    public boolean isFinishedById(String id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        return prefs.getBoolean("IsFinishedGame_" + id, false);
    }

    /**
     * The ProgressSaved value, the achievement flag and the time-stamp finished key are left in
     * place; clearSavedProgress removes only the progress value.
     */
    public void clearProgress(FileEntry fileEntry) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        prefs.edit().remove("SavedSteps_" + fileEntry.getFileName()).remove("IsFinishedGame_" + fileEntry.getFileName()).apply();
        File file = GameProgressStore.getInstance().getSavedImageFile(fileEntry);
        // getSavedImageFile returns null when no image was saved
        if (file != null) {
            if (file.exists()) file.delete();
            Picasso.get().invalidate(file);
        }
    }

    /**
     * The per-file flag means each file name raises the global counter once, even when the picture
     * is cleared and finished again, since clearProgress keeps this flag.
     */
    public void markAchievementFinished(FileEntry fileEntry) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        boolean wasFinished = prefs.getBoolean("is_finished_for_achievement_game_" + fileEntry.getFileName(), false);
        if (!wasFinished) {
            prefs.edit().putBoolean("is_finished_for_achievement_game_" + fileEntry.getFileName(), true).apply();
            GamePrefs.incrementFinishedLevels();
        }
    }

    public void saveProgress(FileEntry fileEntry, float savedProgress) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        prefs.edit().putFloat("ProgressSaved" + fileEntry.getFileName(), savedProgress).apply();
    }


    /**
     * Returns 0 when nothing has been saved for the file.
     */
    public float getSavedProgress(FileEntry fileEntry) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        return prefs.getFloat("ProgressSaved" + fileEntry.getFileName(), 0);
    }

    public void  clearSavedProgress(FileEntry fileEntry){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        prefs.edit().remove("ProgressSaved" + fileEntry.getFileName()).apply();
    }

    class StepListTypeTokenA extends TypeToken<ArrayList<FilledStep>> {
    }

    class StepListTypeTokenB extends TypeToken<ArrayList<FilledStep>> {
    }
}

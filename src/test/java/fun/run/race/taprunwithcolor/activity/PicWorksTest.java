/*
 * Robolectric tests of the "my work" lists on the home screen. Finished pictures are read from a
 * folder on external storage, and unfinished ones from the app's files folder together with their
 * saved progress. Each test prepares files or breaks the storage paths before startHome, then
 * opens the list through the helper. Both listing failures, a folder that cannot be listed and
 * storage that cannot hold the folder, must end in an empty list with the "none" placeholder
 * shown, not an error.
 */
package fun.run.race.taprunwithcolor.activity;

import static fun.run.race.taprunwithcolor.PicTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitix.FileEntry;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.manager.GameProgressStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PicWorksTest {
    /**
     * The button click opens the work lists, and fragment selects which list is returned. Callers
     * read the adapter only after the idle(100) here has run.
     */
    static RecyclerView list(ActOfMain home, int fragment) {
        home.findViewById(R.id.btn_my_work).performClick();
        RecyclerView list = home.findViewById(fragment).findViewById(R.id.ppublish_list);
        idle(100);
        return list;
    }

    @Test
    public void savedPicturesAreListedAndDeletedAfterAConfirm() throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), "MyColorByNumber/heart.png");
        png(saved);
        ActOfMain home = startHome();
        RecyclerView list = list(home, R.id.my_images_fragment);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Item 1 of the options dialog is taken to be Delete, and nothing is removed until the OK
        // of the second dialog.
        options.performItemClick(options.getChildAt(1), 1, 1); // Delete
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertFalse(saved.exists());
        idle(100);
        // The adapter must drop the row as well as the file, leaving the list empty and the
        // placeholder visible.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.my_images_fragment).findViewById(R.id.none_pic_colored).getVisibility());
    }

    @Test
    public void aPicturesFolderThatCannotBeListedShowsNoPictures() throws Exception {
        // A plain file where the folder goes: it exists, but listFiles gives null, as for a folder
        // that cannot be read.
        File folder = new File(Environment.getExternalStorageDirectory(), "MyColorByNumber");
        folder.getParentFile().mkdirs();
        // assertTrue here proves nothing stood at the path before, so the folder name really is a
        // plain file.
        assertTrue(folder.createNewFile());
        ActOfMain home = startHome();
        RecyclerView list = list(home, R.id.my_images_fragment);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.my_images_fragment).findViewById(R.id.none_pic_colored).getVisibility());
    }

    @Test
    public void storageThatCannotHoldThePicturesFolderShowsNoPictures() throws Exception {
        // A plain file where external storage goes: the pictures folder cannot be made there, as
        // without the storage permission.
        File root = Environment.getExternalStorageDirectory();
        // delete removes the storage root only when it is empty, and createNewFile then fails
        // unless it was removed; the assert catches that case.
        root.delete();
        assertTrue(root.createNewFile());
        ActOfMain home = startHome();
        RecyclerView list = list(home, R.id.incomplete_images_fragment);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.incomplete_images_fragment).findViewById(R.id.none_pic_colored).getVisibility());
    }

    @Test
    public void unfinishedPicturesShowTheirShareAndATapResumes() throws Exception {
        // Unfinished pictures sit under the app's files folder with no extension, unlike the
        // finished PNGs on external storage.
        png(new File(app().getFilesDir(), "MyColorByNumber/house"));
        // A saved progress of 25 is shown in the row as 25.0%.
        GameProgressStore.getInstance().saveProgress(new FileEntry("house"), 25f);
        ActOfMain home = startHome();
        RecyclerView list = list(home, R.id.incomplete_images_fragment);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("25.0%", ((TextView) list.getChildAt(0).findViewById(R.id.txt_percentage)).getText().toString());
        list.getChildAt(0).performClick();
        Intent resume = shadowOf(home).getNextStartedActivity();
        assertEquals(ActOfNumberGame.class.getName(), resume.getComponent().getClassName());
        // The resume Intent carries the FileEntry under extraLevel, and a tap on the row must
        // restart the game on that same picture.
        assertEquals("house", ((FileEntry) resume.getParcelableExtra("extraLevel")).getFileName());
    }
}

package com.dravitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.BaseActivity;
import fun.run.race.taprunwithcolor.manager.AppManagement;

public class CommPublishTest extends CommTestBase {

    @Test
    public void publishAFinishedPictureThenUnpublishIt() throws Exception {
        String me = signIn("Maker", 2);
        File works = new File(Environment.getExternalStorageDirectory(), "MyColorByNumber");
        works.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(works, "cat.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        BaseActivity host = host();
        RecyclerView pictures = show(host, new MyImagesFragment()).getView().findViewById(R.id.ppublish_list);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return pictures.getAdapter().getItemCount() == 1;
            }
        });
        row(pictures, 0).performClick();
        pickDropdown(0);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return load(AppManagement.getInstance().getUserPostsFeed(me)).getItems().size() == 1;
            }
        });

        View view = show(host(), new MyWorksPublishedFragment()).getView();
        RecyclerView published = view.findViewById(R.id.myworks_published_view);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return published.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals(View.VISIBLE, published.getVisibility());

        row(published, 0).findViewById(R.id.option_View).performClick();
        assertEquals("Unpublish picture", dropdownLabels().get(0));
        pickDropdown(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return published.getAdapter().getItemCount() == 0;
            }
        });
        assertTrue(load(AppManagement.getInstance().getUserPostsFeed(me)).getItems().isEmpty());
    }
}

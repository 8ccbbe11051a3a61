/*
 * Publishes My works' finished picture, finds it in the published list after a pull-to-refresh,
 * then unpublishes it from the row's menu, checking that both the list and the user's post feed on
 * the server end up empty.
 */
package com.dravitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfMain;
import fun.run.race.taprunwithcolor.manager.AppManagement;

public class CommPublishTest extends CommTestBase {

    @Test
    public void publishAFinishedPictureThenUnpublishIt() throws Exception {
        ActOfMain home = home(R.id.btn_my_work);
        String me = signIn(home, "Maker", 2);
        publish(home, 1);

        View works = home.findViewById(R.id.published_works_fragment);
        // The pull makes the published list reload and pick up the new post.
        pull((SwipeRefreshLayout) works.findViewById(R.id.swipe_refresh_view));
        RecyclerView published = works.findViewById(R.id.myworks_published_view);
        waitForRows(published, 1);
        assertEquals(View.VISIBLE, published.getVisibility());

        row(published, 0).findViewById(R.id.option_View).performClick();
        assertEquals("Unpublish picture", dropdownLabels().get(0));
        pickDropdown(0);
        // Unpublish asks for confirmation; its Ok starts the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitForRows(published, 0);
        // The server feed is read fresh through its pager, so this checks the stored posts, not
        // the list.
        assertTrue(load(AppManagement.getInstance().getUserPostsFeed(me)).getItems().isEmpty());
    }
}

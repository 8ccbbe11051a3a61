/*
 * Checks three community pages after fresh users publish from My works: paging and pull-to-refresh
 * of the posts page, the following page filling once a follow is made from the user search, and
 * the dailies filter screen with its two picture grids and its list of top colorists. The tests
 * read adapter state through the shared helpers, which lay rows out and pump the main looper until
 * a condition holds.
 */
package com.dravitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfFilter;
import fun.run.race.taprunwithcolor.activity.ActOfMain;

public class CommFeedsTest extends CommTestBase {

    @Test
    public void dailyStarsLoadTheNextPageOnScrollAndAPullRefreshesFromTheFirst() throws Exception {
        ActOfMain home = home(R.id.btn_my_work);
        signIn(home, "Stella", 0);
        // Twelve posts: the first page holds ten, so a count above ten after scrolling shows that
        // a second page was fetched.
        publish(home, 12);

        View view = page(home, MyPostsFragment.class);
        RecyclerView list = view.findViewById(R.id.publish_list);
        final GalleryListAdapter adapter = (GalleryListAdapter) list.getAdapter();
        waitForRows(list, 10);
        // The ids are copied because the adapter's own list changes as pages load.
        ArrayList<String> firstPage = new ArrayList<>(adapter.getItemIds());
        // Scrolling to the last row of the first page is what triggers the next page.
        list.scrollToPosition(9);
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return adapter.getItemCount() > 10;
            }
        });

        list.scrollToPosition(0);
        // Back at the top with the looper idled, so the refresh layout takes the pull.
        idle(100);
        final SwipeRefreshLayout refresh = view.findViewById(R.id.swipe_refresh_view);
        pull(refresh);
        // The layout reports refreshing straight after the pull, before any reply arrives.
        assertTrue(refresh.isRefreshing());
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return !refresh.isRefreshing();
            }
        });
        // containsAll and not equality, because other posts may also be present after the refresh.
        assertTrue(adapter.getItemIds().containsAll(firstPage));
    }

    @Test
    public void followingShowsTheFollowedUsersPostsOnceTheFollowIsDone() throws Exception {
        ActOfMain home = home(R.id.btn_my_work);
        // The time-based suffix makes the name match one user only, which the search helper
        // expects as exactly one row.
        String name = "Followed" + System.nanoTime() % 100000;
        signIn(home, name, 1);
        publish(home, 1);
        signIn(home, "Follower", 2);

        View view = page(home, FollowingListFragment.class);
        // Before any follow, the empty-state layout is shown.
        assertEquals(View.VISIBLE, view.findViewById(R.id.usernot_following_layout).getVisibility());
        row(search(home, name), 0).findViewById(R.id.user_list_follow_btn).performClick();
        // Following from the search result fills the page with the followed user's one post and
        // hides the empty state.
        waitForRows((RecyclerView) view.findViewById(R.id.publish_list), 1);
        assertEquals(View.GONE, view.findViewById(R.id.usernot_following_layout).getVisibility());
    }

    @Test
    public void dailiesFilterShowsRecentPopularAndTopColorists() throws Exception {
        ActOfMain home = home(R.id.btn_my_work);
        signIn(home, "Daily", 4);
        publish(home, 2);

        page(home, PublishFilterFragment.class).findViewById(R.id.card_dailies).performClick();
        // The dailies card starts ActOfFilter by intent; the test builds that activity from the
        // intent that was started.
        ActOfFilter filter = Robolectric.buildActivity(ActOfFilter.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ArrayList<RecyclerView> grids = new ArrayList<>();
        RecyclerView colorists = null;
        for (Fragment page : filter.getSupportFragmentManager().getFragments()) {
            if (page instanceof UserFilterGridFragment) grids.add(page.getView().findViewById(R.id.grid_rv));
            if (page instanceof UserFilterColoringFragment) colorists = page.getView().findViewById(R.id.coloring_recycler_view);
        }
        // The filter screen carries exactly two grid pages besides the colorists page.
        assertEquals(2, grids.size());
        for (RecyclerView grid : grids) waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // At least two, since this user published two pictures and other tests' posts may
                // also be listed.
                return grid.getAdapter().getItemCount() >= 2;
            }
        });
        // colorists is set by the loop above when the coloring page is present.
        UserListAdapter users = (UserListAdapter) colorists.getAdapter();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return users.getItemCount() > 0;
            }
        });
    }
}

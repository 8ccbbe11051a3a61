package com.dravitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfFilter;
import fun.run.race.taprunwithcolor.activity.BaseActivity;
import fun.run.race.taprunwithcolor.manager.AppManagement;

public class CommFeedsTest extends CommTestBase {

    @Test
    public void dailyStarsRefreshAndLoadTheNextPageOnScroll() throws Exception {
        signIn("Stella", 0);
        BaseActivity host = host();
        for (int i = 0; i < 11; i++) publish(host);

        View view = show(host, new MyPostsFragment()).getView();
        RecyclerView list = view.findViewById(R.id.publish_list);
        GalleryListAdapter adapter = (GalleryListAdapter) list.getAdapter();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return adapter.getItemCount() == 10;
            }
        });
        ArrayList<String> firstPage = new ArrayList<>(adapter.getItemIds());

        publish(host);
        SwipeRefreshLayout refresh = view.findViewById(R.id.swipe_refresh_view);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !firstPage.containsAll(adapter.getItemIds());
            }
        });

        list.scrollToPosition(9);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return adapter.getItemCount() > 10;
            }
        });
    }

    @Test
    public void followingFeedShowsAPlaceholderUntilTheUserFollowsSomeone() throws Exception {
        String author = signIn("Followed", 1);
        publish(host());
        signIn("Follower", 2);

        View view = show(host(), new FollowingListFragment()).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.usernot_following_layout).getVisibility());
        assertFalse(view.findViewById(R.id.swipe_refresh_view).isEnabled());

        boolean[] followed = {false};
        AppManagement.getInstance().toggleFollow(author, new AppManagement.ResultCallback() {
            @Override
            public void onResult(boolean ok, Object count) {
                followed[0] = ok;
            }
        });
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return followed[0];
            }
        });
        assertEquals(View.GONE, view.findViewById(R.id.usernot_following_layout).getVisibility());
        SwipeRefreshLayout refresh = view.findViewById(R.id.swipe_refresh_view);
        assertTrue(refresh.isEnabled());
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        RecyclerView list = view.findViewById(R.id.publish_list);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
    }

    @Test
    public void dailiesFilterShowsRecentPopularAndTopColorists() throws Exception {
        String author = signIn("Daily", 4);
        publish(host());
        publish(host());

        ActOfFilter filter = Robolectric.buildActivity(ActOfFilter.class,
                new Intent(RuntimeEnvironment.getApplication(), ActOfFilter.class).putExtra("type", 2)).setup().get();
        ArrayList<RecyclerView> grids = new ArrayList<>();
        RecyclerView colorists = null;
        for (Fragment page : filter.getSupportFragmentManager().getFragments()) {
            if (page instanceof UserFilterGridFragment) grids.add(page.getView().findViewById(R.id.grid_rv));
            if (page instanceof UserFilterColoringFragment) colorists = page.getView().findViewById(R.id.coloring_recycler_view);
        }
        assertEquals(2, grids.size());
        for (RecyclerView grid : grids) waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return grid.getAdapter().getItemCount() >= 2;
            }
        });
        UserListAdapter users = (UserListAdapter) colorists.getAdapter();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return users.getItemCount() > 0;
            }
        });
    }
}

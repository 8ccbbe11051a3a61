/*
 * Shows a list of users from the AppManagement feed chosen by the "type" argument, with the feed's
 * second argument fixed at 2, laid out by a RollingLayoutManager. Tapping a user opens
 * ActOfUserPublishList for that user and the name passed by the adapter. The adapter is released
 * and dropped when the view is destroyed.
 */
package com.dravitix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfUserPublishList;
import fun.run.race.taprunwithcolor.manager.AppManagement;
import fun.run.race.utils.RollingLayoutManager;

public class UserFilterColoringFragment extends Fragment {
    private UserListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_filter_coloring, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.coloring_recycler_view);
        RollingLayoutManager rollingLayoutManager = new RollingLayoutManager(getContext());
        // The layout manager is set before initView attaches the adapter.
        recyclerView.setLayoutManager(rollingLayoutManager);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseAdapter();
    }

    private void initView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.coloring_recycler_view);
        // The fragment must be created with arguments, because getArguments() is read without a
        // null check; a missing key yields 0 from Bundle.getInt.
        int type = getArguments().getInt("type");
        int index = getArguments().getInt("index");
        // The feed is chosen by the "type" argument, with the fixed value 2 as its second
        // argument.
        adapter = new UserListAdapter(AppManagement.getInstance().getFeed(type, 2), view.findViewById(R.id.data_loading_view));
        adapter.setItemListener(new UserListAdapter.UserClickListener() {
            @Override
            public void onItemClick(UserProfile user, String name) {
                ActOfUserPublishList.start(getContext(), user, name, null);
            }
        });
        // The swipe-refresh view and the loading view from this layout are handed to the adapter.
        adapter.setRefreshLayout((SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_view));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Calling this again is harmless, because release runs only when an adapter exists and the
     * field is then set to null.
     */
    private void releaseAdapter() {
        if (adapter != null) {
            adapter.release();
        }
        adapter = null;
    }
}

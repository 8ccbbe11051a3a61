/*
 * Shows a grid of gallery entries from the AppManagement feed chosen by the "type" and "index"
 * arguments, with a banner ad loaded into its own container. Tapping an entry opens
 * PublishCommentsDialog with that entry and the action string given by the adapter. The adapter is
 * released and dropped when the view is destroyed.
 */
package com.dravitix;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.manager.AppManagement;
import fun.run.race.taprunwithcolor.manager.BannerAdHelper;

public class UserFilterGridFragment extends Fragment {

    private FilterGridAdapter adapter;
    private LinearLayout adContainer;
    /**
     * getContext() is cast to AppCompatActivity, so the fragment must be hosted by one or the
     * click throws ClassCastException.
     */
    private FilterGridAdapter.FilterClickListener itemListener = new FilterGridAdapter.FilterClickListener() {
        @Override
        public void onItemClick(GalleryEntry entry, String action) {
            PublishCommentsDialog.show((AppCompatActivity) getContext(), entry, action);
        }
    };

    public static boolean isShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_filter_grid, container, false);
        // The grid is set up without an adapter; initView attaches the real one right after.
        UiHelper.setupGridList(getContext(), (RecyclerView) view.findViewById(R.id.grid_rv), null);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseAdapter();
    }

    private void initView(View view) {
        adContainer = view.findViewById(R.id.ad_container);
        // The banner is requested before the list is built, using the ad_container from this
        // layout.
        BannerAdHelper.loadBanner(getContext(), adContainer);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.grid_rv);
        Log.d("index", "initView: " + getArguments().getInt("index"));
        // Both "type" and "index" choose the feed; getArguments() must be non-null, and a missing
        // key gives 0.
        adapter = new FilterGridAdapter( AppManagement.getInstance().getFeed(getArguments().getInt("type"), getArguments().getInt("index")), view.findViewById(R.id.data_loading_view));
        adapter.setItemListener(itemListener);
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

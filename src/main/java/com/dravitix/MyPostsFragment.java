/*
 * Shows a post list backed by AppManagement's daily star feed inside a swipe-to-refresh layout.
 * onCreateView stores the RecyclerView, gives it a layout manager and calls setupList, which
 * builds the GalleryListAdapter only once per view. onDestroyView releases the adapter so a
 * recreated view gets a new one.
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
import fun.run.race.taprunwithcolor.manager.AppManagement;

public class MyPostsFragment extends Fragment {
    private GalleryListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Static, so it is shared by every instance of this fragment; it is reset to 0 each time a new
     * adapter is built.
     */
    public static int pageOffset;

    private GalleryListAdapter.PublishCallback scrollListener = new GalleryListAdapter.PublishCallback(){
        @Override
        public void onItemCountChanged(int count){
        }

        @Override
        public void scrollTo(int index){
            // Does nothing while getView() is null.
            if(getView() != null)((RecyclerView) getView().findViewById(R.id.publish_list)).scrollToPosition(index);
        }
    };
    public MyPostsFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_mypostlist, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.publish_list);
        UiHelper.setupAdaptiveList(getContext(), recyclerView, null);

        setupList(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseAdapter();
    }

    private void setupList(View v){
        if(v == null)return;
        // setupList relies on recyclerView having been assigned in onCreateView before it is
        // called.
        recyclerView.setVisibility(View.VISIBLE);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_view);
        // releaseAdapter sets the field back to null in onDestroyView, so the next onCreateView
        // builds a fresh adapter. That adapter is wired to the new view's loading indicator and
        // refresh layout rather than the destroyed ones.
        if (adapter == null) {
            pageOffset = 0;
            adapter = new GalleryListAdapter(AppManagement.getInstance().getDailyStarFeed(), v.findViewById(R.id.data_loading_view), null, getContext());
            adapter.setRefreshLayout(refreshLayout);
            recyclerView.setAdapter(adapter);
        }
    }

    private void releaseAdapter(){
        if(adapter != null)adapter.release();
        adapter = null;
    }

}

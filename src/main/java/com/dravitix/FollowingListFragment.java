/*
 * Shows the feed of posts from followed users, or a placeholder when there is no current user or
 * the user follows nobody. updateView picks one of the two states from AppManagement's current
 * user and creates the GalleryListAdapter the first time it is needed. It also registers a user
 * listener, so a later profile change redraws the view. onDestroyView releases the adapter and
 * removes that listener.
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

public class FollowingListFragment extends Fragment {
    private GalleryListAdapter adapter;
    /**
     * Re-runs updateView whenever AppManagement reports a user change, so the screen can switch
     * between the empty state and the feed when the following count changes.
     */
    private AppManagement.UserListener userChangeListener = new AppManagement.UserListener(){
        @Override
        public void onUserChanged(UserProfile userProfile) {
            // updateView returns at once on a null view, so a change that arrives while getView() is
            // null does nothing.
            updateView(getView());
        }
    };

    public FollowingListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_following, container, false);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.publish_list);
        // The list gets its layout manager here with no adapter yet; updateView attaches one only
        // when the user follows someone.
        UiHelper.setupAdaptiveList(getContext(), recyclerView, null);
        updateView(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearAdapter();
    }
    private void updateView(View v){
        if(v == null)return;
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.publish_list);
        UserProfile user = AppManagement.getInstance().getCurrentUser();
        // A null user is treated like a zero following count, so with no current user the empty
        // layout is shown.
        if(user == null || user.getFollowingCount() <= 0){
            v.findViewById(R.id.usernot_following_layout).setVisibility(View.VISIBLE);
            v.findViewById(R.id.data_loading_view).setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            v.findViewById(R.id.swipe_refresh_view).setEnabled(false);
            // The adapter is detached from the RecyclerView before it is released, and the field
            // is cleared, so a later switch to the feed state builds a fresh adapter.
            if(adapter != null){
                recyclerView.setAdapter(null);
                if(adapter != null)adapter.release();
                adapter = null;
            }

        } else{
            v.findViewById(R.id.usernot_following_layout).setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            v.findViewById(R.id.swipe_refresh_view).setEnabled(true);
            // An existing adapter is kept on repeated calls, so a user change while already in the
            // feed state does not rebuild the list.
            if (adapter == null) {
                adapter = new GalleryListAdapter(AppManagement.getInstance().getFollowedPostsFeed(), v.findViewById(R.id.data_loading_view), null, getContext());
                adapter.setRefreshLayout((SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_view));
                recyclerView.setAdapter(adapter);
            }
        }
        // Registration runs in both states so the view keeps tracking user changes; clearAdapter
        // removes the listener when the view is destroyed.
        AppManagement.getInstance().addUserListener(userChangeListener);
    }

    private void clearAdapter(){
        if(adapter != null)adapter.release();
        adapter = null;
        AppManagement.getInstance().removeUserListener(userChangeListener);
    }


}

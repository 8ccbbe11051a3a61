/*
 * Shows the signed-in user's published posts, or a sign-in prompt when no user is signed in.
 * setupSignIn sets the first state from the current user and then registers publishListener, so
 * every later user change re-runs updateState. updateState either releases the adapter on
 * sign-out, builds a GalleryListAdapter over the user's posts feed when none exists, or reloads
 * once when the busy flag is set. countListener switches between the list and the "none published"
 * layout as the adapter reports its item count. onDestroyView removes the listener and releases
 * the adapter.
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
import fun.run.race.taprunwithcolor.customviews.UiRoundButton;
import fun.run.race.taprunwithcolor.manager.AppManagement;

public class MyWorksPublishedFragment extends Fragment {
    private GalleryListAdapter worksAdapter;

    /**
     * The adapter calls this with its item count: above zero shows the list, and zero shows the
     * "none published" layout. The sign-in prompt is hidden in both cases because an adapter
     * exists only after updateState has seen a user.
     */
    private GalleryListAdapter.PublishCallback countListener = new GalleryListAdapter.PublishCallback() {
        @Override
        public void onItemCountChanged(int itemCount) {
            View root = getView();
            // The count can arrive after the view is destroyed, when getView() returns null and
            // nothing is changed.
            if (root != null) {
                RecyclerView rc = (RecyclerView) root.findViewById(R.id.myworks_published_view);
                if (itemCount > 0) {
                    rc.setVisibility(View.VISIBLE);
                    root.findViewById(R.id.usernot_signed_in).setVisibility(View.GONE);
                    root.findViewById(R.id.usernone_published_layout).setVisibility(View.GONE);
                } else {
                    rc.setVisibility(View.GONE);
                    root.findViewById(R.id.usernot_signed_in).setVisibility(View.GONE);
                    root.findViewById(R.id.usernone_published_layout).setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void scrollTo(int pos) {
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_myworks_published, container, false);
        RecyclerView rc = (RecyclerView) view.findViewById(R.id.myworks_published_view);
        // The list starts with no adapter; loadWorks swaps in the real one once a user is known.
        UiHelper.setupAdaptiveList(getContext(), rc, null);
        setupSignIn(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // worksAdapter is null until a user is signed in; otherwise the posts reload each time the
        // fragment resumes.
        if (worksAdapter != null) {
            worksAdapter.loadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterAndRelease();
    }

    private void unregisterAndRelease() {
        // The listener is removed before the adapter is released, so a user change can no longer
        // reach updateState for this view once it is torn down.
        AppManagement.getInstance().removeUserListener(publishListener);
        releaseAdapter();
    }

    private AppManagement.UserListener publishListener = new AppManagement.UserListener() {
        @Override
        public void onUserChanged(UserProfile user) {
            updateState(user, getView());
        }
    };

    private void setupSignIn(View view) {
        final UiRoundButton signInBtn = (UiRoundButton) view.findViewById(R.id.btn_sign_in);
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result of the login check is ignored here; the list is updated later through
                // publishListener when the user changes.
                AppManagement.getInstance().startLoginIfNeeded(getContext());
            }
        });
        // The current state is applied before the listener is added, so the first layout does not
        // depend on a user-change event.
        updateState(AppManagement.getInstance().getCurrentUser(), view);
        AppManagement.getInstance().addUserListener(publishListener);
    }

    private void releaseAdapter() {
        if (worksAdapter != null) {
            // The adapter is set to null after release so that updateState builds a new one on the
            // next sign-in.
            worksAdapter.release();
            worksAdapter = null;
        }
    }

    private void loadWorks(View view) {
        if (view != null) {
            RecyclerView rc = (RecyclerView) view.findViewById(R.id.myworks_published_view);
            worksAdapter = new GalleryListAdapter(AppManagement.getInstance().getUserPostsFeed(AppManagement.getInstance().getUserId()),
                    view.findViewById(R.id.data_loading_view), null, getContext());
            worksAdapter.setCallback(countListener);
            worksAdapter.setRefreshLayout((SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_view));
            // swapAdapter with true removes and recycles the existing views, including the ones
            // from the null adapter set in onCreateView.
            rc.swapAdapter(worksAdapter, true);
        }
    }

    private void updateState(UserProfile user, View view) {
        if (view != null) {
            RecyclerView rc = (RecyclerView) view.findViewById(R.id.myworks_published_view);
            if (user == null) {
                view.findViewById(R.id.usernot_signed_in).setVisibility(View.VISIBLE);
                view.findViewById(R.id.usernone_published_layout).setVisibility(View.GONE);
                view.findViewById(R.id.data_loading_view).setVisibility(View.GONE);
                rc.setVisibility(View.GONE);
                // Signing out drops the adapter, so the next signed-in update goes down the branch
                // that calls loadWorks.
                releaseAdapter();
            } else if (worksAdapter == null) {
                view.findViewById(R.id.usernot_signed_in).setVisibility(View.GONE);
                view.findViewById(R.id.usernone_published_layout).setVisibility(View.GONE);
                view.findViewById(R.id.data_loading_view).setVisibility(View.VISIBLE);
                rc.setVisibility(View.GONE);
                loadWorks(view);
            } else if (AppManagement.getInstance().isBusy()) {
                // The busy flag is cleared before the reload, so each time it is set it causes
                // only one reload.
                AppManagement.getInstance().setBusy(false);
                worksAdapter.loadData();
            }
        }
    }
}

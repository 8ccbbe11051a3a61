/*
 * Lists user profiles from a pager, showing avatar, name, an optional total-likes count and a
 * follow button per row. Tapping a row reports the profile and its key to a UserClickListener. The
 * follow button toggles following through AppManagement and redraws the row. Optional progress and
 * empty views are switched in onDataUpdated, which the base adapter runs after each loaded page
 * and after its delayed start-up update.
 */
package com.dravitix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.customviews.UiButton;
import fun.run.race.taprunwithcolor.customviews.UiTextView;
import fun.run.race.taprunwithcolor.manager.AppManagement;

import java.util.Locale;

public class UserListAdapter extends RecyclerRestAdapter {

    public interface UserClickListener {
        void onItemClick(UserProfile user, String key);
    }

    /**
     * The single view given is used as the progress indicator and stays visible until the first
     * update; no empty view is used.
     */
    public UserListAdapter(AppManagement.Pager<UserProfile> dataSource, View emptyView) {
        super(dataSource);
        progressView = emptyView;
        if (progressView != null) {
            progressView.setVisibility( View.VISIBLE);
        }
    }

    /**
     * Shows progress and hides the empty view until onDataUpdated decides which one applies.
     */
    public UserListAdapter(AppManagement.Pager<UserProfile> dataSource, View progressView, View emptyView) {
        super(dataSource);
        this.progressView = progressView;
        this.emptyView = emptyView;
        if (progressView != null) {
            progressView.setVisibility( View.VISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility( View.GONE);
        }
    }

    /**
     * No progress or empty view; a true hideNofLikes blanks the likes column in every row.
     */
    public UserListAdapter(AppManagement.Pager<UserProfile> dataSource, boolean hideNofLikes) {
        super(dataSource);
        hideCounts = hideNofLikes;
    }

    public void setItemListener(UserClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((UserViewHolder) viewHolder,i);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context ctx = viewGroup.getContext();
        View view = LayoutInflater.from(ctx).inflate(R.layout.row_user_view, viewGroup, false);
        return new UserViewHolder(view);
    }

    public void bindViewHolder(UserViewHolder viewHolder, int position) {
        final UserProfile user = (UserProfile) getItem(position,null);
        viewHolder.username.setText(user.getDisplayName());
        if (hideCounts) {
            viewHolder.likesCount.setText("");
        } else {
            // Formatted with the default locale's digits.
            viewHolder.likesCount.setText(String.format(Locale.getDefault(), "%d", user.getPublishedTotalLikes()));
        }
        AppManagement.getInstance().displayProfileImage(user.getProfilePicture(), viewHolder.profilePic);

        String currentKey = AppManagement.getInstance().getUserId();
        String userKey = getItemKey(position);
        // The follow button appears only when someone is signed in and the row is not that user.
        // With current key u1, row u2 shows Follow or Following, while row u1 hides the button.
        if (currentKey != null && !currentKey.equals(userKey)) {
            viewHolder.followButton.setVisibility(View.VISIBLE);
            if (AppManagement.getInstance().isFollowing(userKey)) {
                // Following is shown dimmed at half alpha.
                viewHolder.followButton.setAlpha(0.5f);
                viewHolder.followButton.setText(R.string.btn_following);
            } else {
                viewHolder.followButton.setAlpha(1f);
                viewHolder.followButton.setText(R.string.btn_follow);
            }
        } else {
            viewHolder.followButton.setVisibility(View.GONE);
        }

    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView profilePic;
        UiTextView username;
        UiTextView likesCount;
        UiButton followButton;
        View container;

        public UserViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.user_list_container);
            profilePic = (ImageView)itemView.findViewById(R.id.user_list_profile_pic);
            username = (UiTextView)itemView.findViewById(R.id.user_list_username);
            likesCount = (UiTextView)itemView.findViewById(R.id.user_list_nof_likes);
            followButton = (UiButton)itemView.findViewById(R.id.user_list_follow_btn);

            followButton.setOnClickListener(followClickListener);
            container.setOnClickListener(itemClickListener);
        }

        /**
         * Calls notifyItemChanged(id) right away, then notifyItemChanged(pos) again when the result arrives. pos is looked up
         * again with indexOfItem because rows may have moved in the meantime; if the user is gone,
         * the second call is skipped.
         */
        private View.OnClickListener followClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int id = getAdapterPosition();
                String currentKey = AppManagement.getInstance().getUserId();
                // Dropped when the row has no adapter position or nobody is signed in.
                if (id < 0 || currentKey == null)
                    return;

                // Toggle now
                final UserProfile user = (UserProfile) getItem(id,null);
                AppManagement.getInstance().toggleFollow(getItemKey(id), new AppManagement.ResultCallback() {
                    @Override
                    public void onResult(boolean success, Object data) {
                        int pos = indexOfItem(user);
                        if (pos >= 0) {
                            UserListAdapter.this.notifyItemChanged(pos);
                        }
                    }
                });
                UserListAdapter.this.notifyItemChanged(id);
            }
        };

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fires only when a listener is set and the row still has a position; the key
                // comes from the parallel key list.
                if (listener != null) {
                    int id = getAdapterPosition();
                    if (id >= 0) {
                        listener.onItemClick((UserProfile) getItem(id,null), getItemKey(id));
                    }
                }
            }
        };
    }

    /**
     * The progress view is hidden after every update. The empty view shows only when getItemCount() is 0.
     */
    @Override
    protected void onDataUpdated() {
        // Progress is hidden on every update; the empty view appears only when getItemCount() is
        // 0.
        if (progressView != null) {
            progressView.setVisibility( View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility( (getItemCount() <= 0) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Optional; taps on rows are ignored while it is null.
     */
    private UserClickListener listener;
    private boolean hideCounts = false;

    /**
     * Both views may be null, and every use checks for that.
     */
    private View progressView;
    private View emptyView;
}

/*
 * Binds gallery entries from a pager into a RecyclerView. Each row shows either an inserted layout
 * in place of the post, or a post card with author, date, image, comment count and like state.
 * Each view holder attaches its click listeners once and resolves the adapter position at click
 * time. It then acts on that entry: liking from the like button or a double tap on the image,
 * opening comments, likers or the author's list, and offering delete or report from an options
 * dropdown. onDataUpdated hides the empty view, reports the item count and scrolls once to a
 * pending published post.
 */
package com.dravitix;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfUserPublishList;
import fun.run.race.taprunwithcolor.customviews.UiTextView;
import fun.run.race.taprunwithcolor.manager.AppManagement;
import fun.run.race.utils.DoubleClickListener;

import java.util.Locale;

public class GalleryListAdapter extends RecyclerRestAdapter {

    private View emptyView;
    private PublishCallback callback;
    /**
     * Id of a post to scroll to after a data update; cleared after one lookup.
     */
    private String pendingPublishId;
    private boolean allowProfileClick = true;
    /**
     * Static, so every adapter instance shares the context passed to the most recent constructor;
     * every getItem call in this class passes it.
     */
    public static Context appContext;



    /**
     * The empty view starts visible and stays so until onDataUpdated first runs.
     */
    public GalleryListAdapter(AppManagement.Pager<GalleryEntry> pager, View emptyView, String pendingPublishId, Context context) {
        super(pager);

        this.pendingPublishId = pendingPublishId;
        this.emptyView = emptyView;

        if (this.emptyView != null)
            this.emptyView.setVisibility(View.VISIBLE);

        appContext = context;
        recentLoaded = false;



    }

    public void setCallback(PublishCallback callback) {
        this.callback = callback;
    }

    /**
     * When false, taps on the avatar and profile area do nothing.
     */
    public void setAllowProfileClick(boolean allow) {
        allowProfileClick = allow;
    }

    /**
     * Holder for a published item row
     */
    public class PublishViewHolder extends RecyclerView.ViewHolder {

        View cardView;
        ImageView avatarView;
        ImageView postImageView;

        UiTextView userNameView;
        UiTextView dateView;

        UiTextView likeCountView;
        UiTextView commentCountView;
        ImageView optionButton;
        ImageView likeIcon;
        LinearLayout adContainer;

        LinearLayout itemLayout;

        /**
         * Listeners are set once here; since they read the position at click time, a recycled
         * holder acts on whatever entry it is currently bound to.
         */
        public PublishViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.card_publish);

            avatarView = (ImageView) itemView.findViewById(R.id.userimage);
            postImageView = (ImageView) itemView.findViewById(R.id.iv_post_image);

            userNameView = (UiTextView) itemView.findViewById(R.id.username);
            dateView = (UiTextView) itemView.findViewById(R.id.publishdate);

            likeCountView = (UiTextView) itemView.findViewById(R.id.likeTextView);
            commentCountView = (UiTextView) itemView.findViewById(R.id.commentsTextView);
            optionButton = (ImageView) itemView.findViewById(R.id.option_View);
            likeIcon = (ImageView) itemView.findViewById(R.id.likesImageView);

            postImageView.setOnClickListener(imageClickListener);
            optionButton.setOnClickListener(optionClickListener);
            avatarView.setOnClickListener(profileClickListener);

            // adContainer and itemLayout are alternatives: bindPublishedItem shows exactly one of
            // them.
            adContainer = (LinearLayout) itemView.findViewById(R.id.llad);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.llItem);

            itemView.findViewById(R.id.userprofile_detail).setOnClickListener(profileClickListener);
            itemView.findViewById(R.id.btn_likes).setOnClickListener(likeClickListener);
            itemView.findViewById(R.id.btn_comments).setOnClickListener(commentClickListener);
            itemView.findViewById(R.id.tv_who_like).setOnClickListener(likersClickListener);
        }

        /**
         * The count is formatted with the default locale, so its digits follow the device's
         * locale.
         */
        public void updateLikes(boolean isLiked, long likeCount) {
            likeCountView.setText(String.format(Locale.getDefault(), "%d", likeCount));
            if (isLiked)
                likeIcon.setImageResource(R.drawable.ic_user_liked);
            else
                likeIcon.setImageResource(R.drawable.ic_user_like);
        }

        /**
         * Returns early when AppManagement starts a login flow or no user id is known. Otherwise
         * toggleLike returns the new liked state, and the row is updated at once from it and the
         * entry's like count, without waiting for the result callback.
         */
        private void toggleLike(int pos) {
            final GalleryEntry item = (GalleryEntry) getItem(pos, appContext);
            final String itemId = GalleryListAdapter.this.getItemKey(pos);

            Context context = likeIcon.getContext();
            if (AppManagement.getInstance().startLoginIfNeeded(context)) {
                return;
            }
            if (AppManagement.getInstance().getUserId() == null) {
                return;
            }

            boolean isLiked = AppManagement.getInstance().toggleLike(item, itemId, new AppManagement.ResultCallback() {
                @Override
                public void onResult(boolean success, Object data) {
                }
            });
            updateLikes(isLiked, item.getGalleryLikeCount());
        }

        private void onLikeResult(GalleryEntry item, String itemId) {

        }

        private View.OnClickListener optionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final int pos = getAdapterPosition();
                // A negative position means the holder is no longer bound to an item, for example
                // during removal, so the click is ignored.
                if (pos < 0)
                    return;

                if (AppManagement.getInstance().startLoginIfNeeded(view.getContext()))
                    return;

                final GalleryEntry item = (GalleryEntry) getItem(pos, appContext);
                final String itemId = GalleryListAdapter.this.getItemKey(pos);

                String userId = AppManagement.getInstance().getUserId();
                // Without both ids it cannot choose between the author's option and everyone
                // else's, so no menu is shown.
                if (userId == null || item.getAuthorUid() == null)
                    return;

                DropdownDialog dlg = DropdownDialog.create(view.getContext(), R.dimen.dlg_picture_options_width, new DropdownDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int optionId, Object data) {
                        // data is the adapter position stored with the option added below.
                        if ((Integer) data < 0)
                            return;

                        if (optionId == 0) { // Delete
                            // Deletion is confirmed first; the no button has no action and only
                            // closes the confirmation.
                            ConfirmDialog dlg = ConfirmDialog.create(view.getContext())
                                    .setMessage(R.string.publish_delete_query)
                                    .setCancelButton(R.string.dialog_no, null)
                                    .setOkButton(R.string.publish_delete_ok, R.color.light_blue_button, new ConfirmDialog.ButtonAction() {
                                        @Override
                                        public void onTap() {
                                            AppManagement.getInstance().deletePost(item, itemId, new AppManagement.ResultCallback() {
                                                @Override
                                                public void onResult(boolean ok, Object data) {
                                                    // The row is removed only after deletePost reports
                                                    // success. The position is looked up again by id
                                                    // here, since the list may have changed.
                                                    if (ok) {
                                                        int current = indexOfId(itemId);
                                                        if (current >= 0) {
                                                            removeItem(current);
                                                            GalleryListAdapter.this.notifyItemRemoved(current);
                                                        }
                                                    }
                                                    else
                                                        Toast.makeText(view.getContext(), "Failed to delete the picture.", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    });
                            dlg.show();
                        }
                        else if (optionId == 1) { // Report
                            onLikeResult(item, itemId);
                        }
                    }
                });
                dlg.setTitleRes(R.string.dropdown_picture_options);

                // Exactly one option is offered: the author gets id 0, unpublish, and anyone else
                // gets id 1, report, in red.
                if (userId.equals(item.getAuthorUid()))
                    dlg.addItem(0, "Unpublish picture", pos);
                else
                    dlg.addItem(1, R.color.red_color_text, "Report picture", pos);

                dlg.show();
            }
        };

        private View.OnClickListener commentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = getAdapterPosition();
                // The context is cast to AppCompatActivity, so this row must be inflated within
                // one to open the comments dialog.
                if (pos >= 0)
                    PublishCommentsDialog.show((androidx.appcompat.app.AppCompatActivity) view.getContext(), (GalleryEntry) getItem(pos, appContext), GalleryListAdapter.this.getItemKey(pos));
            }
        };

        private View.OnClickListener profileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = getAdapterPosition();
                if (pos < 0)
                    return;

                if (!allowProfileClick)
                    return;

                Context context = avatarView.getContext();
                ActOfUserPublishList.start(context, (GalleryEntry) getItem(pos, appContext), null);
            }
        };

        private View.OnClickListener likeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = getAdapterPosition();
                if (pos >= 0)
                    toggleLike(pos);
            }
        };

        private DoubleClickListener imageClickListener = new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                // A double tap on the image toggles the like just as the like button does; a
                // single tap does nothing.
                int pos = PublishViewHolder.this.getAdapterPosition();
                if (pos >= 0)
                    toggleLike(pos);
            }

            @Override
            public void onSingleClick(View v) {
            }
        };

        private View.OnClickListener likersClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = getAdapterPosition();
                if (pos < 0)
                    return;

                // The likers dialog opens only when the entry has at least one like.
                if (((GalleryEntry) getItem(pos, appContext)).getGalleryLikeCount() > 0)
                    WhoLikedDialog.show((androidx.appcompat.app.AppCompatActivity) view.getContext(), GalleryListAdapter.this.getItemKey(pos));
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast always holds, because onCreateViewHolder creates only PublishViewHolder
        // instances.
        bindPublishedItem((PublishViewHolder) holder, position);
    }

    @Override
    public PublishViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PublishViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user_published, parent, false));
    }

    public void bindPublishedItem(PublishViewHolder holder, int position) {
        boolean isAdcontainer=UserFilterGridFragment.isShown;

        if(isAdcontainer){
            UserFilterGridFragment.isShown=false;
        }
        Log.d("GalleryListAdapter", "onBindViewHolder: layout------>"+((GalleryEntry) getItem(position, GalleryListAdapter.appContext)).getLayout());
        // An entry carrying a layout is shown in place of the post: the card content is hidden and
        // that layout fills adContainer.
        if(((GalleryEntry) getItem(position, GalleryListAdapter.appContext)).getLayout()!=null){
            LinearLayout galleryContainer = ((GalleryEntry) getItem(position, GalleryListAdapter.appContext)).getLayout();
            // Clears whatever an earlier binding placed in this recycled holder's container.
            if (holder.adContainer.getChildCount()>0){
                holder.adContainer.removeAllViews();
            }
            // A View can have only one parent, and this layout may still sit in another holder's
            // container, so it is detached first; addView would otherwise throw.
            if(galleryContainer.getParent()!=null){
                ((ViewGroup) galleryContainer.getParent()).removeView(galleryContainer);
            }

            holder.adContainer.addView(galleryContainer);
            holder.adContainer.setVisibility(View.VISIBLE);
            holder.itemLayout.setVisibility(View.GONE);
            Log.d("GalleryListAdapter", "onBindViewHolder: adview------>"+position);

        }else{
            holder.adContainer.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.VISIBLE);
            GalleryEntry item = (GalleryEntry) getItem(position, GalleryListAdapter.appContext);
            holder.userNameView.setText(item.getAuthorDisplayName());
            // A timestamp of 0 blanks the date instead of formatting a relative time.
            if (item.getGalleryTimestamp() == 0)
                holder.dateView.setText(null);
            else
                holder.dateView.setText(UiHelper.TimeAgoLong.formatRelative(item.getGalleryTimestamp()));

            AppManagement.getInstance().displayProfileImage(item.getAuthorProfilePicture(), holder.avatarView);

            // Clearing first stops a recycled holder from showing the previous post's image while
            // the new one loads.
            holder.postImageView.setImageDrawable(null);

            // The URL is mainUrl, then c_img/publish/, the author uid and the entry's art path
            // joined by a slash; for uid u1 and path a.jpg it ends in c_img/publish/u1/a.jpg.
            ImageLoader.with(holder.postImageView.getContext()).load(AppManagement.mainUrl + "c_img/publish/" + item.getAuthorUid() + "/" + item.getGalleryArtUrl())
                    .tag("library")
                    .into(holder.postImageView);

            holder.commentCountView.setText(String.format(Locale.getDefault(), "%d", item.getCommentCount()));
            // The post counts as liked if the entry says so or if AppManagement reports its key as
            // liked; either source is enough to show the filled icon.
            holder.updateLikes(item.isLiked() || AppManagement.getInstance().isLiked(getItemKey(position)), item.getGalleryLikeCount());
        }

    }

    @Override
    protected void onDataUpdated() {
        // Any update hides the empty view, even one that leaves the list with no items.
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);

        if (callback != null) {
            callback.onItemCountChanged(getItemCount());

            // Scroll to the posted post
            if (pendingPublishId != null) {
                // The pending id is only looked up when a callback is set. It is cleared even if
                // not found, so an id missing from the list causes no scroll and later updates do
                // not retry.
                int pos = indexOfId(pendingPublishId);
                pendingPublishId = null;
                if (pos >= 0)
                    callback.scrollTo(pos);
            }
        }
    }

    /**
     * scrollTo receives the adapter position found for the pending post; onItemCountChanged
     * receives getItemCount after each data update.
     */
    public interface PublishCallback {
        void scrollTo(int pos);
        void onItemCountChanged(int count);
    }
}

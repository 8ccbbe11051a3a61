/*
 * Shows one publish and its comments in a RecyclerView: position 0 is a header row for the publish
 * itself, and every later position is a comment row. The rows come from a pager handed to the base
 * adapter. After each update, onDataUpdated re-inserts one blank placeholder comment keyed "title"
 * at index 0, so list indexes line up with the header. The publish, its id, the host context and
 * edit requests all go through the Callbacks given to setCallbacks. Binding and the header's like
 * handlers use those callbacks without a null check, so setCallbacks must run before any row is
 * bound. A deleted comment's row is removed by its key once the deleteComment callback reports
 * success.
 */
package com.dravitix;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfUserPublishList;
import fun.run.race.taprunwithcolor.customviews.UiTextView;
import fun.run.race.taprunwithcolor.manager.AppManagement;

import java.util.Locale;

public class PublishCommentsAdapter extends RecyclerRestAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Every holder created by onCreateViewHolder is a BaseViewHolder subclass, so this cast
        // holds for all rows.
        bindViewHolder((BaseViewHolder) viewHolder,i);
    }

    /**
     * Supplies what rows need beyond the comment list: the context for dialogs, the publish shown
     * in the header and its key, a sink for the item count, and a sink for edit requests.
     */
    public interface Callbacks  {
        Context getContext();
        GalleryEntry getPublish();
        String getPublishId();
        /**
         * Receives getItemCount(), which includes the header placeholder: 3 loaded comments report 4.
         */
        void onCountChanged(int count);
        /**
         * Called from the comment author's options menu with the comment's item key and the
         * comment; this adapter does not change the list for edits.
         */
        void onCommentEdit(String commentKey, Comment comment);
    }

    /**
     * Null until setCallbacks. onDataUpdated and the comment-row click handlers check for null,
     * while bindViewHolder and the header handlers use it directly.
     */
    private Callbacks callbacks;

    /**
     * The base constructor either starts a load or posts a delayed update at once, so
     * onDataUpdated may run before setCallbacks has been called.
     */
    public PublishCommentsAdapter(AppManagement.Pager dataSource) {
        super(dataSource);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 1 comes only from position 0 (see getItemViewType) and gets the publish layout;
        // every other type gets a comment row.
        if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_user_published, viewGroup, false);
            return new PublishedViewHolder(view);
        } else  {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_user_publish_comments, viewGroup, false);
            return new CommentViewHolder(view);
        }
    }

    public void bindViewHolder(BaseViewHolder viewHolder, int position) {
        // Read for every row, header or comment, so callbacks must already be set when binding
        // starts.
        GalleryEntry publish = callbacks.getPublish();
        if (viewHolder instanceof PublishedViewHolder) {
            PublishedViewHolder holder = (PublishedViewHolder) viewHolder;
            // The header reuses the published-row layout, so its comments button and options icon
            // are hidden here.
            holder.commentsButton.setVisibility(View.GONE);
            holder.optionView.setVisibility(View.GONE);
            holder.username.setText(publish.getAuthorDisplayName());
            // A timestamp of 0 is treated as unknown and leaves the date blank instead of
            // formatting a relative time.
            if (publish.getGalleryTimestamp() == 0) {
                holder.publishDate.setText(null);
            } else {
                holder.publishDate.setText(UiHelper.TimeAgoLong.formatRelative(publish.getGalleryTimestamp()));
            }
            AppManagement.getInstance().displayProfileImage(publish.getAuthorProfilePicture(), holder.userImage);

            // Cleared first so that a recycled header does not keep showing the previous image
            // while the new one loads.
            holder.postImage.setImageDrawable(null);
            // The path is the publish folder, then the author uid, then the art file; for author
            // u1 and file a.png, that gives mainUrl followed by c_img/publish/u1/a.png.
            ImageLoader.with(holder.postImage.getContext()).load(AppManagement.mainUrl+"c_img/publish/"+publish.getAuthorUid()+"/"+publish.getGalleryArtUrl())
                    .tag("library")
                    .into(holder.postImage);

            // The icon shows as liked if either the publish says so or the app-wide like record
            // holds this publish id; either source alone is enough.
            boolean likesImage = publish.isLiked() || AppManagement.getInstance().isLiked(callbacks.getPublishId());
            holder.setLikes(likesImage, publish.getGalleryLikeCount());
        } else {
            CommentViewHolder holder = (CommentViewHolder) viewHolder;
            Comment comment = (Comment) getItem(position,null);

            // A comment with no author uid is shown blank, which clears every field that a
            // recycled holder may still carry.
            if (comment.getAuthorUid() == null) {
                holder.commentUser.setText("");
                holder.profilePic.setImageBitmap(null);
                holder.commentText.setText("");
                holder.commentTime.setText("");
            } else {
                holder.commentUser.setText(comment.getAuthor());
                holder.commentTime.setText(UiHelper.TimeAgoShort.formatRelative(comment.getTimestamp()));
                holder.commentText.setText(comment.getText());

                // Any signed-in user gets the options button; what the menu offers is decided
                // later, when it is opened.
                if (AppManagement.getInstance().getUserId() != null) {
                    holder.optionsButton.setVisibility(View.VISIBLE);
                } else {
                    holder.optionsButton.setVisibility(View.GONE);
                }
                // The comment author's picture is loaded by uid, whereas the header passes the
                // publish's stored picture directly.
                AppManagement.getInstance().loadUserProfileImage(comment.getAuthorUid(), holder.profilePic);
            }
        }
    }

    @Override
    protected void onDataUpdated() {
        // Keep a single placeholder entry at the top of the list for the publish header row
        int ndx = itemIds.indexOf("title");
        // The lists may still hold the placeholder from an earlier update, so it is removed first
        // to keep exactly one. For example, [title, c1, c2] plus a new c3 becomes [c1, c2, c3] and
        // then [title, c1, c2, c3].
        if (ndx >= 0) {
            itemIds.remove(ndx);
            items.remove(ndx);
        }

        // A blank Comment fills index 0 so that items and itemIds stay the same length and the
        // header position still holds a Comment.
        Comment nullComment = new Comment();
        items.add(0, nullComment);
        itemIds.add(0, "title");

        // Skipped when an update arrives before setCallbacks; the count then reported includes the
        // placeholder.
        if (callbacks != null) {
            callbacks.onCountChanged(getItemCount());
        }
    }

    /**
     * 1 only at position 0, which onCreateViewHolder turns into the header row.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 0;
    }

    /**
     * Header row for the publish. It is an inner class so that its like handlers can reach
     * callbacks and redraw through setLikes.
     */
    public class PublishedViewHolder extends BaseViewHolder {

        UiTextView likeText;
        UiTextView username;
        LinearLayout commentsButton;
        ImageView optionView;
        UiTextView publishDate;
        ImageView postImage, userImage,likesIcon;
        public PublishedViewHolder(View itemView) {
            super(itemView);

            userImage = (ImageView)itemView.findViewById(R.id.userimage);
            postImage = (ImageView) itemView.findViewById(R.id.iv_post_image);
            username = (UiTextView) itemView.findViewById(R.id.username);
            publishDate = (UiTextView) itemView.findViewById(R.id.publishdate);
            likeText = (UiTextView) itemView.findViewById(R.id.likeTextView);
            likesIcon = (ImageView)itemView.findViewById(R.id.likesImageView);
            commentsButton = (LinearLayout) itemView.findViewById(R.id.btn_comments);
            optionView = (ImageView) itemView.findViewById(R.id.option_View);

            postImage.setOnClickListener(imageClickListener);
            itemView.findViewById(R.id.btn_likes).setOnClickListener(likeClickListener);
            itemView.findViewById(R.id.tv_who_like).setOnClickListener(whoLikeClickListener);
        }

        /**
         * Writes the count with the default locale's digits and chooses the liked or unliked icon;
         * the flag does not change the count shown.
         */
        public void setLikes(boolean likes, long likeCount) {
            likeText.setText(String.format(Locale.getDefault(), "%d", likeCount));
            if (likes) {
                likesIcon.setImageResource(R.drawable.ic_user_liked);
            } else {
                likesIcon.setImageResource(R.drawable.ic_user_like);
            }
        }

        private void toggleLike() {
            GalleryEntry publish = callbacks.getPublish();
            String publishId = callbacks.getPublishId();
            // Stops when startLoginIfNeeded returns true or no user id is available afterwards.
            if (AppManagement.getInstance().startLoginIfNeeded(likesIcon.getContext()))
                return;
            if (AppManagement.getInstance().getUserId() == null)
                return;

            // The icon is set from toggleLike's return value without waiting for the result
            // callback, which does nothing. The count is re-read from the publish, so it shows
            // whatever toggleLike left on it.
            boolean hasLike = AppManagement.getInstance().toggleLike(publish, publishId, new AppManagement.ResultCallback() {
                @Override
                public void onResult(boolean success, Object data) {

                }
            });
            setLikes(hasLike, publish.getGalleryLikeCount());
        }

        /**
         * A double tap on the post image toggles the like; single taps do nothing.
         */
        private fun.run.race.utils.DoubleClickListener imageClickListener = new fun.run.race.utils.DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                toggleLike();
            }

            @Override
            public void onSingleClick(View v) {

            }
        };

        /**
         * The like button takes the same path as the double tap.
         */
        private View.OnClickListener likeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike();
            }
        };

        private View.OnClickListener whoLikeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The who-liked dialog opens only for a signed-in user, and only when the publish
                // has at least one like.
                if (AppManagement.getInstance().getUserId() == null)
                    return;

                // The view's context is unwrapped one ContextWrapper level to reach the
                // AppCompatActivity the dialog needs; a context wrapped any other way fails the
                // cast.
                if (callbacks.getPublish().getGalleryLikeCount() > 0) {
                    // Show the user list dialog
                    WhoLikedDialog.show((AppCompatActivity)((ContextWrapper) v.getContext()).getBaseContext(), callbacks.getPublishId());
                }
            }
        };
    }


    /**
     * Comment row. Its click handlers look up the comment by getAdapterPosition at click time
     * rather than keeping the comment from bind time.
     */
    public class CommentViewHolder extends BaseViewHolder {

        UiTextView commentUser;
        ImageView profilePic;
        UiTextView commentText;
        View optionsButton;
        UiTextView commentTime;

        public CommentViewHolder(View itemView) {
            super(itemView);

            commentUser = (UiTextView) itemView.findViewById(R.id.comments_user);
            profilePic = (ImageView) itemView.findViewById(R.id.usercomments_profile_pic);
            commentText = (UiTextView) itemView.findViewById(R.id.usercomments_text);
            commentTime = (UiTextView) itemView.findViewById(R.id.usercomments_time);
            optionsButton = itemView.findViewById(R.id.comments_option);

            optionsButton.setOnClickListener(optionsClickListener);
            itemView.findViewById(R.id.comments_cointainerr).setOnClickListener(userListClickListener);
        }

        private void bindComment(final Comment commentData, final String key) {

        }

        /**
         * Builds a DropdownDialog whose entries depend on the viewer. The comment's author gets
         * Edit and Delete; anyone else gets Report, plus Delete if they own the publish. Each
         * entry carries the row position captured at click time.
         */
        private View.OnClickListener optionsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int itemPosition = getAdapterPosition();
                // A negative position means the row is no longer attached to adapter data, so the
                // click is dropped.
                if (itemPosition < 0 || callbacks == null)
                    return;

                final Comment commentData = (Comment) getItem(itemPosition,null);
                final GalleryEntry publish = callbacks.getPublish();
                String userKey = AppManagement.getInstance().getUserId();
                if (userKey == null) return;

                final DropdownDialog.ItemSelectListener listener;
                int widthResId = R.dimen.dlg_picture_options_width;
                // The author check chooses the menu: with userKey u1 and comment author u1, the
                // Edit/Delete menu is built.
                if (userKey.equals(commentData.getAuthorUid())) {
                    listener = new DropdownDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int id, Object data) {
                            // data is the Integer passed to addItem, which is the position from
                            // when the menu opened.
                            final int position = (Integer) data;
                            if (position >= 0) {
                                Comment comment = (Comment) getItem(position,null);
                                final String key = getItemKey(position);
                                // In this menu, id 0 is Edit and the only other id added is 1,
                                // which is Delete.
                                if (id == 0) {
                                    callbacks.onCommentEdit(key, comment);
                                } else {
                                    // Only the key goes into the callback, because rows may shift
                                    // before the delete finishes and a position could then name
                                    // another comment.
                                    AppManagement.getInstance().deleteComment(callbacks.getPublish(), callbacks.getPublishId(), key, new AppManagement.ResultCallback() {
                                        @Override
                                        public void onResult(boolean success, Object data) {
                                            if (success) {
                                                // On success, the row removed is the one whose key
                                                // matches the deleted comment.
                                                int currentPosition = itemIds.indexOf(key);
                                                // If the key is gone by then, for example because an
                                                // update replaced the list, nothing is removed.
                                                if (currentPosition >= 0) {
                                                    // removeItem changes both lists before
                                                    // notifyItemRemoved, so RecyclerView sees a count
                                                    // that already matches.
                                                    removeItem(currentPosition);
                                                    PublishCommentsAdapter.this.notifyItemRemoved(currentPosition);
                                                }
                                            } else {
                                                // The toast uses the clicked view's context because
                                                // it may appear after the dialog has closed.
                                                Toast.makeText(v.getContext(), "Failed to delete the comment", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    };

                    DropdownDialog dlg = DropdownDialog.create(callbacks.getContext(), widthResId, listener);
                    dlg.setTitleRes(R.string.dropdown_comment_options);
                    dlg.addItem(0, "Edit comment", itemPosition);
                    dlg.addItem(1, "Delete comment", itemPosition);
                    dlg.show();

                } else {
                    // In this menu, id 0 is Delete (only for the publish owner) and id 2 is
                    // Report; id 1 is never added.
                    listener = new DropdownDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int id, Object data) {
                            final int position = (Integer) data;
                            if (position >= 0) {
                                Comment comment = (Comment) getItem(position,null);
                                final String key = getItemKey(position);
                                if (id == 0) {
                                    // Delete follows the same key-based lookup and removal as in
                                    // the author's menu.
                                    AppManagement.getInstance().deleteComment(callbacks.getPublish(), callbacks.getPublishId(), key, new AppManagement.ResultCallback() {
                                        @Override
                                        public void onResult(boolean success, Object data) {
                                            if (success) {
                                                int currentPosition = itemIds.indexOf(key);
                                                if (currentPosition >= 0) {
                                                    removeItem(currentPosition);
                                                    PublishCommentsAdapter.this.notifyItemRemoved(currentPosition);
                                                }
                                            } else {
                                                Toast.makeText(v.getContext(), "Failed to delete the comment", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                } else if (id != 1 && id == 2) {
                                    // Report the comment
                                    bindComment(comment, key);
                                }
                            }
                        }
                    };

                    DropdownDialog dlg = DropdownDialog.create(callbacks.getContext(), widthResId, listener);
                    dlg.setTitleRes(R.string.dropdown_comment_options);
                    // Only the publish's author can delete other people's comments.
                    if (userKey.equals(publish.getAuthorUid())) {
                        dlg.addItem(0, "Delete comment", itemPosition);
                    }
                    // Report is added for every non-author and uses the red text colour.
                    dlg.addItem(2, R.color.red_color_text, "Report this comment", itemPosition);
                    dlg.show();
                }
            }
        };

        /**
         * Tapping the comment body fetches the author's profile and opens their publish list;
         * nothing opens if the key or the profile comes back null.
         */
        private View.OnClickListener userListClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final int id = getAdapterPosition();
                if (id < 0 || callbacks == null)
                    return;
                Comment commentData = (Comment) getItem(id,null);
                AppManagement.getInstance().fetchUser(commentData.getAuthorUid(),  new AppManagement.UserResultCallback() {
                    @Override
                    public void onUserLoaded(String userKey, UserProfile userProfile) {
                        if  (userKey != null && userProfile != null) {
                            ActOfUserPublishList.start(view.getContext(),userProfile,userKey,null);
                        }
                    }
                });
            }
        };



    }


}

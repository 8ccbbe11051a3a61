/*
 * Shows one post's comments and lets the user write a new comment or change an existing one. setup
 * must run first to store the post and wire the send button. start then creates the comments
 * adapter once, and stop releases it and detaches it so a later start can build a fresh one. The
 * adapter reports an edit request through onCommentEdit, which fills editKey and editComment. A
 * non-null editKey makes the next send an edit of that comment rather than a new post. Leaving
 * edit mode clears both fields and the text box.
 */
package fun.run.race.taprunwithcolor.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitix.Comment;
import com.dravitix.GalleryEntry;
import com.dravitix.PublishCommentsAdapter;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.manager.AppManagement;

/**
 * The comments of one post: the post header and its comments, with a box to write a comment or,
 * in edit mode, to change one's own.
 */
public class UiUserComment extends LinearLayout implements PublishCommentsAdapter.Callbacks {
    /**
     * Null until setup; while null, start does nothing.
     */
    private String postId;
    private GalleryEntry post;
    private PublishCommentsAdapter adapter;
    /**
     * Non-null exactly while in edit mode.
     */
    private String editKey;
    private Comment editComment;

    public UiUserComment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(String postId, GalleryEntry post) {
        this.postId = postId;
        this.post = post;
        ((RecyclerView) findViewById(R.id.comments_list)).setLayoutManager(new LinearLayoutManager(getContext()));
        findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    public void start() {
        // Guarded so repeated start calls keep one adapter and one feed.
        if (adapter != null || postId == null) return;
        adapter = new PublishCommentsAdapter(AppManagement.getInstance().getCommentsFeed(post, postId));
        adapter.setCallbacks(this);
        ((RecyclerView) findViewById(R.id.comments_list)).setAdapter(adapter);
    }

    public void stop() {
        if (adapter != null) adapter.release();
        adapter = null;
        ((RecyclerView) findViewById(R.id.comments_list)).setAdapter(null);
    }

    public boolean isEditMode() {
        return editKey != null;
    }

    /**
     * Leaving edit mode clears the box; entering it needs onCommentEdit to have named the comment.
     */
    public void setEditMode(boolean editMode) {
        EditText input = findViewById(R.id.comment_input);
        if (!editMode) {
            editKey = null;
            editComment = null;
            input.setText("");
        } else if (editComment != null) {
            // With editMode true but no comment named yet, the box is left as it is.
            input.setText(editComment.getText());
        }
    }

    private void send() {
        EditText input = findViewById(R.id.comment_input);
        // Trimmed text: "  hi " is sent as "hi", and blank text is dropped.
        final String text = input.getText().toString().trim();
        // When sign-in is needed, startLoginIfNeeded returns true and nothing is sent.
        if (text.isEmpty() || AppManagement.getInstance().startLoginIfNeeded(getContext()))
            return;
        if (isEditMode()) {
            // Captured now, so the result updates the comment that was being edited even if edit
            // mode changes before the callback.
            final Comment comment = editComment;
            // Passes the old text along with the new one, together with the comment and post keys.
            AppManagement.getInstance().editComment(text, comment.getText(), editKey, postId, new AppManagement.ResultCallback() {
                @Override
                public void onResult(boolean success, Object result) {
                    if (success) {
                        // The local comment is changed and the list redrawn instead of reloading
                        // the feed.
                        comment.setText(text);
                        if (adapter != null) adapter.notifyDataSetChanged();
                        setEditMode(false);
                    } else {
                        Toast.makeText(getContext(), "Failed to edit the comment", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            AppManagement.getInstance().postComment(text, postId, post.getAuthorUid(), null, new AppManagement.ResultCallback() {
                @Override
                public void onResult(boolean success, Object result) {
                    if (success) {
                        input.setText("");
                        // After a new comment the feed is reloaded so the comment appears.
                        if (adapter != null) adapter.loadData();
                    } else {
                        Toast.makeText(getContext(), "Failed to post the comment", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public GalleryEntry getPublish() {
        return post;
    }

    @Override
    public String getPublishId() {
        return postId;
    }

    @Override
    public void onCountChanged(int count) {
    }

    @Override
    public void onCommentEdit(String commentKey, Comment comment) {
        // Comes from the adapter; the box is then filled with the comment's current text.
        editKey = commentKey;
        editComment = comment;
        setEditMode(true);
    }
}

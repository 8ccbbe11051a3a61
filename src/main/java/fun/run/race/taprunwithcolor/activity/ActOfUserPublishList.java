/*
 * Sends the app to one user's list of posts, starting either from a post's author fields or from a
 * user profile; both routes meet in one private start that packs the user key, name, picture and
 * target post id as intent extras. onCreate fills the header from those extras straight away, so
 * something shows before anything loads. It then builds the post list, whose adapter is given the
 * target id and scrolls the list through the callback. Next it fetches the user to refresh the
 * name and fill the counts and header style. The follow button toggles through AppManagement, and
 * after every toggle result the button is redrawn from the current sign-in and follow state.
 */
package fun.run.race.taprunwithcolor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitix.GalleryEntry;
import com.dravitix.GalleryListAdapter;
import com.dravitix.UiHelper;
import com.dravitix.UserProfile;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.customviews.UiFollowButton;
import fun.run.race.taprunwithcolor.manager.AppManagement;

/**
 * One user's published posts under a header with the user's name, picture, style and counts, and
 * a follow button for other signed-in users. The last argument of start names a post to scroll to.
 */
public class ActOfUserPublishList extends BaseActivity {
    /**
     * Created in onCreate and released in onDestroy.
     */
    private GalleryListAdapter adapter;
    /**
     * Read from the extras; it keys the post feed, the user fetch and the follow toggle, and is
     * compared with the signed-in id to hide the button.
     */
    private String userKey;

    public static void start(Context context, GalleryEntry post, String publishId) {
        // From a post, the author's uid, display name and picture describe the user.
        start(context, post.getAuthorUid(), post.getAuthorDisplayName(), post.getAuthorProfilePicture(), publishId);
    }

    public static void start(Context context, UserProfile user, String userKey, String publishId) {
        start(context, userKey, user.getDisplayName(), user.getProfilePicture(), publishId);
    }

    /**
     * The extra keys here must match those read in onCreate; publishId may be null, as the user
     * search passes, and then no target post is given to the adapter.
     */
    private static void start(Context context, String userKey, String name, String picture, String publishId) {
        context.startActivity(new Intent(context, ActOfUserPublishList.class).putExtra("userKey", userKey)
                .putExtra("name", name).putExtra("picture", picture).putExtra("publishId", publishId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_publish_list);
        Intent intent = getIntent();
        userKey = intent.getStringExtra("userKey");
        ((TextView) findViewById(R.id.user_name)).setText(intent.getStringExtra("name"));
        // Name and picture from the extras give an immediate header; fetchUser later replaces the
        // name with the stored one.
        AppManagement.getInstance().displayProfileImage(intent.getStringExtra("picture"), (ImageView) findViewById(R.id.user_picture));
        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final RecyclerView list = findViewById(R.id.publish_list);
        UiHelper.setupAdaptiveList(this, list, null);
        // The adapter receives the user's feed, the loading view to show while data arrives, and
        // the target post id.
        adapter = new GalleryListAdapter(AppManagement.getInstance().getUserPostsFeed(userKey), findViewById(R.id.data_loading_view), intent.getStringExtra("publishId"), this);
        adapter.setAllowProfileClick(false);
        adapter.setCallback(new GalleryListAdapter.PublishCallback() {
            @Override
            public void scrollTo(int pos) {
                // The adapter calls this with a list position, for example that of the target
                // post, and the list jumps to it without animation.
                list.scrollToPosition(pos);
            }

            @Override
            public void onItemCountChanged(int count) {
            }
        });
        list.setAdapter(adapter);

        final UiFollowButton followButton = findViewById(R.id.user_follow_btn);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagement.getInstance().toggleFollow(userKey, new AppManagement.ResultCallback() {
                    @Override
                    public void onResult(boolean success, Object count) {
                        // On success the result must be a Long follower count, since it is cast
                        // directly. The button is redrawn whether or not the toggle succeeded.
                        if (success) showFollowers((Long) count);
                        updateFollowButton();
                    }
                });
            }
        });
        AppManagement.getInstance().fetchUser(userKey, new AppManagement.UserResultCallback() {
            @Override
            public void onUserLoaded(String key, UserProfile user) {
                // A missing user, or a screen already closing, leaves the header as the extras set
                // it.
                if (user == null || isFinishing()) return;
                ((TextView) findViewById(R.id.user_name)).setText(user.getDisplayName());
                ((TextView) findViewById(R.id.user_published_count)).setText(String.valueOf(user.getPublishedCount()));
                showFollowers(user.getFollowerCount());
                // A style is optional; without one the header keeps its layout background.
                if (user.getStyle() != null) user.getStyle().applyBackground(findViewById(R.id.user_header), 0);
            }
        });
        // Draws the button once at start, before any toggle.
        updateFollowButton();
    }

    private void showFollowers(long count) {
        ((TextView) findViewById(R.id.user_follower_count)).setText(String.valueOf(count));
    }

    /**
     * Hidden when signed out and on one's own list; otherwise follow (1) or following (3).
     */
    private void updateFollowButton() {
        UiFollowButton followButton = findViewById(R.id.user_follow_btn);
        String me = AppManagement.getInstance().getUserId();
        if (me == null || me.equals(userKey)) followButton.setState(-1);
        else followButton.setState(AppManagement.getInstance().isFollowing(userKey) ? 3 : 1);
        followButton.updateState();
    }

    @Override
    protected void onDestroy() {
        // The null check covers an onCreate that ended before the adapter was made.
        if (adapter != null) adapter.release();
        super.onDestroy();
    }
}

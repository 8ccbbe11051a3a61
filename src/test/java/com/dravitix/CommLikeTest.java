/*
 * Covers likes on a post: a signed-out tap opens the login screen, a tap on the like button or two
 * clicks on the picture raise the count at once, the post's liked-by feed on the server records
 * the liker, and the who-liked dialog lets a viewer follow and then unfollow a liker. A second
 * test stops the server so that a like cannot be stored, and checks that the count and liked state
 * raised before the reply are rolled back when the callback reports failure.
 */
package com.dravitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfMain;
import fun.run.race.taprunwithcolor.activity.ActOfUserLogin;
import fun.run.race.taprunwithcolor.activity.ActOfUserPublishList;
import fun.run.race.taprunwithcolor.manager.AppManagement;
import standin.server.StubServer;

public class CommLikeTest extends CommTestBase {

    private static String likes(View row) {
        return ((TextView) row.findViewById(R.id.likeTextView)).getText().toString();
    }

    @Test
    public void likeUnlikeSeeWhoLikedAndFollowThem() throws Exception {
        ActOfMain home = home(R.id.btn_my_work);
        signIn(home, "Painter", 5);
        publish(home, 1);
        // Signed out, so the first like attempt below has no user.
        AppManagement.getInstance().signOut();

        ActOfUserPublishList screen = postsOf(home, "Painter");
        RecyclerView list = screen.findViewById(R.id.publish_list);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        row(list, 0).findViewById(R.id.btn_likes).performClick();
        // Liking while signed out starts the login screen instead.
        assertEquals(ActOfUserLogin.class.getName(), nextStarted(screen));

        String fan = signIn(home, "Fan", 6);
        RecyclerView fanList = postsOf(home, "Painter").findViewById(R.id.publish_list);
        GalleryListAdapter adapter = (GalleryListAdapter) fanList.getAdapter();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return adapter.getItemCount() == 1;
            }
        });
        // The post's key is what the liked-by feed is read with.
        String post = adapter.getItemKey(0);
        row(fanList, 0).findViewById(R.id.btn_likes).performClick();
        // The count shows 1 at once, before any reply; the wait below checks that the server
        // recorded the fan.
        assertEquals("1", likes(row(fanList, 0)));
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // load fetches the first page of the liked-by feed each time the condition is
                // polled.
                return load(AppManagement.getInstance().getLikedPostsFeed(post)).getItemKeys().contains(fan);
            }
        });

        String viewer = signIn(home, "Viewer", 7);
        ActOfUserPublishList viewerScreen = postsOf(home, "Painter");
        RecyclerView viewerList = viewerScreen.findViewById(R.id.publish_list);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return viewerList.getAdapter().getItemCount() == 1;
            }
        });
        View image = row(viewerList, 0).findViewById(R.id.iv_post_image);
        image.performClick();
        // Two clicks in a row on the picture like the post, taking the count from 1 to 2.
        image.performClick();
        assertEquals("2", likes(row(viewerList, 0)));
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return load(AppManagement.getInstance().getLikedPostsFeed(post)).getItemKeys().contains(viewer);
            }
        });
        // Two more clicks undo the viewer's like, leaving only the fan's, so the count is back to
        // 1.
        image.performClick();
        image.performClick();
        assertEquals("1", likes(row(viewerList, 0)));

        row(viewerList, 0).findViewById(R.id.tv_who_like).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The who-liked dialog is shown under the tag wholikes, so it is awaited before
                // its view is read.
                return viewerScreen.getSupportFragmentManager().findFragmentByTag("wholikes") != null;
            }
        });
        WhoLikedDialog dialog = (WhoLikedDialog) viewerScreen.getSupportFragmentManager().findFragmentByTag("wholikes");
        RecyclerView users = dialog.getView().findViewById(R.id.recycle_who_like);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // One row because only the fan's like remains after the viewer's unlike.
                return users.getAdapter().getItemCount() == 1;
            }
        });
        View follow = row(users, 0).findViewById(R.id.user_list_follow_btn);
        // The follow button shows because the liker is not the signed-in viewer.
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The follower count is read from the stored profile, not the screen.
                return fetchUser(fan).getFollowerCount() == 1;
            }
        });
        assertTrue(AppManagement.getInstance().isFollowing(fan));
        // A second click on the same row's button unfollows, taking the count back to 0.
        row(users, 0).findViewById(R.id.user_list_follow_btn).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return fetchUser(fan).getFollowerCount() == 0;
            }
        });
        assertFalse(AppManagement.getInstance().isFollowing(fan));
    }

    @Test
    public void aLikeThatTheServerDoesNotTakeIsUndone() throws Exception {
        signIn(home(R.id.btn_my_work), "Offline", 8);
        JsonObject json = new JsonObject();
        json.addProperty("entryGalleryLikeCount", 4);
        // A post built from JSON with four likes that was never published, so no stored post
        // matches it.
        GalleryEntry post = GalleryEntry.fromJson(json);
        AtomicReference<Boolean> result = new AtomicReference<>();

        // With the server stopped the like request fails; it is restarted in finally so later
        // tests find it running even if an assertion fails.
        StubServer.stop();
        try {
            assertTrue(AppManagement.getInstance().toggleLike(post, "p-none", new AppManagement.ResultCallback() {
                @Override
                public void onResult(boolean ok, Object data) {
                    result.set(ok);
                }
            }));
            // The count is raised from 4 to 5 before any reply.
            assertEquals(5, post.getGalleryLikeCount());
            waitFor(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    // The callback runs on a later looper turn, so the test waits for a result to
                    // be set.
                    return result.get() != null;
                }
            });
        } finally {
            StubServer.start();
        }
        assertFalse(result.get());
        // After the failure the like is undone on the post and in the manager's record under the
        // same key, and the count is back to 4.
        assertFalse(post.isLiked() || AppManagement.getInstance().isLiked("p-none"));
        assertEquals(4, post.getGalleryLikeCount());
    }
}

/*
 * Searches for a user by a unique name, opens their post screen from the result, and checks that
 * the screen is started for that user's key and shows their two posts, a published count of 2,
 * their name and a follow button.
 */
package com.dravitix;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfMain;
import fun.run.race.taprunwithcolor.activity.ActOfUserPublishList;

import java.util.function.BooleanSupplier;

public class CommUsersTest extends CommTestBase {

    @Test
    public void searchAUserAndSeeTheirPosts() throws Exception {
        ActOfMain home = home(R.id.btn_my_work);
        // The time-based suffix makes the search match this user only, as the helper expects
        // exactly one row.
        String name = "Zelda" + System.nanoTime() % 100000;
        String author = signIn(home, name, 2);
        publish(home, 2);
        signIn(home, "Seeker", 3);

        ActOfUserPublishList posts = postsOf(home, name);
        // The screen is started with the author's uid under the userKey extra.
        assertEquals(author, posts.getIntent().getStringExtra("userKey"));
        RecyclerView list = posts.findViewById(R.id.publish_list);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The published count can update separately from the list, so it gets its own
                // wait.
                return "2".equals(((TextView) posts.findViewById(R.id.user_published_count)).getText().toString());
            }
        });
        assertEquals(name, ((TextView) posts.findViewById(R.id.user_name)).getText().toString());
        // The follow button shows because the seeker is viewing another user.
        assertEquals(View.VISIBLE, posts.findViewById(R.id.user_follow_btn).getVisibility());
    }
}

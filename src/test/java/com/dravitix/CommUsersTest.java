package com.dravitix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfUserPublishList;
import fun.run.race.taprunwithcolor.activity.BaseActivity;

public class CommUsersTest extends CommTestBase {

    @Test
    public void searchAUserAndSeeTheirPosts() throws Exception {
        String name = "Zelda" + System.nanoTime() % 100000;
        String author = signIn(name, 2);
        publish(host());
        publish(host());
        signIn("Seeker", 3);

        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        BaseActivity host = controller.setup().get();
        host.setContentView(R.layout.user_main_view);
        host.findViewById(R.id.user_search_closed).performClick();
        ((EditText) host.findViewById(R.id.user_search_edit)).setText(name);
        RecyclerView found = host.findViewById(R.id.search_user_list);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return found.getAdapter() != null && found.getAdapter().getItemCount() == 1;
            }
        });
        row(found, 0).findViewById(R.id.user_list_container).performClick();

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(author, intent.getStringExtra("userKey"));
        ActOfUserPublishList posts = Robolectric.buildActivity(ActOfUserPublishList.class, intent).setup().get();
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
                return "2".equals(((TextView) posts.findViewById(R.id.user_published_count)).getText().toString());
            }
        });
        assertEquals(name, ((TextView) posts.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.VISIBLE, posts.findViewById(R.id.user_follow_btn).getVisibility());
    }
}

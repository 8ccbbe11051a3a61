package com.dravitix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.PicTestSupport;
import fun.run.race.taprunwithcolor.activity.ActOfMain;
import fun.run.race.taprunwithcolor.activity.ActOfUserLogin;
import fun.run.race.taprunwithcolor.activity.ActOfUserPublishList;
import fun.run.race.taprunwithcolor.manager.AppManagement;
import standin.server.StubServer;

/**
 * The community tests' shared steps, through the picture app as it opens: its home with My works
 * and the community tab, the login screen it opens, publishing a finished picture from My works,
 * and the screens of the users the community search finds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CommTestBase extends PicTestSupport {
    private static int users;
    private static final HashMap<String, String> emails = new HashMap<>();

    @Before
    public void newAppRun() {
        StubServer.start();
        AppManagement.getInstance().signOut();
        AppManagement.getInstance().clearFeedCache();
        // The feeds AppManagement keeps for the process start afresh, as in a new app run.
        ReflectionHelpers.setField(AppManagement.getInstance(), "dailyStarFeed", null);
        ReflectionHelpers.setField(AppManagement.getInstance(), "followedPostsFeed", null);
    }

    /** The picture app's home, with one finished picture in My works, opened on a tab (btn_my_work, btn_posts). */
    static ActOfMain home(int tab) throws Exception {
        png(new File(Environment.getExternalStorageDirectory(), "MyColorByNumber/work.png"));
        ActOfMain home = startHome();
        home.findViewById(tab).performClick();
        return home;
    }

    /** Signs in a new user through the login screen that My works opens, with a name and a style colour. */
    static String signIn(ActOfMain home, String name, int style) {
        String email = name + (++users) + System.nanoTime() % 100000 + "@example.com";
        String uid = login(home, email, name, style);
        emails.put(uid, email);
        return uid;
    }

    /** Signs a known user in again; the stored profile comes back. */
    static void signInAs(ActOfMain home, String uid) {
        login(home, emails.get(uid), "", 0);
    }

    private static String login(ActOfMain home, String email, String name, int style) {
        AppManagement.getInstance().signOut();
        home.findViewById(R.id.btn_my_work).performClick();
        home.findViewById(R.id.published_works_fragment).findViewById(R.id.btn_sign_in).performClick();
        ActOfUserLogin login = Robolectric.buildActivity(ActOfUserLogin.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        ((LinearLayout) login.findViewById(R.id.login_styles)).getChildAt(style).performClick();
        login.findViewById(R.id.login_button).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return login.isFinishing();
            }
        });
        return AppManagement.getInstance().getUserId();
    }

    /** Publishes My works' finished picture as the signed-in user, a number of times. */
    static void publish(ActOfMain home, int times) {
        home.findViewById(R.id.btn_my_work).performClick();
        RecyclerView pictures = home.findViewById(R.id.my_images_fragment).findViewById(R.id.ppublish_list);
        for (int i = 0; i < times; i++) {
            final int toasts = ShadowToast.shownToastCount();
            row(pictures, 0).performClick();
            pickDropdown(0);
            waitFor(new BooleanSupplier() {
                public boolean getAsBoolean() {
                    return ShadowToast.shownToastCount() > toasts;
                }
            });
            assertEquals("success to upload the picture.", ShadowToast.getTextOfLatestToast());
        }
    }

    /** The view of the community tab's page of a type. */
    static View page(ActOfMain home, Class<? extends Fragment> type) {
        home.findViewById(R.id.btn_posts).performClick();
        idle(100);
        for (Fragment page : home.getSupportFragmentManager().getFragments())
            if (type.isInstance(page)) return page.getView();
        return null;
    }

    /** The community tab's search for a name, once it lists one user. */
    static RecyclerView search(ActOfMain home, String name) {
        home.findViewById(R.id.btn_posts).performClick();
        home.findViewById(R.id.user_search_closed).performClick();
        ((EditText) home.findViewById(R.id.user_search_edit)).setText(name);
        RecyclerView found = home.findViewById(R.id.search_user_list);
        waitForRows(found, 1);
        return found;
    }

    /** The screen of the user that the search finds, opened from the result. */
    static ActOfUserPublishList postsOf(ActOfMain home, String name) {
        row(search(home, name), 0).findViewById(R.id.user_list_container).performClick();
        return Robolectric.buildActivity(ActOfUserPublishList.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    static void waitForRows(final RecyclerView list, final int count) {
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }


    static UserProfile fetchUser(String uid) {
        AtomicReference<UserProfile> user = new AtomicReference<>();
        boolean[] done = {false};
        AppManagement.getInstance().fetchUser(uid, new AppManagement.UserResultCallback() {
            @Override
            public void onUserLoaded(String key, UserProfile profile) {
                user.set(profile);
                done[0] = true;
            }
        });
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return done[0];
            }
        });
        return user.get();
    }

    /** Loads a pager's first page. */
    static <T> AppManagement.Pager<T> load(AppManagement.Pager<T> pager) {
        boolean[] done = {false};
        pager.addPageListener(new AppManagement.Pager.PageListener() {
            @Override
            public void onPageLoaded() {
                done[0] = true;
            }
        });
        pager.load();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return done[0];
            }
        });
        return pager;
    }

    /** Lays the list out so that its rows exist, and returns the row at a position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The labels of the latest dropdown dialog. */
    static ArrayList<String> dropdownLabels() {
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            labels.add(((DropdownDialog.DropdownItem) items.getAdapter().getItem(i)).label);
        return labels;
    }

    static void pickDropdown(int index) {
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        items.performItemClick(null, index, index);
    }

    static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}

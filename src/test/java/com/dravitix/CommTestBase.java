package com.dravitix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfUserLogin;
import fun.run.race.taprunwithcolor.activity.ActOfUserPublishList;
import fun.run.race.taprunwithcolor.activity.BaseActivity;
import fun.run.race.taprunwithcolor.manager.AppManagement;
import standin.server.StubServer;

/**
 * The community tests' shared steps: the stand-in server, sign-in through the login screen,
 * publishing through PostPublisher, and waiting for the app's network replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CommTestBase {
    private static int users;
    private static final HashMap<String, String> emails = new HashMap<>();

    @Before
    public void startServer() {
        StubServer.start();
        AppManagement.getInstance().init();
        AppManagement.getInstance().signOut();
        AppManagement.getInstance().clearFeedCache();
        // The feeds AppManagement keeps for the process start afresh, as in a new app run.
        ReflectionHelpers.setField(AppManagement.getInstance(), "dailyStarFeed", null);
        ReflectionHelpers.setField(AppManagement.getInstance(), "followedPostsFeed", null);
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in a new user through the login screen, with a name and a style colour. */
    static String signIn(String name, int style) {
        String email = name + (++users) + System.nanoTime() % 100000 + "@example.com";
        String uid = login(email, name, style);
        emails.put(uid, email);
        return uid;
    }

    /** Signs a known user in again; the stored profile comes back. */
    static void signInAs(String uid) {
        login(emails.get(uid), "", 0);
    }

    private static String login(String email, String name, int style) {
        AppManagement.getInstance().signOut();
        ActOfUserLogin login = Robolectric.buildActivity(ActOfUserLogin.class).setup().get();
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

    /** The screen of a user's posts, as ActOfUserPublishList.start opens it. */
    static ActOfUserPublishList postsOf(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActOfUserPublishList.class).putExtra("userKey", uid);
        return Robolectric.buildActivity(ActOfUserPublishList.class, intent).setup().get();
    }

    static BaseActivity host() {
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    static <F extends Fragment> F show(BaseActivity host, F fragment) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Publishes a small picture as the signed-in user. */
    static void publish(Activity host) throws Exception {
        File png = File.createTempFile("work", ".png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AtomicReference<Boolean> result = new AtomicReference<>();
        new AppManagement.PostPublisher(png.getPath(), null, new AppManagement.ResultCallback() {
            @Override
            public void onResult(boolean ok, Object data) {
                result.set(ok);
            }
        }).publish(host);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return result.get() != null;
            }
        });
        assertTrue(result.get());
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

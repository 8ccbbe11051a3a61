package fun.run.race.taprunwithcolor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfMain;
import fun.run.race.taprunwithcolor.customviews.UiGamePlay;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StubServer;

/** What the picture app's tests share: the start of the home screen and waiting for the network. */
public class PicTestSupport {
    /** Starts the stand-in server and the home screen, the storage permission granted. */
    public static ActOfMain startHome() {
        startServer();
        return Robolectric.buildActivity(ActOfMain.class).setup().get();
    }

    /** The first page's grid of the home screen, once it shows its rows. */
    public static RecyclerView firstPage(ActOfMain home) {
        ViewPager pager = home.findViewById(R.id.viewPager_all);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return pager.getAdapter() != null;
            }
        });
        RecyclerView grid = pager.findViewById(R.id.recyclerView);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return grid.getChildCount() > 0;
            }
        });
        return grid;
    }

    /** Opens the home screen and taps the first thumbnail of its first page; returns what that starts. */
    public static Intent tapFirstThumbnail() {
        ActOfMain home = startHome();
        firstPage(home).getChildAt(0).findViewById(R.id.card_item_container).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** The stand-in server up, the storage permission granted and the manifest's providers installed, as the system does. */
    public static void startServer() {
        StubServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class, "fun.run.race.com.squareup.picasso");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, as background threads deliver. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger on pixel (x, y) of a width x height board shown at its initial, fitted scale. */
    public static void tap(UiGamePlay board, int x, int y, int width, int height) {
        DisplayMetrics m = board.getResources().getDisplayMetrics();
        float scale = Math.min(m.widthPixels * 0.9f / width, m.heightPixels * 0.9f / height);
        float sx = (m.widthPixels - width * scale) / 2 + (x + 0.5f) * scale;
        float sy = (m.heightPixels - height * scale) / 2 + (y + 0.5f) * scale;
        long now = SystemClock.uptimeMillis();
        board.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sx, sy, 0));
        board.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, sx, sy, 0));
    }

    /** A small PNG at file, as the game saves pictures and previews. */
    public static void png(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detailed = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, online, state));
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
    }
    /** A finger pulls the list down from its top and lifts, as a user asks for a refresh. */
    public static void pull(SwipeRefreshLayout layout) {
        long now = SystemClock.uptimeMillis();
        for (int y = 0; y <= 400; y += 100)
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + y, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 10, 400, 0));
        // The spinner's animation runs as time passes, but this host draws no frames, so nothing
        // tells the spinner that it ended: it is told so, as the frame that draws the end would.
        idle(300);
        for (int i = 0; i < layout.getChildCount(); i++)
            if (!(layout.getChildAt(i) instanceof RecyclerView)) ReflectionHelpers.callInstanceMethod(layout.getChildAt(i), "onAnimationEnd");
    }

}

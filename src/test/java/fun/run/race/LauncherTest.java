/*
 * Drives the launcher activity under Robolectric: the privacy dialog on first run, the storage
 * permission request with its grant, rationale and settings paths, the offline dialog and its
 * retry, the more-apps catalog that arms the two game buttons even when it fails, and the share,
 * rate and more-apps actions. Catalog replies arrive from background threads, so tests pump the
 * main looper with waitFor until a condition holds. The catalog list is a static on the launcher
 * that setUp clears, and pending requests are cancelled after each test so that no reply reaches
 * the next one.
 */
package fun.run.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dravitix.RequestQueueSingleton;

import fun.run.race.taprunwithcolor.activity.ActOfMain;
import fun.run.race.taprunwithcolor.activity.ActOfMoreApp;
import fun.run.race.taptapdashplay.AndroidLauncher;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() {
        // Started before each test because some tests stop it.
        StubServer.start();
        // moreApps is static and survives from test to test; clearing it lets a wait for a
        // non-empty list detect this test's catalog.
        ActOfLaunch.moreApps.clear();
    }

    /** A catalog reply still on its way would reach the next test's looper and show a dialog there. */
    @After
    public void cancelPendingRequests() {
        RequestQueueSingleton queue = RequestQueueSingleton.getInstance(RuntimeEnvironment.getApplication());
        // The queue field is private, so it is read by reflection; a filter that accepts every
        // request cancels them all.
        ReflectionHelpers.<RequestQueue>getField(queue, "requestQueue").cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /** Starts the launcher as the system does, the storage permission granted. */
    static ActOfLaunch launch() {
        // The permission is granted before the build, so the activity finds it granted and builds
        // its screen without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(ActOfLaunch.class).setup().get();
    }

    /** Runs the main looper until the condition holds, as background threads deliver. */
    static void waitFor(BooleanSupplier condition) {
        // A 15 second cap; each turn moves looper time on by 50 ms and sleeps 20 ms of real time
        // so background threads can deliver.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Fails with a timeout message once the deadline passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detailed = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // Both Wi-Fi and mobile get the same state, so the launcher sees it whichever network type
        // it checks.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, online, state));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_MOBILE, 0, online, state));
    }

    @Test
    public void startShowsLauncherAndPrivacyDialogOnFirstRun() {
        ActOfLaunch activity = launch();
        assertNotNull(activity.findViewById(R.id.ivIcon));
        // The privacy dialog shows after a delay; moving looper time on by 1100 ms lets it appear.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        TextView message = privacy.findViewById(R.id.tvMessege);
        assertTrue(message.getText().toString().contains("Privacy Policy"));
        // Clicking the view with id iu closes the dialog and stores isFirstTime as false, so the
        // dialog is not offered on the next run.
        privacy.findViewById(R.id.iu).performClick();
        assertFalse(privacy.isShowing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isFirstTime", true));
    }

    @Test
    public void withoutPermissionAsksAndBuildsTheScreenOnceAllowed() {
        // No permission is granted here, so setup asks for it and builds no screen, which tvColor
        // being null shows.
        ActOfLaunch activity = Robolectric.buildActivity(ActOfLaunch.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, activity.findViewById(R.id.tvColor));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reporting the grant through the result callback builds the screen after all.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(activity.findViewById(R.id.tvColor));
    }

    @Test
    public void permissionDeniedExplainsAndBuildsNothing() {
        ActOfLaunch activity = Robolectric.buildActivity(ActOfLaunch.class).setup().get();
        // A first denial: the explanation's Ok asks once more.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // With the rationale flag on, a denial shows an explanation whose positive button asks
        // again; a new request object proves the second ask.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        // Denied for good: the settings steps.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // With the rationale flag off, a denial counts as final and a dialog sends the user to
        // device settings; the screen is still not built.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Go to your device settings"));
        assertEquals(null, activity.findViewById(R.id.tvColor));
    }

    @Test
    public void offlineShowsNoInternetAndOkRetries() {
        // Offline before the build, and the permission granted, so the network is the only thing
        // that blocks the screen.
        setOnline(false);
        ActivityController<ActOfLaunch> offline = Robolectric.buildActivity(ActOfLaunch.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActOfLaunch activity = offline.setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please connect internet first", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Ok while still offline finishes the activity.
        assertTrue(activity.isFinishing());

        ActOfLaunch second = Robolectric.buildActivity(ActOfLaunch.class).setup().get();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        setOnline(true);
        // The second launch also shows the offline dialog, but the device goes online before Ok,
        // so the retry builds the screen and keeps the activity open.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isFinishing());
        assertNotNull(second.findViewById(R.id.tvColor));
    }

    @Test
    public void moreAppsCatalogFillsTheListAndArmsTheGameButtons() {
        ActOfLaunch activity = launch();
        View color = activity.findViewById(R.id.tvColor);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The catalog reply fills the static list on a background thread, so the test
                // waits for it.
                return !ActOfLaunch.moreApps.isEmpty();
            }
        });
        assertTrue(color.hasOnClickListeners());
        assertEquals(View.VISIBLE, color.getVisibility());
        assertNotNull(ActOfLaunch.moreApps.get(0).getPackageName());
    }

    /** A catalog that is down, or that answers with no list of apps, still leads to the games. */
    @Test
    public void aFailedCatalogStillArmsTheGameButtons() {
        StubServer.stop();
        try {
            // With the server stopped the catalog request fails, and the game buttons must still
            // be armed.
            assertGameButtonsArmed(launch());
        } finally {
            StubServer.start();
        }
        // Setting stub.catalog before the launch changes the reply; it is cleared in finally so
        // later launches get the usual catalog.
        System.setProperty("stub.catalog", "pictures.csv");
        try {
            assertGameButtonsArmed(launch());
        } finally {
            System.clearProperty("stub.catalog");
        }
        // Neither launch added any app to the list.
        assertTrue(ActOfLaunch.moreApps.isEmpty());
    }

    static void assertGameButtonsArmed(ActOfLaunch activity) {
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // tvTapTap gets its click listener once catalog handling ends, whether or not it
                // succeeded, so its listener marks that point.
                return activity.findViewById(R.id.tvTapTap).hasOnClickListeners();
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvColor).getVisibility());
    }

    /** The catalog may answer before the user leaves, and show the policy then; nothing shows after. */
    @Test
    public void leavingAtOnceShowsNoPolicyDialogLater() {
        ActOfLaunch activity = launch();
        Dialog shown = ShadowDialog.getLatestDialog();
        // Finishing at once, before the catalog reply and the delayed dialog.
        activity.finish();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !ActOfLaunch.moreApps.isEmpty();
            }
        });
        // After the reply, looper time moves past the dialog delay; the latest dialog staying the
        // same one shows that nothing was shown after leaving.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void gameButtonsStartTheTwoGames() {
        ActOfLaunch activity = launch();
        assertGameButtonsArmed(activity);
        // tvColor starts AndroidLauncher and tvTapTap starts ActOfMain.
        activity.findViewById(R.id.tvColor).performClick();
        assertEquals(AndroidLauncher.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tvTapTap).performClick();
        assertEquals(ActOfMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareRateAndMoreApps() {
        ActOfLaunch activity = launch();
        activity.findViewById(R.id.llShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share starts a chooser that wraps a send intent whose text carries the app's store
        // details address.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=fun.run.race"));

        activity.findViewById(R.id.llRate).performClick();
        // Rate first tries the store app's own scheme for this package.
        assertEquals("market://details?id=fun.run.race", shadowOf(activity).getNextStartedActivity().getDataString());

        // With no store app, Rate falls back to the store's web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=fun.run.race"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // A browser is registered only for the web page, and activity checking makes starting an
        // intent that nothing resolves fail, so Rate must fall back to the web address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.llRate).performClick();
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
        // Checking is switched off again so the more-apps start below is not checked.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        activity.findViewById(R.id.ivMoreApp).performClick();
        // The more-apps icon opens ActOfMoreApp.
        assertEquals(ActOfMoreApp.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Application class that stores the application context in a static field and, at process start,
 * initializes multidex, the ads SDK, a file downloader and event tracking. Its public static flags
 * and key names are shared state, and its static helpers lock the screen orientation and pick a
 * directory for shared files, the latter depending on the context that onCreate stores.
 */
package fun.run.race;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;
import com.dravitix.FileDownloader;
import com.dravitix.FileDownloaderConfig;

import fun.run.race.utils.EventTracker;

import java.io.File;

public class MyApplication extends MultiDexApplication {
    /**
     * Null until onCreate assigns it, so getAppContext and getShareDir must not be used earlier.
     */
    private static Context appContext;

    public static boolean fbRewardedAds = true;
    public static boolean fbInterstitialAds = true;
    public static boolean admobInterstitialAds = true;

    public static boolean restartRequested = false;
    public static boolean loadedFlag = false;

    public static String startDateKey = "startDate";
    public static String startTimeFlagKey = "startTimeFlag";
    public static String startTimeKey = "startTime";
    public static String hourFlagKey = "hourFlag";
    public static String startDateDailyKey = "startDateDaily";
    public static String todayFlagKey = "todayFlag";
    public static String giftFlagKey = "giftFlag";
    public static String giftTimeKey = "giftTime";

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        MyApplication.appContext = getApplicationContext();
        AudienceNetworkAds.initialize(this);
        AudienceNetworkAds.isInAdsProcess(this);

        // The downloader runs without its database, with read and connect timeouts of 30000 ms (30
        // s) each.
        FileDownloader.initialize(getApplicationContext(), FileDownloaderConfig.newBuilder()
                .setDatabaseEnabled(false)
                .setReadTimeout(30000)
                .setConnectTimeout(30000).build());
        EventTracker.init(this);
        if (AudienceNetworkAds.isInAdsProcess(this)) {
            return;
        }
    }

    public static Context getAppContext() {
        return MyApplication.appContext;
    }

    /**
     * The masked screen size is compared against LARGE, so large and extra-large screens always
     * get portrait. Smaller screens get portrait only below API 26 (O); from O on, their
     * orientation is left as it is.
     */
    public static void lockPortrait(Activity activity) {
        if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static File getShareDir() {
        // Tries the external cache first, then "/sdcard" if it exists, then the internal cache,
        // which is the final fallback.
        File dir = getAppContext().getExternalCacheDir();
        if (dir == null) {
            dir = new File("/sdcard");
            if (!dir.exists()) {
                dir = null;
            }
        }
        if (dir == null) {
            dir = getAppContext().getCacheDir();
        }
        Log.d("MyApplication", "getShareDir " + dir);
        return dir;
    }

    /**
     * Always false.
     */
    public static boolean isTestMode() {
        return false;
    }

}

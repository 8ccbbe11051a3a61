package fun.run.race.taptapdashplay;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.dravitix.LocalSettings;

import fun.run.race.ActOfLaunch;

import java.util.Locale;

/**
 * Concrete implementation of {@link LocalSettings} for Android.
 * <p>
 *     Provides access to platform-specific functionality such as:
 *     - Opening URLs
 *     - Permission result callbacks
 *     - Accessing app version, language, region
 * </p>
 */

public class PlatformBridge extends LocalSettings {

    public final AndroidLauncher activity;
    /**
     * null means not yet checked. After the first call, the result is cached for the life of the
     * process.
     */
    public static Boolean lowRam;
    /**
     * Executed after successful permission grant.
     */
    public static Runnable onGrantedAction;

    /**
     * Executed after failed permission request.
     */
    public static Runnable onDeniedAction;

    /**
     * WebView created by {@link #openInWebView(String)}, once one exists.
     */
    public static WebView webView;

    public PlatformBridge(AndroidLauncher activity) {
        this.activity = activity;
    }

    /**
     * Returns the launcher's {@link AndroidLauncher#scale} value.
     *
     * @return the launcher's scale value
     */
    @Override
    public float getSafeAreaTop() {
        return activity.scale;
    }

    /**
     * Checks whether the device has low RAM.
     *
     * @return true if device's RAM is limited
     */
    @Override
    public boolean isLowRamDevice() {
        if (lowRam == null) {
            // isLowRamDevice requires API 19, so older devices count as not low on RAM. A failure
            // in the check counts as low RAM.
            if (Build.VERSION.SDK_INT >= 19) {
                try {
                    ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                    lowRam = manager.isLowRamDevice();

                } catch (Exception e) {
                    lowRam = true;
                    activity.error("TapTapDash", "isMemoryLow method error", e);
                }

            } else {
                lowRam = false;
            }

        }
        return lowRam;

    }

    /**
     * Checks whether network is available (internet).
     *
     * @return true if connected to network(s)
     */
    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case counts as not
        // connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns package version name.
     *
     * @return App version string, or "default" as a fallback.
     */
    @Override
    public String getAppVersion() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure, including an unknown package, returns the fixed string "default".
            return "default";
        }
    }

    /**
     * Gets the default system language code (ISO 639-1).
     *
     * @return 2-letter language code (e.g., "en")
     */
    @Override
    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Gets the user's country/region code (ISO 3166-1).
     *
     * @return 2-letter region code (e.g., "US")
     */
    @Override
    public String getRegion() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Opens a URL in Chrome (if available) using a browser intent.
     * Falls back to any browser if Chrome is not installed.
     *
     * @param url Target URL to open
     */
    @Override
    public void openUrl(String url) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Chrome is tried first. Only ActivityNotFoundException triggers the fallback; other
        // exceptions from the first start are not caught.
        intent.setPackage("com.android.chrome");

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Clearing the package lets any app that handles the URL open it.
            intent.setPackage((String) null);

            try {
                activity.startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }


    /**
     * Calls {@link #openInWebView(String)} with the given URL on the UI thread.
     *
     * @param url Target URL
     */
    @Override
    public void openWebPage(String url) {
        activity.runOnUiThread(new Runnable() {
            // The URL is copied into the Runnable because run() executes later on the UI thread.
            private final String pageUrl = url;

            @Override
            public void run() {
                openInWebView(pageUrl);
            }
        });

    }


    /**
     * Shows the stored WebView if one exists, otherwise creates one; then
     * opens the URL in an external activity.
     *
     * @param url Target web page URL
     */
    public void openInWebView(String url) {
        // Once webView is set, later calls make it visible and reuse it. Every URL is opened.
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        final WebView localWebView = webView != null ? webView : new WebView(activity.getApplicationContext());
        // This uses ActOfLaunch.currentActivity, not the launcher, so that activity must be
        // non-null when this runs.
        ActOfLaunch.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                ActOfLaunch.currentActivity.startActivity(browserIntent);
            }
        });
        webView = localWebView;


    }


}

/*
 * Runs the main screen of a color-by-number app. On creation it goes fullscreen, asks for storage
 * permission, records the first start date, loads ads, fetches a category list over HTTP and
 * builds a ViewPager with one CategoryFragment grid per category. A GIF list is fetched separately
 * and rotated in an ImageView once a minute, and the rotation position is kept in the
 * "sharedPreferences" file so it survives restarts. Four bottom buttons switch between four
 * content views through selectTab. The second tab first shows a one-time gift dialog, and claiming
 * the gift writes flags and timestamps to default preferences. A gift countdown is rebuilt from
 * stored "timeleft" and "sysstoptime" values on every resume and written back on every stop.
 */
package fun.run.race.taprunwithcolor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.dravitix.ScreenHelper;
import com.dravitix.CategoryAdapter;
import com.dravitix.UiHelper;
import com.dravitix.RecentFileEntry;
import com.dravitix.FileEntry;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;

import fun.run.race.ActOfLaunch;
import fun.run.race.MyApplication;
import fun.run.race.R;
import fun.run.race.taprunwithcolor.customviews.UiTabLayout;
import fun.run.race.taprunwithcolor.customviews.UiUserActivity;
import fun.run.race.taprunwithcolor.inapplibray.IabHelper;
import fun.run.race.taprunwithcolor.inapplibray.IabResult;
import fun.run.race.taprunwithcolor.manager.InterstitialAdManager;
import fun.run.race.taprunwithcolor.manager.AppManagement;
import fun.run.race.taprunwithcolor.manager.BannerAdHelper;
import fun.run.race.taprunwithcolor.manager.GameProgressStore;
import fun.run.race.taprunwithcolor.manager.NativeAdHelper;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActOfMain extends BaseActivity {
    /**
     * Milliseconds left until tomorrow, per UiUserActivity.getTommorowDateTimeInMillis(). It is
     * recomputed when the gift is claimed and when a category page is created on the same day as
     * the stored start date.
     */
    public static long millisUntilTomorrow;
    /**
     * Both this field and currentActivity are set to the current activity in onCreate.
     */
    public static ActOfMain instance;
    public static boolean isActive;
    public static Activity currentActivity;
    public static int sdkVersion;
    /**
     * Holds GIF base names, not URLs; showNextGif adds the host, the "gif/" folder and the ".gif"
     * suffix. Because the list is static, it is shared by every instance of the activity and
     * outlives any one of them.
     */
    private static ArrayList<String> gifUrls = new ArrayList<>();
    /**
     * Key names used in the default SharedPreferences. A true startTimeFlag, which is the default,
     * means the start date has not been recorded yet.
     */
    public static String hourFlagKey = "hourFlag";
    public static String startTimeFlagKey = "startTimeFlag";
    public static String startDateKey = "startDate";
    public static String giftDataKey = "giftData";
    public static String giftReadyKey = "giftReady";
    /**
     * Length handed to the gift countdown: savedTimeLeft minus the time elapsed since the stored
     * "sysstoptime".
     */
    private long remainingMillis;
    /**
     * Last "timeleft" value read from preferences. onStop subtracts the elapsed time from it
     * before storing it again.
     */
    private long savedTimeLeft;
    private SharedPreferences prefs;
    private GiftCountdownTimer countDownTimer;
    private ViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;
    private ImageView gifView;
    private UiTabLayout tabLayout;
    private ImageView loadingView;
    private LinearLayout noInternetLayout;
    private SwipeRefreshLayout swipeRefresh;
    private Snackbar snackbar;
    private NativeAd nativeAd;
    private Ad loadedAd;
    /**
     * Recreated in every onStart; setup results are only logged.
     */
    public IabHelper iabHelper;
    Dialog giftDialog;
    public LinearLayout mainContainer;
    /**
     * Claim button inside the gift dialog. It is assigned in setupGiftDialog, and its click
     * listener is replaced on each selectTab(1) call that opens the dialog.
     */
    public ImageView reGiftButton;
    String base64PublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Parallel to contentIds: button i shows content view i. selectTab depends on both arrays
     * having the same length and order.
     */
    final int[] navButtonIds = {
            R.id.btn_home,
            R.id.btn_activity,
            R.id.btn_posts,
            R.id.btn_my_work
    };
    final int[] contentIds = {
            R.id.home_content,
            R.id.notification_content,
            R.id.user_post_content,
            R.id.mywork_content
    };
    /**
     * Item to open in the number game once request code 1604 returns RESULT_OK. It is cleared
     * after use.
     */
    private FileEntry pendingItem = null;
    /**
     * Mirrors the persisted "counter_gif" value. showNextGif reloads it from preferences each
     * time, so the stored value wins over this field. lastGifIndex records the index that was
     * shown last.
     */
    public int gifCounter = 0;
    public int lastGifIndex = 0;
    /**
     * Created while the activity is constructed on the main thread, so posted rotations run on the
     * UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d("ActOfMain", "onCreate");
        // Passing null instead of the saved state stops the FragmentManager from restoring old
        // pager fragments. The pager is always rebuilt from the network.
        super.onCreate(null);
        setupFullscreen();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        // ScreenHelper is set up before the layout is inflated.
        ScreenHelper.setup(this);
        setContentView(R.layout.activity_main);
        // runtime storage permission
        if (!hasStoragePermission()) {
            // The answer arrives in onRequestPermissionsResult under request code 1.
            requestStoragePermission();
        }
        setupGiftDialog();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        // The flag defaults to true, so the start date is written only on the first launch and the
        // flag is then cleared. The day/month/year pattern matches the one CategoryFragment
        // parses.
        if (prefs.getBoolean(startTimeFlagKey, true)) {
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            final String strDate = dateFormat.format(date);
            prefs.edit().putString(startDateKey, strDate).apply();
            prefs.edit().putBoolean(startTimeFlagKey, false).apply();
        }
        // mainContainer is later given a splash background by the tab click handlers.
        mainContainer = (LinearLayout) findViewById(R.id.main_activity_container);
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        instance = this;
        currentActivity = this;
        BannerAdHelper.loadBanner(this, (LinearLayout) findViewById(R.id.ad_container));
        AppManagement.getInstance().init();
        // Only the nav buttons and content views are touched here. Index 0 never takes the gift
        // branch, so the dialog does not open at startup.
        selectTab(0);
        noInternetLayout = (LinearLayout) findViewById(R.id.ll_msg_refresh);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        viewPager = (ViewPager) findViewById(R.id.viewPager_all);
        tabLayout = (UiTabLayout) findViewById(R.id.number_all_tab);
        loadingView = (ImageView) findViewById(R.id.loading_view);
        gifView = (ImageView) findViewById(R.id.iv_gif);
        Glide.with(this)
                .asGif()
                .load(Integer.valueOf(R.raw.img_loading))
                .into(loadingView);
        loadingView.setVisibility(View.VISIBLE);
        // The snackbar is built once and reused for every offline or failed load. Its Retry action
        // turns on the refresh spinner and loads the categories again.
        snackbar = Snackbar.make(getWindow().getDecorView().findViewById(R.id.main_activity_container), R.string.no_internet_connection_failed, Snackbar.LENGTH_LONG)
                .setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        swipeRefresh.setRefreshing(true);
                        loadCategories();
                    }
                });

        // When offline, the loading GIF is hidden and the refresh message is shown instead.
        // Pulling down or tapping Retry can then start the load.
        if (AppManagement.getInstance().isNetworkAvailable(this)) {
            noInternetLayout.setVisibility(View.GONE);
            loadCategories();
        } else {
            loadingView.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            snackbar.show();
        }
        // A pull only triggers a reload when online; otherwise the spinner is stopped at once.
        // showCategories disables this gesture after a successful load.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!AppManagement.getInstance().isNetworkAvailable(ActOfMain.this)) {
                    if (swipeRefresh != null) {
                        noInternetLayout.setVisibility(View.VISIBLE);
                        swipeRefresh.setRefreshing(false);
                    }
                    snackbar.show();
                } else {
                    swipeRefresh.setRefreshing(true);
                    loadCategories();
                }
            }
        });
        // The loaded native ad is only stored in loadedAd.
        loadNativeAd();
        loadGifList();
    }

    /**
     * The response is expected to be an object with a "gifs" array of names. Each name becomes
     * mainUrl + "gif/" + name + ".gif". A non-empty array replaces the shared static list's
     * names. Network and parse failures leave it unchanged, and then no rotation starts.
     */
    public void loadGifList() {
        Request.Builder builder = new Request.Builder();
        builder.url(AppManagement.restApiUrl + "getgif");
        builder.get();
        // OkHttp runs these callbacks on a background thread, which is why showNextGif hops to the
        // UI thread.
        new OkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            public void onFailure(final Call call, final IOException e) {
            }

            public void onResponse(final Call call2, final Response response) {
                final ResponseBody body = response.body();
                try {
                    final String str = body.string();
                    final JSONArray jSONArray = new JSONObject(str).getJSONArray("gifs");
                    if (jSONArray != null && jSONArray.length() > 0) {
                        // The list is cleared only when the new array has entries. An empty array
                        // keeps the names from an earlier load, and showNextGif still runs on
                        // them.
                        ActOfMain.gifUrls.clear();
                        for (int i = 0; i < jSONArray.length(); i++) {
                            ActOfMain.gifUrls.add(jSONArray.getString(i));
                        }
                    }
                    ActOfMain.this.showNextGif();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    return;
                }
            }
        });
    }

    /**
     * Reads the persisted counter and shows the GIF at that index. It then stores counter + 1 and
     * schedules itself again after one minute. When the counter has reached the list size, it
     * stores 0 and runs again, so with three names the stored counter steps 1, 2, 3, then wraps
     * and index 0 is shown again. A list that shrank between launches is handled the same way,
     * because any counter at or past the size wraps.
     */
    public void showNextGif() {
        // With no names, nothing is scheduled, so the rotation stops for good until loadGifList
        // succeeds.
        if (gifUrls.size() <= 0) {
            return;
        }
        // Called from the OkHttp thread and from rotatorRunnable, so the Glide and view work is
        // moved onto the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                int counter;
                SharedPreferences sp = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
                gifCounter = sp.getInt("counter_gif", 0);
                counter = gifCounter;
                if (counter < gifUrls.size()) {
                    // If the view is missing, the counter is not advanced, but the next attempt is
                    // still scheduled.
                    if (gifView != null) {
                        lastGifIndex = counter;
                        Glide.with(ActOfMain.this)
                                .load(AppManagement.mainUrl
                                        + "gif/" + ActOfMain.gifUrls.get(gifCounter) + ".gif").into(gifView);
                        gifCounter++;
                        sp.edit().putInt("counter_gif", gifCounter).apply();
                    }
                    // 60 * 1000 = 60,000 ms, so one GIF is shown per minute. onDestroy removes the
                    // pending post.
                    handler.postDelayed(rotatorRunnable, 60 * 1000);
                } else {
                    // all gifs shown, start over from the first one
                    sp.edit().putInt("counter_gif", 0).apply();
                    // The counter is now 0, which is below any non-empty size, so this recursion
                    // happens only once. Called on the UI thread, runOnUiThread runs it
                    // immediately.
                    showNextGif();
                }
            }
        });
    }

    /**
     * Re-enters showNextGif on each delayed post. It is kept in a field so onDestroy can remove
     * it.
     */
    private Runnable rotatorRunnable = new Runnable() {
        @Override
        public void run() {
            showNextGif();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // A new helper is created on every start, with the key held in base64PublicKey. Request
        // code 2019 is routed to it in onActivityResult.
        iabHelper = new IabHelper(this, base64PublicKey);
        iabHelper.enableDebugLogging(false);
        Log.d("ActOfMain", "Starting setup.");
        iabHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
            public void onSetupFinished(IabResult result) {
                Log.d("ActOfMain", "Setup finished.");
                if (!result.isSuccess()) {
                    return;
                }
                if (iabHelper == null) {
                    return;
                }
                Log.d("ActOfMain", "Setup successful. Querying inventory.");
            }
        });
    }

    /**
     * Cancels any running countdown so only one exists, then starts a new one with a one-second
     * interval. Callers must set remainingMillis first.
     */
    private void restartTimer() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        this.countDownTimer = new GiftCountdownTimer(this.remainingMillis, 1000);
        this.countDownTimer.start();
    }

    /**
     * Both callbacks are empty. The countdown that matters across launches is the pair of values
     * onResume reads and onStop writes in preferences.
     */
    private class GiftCountdownTimer extends CountDownTimer {
        public void onFinish() {
        }

        public void onTick(long j) {
        }

        public GiftCountdownTimer(long j, long j2) {
            super(j, j2);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences stopPrefs = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = stopPrefs.edit();
        long stopTime = System.currentTimeMillis();
        // Time left is measured from the last stored stop time. For example, timeleft 18,000,000
        // with sysstoptime T and a stop at T + 600,000 stores 17,400,000 and a new sysstoptime of
        // T + 600,000. With no stored stop time, the default is now, so nothing is subtracted.
        editor.putLong("timeleft", savedTimeLeft - (stopTime - stopPrefs.getLong("sysstoptime", stopTime)));
        editor.putLong("sysstoptime", stopTime);
        editor.apply();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so each
        // call is guarded and errors are only printed.
        try {
            if (UiUserActivity.timerReceiver != null) {
                unregisterReceiver(UiUserActivity.timerReceiver);
            }
            if (UiUserActivity.resetReceiver != null) {
                unregisterReceiver(UiUserActivity.resetReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ActOfMain", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        switch (requestCode) {
            // Resets the countdown to 18,000,000 ms, five hours, starting now. apply() updates the
            // in-memory preferences at once, so the read-back sees the new values and
            // remainingMillis is about 18,000,000.
            case 501:
                new Random().nextInt(200);
                long currentTimeMillis = System.currentTimeMillis();
                SharedPreferences sharedPrefs = MyApplication.getAppContext().getSharedPreferences("sharedPreferences", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putLong("timeleft", 18000000);
                editor.putLong("sysstoptime", currentTimeMillis);
                editor.apply();
                savedTimeLeft = sharedPrefs.getLong("timeleft", 18000000);
                this.remainingMillis = savedTimeLeft - (currentTimeMillis - sharedPrefs.getLong("sysstoptime", currentTimeMillis));
                restartTimer();
                return;
            case 1604:
                // -1 is Activity.RESULT_OK. The pending item opens the number game only on
                // success, and it is cleared so it opens once.
                if (resultCode == -1 && this.pendingItem != null) {
                    startActivity(ActOfNumberGame.newIntent(this, this.pendingItem));
                    this.pendingItem = null;
                    return;
                }
                return;
            case 2019:
                if (this.iabHelper == null) {
                    return;
                }
                // Results the helper does not claim are passed to super, which already ran at the
                // top of this method.
                if (!this.iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                } else {
                    Log.d("ActOfMain", "onActivityResult handled by IABUtil.");
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies immersive mode each time focus changes, because dialogs and other windows can
        // bring the system bars back.
        UiHelper.setImmersiveMode(getWindow(), hasFocus);
    }

    protected void onResume() {
        Log.d("ActOfMain", "onResume");
        super.onResume();
        this.prefs = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
        long currentTimeMillis = System.currentTimeMillis();
        // Defaults to 18,000,000 ms when nothing is stored. For example, stored 17,400,000 with a
        // resume 100,000 ms after sysstoptime gives remainingMillis 17,300,000. If more time than
        // that has passed, the value is zero or negative, and the Android CountDownTimer then
        // finishes immediately.
        this.savedTimeLeft = this.prefs.getLong("timeleft", 18000000);
        this.remainingMillis = this.savedTimeLeft - (currentTimeMillis - this.prefs.getLong("sysstoptime", currentTimeMillis));
        restartTimer();
        // Registration failures are only logged, so the resume continues.
        try {
            registerReceiver(UiUserActivity.timerReceiver, new IntentFilter(UiUserActivity.timerAction));
            registerReceiver(UiUserActivity.resetReceiver, new IntentFilter(UiUserActivity.resetAction));
        } catch (Exception e) {
            Log.d("ActOfMain", "onResume: " + e.getMessage());
        }
    }

    public void onNewIntent(final Intent intent) {
        // Keeps getIntent() pointing at the latest intent, since the activity is reused instead of
        // recreated.
        setIntent(intent);
    }

    /**
     * Activity.startActivity(Intent) delegates to this overload, so every launch from this
     * activity gets the slide animation.
     */
    public void startActivity(final Intent intent, final Bundle options) {
        super.startActivity(intent, options);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    public void selectTab(int index) {
        // Ensures the gift branch runs at most once per call.
        boolean isButtonItr = false;
        int i = 0;
        while (i < navButtonIds.length) {
            final TextView button = (TextView) findViewById(navButtonIds[i]);
            boolean isButton = i == index;
            final boolean b = isButton;
            // A one-element array so the dialog listeners can clear the gift flag captured by this
            // call.
            final boolean[] isSwitchOn = {PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getBoolean(MyApplication.giftFlagKey, true)};
            final int tab = index;
            final int c = i;
            // the activity tab opens the gift dialog first while the gift is still available
            if (index == 1 && i == 1 && !isButtonItr && isSwitchOn[0]) {
                if (AppManagement.getInstance().isNetworkAvailable(this)) {
                    findViewById(contentIds[0]).setVisibility(View.VISIBLE);
                    giftDialog.show();
                    // Claiming selects the button and shows the requested content. It then
                    // dismisses the dialog, clears the gift flag and hourFlag, and starts the
                    // midnight countdown.
                    reGiftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            button.setSelected(b);
                            Log.d("ActOfMain", "onClick: " + c);
                            for (int j = 0; j < contentIds.length; j++) {
                                View ll = findViewById(contentIds[j]);
                                ll.setVisibility(j == tab ? View.VISIBLE : View.INVISIBLE);
                            }
                            giftDialog.dismiss();
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit();
                            editor.putBoolean(MyApplication.giftFlagKey, false).apply();
                            // the claim starts the first banner's countdown to midnight
                            editor.putBoolean(MyApplication.hourFlagKey, false).apply();
                            millisUntilTomorrow = UiUserActivity.getTommorowDateTimeInMillis() - System.currentTimeMillis();
                            // Refreshes item 0 on every live category page. Pages whose view was
                            // destroyed have a null adapter and are skipped.
                            for (Fragment page : getSupportFragmentManager().getFragments()) {
                                if (page instanceof CategoryFragment && ((CategoryFragment) page).adapter != null) ((CategoryFragment) page).adapter.notifyItemChanged(0);
                            }
                            // 1000 * 60 * 60 = 3,600,000 ms.
                            editor.putLong("millis", 1000 * 60 * 60).apply();
                            isSwitchOn[0] = false;
                            long currentTimeInMillis = System.currentTimeMillis();
                            // Records when the gift was claimed.
                            editor.putLong(MyApplication.giftTimeKey, currentTimeInMillis).apply();
                        }
                    });
                    // Dismissing or cancelling without claiming returns to the home tab, because
                    // the flag is still true. After a claim it is false, and the chosen tab stays.
                    giftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(final DialogInterface dialog) {
                            if (isSwitchOn[0]) {
                                selectTab(0);
                            }
                        }
                    });
                    giftDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            if (isSwitchOn[0]) {
                                selectTab(0);
                            }

                        }
                    });
                    isButtonItr = true;
                } else {
                    // Offline the gift dialog cannot open, so the home tab is shown again, as when
                    // the dialog is dismissed with the gift unclaimed.
                    Toast.makeText(this, "Please Connect to Internet.", Toast.LENGTH_SHORT).show();
                    selectTab(0);
                    // The nested selectTab(0) has already styled every button, so this loop must
                    // stop here.
                    return;
                }
            } else {
                // Normal path: only the button at the index is selected, and only its content is
                // visible.
                button.setSelected(isButton);
                findViewById(contentIds[i]).setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
            }
            if (isButton) {
                // The selected tab is drawn in black and the others in white. This also holds for
                // tab 1 while the gift dialog is open.
                button.setTextColor(getResources().getColor(R.color.black));
            } else {
                button.setTextColor(getResources().getColor(R.color.white));
            }
            i++;
        }
    }

    /**
     * Must run before any selectTab(1), because that branch uses giftDialog and reGiftButton.
     */
    public void setupGiftDialog() {
        giftDialog = new Dialog(this);
        giftDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the animated GIF background show without the
        // default dialog frame.
        giftDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        giftDialog.setContentView(R.layout.dialog_new_gift);
        Glide.with(this).asGif().load(Integer.valueOf(R.raw.daily_dialog_bg)).into((ImageView) giftDialog.findViewById(R.id.ivDialogBg));
        reGiftButton = giftDialog.findViewById(R.id.btnReGift);
    }

    public void onClickLibrary(final View view) {
        // Clicking a tab that is already selected does nothing. Unlike the other three handlers,
        // this one leaves the container background unchanged.
        if (!view.isSelected()) {
            selectTab(0);
        }
    }

    public void onClickGallery(final View view) {
        if (!view.isSelected()) {
            mainContainer.setBackgroundResource(R.drawable.splash_bg);
            selectTab(2);
        }
    }

    public void onClickMyWorks(final View view) {
        if (!view.isSelected()) {
            mainContainer.setBackgroundResource(R.drawable.splash_bg);
            selectTab(3);
        }
    }

    public void onClickActivity(final View view) {
        if (!view.isSelected()) {
            mainContainer.setBackgroundResource(R.drawable.splash_bg);
            selectTab(1);
        }
    }

    public void onGiftClick(final View view) {
        if (AppManagement.getInstance().isNetworkAvailable(this)) {
            // The interstitial is shown right after the gift screen is launched.
            startActivity(new Intent(this, ActOfCelebrate.class));
            InterstitialAdManager.showInterstitial(this);
        } else {
            // The Retry action has an empty body, so tapping it only closes the snackbar.
            Snackbar.make((LinearLayout) findViewById(R.id.main_activity_container),
                    R.string.no_internet_connection_failed, Snackbar.LENGTH_LONG).setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }).show();
        }
    }

    /**
     * One page of the category pager, showing a two-column grid of that category's images. Each
     * time its view is created, it compares the stored start date with today to reset the daily
     * flags.
     */
    public static class CategoryFragment extends Fragment implements CategoryAdapter.OnItemClickListener {
        private static final String ARG_SECTION_CATEGORY = "section_category";

        SwipeRefreshLayout swipeRefresh;
        String startDate;
        private RecyclerView recyclerView;
        private ImageView loadingView;
        private CategoryAdapter adapter;

        /**
         * The category is kept in the arguments bundle, so a fragment recreated by the system
         * still knows its category.
         */
        public static CategoryFragment newInstance(String category) {
            CategoryFragment sectionFragment = new CategoryFragment();
            Bundle args = new Bundle();
            args.putString(ARG_SECTION_CATEGORY, category);
            sectionFragment.setArguments(args);
            return sectionFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_view_pager, container, false);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            swipeRefresh = rootView.findViewById(R.id.swiperefresh);
            loadingView = rootView.findViewById(R.id.loading_view);
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
            // A stored date that cannot be parsed ends in the catch below, and the day check is
            // skipped.
            startDate = sharedPrefs.getString(startDateKey, "");
            Glide.with(this)
                    .asGif()
                    .load(Integer.valueOf(R.raw.img_loading))
                    .into(loadingView);
            if (getArguments() != null) {
                String category = getArguments().getString(ARG_SECTION_CATEGORY);
                Log.d("ActOfMain", "onCreateView: " + category);
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                // The adapter receives the category's feed from AppManagement, plus the loading
                // view, the refresh message view and the pull-to-refresh layout, so it can manage
                // them itself.
                adapter = new CategoryAdapter(AppManagement.getInstance().getImagesFeed(category), category, loadingView, rootView.findViewById(R.id.ll_msg_refresh), getActivity());
                adapter.setClickListener(this);
                adapter.setRefreshLayout(swipeRefresh);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setAdapter(null);
            }

            String todayDate = UiUserActivity.getTodayDate();
            try {
                SimpleDateFormat sdformat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                Date d1 = sdformat.parse(startDate);
                Date d2 = sdformat.parse(todayDate);
                // Only a start date earlier than today enters this branch. The start date then
                // moves to today, hourFlag is set and "millis" is reset to 0. For example, a start
                // date of yesterday triggers the reset once; later pages created today see equal
                // dates and go to the else branch.
                if (d1.compareTo(d2) != 0 && d1.compareTo(d2) <= 0) {
                    if (d1.compareTo(d2) < 0) {
                        Log.i("app", "startDate is before todayDate");
                        sharedPrefs.edit().putString(startDateKey, UiUserActivity.getTodayDate()).apply();
                        sharedPrefs.edit().putBoolean(hourFlagKey, true).apply();
                        sharedPrefs.edit().putLong("millis", 0).apply();
                    }
                } else {
                    // Same day, or a start date after today: the time to midnight is refreshed,
                    // and the flags are reset only if midnight has already passed.
                    millisUntilTomorrow = UiUserActivity.getTommorowDateTimeInMillis() - System.currentTimeMillis();
                    Log.e("startTime", String.valueOf(millisUntilTomorrow));
                    if (millisUntilTomorrow <= 0) {
                        sharedPrefs.edit().putBoolean(hourFlagKey, true).apply();
                        sharedPrefs.edit().putLong("millis", 0).apply();
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // The adapter is released and nulled, so the gift claim loop in selectTab skips this
            // page.
            if (adapter != null)
                adapter.release();
            adapter = null;
        }

        public void onItemClick(FileEntry item) {
            // A RecentFileEntry opens the store page of the first app in ActOfLaunch.moreApps. It
            // tries the market: scheme first and falls back to the web URL when no app handles it.
            if (item instanceof RecentFileEntry) {
                String packagename = ActOfLaunch.moreApps.get(0).getPackageName();
                Log.d("package", "onClick: " + packagename);
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packagename)));
                    return;
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packagename)));
                    return;
                }
            }
            if (item != null) {
                // A finished picture opens the share screen; an unfinished one opens the game only
                // when online.
                if (GameProgressStore.getInstance().isFinished(item)) {
                    // Only the last path segment is used. For example, "a/b/cat" becomes cat.png
                    // inside the MyColorByNumber folder. If that file does not exist, the progress
                    // store's saved image is used instead.
                    String[] fileAry = item.getFileName().split("/");
                    String filename = fileAry[fileAry.length - 1];
                    File rasto, imageFile = new File(new File(Environment.getExternalStorageDirectory().toString(), "MyColorByNumber"), filename + ".png");
                    if (imageFile.exists()) {
                        rasto = imageFile;
                    } else {
                        rasto = GameProgressStore.getInstance().getSavedImageFile(item);
                    }
                    Intent intent = new Intent(getActivity(), ActOfShareImage.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("rasto", rasto.getAbsolutePath());
                    startActivity(intent);
                } else if (AppManagement.getInstance().isNetworkAvailable(getActivity())) {
                    startActivity(ActOfNumberGame.newIntent(getActivity(), item));
                } else {
                    // 0 is Snackbar.LENGTH_LONG.
                    int duration = 0;
                    Snackbar.make(recyclerView, R.string.no_internet_connection_failed, duration)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                }
            }

        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onStop() {
            super.onStop();
        }
    }

    /**
     * Page titles and page categories come from the same list, so page 0, titled "New", loads the
     * "New" feed.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {
        private List<String> titles = new ArrayList<>();

        public CategoryPagerAdapter(FragmentManager fragmentManager, ArrayList<String> categories) {
            super(fragmentManager);
            // The caller's list is kept, not copied, so the changes below also apply to it. For
            // example, ["daily","animals"] becomes ["New","animals"]. List.remove removes only the
            // first "daily".
            this.titles = categories;
            this.titles.remove("daily");
            this.titles.add(0, "New");
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
            return CategoryFragment.newInstance(titles.get(position));
        }

        @Override
        public int getCount() {
            return titles.size();
        }
    }

    /**
     * Not cancelable, so only its two buttons close it. Yes finishes the activity and Close only
     * dismisses the dialog. A fresh native ad is loaded into it each time.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View exitDialog = View.inflate(this, R.layout.dialog_exit, null);
        builder.setCancelable(false);
        builder.setView(exitDialog);
        Button btnYes = exitDialog.findViewById(R.id.btn_yes);
        Button btnClose = exitDialog.findViewById(R.id.btn_close);
        LinearLayout nativeAdContainer = exitDialog.findViewById(R.id.native_ad_container);
        NativeAdHelper.load(this, nativeAdContainer);
        final AlertDialog dialog = builder.create();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switch (v.getId()) {
                    case R.id.btn_close:
                        dialog.dismiss();
                        break;
                    case R.id.btn_yes:
                        finish();
                        break;
                }
            }
        };
        btnYes.setOnClickListener(listener);
        btnClose.setOnClickListener(listener);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void loadNativeAd() {
        nativeAd = new NativeAd(this, getString(R.string.fb_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                loadedAd = ad;
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always goes through the exit dialog.
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending GIF rotation so it does not run after the activity is gone.
        if (handler != null && rotatorRunnable != null)
            handler.removeCallbacks(rotatorRunnable);
    }

    //region Android 6 storage permission
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Called for any request code. When a rationale may be shown, the user denied without
        // blocking future prompts, and a short explanation appears.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_save_image_text)
                    .setMessage("Color by Number could not share or save the image on your device. Make sure to allow the access to files.")
                    .setPositiveButton(R.string.dialog_ok, null).show();
        } else {
            // 0 is PackageManager.PERMISSION_GRANTED. When it is still denied and no rationale
            // applies, step-by-step settings instructions are shown; when granted, nothing is
            // shown.
            if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.title_save_image_text)
                        .setMessage("Color by Number could not share or save the image on your device. \nPlease, do as it follows:\n" +
                                "1) Go to your device settings\n2) Then go to applications\n3) Tap Color by Number\n" +
                                "4) Then tap permissions\n5) Allow all the permissions listed\n6) Reopen Color by Number")
                        .setPositiveButton(R.string.dialog_ok, null).show();
            }
        }
    }

    public boolean hasStoragePermission() {
        // Before API 23, permissions are granted at install time.
        return Build.VERSION.SDK_INT < 23
            || ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
    }
    //endregion

    public void loadCategories() {
        // Fetches the category list and either builds the pager through showCategories or shows
        // the offline state. An empty array, a read error and a JSON error all go through
        // onFailure, so every failure ends the same way on the UI thread.
        noInternetLayout.setVisibility(View.GONE);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(AppManagement.dataUrl + "category/");
        requestBuilder.get();
        OkHttpClient okHttpClient1 = new OkHttpClient();
        okHttpClient1.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ActOfMain.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        snackbar.show();
                        if (swipeRefresh != null) {
                            noInternetLayout.setVisibility(View.VISIBLE);
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                try {
                    String categories = body.string();
                    Log.d("ActOfMain", "onResponse: " + categories);
                    // The response must be an object with a "categories" array of names. A missing
                    // key throws a JSONException, which is handled as a failure.
                    JSONArray categoryArray = new JSONObject(categories).getJSONArray("categories");
                    ArrayList<String> lst = new ArrayList<>();
                    if (categoryArray != null && categoryArray.length() > 0) {
                        for (int i = 0; i < categoryArray.length(); i++) {
                            lst.add(categoryArray.getString(i));
                        }
                        ActOfMain.this.showCategories(lst);
                    } else {
                        // Called with a null exception; onFailure never reads it.
                        onFailure(call, null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    onFailure(call, null);
                }

            }
        });
    }

    public void showCategories(ArrayList<String> logs) {
        // Builds a new pager adapter on every successful load. Pull-to-refresh is then disabled,
        // so later reloads come only from the snackbar's Retry.
        ActOfMain.this.runOnUiThread(new Runnable() {
            public void run() {
                loadingView.setVisibility(View.GONE);
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                    swipeRefresh.setEnabled(false);
                }
                ActOfMain.this.pagerAdapter = new CategoryPagerAdapter(ActOfMain.this.getSupportFragmentManager(), logs);
                // Keeps one page on each side of the current one alive.
                ActOfMain.this.viewPager.setOffscreenPageLimit(1);
                ActOfMain.this.viewPager.setAdapter(pagerAdapter);
                // The tab strip takes its labels from the adapter's titles.
                ActOfMain.this.tabLayout.setupWithViewPager(viewPager);
            }
        });
    }

    public void setupFullscreen() {
        // Kept in a static field and read only here to decide whether immersive flags can be used.
        sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 19) {
            // immersive sticky mode, restored whenever the system bars come back
            getWindow().getDecorView().setSystemUiVisibility(5894);
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                public void onSystemUiVisibilityChange(final int visibility) {
                    // Reacts only when this bit of the reported visibility is clear, and sets the
                    // same flags again.
                    if ((visibility & 4) == 0) {
                        decorView.setSystemUiVisibility(5894);
                    }
                }
            });
        }
    }
}

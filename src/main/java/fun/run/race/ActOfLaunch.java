/*
 * Launch screen. It checks storage permission and connectivity, then builds a menu, fetches a
 * more-apps list over the network and, once that request ends, reveals two buttons that each start
 * a game activity. onCreate runs initViews only after the permission and internet checks pass.
 * initViews starts the logo animation and the request, and the request's success, parse-error and
 * network-error paths all call showMainMenu. The menuShown flag is shared by showMainMenu and the
 * logo animation listener, and the "isFirstTime" preference is shared by the delayed policy dialog
 * and showMainMenu.
 */
package fun.run.race;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.dravitix.MoreAppModel;
import com.dravitix.RequestQueueSingleton;

import fun.run.race.taprunwithcolor.activity.ActOfMain;
import fun.run.race.taprunwithcolor.activity.ActOfMoreApp;
import fun.run.race.taprunwithcolor.manager.InterstitialAdManager;
import fun.run.race.taptapdashplay.AndroidLauncher;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActOfLaunch extends AppCompatActivity {

    /**
     * These views and the image views below are null until initViews finds them, so showMainMenu
     * and the animation listener rely on initViews having run first.
     */
    LinearLayout llShare, llRate;
    ImageView tvColor, tvTapTap, ivMoreApp;
    /**
     * Static reference to this activity, assigned in initViews.
     */
    public static Activity currentActivity;
    /**
     * Endpoint for the GET request in loadMoreApps; the reply is expected to be a JSON array.
     */
    private String adListUrl = "https://catalog.example/ColoringBook/index.php/ponumber/Number/adImg";
    /**
     * Static list filled by loadMoreApps; its contents persist for the process's lifetime.
     */
    public static ArrayList<MoreAppModel> moreApps = new ArrayList<>();
    /**
     * Reloaded from preferences before every check, so its starting value of true is only a
     * default.
     */
    private boolean isFirstTime = true;
    /**
     * Set true by showMainMenu and never reset; it tells the logo animation not to hide the menu
     * again.
     */
    private boolean menuShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Interstitial loading is requested before any check, so it runs even when the permission
        // or internet checks keep the menu from being built.
        InterstitialAdManager.loadFbInterstitial(ActOfLaunch.this, false);
        InterstitialAdManager.loadFbInterstitial(this, false);

        // Without the permission, onRequestPermissionsResult decides whether initViews runs; with
        // it, connectivity decides.
        if (!hasStoragePermission()) {
            requestStoragePermission();
        } else {
            if (hasInternet(ActOfLaunch.this)) {
                initViews();
            } else {
                // The dialog cannot be cancelled, so Ok is the only way out: it rechecks once and
                // either builds the screen or closes the activity.
                new AlertDialog.Builder(ActOfLaunch.this)
                        .setTitle("No Internet")
                        .setMessage("Please connect internet first")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (hasInternet(ActOfLaunch.this)) {
                                    initViews();
                                } else {
                                    finish();
                                }
                            }
                        })
                        .setCancelable(false)
                        .create().show();
            }
        }
    }

    public void initViews() {
        // The request starts before the layout is set; its listeners reach the views found below
        // only through showMainMenu.
        loadMoreApps();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int widht = dm.widthPixels;
        // The views must be looked up after this call because they come from this layout.
        setContentView(R.layout.activity_launcher);

        ImageView logo = (ImageView) findViewById(R.id.ivIcon);
        tvColor = (ImageView) findViewById(R.id.tvColor);
        tvTapTap = (ImageView) findViewById(R.id.tvTapTap);
        llShare = (LinearLayout) findViewById(R.id.llShare);
        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Shares the app name as subject and a store link for the package
                    // "fun.run.race" as text, through a chooser.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "\nLet me recommend you this application\n\n";
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "https://play.google.com/store/apps/details?id=" + "fun.run.race" + "\n\n");
                    startActivity(Intent.createChooser(sharingIntent, "choose one"));
                } catch (Exception e) {
                }
            }
        });

        llRate = (LinearLayout) findViewById(R.id.llRate);
        llRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
                try {
                    // Tries the store's market scheme first; if no app handles it, the web page
                    // for the same package is opened instead.
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=fun.run.race"));
                    startActivity(i);
                } catch (ActivityNotFoundException anfe) {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=fun.run.race"));
                    startActivity(i);
                }
            }
        });

        ivMoreApp = (ImageView) findViewById(R.id.ivMoreApp);
        ivMoreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActOfLaunch.this, ActOfMoreApp.class));
            }
        });
        // Plays an animated GIF from a raw resource on the more-apps button.
        Glide.with(ActOfLaunch.this).asGif().load(R.raw.ad2).into(ivMoreApp);

        currentActivity = this;
        Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        myAnim.setAnimationListener(new Animation.AnimationListener() {
            // The titles and buttons stay invisible until showMainMenu makes them visible.
            // showMainMenu is reached once the more-apps request ends, whatever its outcome, which
            // may be before this animation starts: then the menu stays shown.
            public void onAnimationStart(Animation a) {
                if (menuShown) {
                    return;
                }
                tvColor.setVisibility(View.INVISIBLE);
                tvTapTap.setVisibility(View.INVISIBLE);
                llShare.setVisibility(View.INVISIBLE);
                llRate.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationEnd(Animation a) {

            }
        });

        // When this animation starts it hides the titles and buttons, unless showMainMenu has
        // already run.
        logo.startAnimation(myAnim);
        // The anchor becomes a tappable link once the dialog's TextView gets LinkMovementMethod
        // below.
        Spanned spanned1 = Html.fromHtml(
                "We changed our Terms of Service and Privacy Policy to better explain our practices. Click here to see our updated Term of Service and "
                        + "<a href='https://privacy.example/policy'>Privacy Policy</a>" + ". if you continue to use our Services, then you agree to be bound the changes.");
        // After one second (1000 ms), the policy dialog is shown while "isFirstTime" is still
        // true. showMainMenu checks the same key, so the dialog keeps appearing until its button
        // is pressed. Nothing shows once the user has left the screen or it is gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) return;
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ActOfLaunch.this);
                isFirstTime = preferences.getBoolean("isFirstTime", true);
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActOfLaunch.this);
                isFirstTime = prefs.getBoolean("isFirstTime", true);
                if (isFirstTime) {
                    // Back presses and outside touches do not close the dialog; only its button
                    // does, and it also stores false so later reads skip the dialog.
                    final Dialog dialog = new Dialog(ActOfLaunch.this);
                    dialog.setContentView(R.layout.diaog_privacy_policy);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    TextView tvMsg = dialog.findViewById(R.id.tvMessege);
                    tvMsg.setText(spanned1);
                    tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
                    Button dialogBtn = (Button) dialog.findViewById(R.id.iu);
                    dialogBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActOfLaunch.this).edit();
                            // commit writes synchronously before dismiss, so any later read of
                            // "isFirstTime" already sees false.
                            editor.putBoolean("isFirstTime", false).commit();
                            dialog.dismiss();
                        }

                    });
                    dialog.show();
                }

            }
        }, 1000);
        // Logs the Base64 SHA digest of each signing certificate of the named package under tag
        // "KeyHash:". If that package is not installed or the algorithm is unavailable, the
        // exception is ignored and nothing is logged.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "ionic.solutions.coloringpolyartgame",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The result arrives in onRequestPermissionsResult, which reacts to any result without
     * checking the code 1.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rationale is true after a plain denial, so an explanation is shown and its Ok asks
        // again. When rationale is false, the permission is either granted or permanently
        // denied. The permanent case gets manual settings steps.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new AlertDialog.Builder(ActOfLaunch.this)
                    .setTitle(R.string.title_save_image_text)
                    .setMessage("Color by Number could not share or save the imageRegion on your device. Make sure to allow the access to files.")
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestStoragePermission();
                        }
                    })
                    .show();
        } else {
            // A grant leads to initViews, the same path onCreate takes when the permission is
            // already held.
            if (ActivityCompat.checkSelfPermission(ActOfLaunch.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                initViews();
            } else {
                new AlertDialog.Builder(ActOfLaunch.this)
                        .setTitle(R.string.title_save_image_text)
                        .setMessage("Color by Number could not share or save the imageRegion on your device. \nPlease, do as it follows:\n"
                                + "1) Go to your device settings\n2) Then go to applications\n3) Tap Color by Number\n4) Then tap permissions\n5) Allow all the permissions listed\n6) Reopen Color by Number")
                        .setPositiveButton(R.string.dialog_ok, null)
                        .show();
            }
        }
    }

    public boolean hasStoragePermission() {

        // Below API 23 (M) permissions are granted at install time, so this returns true without
        // checking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(ActOfLaunch.this, Manifest.permission.
                        WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the title images and buttons, starts their entry animations and attaches the
     * game-launch clicks. It is called when the more-apps request ends, and does nothing once the
     * user has left the screen or it is gone.
     */
    public void showMainMenu() {
        if (isFinishing() || isDestroyed()) return;
        Spanned spanned1 = Html.fromHtml(
                "We changed our Terms of Service and Privacy Policy to better explain our practices. Click here to see our updated Term of Service and "
                        + "<a href='https://privacy.example/policy'>Privacy Policy</a>" + ". if you continue to use our Services, then you agree to be bound the changes.");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ActOfLaunch.this);
        isFirstTime = preferences.getBoolean("isFirstTime", true);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActOfLaunch.this);
        isFirstTime = prefs.getBoolean("isFirstTime", true);
        // Mirrors the delayed dialog in initViews. Whichever of the two runs first while the key
        // is true shows a dialog, and the other shows one as well unless the button was pressed in
        // between.
        if (isFirstTime) {
            final Dialog dialog = new Dialog(ActOfLaunch.this);
            dialog.setContentView(R.layout.diaog_privacy_policy);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            TextView tvMsg = dialog.findViewById(R.id.tvMessege);
            tvMsg.setText(spanned1);
            tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
            Button dialogBtn = (Button) dialog.findViewById(R.id.iu);
            dialogBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActOfLaunch.this).edit();
                    editor.putBoolean("isFirstTime", false).commit();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }


        // Set before the views become visible, so a logo animation that starts later leaves them
        // shown.
        menuShown = true;
        tvColor.setVisibility(View.VISIBLE);
        tvTapTap.setVisibility(View.VISIBLE);
        llRate.setVisibility(View.VISIBLE);
        llShare.setVisibility(View.VISIBLE);

        Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_left);
        tvColor.startAnimation(slideUpAnimation);
        Animation slideBottomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_right);
        tvTapTap.startAnimation(slideBottomAnimation);
        // Each game button starts its activity in a new task, because the intent is built from the
        // application context, and then asks for an interstitial over this activity.
        tvColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActOfLaunch.this.getApplicationContext(), AndroidLauncher.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActOfLaunch.this.startActivity(intent);
                InterstitialAdManager.showInterstitial(ActOfLaunch.this);
            }
        });
        tvTapTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActOfLaunch.this.getApplicationContext(), ActOfMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActOfLaunch.this.startActivity(intent);
                InterstitialAdManager.showInterstitial(ActOfLaunch.this);
            }
        });
        // One Animation instance drives both share and rate, so they move in step.
        Animation slideRightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        llShare.startAnimation(slideRightAnimation);
        llRate.startAnimation(slideRightAnimation);
    }

    /**
     * Fetches the more-apps list into the static moreApps list. A reply that parses as an array
     * replaces the earlier entries.
     */
    private void loadMoreApps() {
        StringRequest jsonReq = new StringRequest(Request.Method.GET, adListUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply that is not a JSON array throws here, before clear, so the
                            // earlier entries are kept.
                            JSONArray jArray = new JSONArray(response);
                            moreApps.clear();
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jObject = jArray.getJSONObject(i); //get the object
                                // The keys are read exactly as spelled, including "packege". A
                                // missing key throws JSONException, which stops the loop. Items
                                // added before it remain, and the menu is shown all the same.
                                moreApps.add(new MoreAppModel(jObject.getInt("id"), jObject.getString("name"), jObject.getString("packege"), jObject.getString("icon")));
                            }
                            // Every outcome, success, parse error or network error, ends in
                            // showMainMenu, so the menu appears even without a more-apps list.
                            showMainMenu();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showMainMenu();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showMainMenu();

            }
        });

        // The request runs through the shared queue; its listeners fire once the reply or error
        // arrives.
        RequestQueueSingleton.getInstance(ActOfLaunch.this).addToRequestQueue(jsonReq);
    }

    /**
     * True if either helper reports a connection; otherwise an error is logged and false is
     * returned.
     */
    public static Boolean hasInternet(Context context) {
        if (isWifiConnected(context) || isAnyNetworkConnected(context)) {
            return true;
        } else {
            Log.e("LauncherAct", "No internet connection");
            return false;
        }
    }

    /**
     * Uses the per-type NetworkInfo lookups. A null lookup matters only when it is reached: a
     * connected Wi-Fi short-circuits the test, so a missing mobile entry throws only when Wi-Fi is
     * down, and the catch then returns false.
     */
    public static Boolean isAnyNetworkConnected(Context context) {
        boolean success = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiNetwork.isConnected() || mobileNetwork.isConnected()) {
                success = true;
            }
        } catch (final Exception e) {
            Log.e("LauncherAct", "Error checking connection", e);
            success = false;
        }
        return success;
    }

    /**
     * True only when the Wi-Fi entry exists and is connected; any exception, such as a null Wi-Fi
     * entry, yields false.
     */
    public static Boolean isWifiConnected(Context context) {
        boolean success = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo.isConnected()) {
                success = true;
            }
        } catch (final Exception e) {
            Log.e("LauncherAct", "Error checking connection", e);
            success = false;
        }
        return success;
    }

}

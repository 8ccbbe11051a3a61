/*
 * Central singleton of an Android client that talks to a REST backend. It builds its base URLs
 * from native functions, sends requests over OkHttp (adding a Firebase ID token as a bearer header
 * when needed) and hands each parsed JsonObject, or null on any failure, back on the main thread.
 * A Firebase auth listener drives the session: on each auth change it either fetches the user's
 * profile or clears the cached one. When a profile first appears it also loads the ids of followed
 * users, and it registers the device's messaging token. Likes and follows change local state first
 * and roll back if the server call fails, and registered UserListeners hear about every profile
 * change. The nested Pager pages list endpoints into parallel item and key lists, while
 * PostPublisher recompresses a local image, uploads it and then creates the post record.
 */
package fun.run.race.taprunwithcolor.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.dravitix.RecyclerRestAdapter;
import com.dravitix.ActivityEntry;
import com.dravitix.BitmapUtils;
import com.dravitix.Comment;
import com.dravitix.FileEntry;
import com.dravitix.GalleryEntry;
import com.dravitix.ImageLoader;
import com.dravitix.JsonUtils;
import com.dravitix.LoadCallback;
import com.dravitix.MyPostsFragment;
import com.dravitix.UserProfile;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fun.run.race.MyApplication;
import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfUserLogin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AppManagement {
    static {
        System.loadLibrary("native-lib");
    }

    /**
     * Shared media type for every JSON body built in buildRequest, including the empty bodies sent
     * for bodiless POST and PUT calls.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType IMAGE_MEDIA_TYPE = MediaType.parse("image/*");
    /**
     * Single shared instance, assigned in the later static block after the URL constants exist.
     * getInstance returns it, and the nested classes reach the outer state through it.
     */
    private static AppManagement instance;

    /**
     * Every endpoint is derived from this base: REST paths go after restApiUrl, Pager paths with
     * queryMode 1 go after dataUrl, and profile images are read from mainUrl plus c_img/profile/.
     */
    public static final String mainUrl = GetMainUrl();
    public static final String restApiUrl = mainUrl + GetRestUrl();
    public static final String dataUrl = mainUrl + GetBUrl();
    public static final String thumbUrl = mainUrl + "thumb/";

    public static AppManagement getInstance() {
        return instance;
    }

    static {
        instance = new AppManagement();
    }

    /**
     * Flag raised by PostPublisher.createPost just before the post record is sent and lowered by
     * both publish outcomes. Nothing in this class waits on it.
     */
    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    private boolean busy;

    /**
     * One OkHttp client for all calls, so requests share its connection pool and dispatcher
     * threads. Its callbacks run on those worker threads, not on the UI thread.
     */
    OkHttpClient httpClient = new OkHttpClient();

    /**
     * Each time notifyUserListeners runs, every listener gets the current profile, in registration
     * order. addUserListener keeps out duplicates and nulls.
     */
    private ArrayList<UserListener> userListeners;
    /**
     * Cached profile of the signed-in user. getCurrentUser hides it whenever Firebase reports
     * nobody signed in, even before this field is cleared.
     */
    private UserProfile currentUser;
    /**
     * Post ids liked locally through toggleLike; only the keys matter. addItems drops an id
     * whenever a fresh GalleryEntry with that key arrives, so server data takes over after a
     * reload.
     */
    private HashMap<String, Object> likedPostIds;

    /**
     * Pagers returned by getFeed, keyed by flag and feed type joined with a space. They are kept
     * until clearFeedCache runs.
     */
    private HashMap<String, Pager> feedCache;
    /**
     * Single pager for posts of followed users. toggleFollow reloads it after a successful change.
     */
    private Pager<GalleryEntry> followedPostsFeed;
    private Pager<GalleryEntry> dailyStarFeed;
    /**
     * Ids of users the current user follows; the values are only markers. The map is synchronized
     * because loadFollowingList writes to it from an OkHttp worker thread, while toggleFollow and
     * isFollowing use it on the main thread.
     */
    private Map<String, Object> followingIds;

    private AppManagement() {
        userListeners = new ArrayList<UserListener>();
        likedPostIds = new HashMap<String, Object>();
        feedCache = new HashMap<String, Pager>();
        followingIds = Collections.synchronizedMap(new HashMap<String, Object>());
    }

    /**
     * Firebase calls an auth listener once when it is registered and again on every sign-in or
     * sign-out, so calling this also starts the first profile load.
     */
    public void registerAuthListener() {
        FirebaseAuth.getInstance().addAuthStateListener(authStateListener);
    }

    public void init() {
        registerAuthListener();
    }

    /**
     * Every auth change goes through loadCurrentUser, which either fetches the profile of the new
     * Firebase user or clears the cached one.
     */
    private FirebaseAuth.AuthStateListener authStateListener = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
            loadCurrentUser();
        }
    };

    /**
     * Only the active network is checked, and a network that is still connecting counts as
     * available, so a request can still fail after a true result.
     */
    public boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * A null url sets the default image directly without calling the loader. Otherwise that same
     * default is passed as both the placeholder and the error image.
     */
    public void displayProfileImage(String url, ImageView view) {
        if (url == null) {
            view.setImageResource(R.drawable.user_default_profile);
        } else {
            ImageLoader.with(view)
                    .placeholder(R.drawable.user_default_profile)
                    .error(R.drawable.user_default_profile)
                    .load(url);
        }
    }

    /**
     * Unlike displayProfileImage, this loads the raw bitmap in the loader's library group and
     * draws it rounded itself. createNewUser calls invalidate for the profile picture URL in the
     * same group.
     */
    public void loadProfileImage(String url, ImageView view) {
        view.setImageResource(R.drawable.user_default_profile);
        if (url != null) {
            ImageLoader.with(view.getContext())
                    .load(
                            url
                    )
                    .group("library")
                    .asBitmap()
                    .setCallback(new LoadCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception throwable, Bitmap bitmap) {
                            // A failed load leaves the default image set above in place.
                            if (bitmap != null) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(view.getContext().getResources(), bitmap);
                                // The corner radius is half the shorter side, which turns a square
                                // bitmap into a circle. A 200 by 150 drawable gets radius 75,
                                // which gives rounded ends rather than a full circle.
                                float radius = Math.min(circularBitmapDrawable.getMinimumWidth(), circularBitmapDrawable.getMinimumHeight());
                                circularBitmapDrawable.setCornerRadius(radius / 2.0f);

                                view.setImageDrawable(circularBitmapDrawable);
                            }
                        }
                    });
        }
    }

    public void loadUserProfileImage(String userUID, ImageView view) {
        // The profile image URL depends only on the user id and has the same form that
        // updateUserProfile sends. For id abc the path ends in c_img/profile/abc_profile.jpeg.
        String url = mainUrl + "c_img/profile/" + userUID + "_profile.jpeg";
        displayProfileImage(url, view);
    }

    /**
     * Native functions supplying the URL pieces. In this class they are called only while the
     * static URL constants are initialized.
     */
    public static native String GetMainUrl();

    public static native String GetRestUrl();

    public static native String GetBUrl();

    /**
     * Gives the same answer as isNetworkAvailable, but also shows a short toast when offline, so
     * callers can simply return on false.
     */
    public boolean ensureNetwork(Context context) {
        boolean networkAvailable = isNetworkAvailable(context);

        if (!networkAvailable) {
            Toast.makeText(context, R.string.no_internet_connection_failed, Toast.LENGTH_SHORT).show();
        }

        return networkAvailable;
    }

    /**
     * Sends a GET to dataUrl plus the service name, without any token. The result reaches the
     * callback on the main thread through handleResponse. Pager uses this when its queryMode is 1,
     * appending ?next= for later pages.
     */
    public void getBakinaData(String serviceName, JsonCallback callback) {

        Request.Builder rb = new Request.Builder();
        rb.url(dataUrl + serviceName);
        Log.d("AppManagement", "bakinaDataNiLink: " + dataUrl + serviceName);
        rb.get();

        httpClient.newCall(rb.build()).enqueue(new Callback() {
            // This handler is bound to the main looper, so handleResponse can pass the result to
            // the UI thread even though OkHttp calls back on a worker thread.
            Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void onFailure(Call call, IOException ex) {
                handleResponse(ex, null, handler, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(null, response, handler, callback);
            }
        });
    }

    //  REST

    public interface JsonCallback {
        /**
         * Receives the parsed body, or null for a transport error, a non-2xx status, an unparsable
         * body, a body that is not a JSON object, an unsupported method or a missing signed-in
         * user.
         */
        void onJsonReceived(JsonObject jo);
    }

    /**
     * Used by Pager: forced picks the token-bearing path, which yields null at once when no
     * Firebase user exists; otherwise a plain request is sent. No body is sent in either case.
     */
    private void sendRequestByFlag(String method, String path, boolean forced, JsonCallback callback) {
        if (forced) {
            sendAuthenticatedRequest(method, path, null, callback);
        } else {
            sendJsonRequest(method, path, null, callback);
        }

    }

    /**
     * Public entry point for bodiless authenticated calls such as likes, follows and deletions.
     */
    public void sendAuthRequest(String method, String path, JsonCallback callback) {
        sendAuthenticatedRequest(method, path, null, callback);
    }

    private void sendRequest(String method, String path, JsonCallback callback) {
        sendJsonRequest(method, path, null, callback);
    }

    /**
     * Unauthenticated request. When buildRequest returns null, the callback runs synchronously on
     * the caller's thread with null; otherwise the result arrives later on the main thread.
     */
    private void sendJsonRequest(String method, String path, JsonObject params, JsonCallback callback) {
        Request.Builder rb = buildRequest(method, path, params);

        if (rb == null) {
            callback.onJsonReceived(null);
            return;
        }

        httpClient.newCall(rb.build()).enqueue(new Callback() {
            Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void onFailure(Call call, IOException ex) {
                handleResponse(ex, null, handler, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(null, response, handler, callback);
            }
        });
    }

    /**
     * Gets the Firebase ID token, adds it as a bearer Authorization header and sends the request.
     * Without a signed-in user the callback gets null synchronously. getIdToken(false) reuses a
     * cached token until it expires, and Task listeners run on the main thread, so a token failure
     * or a null builder also reports null there.
     */
    private void sendAuthenticatedRequest(final String method, final String path, final JsonObject payload, final JsonCallback callback) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            callback.onJsonReceived(null);
            return;
        }

        //   acquire token
        user.getIdToken(false).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onJsonReceived(null);
            }
        }).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult result) {
                final Request.Builder rb = buildRequest(method, path, payload);

                if (rb == null) {
                    callback.onJsonReceived(null);
                    return;
                }

                rb.header("Authorization", "Bearer " + result.getToken());

                // send it
                httpClient.newCall(rb.build()).enqueue(new Callback() {
                    Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public void onFailure(Call call, IOException ex) {
                        handleResponse(ex, null, handler, callback);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        handleResponse(null, response, handler, callback);
                    }
                });
            }
        });
    }

    /**
     * Same token step as sendAuthenticatedRequest, for callers that need the raw OkHttp Response,
     * such as the image uploads. Failures become onFailure calls with a null Call, so
     * implementations must not use that argument. onResponse runs on an OkHttp worker thread, not
     * the main thread.
     */
    private void enqueueAuthenticated(final Request.Builder rb, final Callback callback) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            callback.onFailure(null, new IOException("No signed in user"));
            return;
        }

        user.getIdToken(false).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(null, new IOException(e));
            }
        }).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult result) {
                rb.header("Authorization", "Bearer " + result.getToken());
                httpClient.newCall(rb.build()).enqueue(callback);
            }
        });
    }

    /**
     * Builds a request for restApiUrl plus path. It returns null for an unsupported method or when
     * building throws, for example on a URL OkHttp cannot parse, and callers treat null as
     * failure.
     */
    private Request.Builder buildRequest(String method, String path, JsonObject jo) {
        try {
            Request.Builder rb = new Request.Builder();
            rb.url(restApiUrl + path);
            if ("GET".equals(method)) {
                rb.get();
            } else if ("POST".equals(method)) {
                if (jo != null) {
                    rb.post(RequestBody.create(JSON_MEDIA_TYPE, new Gson().toJson(jo)));
                } else {
                    // OkHttp requires a body for POST and PUT, so without a payload an empty
                    // string typed as JSON is sent.
                    rb.post(RequestBody.create(JSON_MEDIA_TYPE, ""));
                }
            } else if ("PUT".equals(method)) {
                if (jo != null) {
                    rb.put(RequestBody.create(JSON_MEDIA_TYPE, new Gson().toJson(jo)));
                } else {
                    rb.put(RequestBody.create(JSON_MEDIA_TYPE, ""));
                }
            } else if ("DELETE".equals(method)) {
                if (jo != null) {
                    rb.delete(RequestBody.create(JSON_MEDIA_TYPE, new Gson().toJson(jo)));
                } else {
                    // DELETE is the only method here that is allowed without a body, so none is
                    // attached.
                    rb.delete();
                }
            } else {
                Log.d("AppManagement", "Unhandled method " + method);
                return null;
            }

            return rb;
        } catch (Exception uee) {
            Log.e("AppManagement", "Failed to assemble request");
            uee.printStackTrace();
            return null;
        }
    }

    /**
     * Every JsonCallback result from a completed call passes through here. A failed call closes
     * the response so its connection is released; a successful body is read fully with string(),
     * which also closes it.
     */
    private void handleResponse(Exception ex, Response response, Handler handler, JsonCallback callback) {
        if (ex != null || response == null || !response.isSuccessful()) {
            if (response != null)
                response.close();
            //   let UI thread handle the callback
            postResult(handler, null, callback);
            return;
        }

        JsonObject jo = null;
        try {
            String output = response.body().string();
            Log.d("restResponce", output);

            JsonElement element = new JsonParser().parse(output);
            // getAsJsonObject throws for arrays and primitives. The empty catch leaves jo null, so
            // such bodies are reported exactly like a failed request.
            jo = element.getAsJsonObject();
        } catch (Exception jex) {
        }

        //   let UI thread handle the callback
        postResult(handler, jo, callback);
    }

    /**
     * Posting to the handler instead of calling directly lets callbacks update views safely, and
     * keeps all result handling on one thread.
     */
    private void postResult(Handler handler, final JsonObject jo, final JsonCallback callback) {
        handler.post(new Runnable() {
            public void run() {
                callback.onJsonReceived(jo);
            }
        });
    }

    public interface UserResultCallback {
        void onUserLoaded(String key, UserProfile user);
    }

    /**
     * Loads a profile without a token. The callback gets the user_id from the reply as its key,
     * which callers then use as the session id. A null userId (reported synchronously), a failed
     * request or a reply without user_id all give two nulls.
     */
    public void fetchUser(String userId, final UserResultCallback listener) {

        if (userId == null) {
            listener.onUserLoaded(null, null);
            return;
        }

        sendRequest("GET", "fsUser/u/" + userId + "/", new JsonCallback() {
            @Override
            public void onJsonReceived(JsonObject jo) {
                if (jo == null || jo.has("user_id") == false) {
                    listener.onUserLoaded(null, null);
                    return;
                }

                UserProfile userProfile = UserProfile.fromJson(jo);

                listener.onUserLoaded(jo.get("user_id").getAsString(), userProfile);
            }
        });
    }

    /**
     * Passes the bitmap through BitmapUtils.centerCropBitmap with a 256 by 256 target, then
     * encodes it as JPEG at quality 80 into a byte array.
     */
    private byte[] compressBitmap(Bitmap bitmap) {
        Bitmap resizedBitmap = BitmapUtils.centerCropBitmap(bitmap, 256, 256);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        return bos.toByteArray();
    }

    /**
     * Sends the name, the description and the fixed profile image URL for userId, then re-reads
     * the signed-in user's profile to decide the outcome. Success depends only on that re-read,
     * not on the POST reply. The bitmap must be non-null but is not sent here; createNewUser is
     * the method in this class that uploads image bytes for a user.
     */
    public void updateUserProfile(String userId, String name, Bitmap picture, String description, ResultCallback callback) {

        if (FirebaseAuth.getInstance().getCurrentUser() == null || picture == null) {
            callback.onResult(false, null);
            return;
        }

        JsonObject jSonObject = UserProfile.createUserJson(name, mainUrl + "c_img/profile/" + userId + "_profile.jpeg", null);
        jSonObject.addProperty("userDescription", description);

        //   if not authenticated, fail
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            callback.onResult(false, null);
            return;
        }

        sendAuthenticatedRequest("POST", "cUser/u/" + userId, jSonObject, new AppManagement.JsonCallback() {
            @Override
            public void onJsonReceived(JsonObject jo) {
                //    refresh auth to reload profile
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    AppManagement.getInstance().fetchUser(user.getUid(), new AppManagement.UserResultCallback() {
                        @Override
                        public void onUserLoaded(String key, UserProfile user) {
                            if (key == null || user == null) {
                                callback.onResult(false, null);
                                return;
                            }

                            // The caller is told about success before the session is replaced, so
                            // code inside onResult still sees the previous cached profile.
                            callback.onResult(true, null);
                            AppManagement.getInstance().setUserSession(key, user);
                        }
                    });

                } else {
                    // The user signed out while waiting: the cached profile is cleared, which also
                    // notifies listeners, and failure is reported.
                    AppManagement.getInstance().setCurrentUser(null);
                    callback.onResult(false, null);
                }
            }
        });
    }

    /**
     * Uploads the compressed picture as raw bytes for the signed-in user. getUserId needs both a
     * Firebase user and a loaded profile, so this fails without any network use until
     * loadCurrentUser has finished. Any exception while compressing, such as from a null bitmap,
     * is reported as failure.
     */
    public void createNewUser(Bitmap bitmap, ResultCallback callback) {
        try {
            byte[] byteData = compressBitmap(bitmap);
            String userId = getUserId();
            if (userId == null) {
                callback.onResult(false, null);
                return;
            }

            Request.Builder rb = new Request.Builder();
            rb.url(restApiUrl + "piUser/u/" + userId);
            rb.post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), byteData));

            enqueueAuthenticated(rb, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResult(false, null);
                }

                // Success is reported for any HTTP status; the body is read only for logging. Both
                // outcomes are delivered on the OkHttp worker thread, because enqueueAuthenticated
                // does not post to the main looper.
                @Override
                public void onResponse(Call call, Response response) {

                    try {
                        String output = response.body().string();
                        Log.d("create new user:", output);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Invalidates the current profile picture URL in the library group that
                    // loadProfileImage also uses.
                    UserProfile userProfile = getCurrentUser();
                    if (userProfile != null) {
                        ImageLoader.with(MyApplication.getAppContext())
                                .load(
                                        userProfile.getProfilePicture()
                                )
                                .group("library").invalidate();
                    }

                    callback.onResult(true, null);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false, null);
        }
    }

    /**
     * Sends the whole cached profile as JSON. Listeners are notified on every reply, success or
     * not, before the optional callback runs.
     */
    public void updateUser(final ResultCallback callback) {
        UserProfile userProfile = getCurrentUser();
        String userId = getUserId();
        if (userId == null || userProfile == null) {
            if (callback != null)
                callback.onResult(false, null);
            return;
        }

        sendAuthenticatedRequest("POST", "uUser/u/" + userId, userProfile.toJson(), new JsonCallback() {
            @Override
            public void onJsonReceived(JsonObject jo) {
                notifyUserListeners();

                if (jo == null) {
                    if (callback != null)
                        callback.onResult(false, null);
                } else {
                    if (callback != null)
                        callback.onResult(true, null);
                }
            }
        });
    }

    /**
     * Ignored unless both key and profile are given, so a failed fetch leaves the current session
     * untouched.
     */
    public void setUserSession(String key, UserProfile user) {
        if (key == null || user == null) {
            return;
        }

        //    if there was no user before, load the following list
        boolean needSignal = (currentUser == null);

        // setCurrentUser must run before loadFollowingList, because getUserId returns null there
        // until a profile is cached. The following list is fetched only when the state changes
        // from no profile to a profile, not on refreshes such as the one in updateUserProfile.
        setCurrentUser(user);

        //    further initialize when user is loaded
        if (needSignal) {
            loadFollowingList();
        }
    }

    /**
     * Sends the device's Firebase messaging token together with the user id, and ignores the
     * reply. A null id, as from a failed profile fetch, skips registration.
     */
    public void registerDevice(String id) {
        if (id != null) {
            //   register this device for the user
            JsonObject json = new JsonObject();
            json.addProperty("registerUser", id);
            json.addProperty("registerId", FirebaseInstanceId.getInstance().getToken());

            sendAuthenticatedRequest("POST", "authtoken", json, new JsonCallback() {
                @Override
                public void onJsonReceived(JsonObject jo) {

                }
            });

        }
    }

    /**
     * Called by the auth listener. With a Firebase user, the fetched result goes to setUserSession
     * and registerDevice, which both ignore a null key. Without one, the cached profile is cleared
     * and listeners are told.
     */
    private void loadCurrentUser() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {
            AppManagement.getInstance().fetchUser(user.getUid(), new AppManagement.UserResultCallback() {
                @Override
                public void onUserLoaded(String key, final UserProfile userProfile) {

                    AppManagement.getInstance().setUserSession(key, userProfile);
                    AppManagement.getInstance().registerDevice(key);

                }
            });
        } else {
            setCurrentUser(null);
        }
    }

    /**
     * Every change to the cached profile goes through here, so listeners hear each new value,
     * including null. They are called on whatever thread made the change.
     */
    private void setCurrentUser(UserProfile user) {
        currentUser = user;
        notifyUserListeners();
    }

    /**
     * A profile left over from an earlier session is hidden as soon as Firebase has no user, even
     * before the auth listener clears the field.
     */
    public UserProfile getCurrentUser() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            return null;
        }

        return currentUser;
    }

    /**
     * Returns true when the caller should stop. That happens when the device is offline, with a
     * toast shown, or when the login screen was started with FLAG_ACTIVITY_CLEAR_TASK. false means
     * both a Firebase user and a profile are ready.
     */
    public boolean startLoginIfNeeded(Context context) {

        //    if network is not available, fail
        if (!ensureNetwork(context)) {
            return true;
        }

        if (getUserId() == null || getCurrentUser() == null) {
            Intent intent = new Intent(context, ActOfUserLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            return true;
        }

        return false;
    }

    /**
     * The Firebase uid is returned only once a profile is also cached, so every call that relies
     * on getUserId waits for loadCurrentUser to finish.
     */
    public String getUserId() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null && currentUser != null) {
            return user.getUid();
        }

        return null;
    }

    private void notifyUserListeners() {
        for (UserListener listener : userListeners)
            listener.onUserChanged(currentUser);
    }

    /**
     * Clearing the cached profile here notifies listeners at once. The auth listener then runs
     * loadCurrentUser and clears it again, so listeners hear null twice.
     */
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        setCurrentUser(null);
    }


    public void addUserListener(UserListener listener) {
        if (listener != null && userListeners.contains(listener) == false)
            userListeners.add(listener);
    }

    public void removeUserListener(UserListener listener) {
        userListeners.remove(listener);
    }

    /**
     * Only the post's author may delete. A missing key, no session or a different author id fails
     * at once without a request. Success needs status ok in the reply, after which the cached
     * published count drops by one.
     */
    public void deletePost(final GalleryEntry post, String key, final ResultCallback callback) {
        final String userId = getUserId();
        if (key == null || userId == null || userId.equals(post.getAuthorUid()) == false) {
            callback.onResult(false, null);
            return;
        }

        AppManagement.getInstance().sendAuthRequest("DELETE", "dPost/u/" + userId + "/p/" + key, new JsonCallback() {
            @Override
            public void onJsonReceived(JsonObject jo) {
                if (jo != null && jo.has("status") && "ok".equals(jo.get("status").getAsString())) {
                    UserProfile user = AppManagement.getInstance().getCurrentUser();
                    if (user != null) {
                        user.adjustPublishedCount(-1);
                    }

                    callback.onResult(true, null);
                } else {
                    callback.onResult(false, null);
                }
            }
        });
    }

    /**
     * Flips the like state locally before the server answers and returns the new state, so the UI
     * can update at once. Example: an unliked post with 5 likes becomes liked with 6 and a POST
     * goes out; a null reply restores 5 and unliked. Without a session or post nothing changes,
     * and the current state is returned.
     */
    public boolean toggleLike(final GalleryEntry post, final String postId, final ResultCallback callback) {
        //    make sure signed in
        final String currentUserId = getUserId();
        if (currentUserId == null || post == null) {
            callback.onResult(false, null);
            return post != null && post.isLiked();
        }

        //  even though liked is stored in the post, see if liked by logged in user
        final boolean liked = (post.isLiked() || isLiked(postId));

        //    adjust likes count
        updateLikeState(post, postId, !liked);

        // The timestamp segment makes each like or unlike URL distinct. DELETE undoes a like and
        // POST adds one.
        AppManagement.getInstance().sendAuthRequest((liked ? "DELETE" : "POST"), "ldPost/u/" + getUserId() + "/p/" + postId + "/t/" + System.currentTimeMillis(), new JsonCallback() {
            @Override
            public void onJsonReceived(JsonObject jo) {
                if (jo == null) {
                    updateLikeState(post, postId, liked);
                    callback.onResult(false, null);
                    return;
                }

                // A push request goes out only for a new like on someone else's post, and its
                // reply does not affect the result. target carries the liker's display name and
                // imagePath carries the post author's uid.
                if (!liked && getCurrentUser() != null && !getUserId().equals(post.getAuthorUid())) {
                    JsonObject object = new JsonObject();

                    object.addProperty("target", getCurrentUser().getDisplayName());
                    object.addProperty("sender", getUserId());
                    object.addProperty("postId", postId);
                    object.addProperty("imagePath", post.getAuthorUid());
                    object.addProperty("text", "null");

                    AppManagement.getInstance().sendAuthenticatedRequest("POST", "pushLike", object, new JsonCallback() {
                        @Override
                        public void onJsonReceived(JsonObject jo) {
                        }
                    });
                }

                callback.onResult(true, null);
            }
        });

        return !liked;
    }

    /**
     * Keeps the post object and likedPostIds in step. Each call moves the count by exactly one, so
     * a revert undoes the optimistic change.
     */
    private void updateLikeState(GalleryEntry post, String postId, boolean liked) {
        if (liked) {
            post.setGalleryLikeCount(post.getGalleryLikeCount() + 1);
            post.setLiked(true);
            likedPostIds.put(postId, true);
        } else {
            post.setGalleryLikeCount(post.getGalleryLikeCount() - 1);
            post.setLiked(false);
            likedPostIds.remove(postId);
        }
    }

    /**
     * Reflects only likes made since that post was last loaded, because addItems removes the entry
     * when the post arrives from the server.
     */
    public boolean isLiked(String key) {
        return likedPostIds.containsKey(key);
    }

    /**
     * Comments are read without a token. Each call builds a new Pager, so callers must keep the
     * one they load and listen to.
     */
    public Pager<Comment> getCommentsFeed(GalleryEntry post, String key) {
        return new Pager<>(Comment.class, "gComment/p/" + key, Pager.NO_AUTH);
    }

    /**
     * After this, getFeed builds fresh pagers, which also picks up a changed user id in their
     * paths.
     */
    public void clearFeedCache() {
        feedCache.clear();
    }


    /**
     * Returns a cached pager for each flag and feedType pair, building it on first use. flag picks
     * the path prefix (0 colors, 1 imports, 2 dailies, 3 debut) and feedType picks the list: 0
     * recent posts, 1 daily-star posts, 2 trending users. Example: getFeed(2, 1) for user abc
     * gives dailies/trending/abc/daily-star with optional auth, cached under the key "2 1". Any
     * other values leave pager null, and null is returned.
     */
    public Pager getFeed(int flag, int feedType) {
        Pager pager = feedCache.get(flag + " " + feedType);
        if (pager != null) {
            return pager;
        }

        switch (flag) {
            case 0:
                if (feedType == 0) {
                    // The user id is fixed into the path when the pager is built. While signed
                    // out, getUserId is null and the segment becomes the text null, which stays
                    // until clearFeedCache runs.
                    pager = new Pager<>(GalleryEntry.class, "colors/recent/" + this.getUserId(), Pager.OPTIONAL_AUTH);
                }

                if (feedType == 1) {
                    pager = new Pager<>(GalleryEntry.class, "colors/trending/" + this.getUserId() + "/daily-star", Pager.OPTIONAL_AUTH);
                }

                if (feedType == 2) {
                    pager = new Pager<>(UserProfile.class, "colors/trending/users/by-day", Pager.NO_AUTH);
                }
                break;
            case 1:
                if (feedType == 0) {
                    pager = new Pager<>(GalleryEntry.class, "imports/recent/" + this.getUserId(), Pager.OPTIONAL_AUTH);
                }

                if (feedType == 1) {
                    pager = new Pager<>(GalleryEntry.class, "imports/trending/" + this.getUserId() + "/daily-star", Pager.OPTIONAL_AUTH);
                }

                if (feedType == 2) {
                    pager = new Pager<>(UserProfile.class, "imports/trending/users/by-day", Pager.NO_AUTH);
                }
                break;
            case 2:
                if (feedType == 0) {
                    pager = new Pager<>(GalleryEntry.class, "dailies/recent/" + this.getUserId(), Pager.OPTIONAL_AUTH);
                }

                if (feedType == 1) {
                    pager = new Pager<>(GalleryEntry.class, "dailies/trending/" + this.getUserId() + "/daily-star", Pager.OPTIONAL_AUTH);
                }

                if (feedType == 2) {
                    pager = new Pager<>(UserProfile.class, "dailies/trending/users/by-day", Pager.NO_AUTH);
                }
                break;
            case 3:
                if (feedType == 0) {
                    pager = new Pager<>(GalleryEntry.class, "debut/recent/" + this.getUserId(), Pager.OPTIONAL_AUTH);
                }

                if (feedType == 1) {
                    pager = new Pager<>(GalleryEntry.class, "debut/trending/" + this.getUserId() + "/daily-star", Pager.OPTIONAL_AUTH);
                }

                if (feedType == 2) {
                    pager = new Pager<>(UserProfile.class, "debut/trending/users/by-day", Pager.NO_AUTH);
                }
                break;
            default:
                break;
        }
        feedCache.put(flag + " " + feedType, pager);

        return pager;
    }

    private boolean isLoggedIn() {
        return getCurrentUser() != null;
    }

    /**
     * Optimistic follow toggle: the local set and the following count change first, and a reply
     * without count reverses them. On success the change is applied again, which does nothing
     * extra because addFollowing and removeFollowing act only on a real change. The followed-posts
     * pager then reloads, and the callback gets the count as a Long.
     */
    public void toggleFollow(final String targetUserId, final ResultCallback callback) {
        if (getCurrentUser() == null || targetUserId == null) {
            callback.onResult(false, null);
            return;
        }

        final boolean following = isFollowing(targetUserId);

        if (following) {
            removeFollowing(targetUserId);
        } else {
            if (!isLoggedIn()) {
                callback.onResult(false, null);
                return;
            }
            addFollowing(targetUserId);
        }

        // The path holds the target id first and the current user's id second. DELETE unfollows
        // and POST follows.
        sendAuthRequest((following ? "DELETE" : "POST"), "follow/u/" + targetUserId + "/u/" + getUserId(), new JsonCallback() {
            @Override
            public void onJsonReceived(JsonObject jo) {
                if (jo == null || !jo.has("count")) {
                    if (following)
                        addFollowing(targetUserId);
                    else
                        removeFollowing(targetUserId);
                    callback.onResult(false, null);
                    return;
                }

                if (!following) {
                    addFollowing(targetUserId);
                } else {
                    removeFollowing(targetUserId);
                }
                // The followed posts change once the server has the follow.
                if (followedPostsFeed != null)
                    followedPostsFeed.load();

                callback.onResult(true, jo.get("count").getAsLong());
            }
        });
    }

    /**
     * Counts only real additions: adding an id already present changes nothing. Calling this twice
     * for one follow therefore raises the following count once, for example from 10 to 11.
     */
    private void addFollowing(String userId) {
        if (followingIds == null)
            followingIds = new HashMap<String, Object>();

        if (followingIds.containsKey(userId) == false) {
            followingIds.put(userId, true);

            UserProfile userProfile = getCurrentUser();
            if (userProfile != null) {
                userProfile.adjustFollowingCount(1);
                notifyUserListeners();
            }
        }
    }

    /**
     * Mirror of addFollowing: the count drops only when the id was actually present.
     */
    private void removeFollowing(String userId) {
        if (followingIds == null)
            followingIds = new HashMap<String, Object>();
        else if (followingIds.containsKey(userId)) {
            followingIds.remove(userId);

            UserProfile userProfile = getCurrentUser();
            if (userProfile != null) {
                userProfile.adjustFollowingCount(-1);
                notifyUserListeners();
            }
        }
    }

    public boolean isFollowing(String userId) {
        return followingIds != null && followingIds.containsKey(userId);
    }

    /**
     * Fills followingIds from the raw following list right after a session starts. The request
     * carries no token, and the reply must hold a data array of objects with key fields. Ids are
     * added without touching the following count, and failures are logged or ignored without any
     * callback.
     */
    private void loadFollowingList() {
        String userId = getUserId();
        if (userId == null)
            return;

        Request.Builder rb = buildRequest("GET", "gfollow/u/" + userId + "/following/raw", null);

        if (rb == null) {
            return;
        }

        httpClient.newCall(rb.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        JsonElement element = new JsonParser().parse(response.body().string());
                        JsonObject jo = element.getAsJsonObject();

                        JsonArray data = jo.getAsJsonArray("data");
                        for (int i = 0; i < data.size(); i++)
                            followingIds.put(data.get(i).getAsJsonObject().get("key").getAsString(), true);
                    }
                } catch (Exception uee) {
                    Log.e("AppManagement", "Failed to parse following/raw");
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Returns a new unauthenticated pager on every call; the following feed below works the same
     * way.
     */
    public Pager<UserProfile> getFollowersFeed(String userId) {
        return new Pager<>(UserProfile.class, "gfollow/u/" + userId + "/followers", Pager.NO_AUTH);
    }

    public Pager<UserProfile> getFollowingFeed(String userId) {
        return new Pager<>(UserProfile.class, "gfollow/u/" + userId + "/following", Pager.NO_AUTH);
    }

    /**
     * Returns null until a session exists. After that, the same pager is reused with the user id
     * it was built with, and it always sends a token.
     */
    public Pager<GalleryEntry> getFollowedPostsFeed() {
        String userId = getUserId();
        if (userId == null)
            return null;

        if (followedPostsFeed == null) {
            followedPostsFeed = new Pager<>(GalleryEntry.class, "gfollow/u/" + userId + "/fpost", Pager.AUTH);
        }

        return followedPostsFeed;
    }

    /**
     * The query text is appended to the path as given, without URL encoding.
     */
    public Pager<UserProfile> searchUsers(String user) {
        return new Pager<>(UserProfile.class, "search/username/" + user, Pager.NO_AUTH);
    }

    public Pager<UserProfile> getLikedPostsFeed(String userId) {
        return new Pager<>(UserProfile.class, "liked/u/" + userId, Pager.NO_AUTH);
    }

    /**
     * queryMode 1 sends this pager through getBakinaData to dataUrl instead of the REST base.
     * addItems drops FileEntry items dated in the future.
     */
    public Pager<FileEntry> getImagesFeed(String fchild) {
        return new Pager<>(FileEntry.class, "gimg/c/" + fchild, Pager.NO_AUTH, 1);
    }

    /**
     * Uses the three-argument constructor, so 1 is the auth mode OPTIONAL_AUTH: a token is sent
     * only while signed in.
     */
    public Pager<GalleryEntry> getUserPostsFeed(String id) {
        return new Pager<>(GalleryEntry.class, "fsPost/u/" + id, 1);
    }

    /**
     * Built once, with the user id and MyPostsFragment.pageOffset current at that moment. Later
     * pages rebuild the path in loadMore.
     */
    public Pager<GalleryEntry> getDailyStarFeed() {
        if (dailyStarFeed == null) {
            dailyStarFeed = new Pager<>(GalleryEntry.class, "faPost/daily-star/" + getUserId() + "/" + MyPostsFragment.pageOffset, 1);
        }

        return dailyStarFeed;
    }

    /**
     * Creates a comment at a timestamped URL. Mentions are sent as a JSON array only when the list
     * is not empty. Success requires an id in the reply, which is passed to the callback. A
     * comment on someone else's post also sends a push request with the comment text, and that
     * reply is ignored.
     */
    public void postComment(final String comment, final String postId, final String authorUid, ArrayList<String> mentions, final ResultCallback callback) {

        if (getUserId() == null || postId == null || authorUid == null || comment == null) {
            callback.onResult(false, null);
            return;
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("text", comment);
        if (mentions != null && mentions.size() > 0)
            payload.add("mentions", new GsonBuilder().create().toJsonTree(mentions).getAsJsonArray());

        sendAuthenticatedRequest("POST", "cComment/u/" + getUserId() + "/p/" + postId + "/t/" + System.currentTimeMillis(), payload, new JsonCallback() {
            @Override
            public void onJsonReceived(JsonObject jo) {
                if (jo == null || !jo.has("id")) {
                    callback.onResult(false, null);
                    return;
                }

                if (getCurrentUser() != null && !getUserId().equals(authorUid)) {
                    JsonObject object = new JsonObject();
                    object.addProperty("target", getCurrentUser().getDisplayName());
                    object.addProperty("postId", postId);
                    object.addProperty("imagePath", authorUid);
                    object.addProperty("text", comment);
                    object.addProperty("sender", getUserId());

                    AppManagement.getInstance().sendAuthenticatedRequest("POST", "pushcomment", object, new JsonCallback() {
                        @Override
                        public void onJsonReceived(JsonObject jo) {
                        }
                    });
                }

                callback.onResult(true, jo.get("id").getAsString());
            }
        });
    }

    /**
     * Success reports the reply's count field as a Long. The post argument is only checked for
     * null.
     */
    public void deleteComment(final GalleryEntry post, String postId, String key, final ResultCallback callback) {
        final String userId = getUserId();
        if (userId == null || post == null || postId == null || key == null) {
            callback.onResult(false, null);
            return;
        }

        sendAuthRequest("DELETE", "dComment/p/" + postId + "/c/" + key, new JsonCallback() {
            @Override
            public void onJsonReceived(JsonObject jo) {
                if (jo == null || !jo.has("count")) {
                    callback.onResult(false, null);
                    return;
                }

                callback.onResult(true, jo.get("count").getAsLong());
            }
        });
    }

    /**
     * The text sent is s, and on success the callback gets the id from the reply.
     */
    public void editComment(String s, String editText, final String key, final String postId, final ResultCallback callback) {

        if (getUserId() == null || key == null || postId == null) {
            callback.onResult(false, null);
            return;
        }

        JsonObject payload = new JsonObject();
        payload.addProperty("text", s);

        sendAuthenticatedRequest("PUT", "eComment/p/" + postId + "/c/" + key, payload, new JsonCallback() {
            @Override
            public void onJsonReceived(JsonObject jo) {
                if (jo == null || !jo.has("id")) {
                    callback.onResult(false, null);
                    return;
                }

                callback.onResult(true, jo.get("id").getAsString());
            }
        });
    }


    /**
     * result carries a value that depends on the call: a Long count for following and for deleting
     * a comment, a String id for creating or editing a comment, and null otherwise.
     */
    public interface ResultCallback {
        void onResult(boolean success, Object result);
    }

    /**
     * Called with the current profile, which is null after sign-out.
     */
    public interface UserListener {
        void onUserChanged(UserProfile userProfile);
    }

    /**
     * Pages through one list endpoint. load fetches the first page and replaces the contents,
     * while loadMore appends the page named by the last next key. Listeners hear about every
     * reply, including failed ones. items and itemKeys are parallel lists: index i in both refers
     * to the same entry.
     */
    public static class Pager<T> {
        /**
         * Auth modes read by canLoad: NO_AUTH never sends a token, OPTIONAL_AUTH sends one only
         * while getUserId is non-null, and any other value always sends one.
         */
        public static final int NO_AUTH = 0;
        public static final int OPTIONAL_AUTH = 1;
        public static final int AUTH = 2;
        private ArrayList<PageListener> pageListeners;

        private ArrayList<T> items;
        private ArrayList<String> itemKeys;
        /**
         * path is relative to its base URL. A null nextPageKey means no further page is known.
         */
        private String path, nextPageKey;
        private Class<T> itemClass;
        /**
         * queryMode 1 routes requests through getBakinaData; any other value uses the REST base.
         */
        private int authMode, queryMode = 0;
        /**
         * Set by cancel. Later replies still update nextPageKey, and a first-page reply still
         * clears the lists, but no items are added and listeners are not notified.
         */
        private boolean stopped;

        public Pager(Class<T> type, String path, int authMode) {
            items = new ArrayList<>();
            itemKeys = new ArrayList<>();
            pageListeners = new ArrayList<>();
            this.itemClass = type;
            this.path = path;
            Log.d("AppManagement", "whenCompleted: rasto " + path);
            this.authMode = authMode;
        }

        /**
         * Same as the other constructor, plus queryMode. internalUse is stored as the auth mode,
         * but it has no effect when queryMode is 1, because getBakinaData never sends a token.
         */
        public Pager(Class<T> type, String path, int internalUse, int query) {
            items = new ArrayList<>();
            itemKeys = new ArrayList<>();
            pageListeners = new ArrayList<>();
            this.itemClass = type;
            this.path = path;
            Log.d("AppManagement", "whenCompleted: rasto 1 " + path);
            this.authMode = internalUse;
            this.queryMode = query;
        }

        /**
         * Always passes the reply to firstPageHandler, so a reload clears earlier pages.
         */
        public void load() {
            if (queryMode == 1) {
                getInstance().getBakinaData(path, firstPageHandler);
            } else {
                getInstance().sendRequestByFlag("GET", path, canLoad(), firstPageHandler);
            }
        }

        /**
         * Returns the live list rather than a copy; it changes in place on each reply.
         */
        public ArrayList<T> getItems() {
            return items;
        }

        public ArrayList<String> getItemKeys() {
            return itemKeys;
        }

        public void addPageListener(PageListener listener) {
            if (listener != null)
                pageListeners.add(listener);
        }

        public void removePageListener(PageListener listener) {
            pageListeners.remove(listener);
        }

        /**
         * Does nothing when no next key is known. With queryMode 1 the next page also goes to
         * firstPageHandler, so it replaces the list instead of appending to it.
         */
        public void loadMore() {
            if (nextPageKey != null) {

                if (queryMode == 1) {
                    getInstance().getBakinaData(path + "?next=" + nextPageKey, firstPageHandler);
                } else {
                    // Daily-star paths are rebuilt from MyPostsFragment.pageOffset, which the page
                    // handlers set from the last next key. Two RecyclerRestAdapter flags are reset
                    // before the request goes out.
                    if (path.startsWith("faPost")) {
                        // Example: with user abc and a last next key of 20, the request path is
                        // faPost/daily-star/abc/20?next=20.
                        String pagePath = "faPost/daily-star/" + getInstance().getUserId() + "/" + MyPostsFragment.pageOffset;
                        Log.d("AppManagement", "whenCompleted: rasto " + pagePath);
                        RecyclerRestAdapter.initialLoadDone = false;
                        RecyclerRestAdapter.recentLoaded = false;
                        getInstance().sendRequestByFlag("GET", pagePath + "?next=" + nextPageKey, canLoad(), nextPageHandler);
                    } else {
                        getInstance().sendRequestByFlag("GET", path + "?next=" + nextPageKey, canLoad(), nextPageHandler);
                    }
                }
            }
        }

        public boolean hasMore() {
            return nextPageKey != null;
        }

        public void cancel() {
            stopped = true;
        }

        /**
         * Chooses between sendAuthenticatedRequest and a plain request. With OPTIONAL_AUTH, a
         * signed-out user gets a plain request instead of an immediate null.
         */
        private boolean canLoad() {
            boolean loggedIn = getInstance().getUserId() != null;

            if (authMode == NO_AUTH) {
                return false;
            }

            if (authMode == OPTIONAL_AUTH) {
                return loggedIn;
            }

            return true;
        }

        /**
         * A null reply keeps the current items and next key but still notifies listeners. The
         * lists are cleared only when the reply contains data.
         */
        private JsonCallback firstPageHandler = new JsonCallback() {
            @Override
            public void onJsonReceived(JsonObject result) {

                if (result != null) {
                    nextPageKey = null;

                    if (result.has("next")) {
                        nextPageKey = result.get("next").getAsString();
                        Log.d("AppManagement", "whenCompleted: result " + result);
                        Log.d("AppManagement", "whenCompleted: aagalNaData " + nextPageKey);
                        // The next key must be numeric, because it is also stored in the shared
                        // MyPostsFragment.pageOffset that loadMore and getDailyStarFeed read.
                        MyPostsFragment.pageOffset = Integer.parseInt(nextPageKey);
                    }

                    if (result.has("data")) {
                        itemKeys.clear();
                        items.clear();
                        addItems(result.getAsJsonArray("data"));
                    }
                } else {
                    Log.d("AppManagement", "No reply from: " + path);
                }

                notifyPageListeners();
            }
        };

        /**
         * Same as the first-page handler, except that new data is appended to the existing items.
         */
        private JsonCallback nextPageHandler = new JsonCallback() {
            @Override
            public void onJsonReceived(JsonObject result) {
                if (result != null) {
                    nextPageKey = null;

                    if (result.has("next")) {
                        nextPageKey = result.get("next").getAsString();
                        Log.d("AppManagement", "whenCompleted: mNextKey1 " + nextPageKey);
                        MyPostsFragment.pageOffset = Integer.parseInt(nextPageKey);
                    }

                    if (result.has("data")) {
                        addItems(result.getAsJsonArray("data"));
                    }
                } else {
                    Log.d("AppManagement", "No reply from: " + path);
                }

                notifyPageListeners();
            }
        };

        /**
         * Each element needs a string key. It is turned into T by the fromJson that matches
         * itemClass and kept only when both item and key are non-null, so items and itemKeys stay
         * the same length. Classes other than the five listed add nothing.
         */
        private void addItems(JsonArray data) {
            if (stopped)
                return;

            for (JsonElement element : data) {
                JsonObject json = element.getAsJsonObject();
                String key = json.get("key").getAsString();

                T item = null;

                if (itemClass.equals(GalleryEntry.class)) {
                    item = (T) GalleryEntry.fromJson(json);
                    // A fresh copy of the post carries the server's liked state, so the local
                    // record from toggleLike is dropped.
                    getInstance().likedPostIds.remove(key);
                } else if (itemClass.equals(ActivityEntry.class)) {
                    item = (T) ActivityEntry.fromJson(json);
                } else if (itemClass.equals(UserProfile.class)) {
                    item = (T) UserProfile.fromJson(json);
                } else if (itemClass.equals(Comment.class)) {
                    item = (T) Comment.fromJson(json);
                } else if (itemClass.equals(FileEntry.class)) {
                    item = (T) FileEntry.fromJson(json);
                    //  entries dated in the future are skipped
                    if (item != null) {
                        // The timestamp is parsed as a local calendar day, which gives midnight at
                        // its start. An entry dated today passes, while one dated tomorrow is
                        // skipped until then.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = null;
                        try {
                            date = formatter.parse(((FileEntry) item).getTimeStamp());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Date currentDate = new Date();
                        if (currentDate.after(date)) {

                        } else {
                            item = null;
                            key = null;
                        }
                    }
                }

                if (item != null && key != null) {
                    itemKeys.add(key);
                    items.add(item);
                }
            }
        }

        /**
         * Iterates over a copy, so a listener may remove itself. A listener that throws is
         * removed, and the rest still run.
         */
        private void notifyPageListeners() {
            if (stopped)
                return;

            for (PageListener listener : new ArrayList<>(pageListeners)) {
                try {
                    listener.onPageLoaded();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    pageListeners.remove(listener);
                }
            }
        }

        public interface PageListener {
            void onPageLoaded();
        }
    }

    /**
     * Publishes one local image as a post in three steps. publish decodes and recompresses the
     * file off the main thread, uploadImage sends the bytes with a token, and createPost sends the
     * post record built from the upload reply. Each early exit on error calls onPublishFailed and
     * the single success calls onPublishSucceeded; both dismiss the dialog, clear the busy flag
     * and call the listener.
     */
    public static class PostPublisher {

        /**
         * Only a String file path is handled; any other source makes publish fail.
         */
        private Object source;
        /**
         * Name of the source file, sent as libraryItem in the post record.
         */
        String fileName = null;
        private String caption;
        private ResultCallback listener;
        private ProgressDialog progressDialog;
        Context context;

        public PostPublisher(Object source, String caption, ResultCallback listener) {
            this.source = source;
            this.listener = listener;
            this.caption = caption;
        }

        private void onPublishFailed() {
            if (listener != null)
                listener.onResult(false, null);
            if (progressDialog != null)
                progressDialog.dismiss();
            AppManagement.getInstance().setBusy(false);
        }

        /**
         * Raises the cached published count by one and tells the user listeners before reporting
         * success.
         */
        private void onPublishSucceeded() {
            UserProfile userProfile = AppManagement.getInstance().getCurrentUser();
            if (userProfile != null) {
                userProfile.adjustPublishedCount(1);
                AppManagement.getInstance().notifyUserListeners();
            }

            if (listener != null)
                listener.onResult(true, null);
            if (progressDialog != null)
                progressDialog.dismiss();
            AppManagement.getInstance().setBusy(false);
        }

        /**
         * Shows a modal, indeterminate dialog that back presses and outside taps cannot close; it
         * stays until one of the two outcome methods dismisses it. -2 is
         * DialogInterface.BUTTON_NEGATIVE.
         */
        public void publish(Context context) {
            this.context = context;

            progressDialog = new ProgressDialog(context);
            progressDialog.setProgress(0);
            progressDialog.setTitle(context.getResources().getString(R.string.title_publish_progress));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(context.getResources().getString(R.string.msg_publish_progress_description));
            progressDialog.setButton(-2, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            progressDialog.show();

            File file = null;
            if (source instanceof String) {
                file = new File((String) source);
                fileName = file.getName();
            }
            // A missing file fails at once, still on the calling thread.
            if (file != null && file.exists()) {
                final String path = file.getAbsolutePath();

                // AsyncTask runs the decode on a background thread and onPostExecute on the main
                // thread, so the upload starts from the UI thread.
                new AsyncTask<Void, Void, byte[]>() {
                    @Override
                    protected byte[] doInBackground(Void... params) {
                        return decodeImage(params);
                    }

                    protected byte[] decodeImage(Void... params) {
                        try {
                            // decodeFile returns null for an unreadable image. compress then
                            // throws, and the catch turns that into a null result, which fails the
                            // publish. JPEG quality here is 75.
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);

                            return bos.toByteArray();
                        } catch (Exception oom) {
                            oom.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(byte[] bytes) {
                        onImageDecoded(bytes);
                    }

                    protected void onImageDecoded(byte[] bytes) {
                        if (bytes == null) {
                            onPublishFailed();
                            return;
                        }

                        // The upload starts only when a listener was supplied.
                        if (listener != null)
                            uploadImage(bytes);
                    }
                }.execute();
            } else {
                onPublishFailed();
            }
        }

        /**
         * Needs a session. The JPEG bytes are sent as the request body with a text/plain type, and
         * the reply must be a JSON object whose xxxx string is then used to build the post record.
         */
        private void uploadImage(byte[] data) {
            try {
                Log.d("AppManagement", "Image loaded, uploading...");

                String userId = AppManagement.getInstance().getUserId();
                if (userId == null) {

                    onPublishFailed();
                    return;
                }

                Request.Builder rb = new Request.Builder();
                rb.url(restApiUrl + "piPost/u/" + userId);
                rb.post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), data));

                // These callbacks run on an OkHttp worker thread, so createPost and the failure
                // handler are started from there.
                AppManagement.getInstance().enqueueAuthenticated(rb, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        onPublishFailed();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {

                        if (response == null || !response.isSuccessful()) {
                            if (response != null)
                                response.close();
                            onPublishFailed();
                            return;
                        }

                        JsonObject jo = null;
                        try {
                            String output = response.body().string();

                            JsonElement element = new JsonParser().parse(output);
                            jo = element.getAsJsonObject();
                        } catch (Exception jex) {
                        }

                        // A missing field and an unparsable body both end the publish as a
                        // failure.
                        if (jo == null || JsonUtils.optString(jo, "xxxx") == null) {
                            onPublishFailed();
                            return;
                        }

                        if (listener != null)
                            createPost(JsonUtils.optString(jo, "xxxx"));
                    }
                });
            } catch (Exception uee) {
                uee.printStackTrace();
                onPublishFailed();
            }
        }

        /**
         * The uploaded image reference is stored under xxxx, and with _image.jpeg appended as
         * thumbUrl. created_date is the client clock in milliseconds.
         */
        private void createPost(String imageUrl) {
            String userId = AppManagement.getInstance().getUserId();
            if (userId == null) {
                onPublishFailed();
                return;
            }

            JsonObject json = new JsonObject();
            json.addProperty("libraryItem", fileName);
            json.addProperty("thumbUrl", imageUrl + "_image.jpeg");
            json.addProperty("created_date", System.currentTimeMillis());
            json.addProperty("xxxx", imageUrl);

            // The busy flag is raised only here, just before the record is sent, and either
            // outcome clears it.
            AppManagement.getInstance().setBusy(true);

            // The reply must include an id for the publish to count as successful.
            AppManagement.getInstance().sendAuthenticatedRequest("POST", "cPost/u/" + userId, json, new JsonCallback() {
                @Override
                public void onJsonReceived(JsonObject jo) {
                    if (jo == null || !jo.has("id")) {
                        onPublishFailed();
                        return;
                    }

                    //    creation successful, show result
                    onPublishSucceeded();
                }
            });
        }
    }
}

/*
 * Runs one color-by-number level: it reads a FileEntry from the intent and makes sure its gray and
 * colored PNGs are in the app's color_images folder, downloading them one after the other when
 * they are not both present. It then decodes both on a background AsyncTask and hands them to
 * UiGamePlay. After that it builds a horizontal palette RecyclerView whose taps fill cells in the
 * game view. The game view reports fills, steps and finished colors back through gameListener,
 * which updates the palette rows, the progress bar and the saved percentage. Once all colors are
 * finished, a PNG preview is written to external storage and the share screen is opened. Hints
 * come from the hint button or from a timer hint shown every minute; both can lead to a rewarded
 * ad, and hintType records which path was taken.
 */
package fun.run.race.taprunwithcolor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.ads.InterstitialAd;
import com.dravitix.AnimatorHost;
import com.dravitix.Callbacks;
import com.dravitix.ColorAdapter;
import com.dravitix.DownloadError;
import com.dravitix.DownloadListener;
import com.dravitix.DownloadPriority;
import com.dravitix.DownloadProgress;
import com.dravitix.FileDownloader;
import com.dravitix.FileEntry;
import com.dravitix.GridCell;
import com.dravitix.ProgressListener;
import com.dravitix.StartListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import fun.run.race.MyApplication;
import fun.run.race.R;
import fun.run.race.taprunwithcolor.customviews.UiGamePlay;
import fun.run.race.taprunwithcolor.customviews.UiTextView;
import fun.run.race.taprunwithcolor.manager.InterstitialAdManager;
import fun.run.race.taprunwithcolor.manager.AppManagement;
import fun.run.race.taprunwithcolor.manager.BannerAdHelper;
import fun.run.race.taprunwithcolor.manager.GamePrefs;
import fun.run.race.taprunwithcolor.manager.GameProgressStore;
import fun.run.race.taprunwithcolor.manager.RewardedAdsManager;
import fun.run.race.utils.ColorImage;
import fun.run.race.utils.ColorItemAnimator;
import fun.run.race.utils.MusicPlayer;

import io.github.krtkush.lineartimer.LinearTimer;
import io.github.krtkush.lineartimer.LinearTimerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ActOfNumberGame extends AppCompatActivity implements LinearTimer.TimerListener {
    private Random random = new Random();
    /**
     * Pixel width of the random scatter around the hint animation origin; showHintAnimation sets
     * it before animateHints reads it, and nextInt(hintSize) needs it to be positive.
     */
    private int hintSize;
    /**
     * Also the number of hints granted: the first animation to end adds hintType hints and resets
     * it to 0, so later images in the same chain add nothing.
     */
    private int hintType = 0; // 1: hint button, 2: timer hint
    private LinearTimer timerController;
    /**
     * True only while the timer hint is counting down; onTimerHint ignores taps otherwise and
     * animationComplete clears it.
     */
    private boolean timerReady = false;
    /**
     * Set false by startHintCooldown and restored by enableHintRunnable 20 seconds later.
     */
    private boolean hintEnabled = true;
    /**
     * Carries the cooldown and timer-hint runnables; onBackPressed and onDestroy clear everything
     * posted to it with removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler();
    private Runnable enableHintRunnable = new Runnable() {
        @Override
        public void run() {
            hintEnabled = true;
        }
    };
    /**
     * Kept so onBackPressed can cancel a decode that is still running.
     */
    private LevelLoadTask loadTask;
    public static String TAG = "Fun";
    public InterstitialAd interstitialAd;
    /**
     * Palette tap: the game view fills with the tapped cell's color, and the pair it returns is
     * passed to both the adapter and the on-screen rows.
     */
    public ColorAdapter.OnColorClickListener colorListener = new ColorAdapter.OnColorClickListener() {

        @Override
        public void onColorClicked(GridCell cell) {
            Pair<Integer, Integer> picLoc = gamePlayView.fillColor(cell.getCellX());
            ColorAdapter adapter = (ColorAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.updateColor(cell.getCellX(), picLoc);
                // Rows already attached are updated directly here, in addition to the adapter's
                // own state.
                updateVisibleColors(cell.getCellX(), picLoc);
            }
        }
    };
    UiGamePlay gamePlayView;

    /**
     * Callbacks from UiGamePlay that keep the palette, the progress display and the saved progress
     * in step with the picture.
     */
    UiGamePlay.ColorFinishedListener gameListener = new UiGamePlay.ColorFinishedListener() {
        @Override
        public void onColorCompleted(int color) {
            ColorAdapter adapter = (ColorAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.markColorFinished(color);
            }

            // Only rows currently attached to the RecyclerView are visited, each with its own
            // adapter position.
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ColorAdapter.ColorViewHolder holder = (ColorAdapter.ColorViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                int adapterPosition = holder.getAdapterPosition();
                holder.markFinished(color, adapterPosition);
            }

            // Runs after every completed color; onLevelWon only acts once the adapter reports that
            // all colors are finished.
            onLevelWon();
        }

        @Override
        public void onCellsFilled(int color, int position) {
            ColorAdapter adapter = (ColorAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                Pair<Integer, Integer> inMapAndOtherMap = adapter.getColorCounts(position);
                updateVisibleColors(color, inMapAndOtherMap);
            }
        }

        @Override
        public void onStepCompleted(FileEntry entry, int progress) {
            if (progressBar != null) {
                // The bar takes the raw counter because onLevelLoaded sets its max to the total.
                // For example, progress 45 of a total of 300 gives 4500 / 300 = 15.0, shown as
                // "15.0%".
                float percent = (float) (progress * 100) / (float) gamePlayView.getTotalProgressCounter();
                progressBar.setProgress(progress);
                percentText.setText(String.format(Locale.ENGLISH, "%.1f", percent) + "%");
                // Saved on every step, so a level left part-way keeps its percentage in
                // GameProgressStore.
                GameProgressStore.getInstance().saveProgress(entry, percent);
            }
        }


    };
    View loadingView;
    List<ImageView> animImages;
    private FileEntry level;
    RecyclerView recyclerView;
    ImageButton hintButton;
    ImageView extraImage;
    RewardedVideoAd rewardedAd;
    public boolean adDisplayed = false;
    private ImageButton soundButton;
    private ImageView loadingImage;
    private ImageButton musicButton;
    private ProgressBar progressBar;
    private UiTextView progressText;
    private int colorDownloadId = 0;
    ImageView timerHintImage;
    private RelativeLayout hintTimerView;
    private LinearLayout slowNetView;
    private File coloredFile;
    private UiTextView hintText;
    private LinearTimerView timerView;
    TextView percentText;
    private File colorFile;
    private int levelDownloadId = 0;

    /**
     * Parcels the level under "extraLevel", which onCreate reads back; restartLevel reuses this to
     * re-open the same level.
     */
    public static Intent newIntent(Context context, FileEntry level) {
        Intent intent = new Intent(context, ActOfNumberGame.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("extraLevel", level);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

        level = getIntent().getParcelableExtra("extraLevel");
        // onCreate already runs on the UI thread, so this runs at once. The interstitial is shown
        // only when MyApplication.loadedFlag is false, and ActOfMain.isActive is set so
        // onLevelLoaded skips a second interstitial.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!MyApplication.loadedFlag) {
                    InterstitialAdManager.showInterstitial(ActOfNumberGame.this);
                    ActOfMain.isActive = true;
                }
            }
        });
        setContentView(R.layout.activity_number_game);
        LinearLayout adContainer = findViewById(R.id.ad_container);

        BannerAdHelper.loadBanner(this, adContainer);


        gamePlayView = (UiGamePlay) findViewById(R.id.game_play_view);
        gamePlayView.setOnColorFinished(gameListener);

        loadingView = findViewById(R.id.rl_loding_view);
        loadingImage = (ImageView) findViewById(R.id.lotie);
        Glide.with(this).asGif().load(Integer.valueOf(R.raw.loading_gif)).into(this.loadingImage);
        progressBar = (ProgressBar) findViewById(R.id.ypwaveview);
        progressText = (UiTextView) findViewById(R.id.tv_progress_text);
        progressText.setTextColor(getResources().getColor(R.color.black));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        extraImage = (ImageView) findViewById(R.id.iv_extra_image);
        hintButton = (ImageButton) findViewById(R.id.btn_hint);
        Glide.with(this).asGif().load(Integer.valueOf(R.drawable.ic_game_hint)).into(hintButton);
        timerHintImage = (ImageView) findViewById(R.id.ivTimerHint);
        Glide.with(this).asGif().load(Integer.valueOf(R.drawable.ic_game_hint_2)).into(timerHintImage);
        hintText = (UiTextView) findViewById(R.id.tv_hint_text);
        timerView = (LinearTimerView) findViewById(R.id.linearTimer);
        hintTimerView = (RelativeLayout) findViewById(R.id.rl_hint_timerView);
        slowNetView = (LinearLayout) findViewById(R.id.ll_slow_net_view);

        animImages = new ArrayList<>();
        percentText = (TextView) findViewById(R.id.txt_pro_percentage);
        animImages.add((ImageView) findViewById(R.id.anim1));
        animImages.add((ImageView) findViewById(R.id.anim2));
        animImages.add((ImageView) findViewById(R.id.anim3));
        animImages.add((ImageView) findViewById(R.id.anim4));
        // With zero hints the label reads "AD" with 7 dp right padding; otherwise it shows the
        // count with 15 dp. onUseHint repeats the same rule after a hint is used.
        if (GamePrefs.getHints(this) == 0) {
            hintText.setPadding(0, 0, dpToPx(7), dpToPx(2));
            hintText.setText("AD");
        } else {
            hintText.setPadding(0, 0, dpToPx(15), dpToPx(2));
            hintText.setText(String.valueOf(GamePrefs.getHints(this)));
        }
        // Loading runs asynchronously, so the rest of onCreate finishes before any download or
        // decode callback arrives.
        loadLevel(level);

        musicButton = (ImageButton) findViewById(R.id.btn_music_on_off);
        soundButton = (ImageButton) findViewById(R.id.btn_sound_on_off);
        if (GamePrefs.isMusicEnabled(this)) {
            musicButton.setImageResource(R.drawable.ic_game_music_on);
        } else {
            musicButton.setImageResource(R.drawable.ic_game_music_off);
        }

        if (GamePrefs.isSoundEnabled(this)) {
            soundButton.setImageResource(R.drawable.ic_game_sound_on);
        } else {
            soundButton.setImageResource(R.drawable.ic_game_sound_off);
        }

        // The music toggle saves the setting and starts or stops MusicPlayer at once; the sound
        // toggle below only saves its setting and swaps the icon.
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GamePrefs.isMusicEnabled(ActOfNumberGame.this)) {
                    GamePrefs.setMusicEnabled(ActOfNumberGame.this, false);
                    musicButton.setImageResource(R.drawable.ic_game_music_off);
                    MusicPlayer.stop();
                } else {
                    GamePrefs.setMusicEnabled(ActOfNumberGame.this, true);
                    musicButton.setImageResource(R.drawable.ic_game_music_on);
                    MusicPlayer.play(MyApplication.getAppContext());
                }
            }
        });
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GamePrefs.isSoundEnabled((Context) ActOfNumberGame.this)) {
                    GamePrefs.setSoundEnabled((Context) ActOfNumberGame.this, false);
                    soundButton.setImageResource(R.drawable.ic_game_sound_off);
                } else {
                    GamePrefs.setSoundEnabled((Context) ActOfNumberGame.this, true);
                    soundButton.setImageResource(R.drawable.ic_game_sound_on);
                }
            }
        });
    }

    /**
     * Builds both cache names from the level file name. For example, "cat" in low-res mode gives
     * "cat.small.png" and "cat.small.colored.png" under files/color_images. Both names also become
     * the download targets and the final URL segments.
     */
    public void loadLevel(FileEntry level) {

        // Setup our needed files
        File imagesPath = new File(MyApplication.getAppContext().getFilesDir(), "color_images");
        String grayImageName = level.getFileName();
        String coloredImageName = level.getFileName();
        if (GamePrefs.isLowRes(MyApplication.getAppContext())) {
            grayImageName += ".small";
            coloredImageName += ".small";
        }
        grayImageName += ".png";
        coloredImageName += ".colored.png";
        this.colorFile = new File(imagesPath, grayImageName);
        this.coloredFile = new File(imagesPath, coloredImageName);

        // If both files are available, continue
        if (colorFile.exists() && coloredFile.exists()) {
            startLevelLoad(colorFile, coloredFile);
            return;
        }
        // The gray file is downloaded again even if only the colored one is missing, since the
        // check above needs both to exist.
        String tail = grayImageName;
        final String coloredTail = coloredImageName;
        // Remote layout is thumbUrl, then the level category and "/", then the same file name used
        // locally.
        final String baseUrl = AppManagement.thumbUrl + level.getCategory() + "/";
        final String url = AppManagement.thumbUrl + level.getCategory() + "/" + coloredImageName;
        String path = imagesPath.getAbsolutePath();

        // Download the gray image first, it counts for the first half of the progress
        colorDownloadId = FileDownloader.download(baseUrl + tail, path, grayImageName).setPriority(DownloadPriority.IMMEDIATE).build().setOnProgressListener(new ProgressListener() {
            @Override
            public void onProgress(DownloadProgress progress) {
                // The gray image fills the 0–50 range. For example, 300 of 1200 bytes gives 300 *
                // 100 / 1200 = 25, halved to 12, shown as "12 %".
                int value = (int) ((progress.currentBytes * 100 / progress.totalBytes)/2);
                progressText.setText(value+" %");
            }
        }).setOnStartListener(new StartListener() {
            @Override
            public void onStart() {
                // Hides the slow-network banner left by an earlier error once a download actually
                // starts.
                slowNetView.setVisibility(View.GONE);
            }
        }).start(new DownloadListener() {
            @Override
            public void onError(DownloadError error) {
                // The download is not retried here; the banner only tells the user.
                slowNetView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDownloadComplete() {
                // If the colored file is already cached, decoding starts now; otherwise the second
                // download is chained.
                if (coloredFile.exists()) {
                    startLevelLoad(colorFile, coloredFile);
                } else {
                    downloadLevel(url, imagesPath.getAbsolutePath(), coloredTail);
                }
            }
        });
    }

    /**
     * Second download stage, started from the gray download's completion. It fetches the colored
     * image into the same folder and then starts decoding.
     */
    public void downloadLevel(String url, String path, String tail) {
        // Cancel the first download if running
        if (colorDownloadId != 0) FileDownloader.cancel(colorDownloadId);

        // Then download the colored image
        levelDownloadId = FileDownloader.download(url, path, tail).setPriority(DownloadPriority.IMMEDIATE).build().setOnProgressListener(new ProgressListener() {
            @Override
            public void onProgress(DownloadProgress progress) {
                // The colored image fills the 50–100 range. For example, 600 of 1200 bytes gives
                // 50, halved to 25, plus 50 = "75 %".
                int totalValue = (int) ((progress.currentBytes * 100 / progress.totalBytes)/2);
                totalValue+=50; // 50% already downloaded
                progressText.setText(totalValue+" %");
            }
        }).start(new DownloadListener() {
            @Override
            public void onError(DownloadError error) {
                slowNetView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDownloadComplete() {
                slowNetView.setVisibility(View.GONE);
                // Decoding starts only if the gray image is also on disk.
                if (colorFile.exists()) {
                    startLevelLoad(colorFile, coloredFile);
                }
            }
        });
    }

    /**
     * Disables hints and re-enables them after 20 seconds through the shared handler; a pending
     * re-enable is dropped if the handler is cleared on back or destroy.
     */
    public void startHintCooldown() {
        hintEnabled = false;
        handler.postDelayed(enableHintRunnable, 20000); // 20 seconds to enable hint btn again
    }

    /**
     * Shared end point of the cached path and both download paths. It cancels the colored download
     * if one was started, decodes the files in the background and preloads a rewarded ad for
     * hints.
     */
    public void startLevelLoad(File colorFile, File coloredFile) {
        // Cancel level download if running
        if (levelDownloadId != 0) FileDownloader.cancel(levelDownloadId);

        Log.d(TAG, "onLevelLoaded: ");
        // A new task is made on each call because an AsyncTask instance can only be executed once.
        loadTask = new ActOfNumberGame.LevelLoadTask();
        loadTask.execute(colorFile, coloredFile);

        RewardedAdsManager.loadRewardedAd(this);
    }

    /**
     * Needs gamePlayView.loadLevel to have run first, since the palette comes from the game view.
     * A null or empty palette closes the activity.
     */
    private void setupColorAdapter() {
        List<GridCell> colors = gamePlayView.getColors();
        if (colors == null || colors.isEmpty()) {
            finish();
            return;
        }

        ColorAdapter adapter = new ColorAdapter(colors, this);
        adapter.setColorListener(colorListener);

        RecyclerView.ItemAnimator anim = new ColorItemAnimator();
        recyclerView.setItemAnimator(anim);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        // Pre-select a color for the user to color with
        int selectedColor = adapter.pickInitialColor(colors);
        adapter.setSelectedColor(selectedColor);
    }

    /**
     * Closes this instance and opens a fresh one for the same level. After onLevelLoaded deletes
     * the cached files, the new instance downloads them again.
     */
    private void restartLevel() {
        // Loading failed, just restart activity with the same level
        finish();
        startActivity(ActOfNumberGame.newIntent(this, level));

    }

    private void onLevelWon() {
        ColorAdapter adapter = (ColorAdapter) recyclerView.getAdapter();
        if (adapter != null && adapter.isAllColorsFinished()) {
            GameProgressStore.getInstance().markFinished(level);
            GameProgressStore.getInstance().markAchievementFinished(level);
            Bitmap levelBitmap = gamePlayView.getWinPreview();
            // Only the last path segment is used. For example, "animals/cat" gives "cat", saved as
            // MyColorByNumber/cat.png at the external storage root.
            String parts[] = level.getFileName().split("/");
            String filename = parts[parts.length - 1];

            File baseDir = new File(Environment.getExternalStorageDirectory().toString(), "MyColorByNumber");
            try {
                // The mkdirs result is not checked; if the folder is missing, opening the stream
                // throws and the catch below shows a toast.
                baseDir.mkdirs();
                File file = new File(baseDir, filename + ".png");
                // try-with-resources closes the stream before the share intent is built, so the
                // PNG is complete when its path is passed on.
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    levelBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                }

                Intent intent = new Intent(ActOfNumberGame.this,
                        ActOfShareImage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Passes the saved file's absolute path under the key "rasto".
                intent.putExtra("rasto", file.getAbsolutePath());
                GameProgressStore.getInstance().clearSavedProgress(level);
                // Spins the game view a full turn over one second, refreshing it as the spin
                // starts. The share screen is opened and this activity finished only when the spin
                // ends.
                AnimatorHost.animate(new View[]{gamePlayView}).rotation(360.0F).duration(1000L).listener(new Callbacks.OnEndListener() {
                    @Override
                    public void onEnd() {
                        startActivity(intent);
                        finish();
                    }
                }).listener(new Callbacks.OnStartListener() {
                    @Override
                    public void onStart() {
                        gamePlayView.refresh();
                    }
                }).start();
            } catch (Exception e) {
                // Any failure while saving or starting the animation leaves the user on this
                // screen with a toast; the level is already marked finished above.
                Toast.makeText(ActOfNumberGame.this, "File not Found ", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Pushes a selection change to every attached palette row, passing each row its own adapter
     * position.
     */
    private void updateVisibleColors(int clickedColor, Pair<Integer, Integer> inMapAndOtherMap) {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ColorAdapter.ColorViewHolder holder = (ColorAdapter.ColorViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            int adapterPosition = holder.getAdapterPosition();
            holder.updateSelection(clickedColor, inMapAndOtherMap, adapterPosition);
        }
    }

    /**
     * Decodes the level's two bitmaps off the main thread; onPostExecute hands the result back on
     * the main thread.
     */
    class LevelLoadTask extends AsyncTask<File, Void, Pair<Bitmap, ColorImage>> {

        @Override
        protected Pair<Bitmap, ColorImage> doInBackground(File... files) {
            return decodeFiles(files);
        }

        @Override
        protected void onPostExecute(Pair<Bitmap, ColorImage> result) {
            onLevelLoaded(result);
        }

        /**
         * files[0] is the gray image and files[1] the colored one, in the order startLevelLoad
         * passes them. Null is returned when either file fails to open or decode, on IOException,
         * or when memory runs out.
         */
        public Pair<Bitmap, ColorImage> decodeFiles(File... files) {
            // Return null if any of the images can not be decoded
            try (FileInputStream grayStream = new FileInputStream(files[0]);
                 FileInputStream colorStream = new FileInputStream(files[1])) {
                Bitmap grayImage = BitmapFactory.decodeStream(grayStream);
                Bitmap colorImage = BitmapFactory.decodeStream(colorStream);

                if (grayImage == null || colorImage == null) {
                    return null;
                }

                // The gray bitmap is returned as is; the colored bitmap is wrapped in a
                // ColorImage.
                return Pair.create(grayImage, new ColorImage(colorImage));
            } catch (IOException e) {
                return null;
            } catch (OutOfMemoryError error) {
                return null;
            }
        }

        public void onLevelLoaded(Pair<Bitmap, ColorImage> images) {
            // The user may have left while decoding ran, so a finishing activity is not touched.
            if (ActOfNumberGame.this.isFinishing()) return;
            // Anything went wrong? Restart activity
            if (images == null) {
                // A failed decode drops the cached images and re-creates the activity with the
                // same level.
                colorFile.delete();
                coloredFile.delete();
                restartLevel();
                return;
            }
            if (images.first == null || images.second == null) {
                finish();
                return;
            }
            // The loading overlay is hidden before the game view receives the level.
            loadingView.setVisibility(View.GONE);
            // Setup the game levels
            try {
                gamePlayView.loadLevel(level, images.first, images.second);
                setupColorAdapter();
                // Restores the display from saved progress. For example, a counter of 120 of 480
                // gives 25.0%, and the bar's max becomes 480 so later raw counts fit it.
                float progress = (float) (gamePlayView.getProgressCounter() * 100) / gamePlayView.getTotalProgressCounter();
                progressBar.setMax(gamePlayView.getTotalProgressCounter());
                progressBar.setProgress(gamePlayView.getProgressCounter());
                percentText.setText(String.format(Locale.ENGLISH, "%.1f", progress) + "%");
                gamePlayView.invalidate();
                // Every minute show the timer hint for a limited time
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hintTimerView.setVisibility(View.VISIBLE);
                        timerController = new LinearTimer.Builder()
                                .linearTimerView(timerView)
                                .duration(10000L)
                                .timerListener(ActOfNumberGame.this)
                                .getCountUpdate(3, 1000L)
                                .build();
                        timerController.startTimer();
                        timerReady = true;
                        handler.postDelayed(this, 60000);
                    }
                }, 60000);

                // A second interstitial is shown only when the Facebook interstitial has loaded
                // and onCreate did not already show one (ActOfMain.isActive is false). The flag is
                // then cleared.
                if (InterstitialAdManager.fbInterstitialAd != null) {
                    if (InterstitialAdManager.fbInterstitialAd.isAdLoaded()) {
                        if (!ActOfMain.isActive) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "run: ");
                                    InterstitialAdManager.showInterstitial(ActOfNumberGame.this);
                                }
                            });
                        }
                    }
                }
                ActOfMain.isActive = false;
            } catch (OutOfMemoryError e) {
                // Running out of memory while setting up restarts the level without deleting the
                // cached files.
                restartLevel();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback follows the activity's foreground state: it starts on resume and stops on
        // pause.
        MusicPlayer.play(MyApplication.getAppContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MusicPlayer.stop();
    }

    /**
     * Releases the ad objects and clears all handler posts, so the timer-hint and cooldown
     * runnables cannot fire after destruction.
     */
    @Override
    protected void onDestroy() {
        if (rewardedAd != null) {
            rewardedAd.destroy(this);
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        MusicPlayer.stop();
    }

    /**
     * After a 500 ms delay, measures where the hint button and extraImage are on screen. It then
     * animates hint images from around extraImage's centre toward the hint button; hintType sets
     * how many images fly.
     */
    public void showHintAnimation() {
        hintSize = getResources().getDimensionPixelSize(R.dimen.animation_preview_hint_size);
        extraImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] loc = new int[2];
                hintButton.getLocationOnScreen(loc);
                // The target sits a quarter image width left of the button's left edge and is
                // centred on the button vertically. For example, a button at (900, 1600) with
                // height 120 and an 80×80 image gives (880, 1620).
                int hintX = loc[0] - animImages.get(0).getWidth()/4;
                int hintY = loc[1] + hintButton.getHeight() / 2 - animImages.get(0).getHeight() / 2;

                ActOfNumberGame.this.extraImage.getLocationOnScreen(loc);
                // The origin is the centre of extraImage, offset by half the image size so the
                // image's own centre lands there.
                int resultX = loc[0] + ActOfNumberGame.this.extraImage.getWidth() / 2 - animImages.get(0).getWidth() / 2;
                int resultY = loc[1] + ActOfNumberGame.this.extraImage.getHeight() / 2 - animImages.get(0).getHeight() / 2;
                animateHints(resultX, resultY, hintX, hintY, 0, 1, hintType);
            }
        }, 500);
    }

    public void onBackImage(View view) {
        onBackPressed();
    }

    /**
     * Tries to move to the next cell first; only when zoomToNextCell returns false does it record
     * hintType 1 and show a rewarded ad. The label is refreshed from GamePrefs either way.
     */
    public void onUseHint(View view) {
        if (gamePlayView != null && !gamePlayView.zoomToNextCell()) {
            hintType = 1;
            RewardedAdsManager.showRewardedAd(this);

        }
        if (GamePrefs.getHints(this) == 0) {
            hintText.setPadding(0, 0, dpToPx(7), dpToPx(2));
            hintText.setText("AD");
        } else {
            hintText.setPadding(0, 0, dpToPx(15), dpToPx(2));
            hintText.setText(String.valueOf(GamePrefs.getHints(this)));
        }
    }

    public void onZoomOut(View view) {
        if (gamePlayView == null) return;

        // refresh() restores the zoomed-out view of the picture.
        gamePlayView.refresh(); // Screen will be zoomed out
    }

    /**
     * Flies one image, then calls itself 100 ms later for the next one until count reaches type.
     * For example, type 2 animates index 0 at count 1, then index 1 at count 2, then stops; type 0
     * or 1 animates a single image.
     */
    private void animateHints(int originX, int originY, int toX, int toY, int index, int count, int type) {
        extraImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Start point is scattered randomly within [-hintSize/2, hintSize/2) on each axis
                // around the origin.
                int desY = originY + ActOfNumberGame.this.random.nextInt(hintSize) - hintSize / 2;
                animImages.get(index).setX(originX + ActOfNumberGame.this.random.nextInt(hintSize) - hintSize / 2);
                animImages.get(index).setY(desY);
                animImages.get(index).setAlpha(1.0f);

                AnimatorHost.animate(new View[]{animImages.get(index)})
                        .toX(toX)
                        .toY(toY)
                        .scale(1f, 1f)
                        .interpolator(new LinearInterpolator())
                        .listener(new Callbacks.OnEndListener() {
                            @Override
                            public void onEnd() {
                                // Hides the finished image, grants hintType hints and resets
                                // hintType to 0, so only the first end in a chain adds hints.
                                animImages.get(index).setAlpha(0.0f);
                                GamePrefs.addHints(ActOfNumberGame.this, hintType);
                                hintType = 0;
                                hintText.setPadding(0, 0, dpToPx(15), dpToPx(2));
                                hintText.setText(String.valueOf(GamePrefs.getHints(ActOfNumberGame.this)));
                            }
                        })
                        .duration(500L)
                        .start();

                // Chain the next image until the requested count is reached
                if (count < type) {
                    int nextIndex = index + 1;
                    // The index wraps back to 0 after the last of the four images.
                    animateHints(originX, originY, toX, toY, nextIndex >= animImages.size() ? 0 : nextIndex, count + 1, type);
                }
            }
        }, 100);
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel. For example, 15 dp at density 2.75 gives 41.25 + 0.5,
        // truncated to 41.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5);
    }

    @Override
    public void timerTick(long l) {
        // Do nothing
    }

    /**
     * Called when the 10-second timer runs out: it resets the timer and hides the timer hint, so a
     * late tap does nothing.
     */
    @Override
    public void animationComplete() {
        timerController.resetTimer();
        timerReady = false;
        hintTimerView.setVisibility(View.GONE);
    }

    @Override
    public void onTimerReset() {

    }

    /**
     * Taps count only while the timer is running; they record hintType 2, which gives two hints
     * and two flying images.
     */
    public void onTimerHint(View view) {
        if (timerReady) {
            hintType = 2;
            RewardedAdsManager.showRewardedAd(this);
        }
    }

    /**
     * The superclass call finishes the activity; then every download, every pending handler post
     * and a running decode task are cancelled. A cancelled AsyncTask gets no onPostExecute call.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FileDownloader.cancelAll();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    /**
     * Retry behaves like back: it leaves the level and cancels its pending work.
     */
    public void onClickRetry(View view) {
        onBackPressed();
    }
}

package fun.run.race.taptapdashplay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.dravitix.AdsState;
import com.dravitix.ButtonController;
import com.dravitix.DailyRewards;
import com.dravitix.LocalSettings;
import com.dravitix.FailMenu;
import com.dravitix.GameMain;
import com.dravitix.GameState;
import com.dravitix.GameplayStage;
import com.dravitix.MenuScreen;
import com.dravitix.PetSelectPanel;
import com.dravitix.SurvivalController;
import com.dravitix.NotificationManager;
import com.dravitix.SessionManager;
import com.dravitix.SettingsLoader;
import com.dravitix.Analytics;
import com.dravitix.TapToContinuePopup;
import com.dravitix.TextFactory;

import fun.run.race.MyApplication;
import fun.run.race.taprunwithcolor.manager.BannerAdHelper;
import fun.run.race.taprunwithcolor.manager.RewardedAdsManager;

/**
 * Main Android Activity and engine orchestrator.
 * <p>
 *   Responsible for:<br/>
 *   - Initializing the LibGDX Android application<br/>
 *   - Managing the platform lifecycle (onCreate, onPause, onResume, onDestroy)<br/>
 *   - Bridging Android-specific features (WebView, notifications) with the {@link GameMain} engine.
 * </p>
 * <p>
 *   This class extends {@link AndroidApplication} providing customized app lifecycle methods
 *   and manages the {@link RelativeLayout} hierarchy that hosts:<br/>
 *   - The LibGDX game view<br/>
 *   - Native Android banner views
 * </p>
 * <p>
 *     It also exposes the singleton instance {@link #instance} and provides static accessors for UI
 *     components like {@link #bottomBar} (Android banner toolbar).
 * </p>
 */
public class AndroidLauncher extends AndroidApplication {


    /**
     * Singleton instance of the Android activity.
     */
    public static AndroidLauncher instance;
    /**
     * Indicates whether the game is currently paused (true when the activity is in background).
     */
    public static boolean paused = true;
    /**
     * When set, the next onResume clears it and skips the game-state refresh for that one resume
     * only.
     */
    public static boolean skipResume;
    /**
     * Reference to the bottom banner layout used to render Android banner ads.
     */
    public static LinearLayout bottomBar;
    public static boolean initialized;

    /**
     * Root layout container for all screen components.
     * <p>
     *     Organizes layout layers like the game view and ad views.
     * </p>
     */
    public RelativeLayout rootLayout;
    /**
     * Reference to the internal game instance.
     */
    public GameMain game;
    /**
     * Value reported to the engine by the platform bridge.
     */
    public float scale = 0;
    /**
     * Set when this launch only restarts the app; lifecycle callbacks then skip game handling.
     */
    public boolean standalone = false;

    /**
     * Android lifecycle entry point.
     * <p>
     *   Called when the activity is first created. Responsible for:<br/>
     *   - Setting up LibGDX app configuration<br/>
     *   - Initializing the game and platform-specific bridges<br/>
     *   - Preparing UI layers (banner bar and game view)<br/>
     *   - Restarting the app when {@link MyApplication#restartRequested} is set<br/>
     * </p>
     *
     * @param savedInstanceState previously saved instance state (may be null)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When MyApplication.restartRequested is set, the base class gets a listener that does nothing,
        // and restartApp then ends the process. Setting standalone first makes every lifecycle
        // callback skip game handling in the meantime.
        super.onCreate(savedInstanceState);
        try {
            // If the thread priority cannot be raised, the error is ignored and startup continues
            // at the current priority.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        } catch (Exception ignored) {
        }
        if(MyApplication.restartRequested){
            standalone=true;
            initialize(new ApplicationListener() {
                @Override
                public void create() {

                }

                @Override
                public void resize(int i, int i1) {

                }

                @Override
                public void render() {

                }

                @Override
                public void pause() {

                }

                @Override
                public void resume() {

                }

                @Override
                public void dispose() {

                }
            });
            restartApp(this);
            return;
        }
        // Only a normal launch sets instance, so a restart launch never replaces it.
        instance = this;
        final AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.useAccelerometer = false;
        cfg.useCompass = false;
        // A depth of 0 asks the engine for no depth buffer.
        cfg.depth = 0;
        // Fullscreen is set on the window itself rather than through cfg.hideStatusBar. Clearing
        // FLAG_FORCE_NOT_FULLSCREEN keeps that flag from overriding it.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));
        // initGameView fills rootLayout and creates the graphics view, so it must run before
        // setContentView and before the touch listener is attached to graphics.getView().
        initGameView(cfg);
        setContentView(rootLayout);
        // This listener replaces the touch handling on the game view. Every event must still be
        // passed to AndroidInput at the end, or the game receives no touches.
        graphics.getView().setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // ACTION_MASK removes the pointer index, so only the first finger's down counts.
                // Later fingers report ACTION_POINTER_DOWN and are not counted. This runs on the
                // UI thread, which is why the counter is incremented atomically. GameMain.instance
                // must already exist by the first touch.
                if((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    GameplayStage worldView = GameMain.instance.worldView;
                    if(worldView != null && !worldView.gameState.active && !GameMain.instance.isDialogFinished() && !GameMain.gameInterrupted) {
                        GameMain.instance.worldView.circledCount.incrementAndGet();
                    }
                }

                return ((AndroidInput)Gdx.input).onTouch(view, motionEvent);
            }
        });
        RewardedAdsManager.loadRewardedAd(this);
    }

    public static void restartApp(Context c) {
        // Intent.makeRestartActivityTask requires API 11. On older devices the process still exits
        // but nothing is relaunched.
        if (Build.VERSION.SDK_INT >= 11) {
            c.startActivity(Intent.makeRestartActivityTask(c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()).getComponent()));

        }
        // Exiting the whole process means the relaunched task starts with all static fields reset.
        Runtime.getRuntime().exit(0);
    }

    /**
     * Initializes the LibGDX view and returns the configured {@code View}.
     * <p>
     *   This is the visible canvas where the game is rendered.
     * </p>
     *
     * @param cfg AndroidApplicationConfiguration used for the engine
     * @return the latest LibGDX view added to the layout
     */
    private View initGameView(AndroidApplicationConfiguration cfg) {
        game = new GameMain();
        game.updating = true;
        // setupFactories is given to the game as pendingTask instead of being called here, so
        // GameMain decides when the platform factories are installed.
        game.pendingTask = new Runnable() {
            public void run() {
                setupFactories();
            }
        };
        bottomBar = new LinearLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBar.setLayoutParams(params);
        BannerAdHelper.loadBanner(this, bottomBar);
        // The game view's ABOVE rule refers to this id, so the id must be set before that rule is
        // built.
        bottomBar.setId(851027);
        rootLayout.addView(bottomBar);
        // The game view fills the space above the banner bar. If the bar has no content and wraps
        // to zero height, the game view takes the full screen.
        final View gameView = initializeForView(game, cfg);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        params2.addRule(RelativeLayout.ABOVE, bottomBar.getId());
        gameView.setLayoutParams(params2);
        rootLayout.addView(gameView);
        return gameView;
    }

    public void setupFactories() {
        try {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        } catch (Exception ignored) {
        }
        TextFactory.instance = new ViewFactory(this);
        NotificationManager.instance = new NotificationController(this);
        LocalSettings.instance = new PlatformBridge(this);
        Gdx.app.postRunnable(new Runnable() {
            public void run() {

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Forwards activity results to the base application.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

    }


    /**
     * Android callback for permission requests.
     * Executes granted/denied actions accordingly.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for this request code are handled here; any other code goes to the base
        // class.
        if (requestCode == 600000) {
            // An empty grantResults, as happens when the request is interrupted, is treated as
            // denied.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (PlatformBridge.onGrantedAction != null) {
                    // The callback runs on the render thread. Both callbacks are then cleared, so
                    // a later result cannot fire either of them again.
                    postRunnable(PlatformBridge.onGrantedAction);
                    PlatformBridge.onGrantedAction = null;
                    PlatformBridge.onDeniedAction = null;
                }

            } else {
                if (PlatformBridge.onDeniedAction != null) {
                    postRunnable(PlatformBridge.onDeniedAction);
                    PlatformBridge.onDeniedAction = null;
                    PlatformBridge.onGrantedAction = null;
                }


            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Called when activity is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!standalone) {

        }
    }

    /**
     * Called when activity becomes fully visible for user interaction.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!standalone) {
        }
    }

    /**
     * Called when activity resumes from background. Unless this is the first resume
     * or the resume is skipped, refreshes game state on the render thread.
     */
    @Override
    public void onResume() {
        // firstResume is read before super.onResume so the value reflects this resume as it was on
        // entry.
        boolean wasFresh = firstResume;
        super.onResume();
        if (!standalone) {
            paused = false;
            if (skipResume) {
                skipResume = false;
            } else if (!wasFresh) {

                // The refresh touches game state, so it is posted to the render thread rather than
                // run on the UI thread.
                postRunnable(new Runnable() {
                    public void run() {
                        DailyRewards.checkReward();
                        DailyRewards.refreshRewards();
                        SettingsLoader.reset();
                        Analytics.instance.flush();
                        GameState.appOpenedTimes++;
                        if (GameMain.instance != null) {
                            GameMain.instance.paused = false;
                            Analytics.instance.flush();
                        }
                        paused = false;
                        AdsState.instance.setEnabled(false);
                        SessionManager.instance.resumeSession();
                    }
                });

            }
        }


    }


    /**
     * Called when the activity loses focus. Marks the game as paused,
     * schedules notifications and flushes analytics.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!standalone) {
            Log.d("AndroidLauncher", "onPause: ");
            paused = true;
            if (GameMain.instance != null) {
                // onResume's posted task sets this back to false.
                GameMain.instance.paused = true;
                DailyRewards.scheduleNotifications();
                Analytics.instance.flush();
            }
        }

    }


    /**
     * Handles back‑button presses by popping menus or exiting the app.
     */
    @Override
    public void onBackPressed() {
        try {
            // While the WebView is shown, back presses do nothing here. super.onBackPressed is
            // never called, so the activity finishes only through closeActivity. Any exception,
            // for example from a null GameMain.instance, is swallowed, and the back press is then
            // ignored.
            if (PlatformBridge.webView == null || !PlatformBridge.webView.isShown()) {

                // Checks run in this order: open popup, then pet chooser, then fail map, then not
                // racing, then racing with nothing remaining. Each branch posts its action to the
                // render thread.
                if (GameMain.instance.popupActive) {
                    Gdx.app.postRunnable(new Runnable() {
                        public void run() {
                            popMenuOrExit();
                        }
                    });

                } else {
                    if (GameMain.instance.worldView != null) {

                        if (PetSelectPanel.active) {

                            Gdx.app.postRunnable(new Runnable() {
                                public void run() {
                                    ButtonController.handleButton("FailPetChooseClose");
                                }
                            });


                        } else if (GameMain.instance.activeDialog instanceof FailMenu) {

                            Gdx.app.postRunnable(new Runnable() {
                                public void run() {
                                    GameMain.instance.worldView.toggleWind();
                                }
                            });

                        } else if (!GameMain.instance.worldView.gameState.active) {

                            Gdx.app.postRunnable(new Runnable() {
                                public void run() {
                                    GameMain.gameInterrupted = true;
                                    Log.d("interupped", "gameInterrupted: " + GameMain.gameInterrupted);
                                    GameMain.instance.showDialog(new TapToContinuePopup());
                                }
                            });

                        } else {

                            // When remaining is zero, the back press toggles the fail map view
                            // instead of opening it.
                            if (SurvivalController.lives == 0) {

                                Gdx.app.postRunnable(new Runnable() {
                                    public void run() {

                                        GameMain.instance.worldView.toggleWind();
                                    }
                                });

                            } else {

                                Gdx.app.postRunnable(new Runnable() {
                                    public void run() {
                                        ButtonController.handleButton("FailMap");
                                    }
                                });

                            }

                        }
                    } else if (GameMain.instance.menuScreen != null) {
                        // In the menu branch, MenuMoveToWorlds is posted on every back press. This
                        // includes presses that also handled the options, went back to the title,
                        // or called closeActivity.
                        MenuScreen menu = GameMain.instance.menuScreen;
                        if (!(menu.showMap || menu.showSurvival) && !ButtonController.inputDisabled) {
                            if (!menu.showWorlds && !menu.showOptions) {
                                if (menu.showSettings) {
                                    Gdx.app.postRunnable(new Runnable() {
                                        public void run() {
                                            ButtonController.handleButton("MenuOptions");
                                        }

                                    });

                                } else {
                                    closeActivity();
                                }

                            }

                            Gdx.app.postRunnable(new Runnable() {
                                public void run() {
                                    ButtonController.handleButton("MenuBackToTitle");
                                }
                            });
                        }
                        Gdx.app.postRunnable(new Runnable() {
                            public void run() {
                                ButtonController.handleButton("MenuMoveToWorlds");
                            }

                        });
                    }

                }
            }
        } catch (Exception e) {
        }

    }

    public static void popMenuOrExit() {

        // A FailMenu gets its own back handling; any other active dialog is simply closed. This is
        // called from the render thread.
        if (GameMain.instance.activeDialog instanceof FailMenu) {
            ButtonController.handleButton("FailMenuPop_back");
        } else {

            GameMain.instance.closeDialog();
        }
    }


    /**
     * Logs an info message.
     */
    @Override
    public void log(String tag, String message) {
        super.log(tag, message);
    }

    /**
     * Logs an exception with stack trace.
     */
    @Override
    public void log(String tag, String message, Throwable exception) {
        super.log(tag, message, exception);
    }

    /**
     * Forwards an error message to the regular log output.
     */
    @Override
    public void error(String tag, String message) {
        // Errors are written at the normal log level, not the error level.
        super.log(tag, message);
    }

    /**
     * Forwards an error with its exception to the regular log output.
     */
    @Override
    public void error(String tag, String message, Throwable exception) {
        super.log(tag, message, exception);
    }


    /**
     * Finishes the activity.
     */
    private void closeActivity() {
        finish();


    }

}

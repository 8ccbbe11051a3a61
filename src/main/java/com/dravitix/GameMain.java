package com.dravitix;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.utils.IntIntMap;

import java.util.ArrayList;

// Main application class.
public class GameMain extends ApplicationAdapter
{
  // Singleton reference (set in constructor).
  public static GameMain instance;

  // Animated background.
  public DotBanner background;

  // Session counter (reset during setup).
  public static int sessionCounter;

  public static boolean gameInterrupted;

  // Active screen node (world or menu).
  public Node currentScreen;

  // Gameplay view.
  public GameplayStage worldView;

  // Master stage — all visible actors live here.
  public GameStage stage;

  // Root group for all UI elements.
  public Node uiGroup;

  // Currently active menu screen (null when not in menu).
  public MenuScreen menuScreen;

  public boolean worldActive;
  public boolean menuActive;
  public boolean popupActive;

  // Background color fade — 10-step linear interpolation.
  public final int colorSteps;
  public Color targetColor;
  public final Color clearColor;
  public int colorStep;
  public final Color colorDelta;

  // Info label and its group.
  public final Node hudGroup;
  public TextLabel infoLabel;
  public String versionText;

  // Dialog popup queue.
  public final ArrayList<PopupDialog> pendingDialogs;
  public boolean paused;
  public PopupDialog activeDialog;

  public Runnable pendingTask;
  public boolean needsRefresh;

  public boolean initialized;
  public boolean updating;

  public ProgressData progress;

  /**
   * Only publishes the singleton and sets defaults. The stage is built later in create(), and the
   * rest of setup waits for the first render.
   */
  public GameMain()
  {
    worldActive = false;
    menuActive = false;
    popupActive = false;

    colorSteps = 10;
    clearColor = new Color(0);
    colorStep = 0;
    colorDelta = new Color();

    hudGroup = new Node();
    versionText = "";
    uiGroup = new Node();
    pendingTask = null;
    progress = new ProgressData();
    targetColor = new Color();

    pendingDialogs = new ArrayList<>(3);
    paused = false;
    activeDialog = null;

    initialized = false;
    updating = true;
    instance = this;
  }

  @Override
  public void create ()
  {
    stage = new GameStage();
    // uiGroup is attached to the stage here, so anything later added to uiGroup gets acted and
    // drawn.
    stage.addActor(uiGroup);
  }

  // One-time game setup, run from the first render call.
  private void initGame()
  {
    // Order matters. Layout must be computed from the stage size before uiGroup is positioned and
    // before any screen is built from Dimens values.
    needsRefresh = false;
    Settings.load();
    SettingsLoader.loadIfStale();
    Gdx.input.setInputProcessor(stage);

    Dimens.computeLayout(stage.getWidth(), stage.getHeight());

    uiGroup.setPosition(Dimens.centerX, Dimens.centerY + Dimens.verticalInset);

    // The game reference is assigned before GameState.init() runs.
    GameState.gameMain = this;
    GameState.init();
    HeroRoster.resetToLast();
    SaveManager.initStorage();
    SaveManager.resetWorldDefaults();

    GameState.appOpenedTimes++;

    SoundManager.loadSounds();
    Localizer.loadTable();

    new FontManager();

    RaceTuning.reset();
    LevelManager.initLevelSeeds();
    GameAssets.loadAtlases();
    MaskedGroup.initBuffers();
    MaskedGroup.initBuffers();
    GameUtils.reset();
    GameState.refreshAppVersion();
    SurvivalController.initSeeds();

    GameServices.accessor.getInstance().isEnabled();

    // Create the background.
    background = new DotBanner();
    background.layout();
    uiGroup.addGroup(background);

    NotificationManager.instance.activate();

    // Open the title screen for players without any progress, else the world list.
    boolean firstTime = (GameState.levelsPlayed <= 0
        && GameState.getStars(GameState.currentWorld) <= 0);
    openMenu(firstTime ? "title" : "worlds");

    // Create info label.
    infoLabel = new TextLabel(false);
    hudGroup.addGroup(new FpsLabel());
    hudGroup.addGroup(new HudBadge());
    hudGroup.addGroup(infoLabel);
    hudGroup.setLocalDepth(20000.0F);
    infoLabel.setPosition(10.0F, 220.0F);
    hudGroup.translateY(100.0F);

    DailyRewards.start();

    GameState.timeScale = 1.0F;
    // Setting this keeps render() from running initGame() again.
    initialized = true;

    // Disable depth test globally.
    Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);

    sessionCounter = 0;
    LifecycleHooks.sInstance.onTick();
  }

  /**
   * On the first frame, pendingTask runs once before initGame(). When updating is false, subsystem
   * ticks and stage.act are skipped, but the color fade and drawing still run every frame.
   */
  @Override
  public void render ()
  {
    if (!initialized)
    {
      if (pendingTask != null)
      {
        pendingTask.run();
        pendingTask = null;
      }
      initGame();
    }

    if (updating)
    {
      if (initialized)
      {
        updateStage();
      }
      stage.act(Gdx.graphics.getDeltaTime());
    }

    stepColorFade();
    drawFrame();
    initialized = true;
  }

  public void drawFrame()
  {
    // Clears with the current fade color, so the background fade is seen as the clear color behind
    // the stage.
    Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    stage.draw();
  }

  // Per-frame simulation tick for all subsystems.
  private void updateStage()
  {
    // The info label is refreshed every frame, but only while hudGroup is attached to a parent.
    if (infoLabel != null && hudGroup.getParent() != null)
    {
      versionText = ObjectRegistry.fingerprint();
      infoLabel.setText(versionText);
    }

    SoundManager.updateAssets();
    ButtonController.releaseBlock();
    background.tick();

    DailyRewards.tickElapsed();

    if (initialized)
    {
      // The dialog ticks before the world steps in the same frame.
      if (popupActive)
      {
        PopupDialog p = activeDialog;
        if (p != null)
        {
          p.tick();
        }
      }

      if (worldActive)
      {
        GameplayStage wv = worldView;
        // A run interrupted by the back key holds still under its tap-to-continue popup.
        if (wv != null && !gameInterrupted)
        {
          wv.step();
        }
      }

      if (menuActive)
      {
        MenuScreen ms = menuScreen;
        if (ms != null)
        {
          ms.update();
        }
      }
    }

    // Handled after the subsystem ticks and cleared right away, so showTapToContinue() runs at most
    // once per request.
    if (paused)
    {
      showTapToContinue();
      paused = false;
    }
  }

  @Override
  public void resize (int width, int height) {}

  @Override
  public void dispose()
  {
    SoundManager.stopPlayer();
    stage.dispose();
  }

  // Transition to gameplay for the given level.
  public void openWorld(int level)
  {
    // Settings are reloaded before the level starts. The world is then moved to z-index 0, so it
    // draws before its siblings in uiGroup.
    Settings.load();
    worldView = new GameplayStage();
    worldView.startLevel(level);
    uiGroup.addGroup(worldView);
    currentScreen = worldView;
    worldView.setZIndex(0);
    worldActive = true;
    AdsState.instance.refresh();
  }

  // Tear down the gameplay view and mark it inactive.
  public void closeWorld()
  {
    // Does nothing when no world is open. The flag is cleared first so updateStage stops stepping
    // it.
    GameplayStage wv = worldView;
    if (wv != null)
    {
      worldActive = false;
      wv.removeFromParent();
      worldView.stopLevel();
      worldView = null;
      currentScreen = null;
    }
  }

  // Transition to the menu.
  public void openMenu(String section)
  {
    // The background fades to the accent color picked by the high-contrast setting. The menu gets
    // z-index 0 so dialogs added later draw over it.
    Settings.load();
    int bgColor = Settings.highContrast ? Dimens.altAccentColor : Dimens.accentColor;
    fadeBackgroundTo(bgColor);

    menuScreen = new MenuScreen();
    menuScreen.show(section);
    uiGroup.addGroup(menuScreen);
    currentScreen = menuScreen;
    currentScreen.setZIndex(0);
    menuActive = true;
    HeroRoster.resetSpeed();
    updateUnlocks();
    // Heroes 14 and 15 as a gift while the settings offer it (STARTER_PACK_OFF unset): a starter
    // pack for new players, an update gift for those who have played.
    if (!Dimens.starterPackOff && !HeroRoster.isPending(14))
    {
      queueDialog(GameState.sumLevelStars() > 0 ? new GameUpdateDialog() : new StarterPackDialog());
    }
  }

  // Tear down the menu and mark it inactive.
  public void closeMenu()
  {
    // Does nothing when no menu is open.
    MenuScreen ms = menuScreen;
    if (ms != null)
    {
      menuActive = false;
      ms.disposeScreen();
      menuScreen.removeFromParent();
      menuScreen = null;
      PlatformBridge.instance.pause();
    }
  }

  // Start a linear color interpolation to the target background color.
  public void fadeBackgroundTo(int packedColor)
  {
    // While clearColor is still all zero, as set in the constructor, the first fade jumps straight
    // to the target. Every later fade spreads the change over ten frames.
    Color.rgb888ToColor(this.targetColor, packedColor);
    if (this.clearColor.toIntBits() == 0)
    {
      this.clearColor.set(this.targetColor);
    }
    else
    {
      this.colorStep = 0;
      // The delta spreads the change over colorSteps frames. For example, r going from 0.2 to 0.7
      // gives a delta of 0.05 per frame.
      this.colorDelta.a = (this.targetColor.a - this.clearColor.a) / colorSteps;
      this.colorDelta.r = (this.targetColor.r - this.clearColor.r) / colorSteps;
      this.colorDelta.g = (this.targetColor.g - this.clearColor.g) / colorSteps;
      this.colorDelta.b = (this.targetColor.b - this.clearColor.b) / colorSteps;
    }
  }

  // Advance one step of the 10-step color interpolation.
  private void stepColorFade()
  {
    if (this.colorStep < this.colorSteps)
    {
      this.clearColor.add(this.colorDelta);
      this.colorStep++;
      if (this.colorStep == this.colorSteps)
      {
        // The last step snaps to the target, so float rounding from the ten additions never leaves
        // the color slightly off.
        this.clearColor.set(this.targetColor);
      }
    }
  }

  // Animate menu elements to match the current color theme.
  public void tintMenu()
  {
    int bgColor = Settings.highContrast ? Dimens.altAccentColor : Dimens.accentColor;
    fadeBackgroundTo(bgColor);
    if (menuScreen != null)
    {
      // rgb888ToColor sets only r, g and b. Alpha is forced to 1 so the labels are not tweened
      // toward transparent.
      Color menuTint = new Color();
      int textColor = Settings.highContrast ? Dimens.altBaseColor : Dimens.baseColor;
      Color.rgb888ToColor(menuTint, textColor);
      menuTint.a = 1.0F;

      ColorAction colorA = new ColorAction();
      colorA.setDuration(0.25F);
      colorA.setEndColor(menuTint);

      ColorAction colorB = new ColorAction();
      colorB.setDuration(0.25F);
      colorB.setEndColor(menuTint);

      ColorAction colorC = new ColorAction();
      colorC.setDuration(0.25F);
      colorC.setEndColor(menuTint);

      // Each label gets its own ColorAction, because one action instance drives a single actor.
      menuScreen.worldsHeader.addAction(colorC);

      ColorAction colorD = new ColorAction();
      colorD.setDuration(0.25F);
      colorD.setEndColor(menuTint);
      menuScreen.aboutHeader.addAction(colorD);

      ColorAction colorE = new ColorAction();
      colorE.setDuration(0.25F);
      colorE.setEndColor(menuTint);
      menuScreen.titleBar.addAction(colorE);
    }
  }

  // Show a dialog popup. Returns false if one is already visible.
  public boolean showDialog(PopupDialog popup)
  {
    // Only one dialog is shown at a time. Use queueDialog() to wait for the current one instead of
    // being refused.
    if (activeDialog != null)
    {
      return false;
    }
    activeDialog = popup;
    activeDialog.show();
    uiGroup.addGroup(activeDialog);
    popupActive = true;
    return true;
  }

  // Dismiss the active dialog and show the next queued one.
  public void closeDialog()
  {
    PopupDialog active = activeDialog;
    if (active != null)
    {
      // The next queued dialog is taken first-in, first-out. Since activeDialog is already null,
      // showDialog() accepts it and sets popupActive back to true.
      popupActive = false;
      gameInterrupted = false;
      active.dispose();
      activeDialog.removeFromParent();
      activeDialog = null;
      if (pendingDialogs.size() > 0)
      {
        showDialog(pendingDialogs.get(0));
        pendingDialogs.remove(0);
      }
      PlatformBridge.instance.pause();
      Analytics.instance.flush();
    }
  }

  public void dismissDialog (PopupDialog popup)
  {
    if (popup != null)
    {
      PopupDialog active = activeDialog;
      if (popup == active)
      {
        closeDialog();
      }
      else
      {
        pendingDialogs.remove(popup);
        popup.dispose();
        popup.removeFromParent();
      }
    }
  }

  // Show dialog immediately, or queue it if a dialog is already visible.
  public void queueDialog(PopupDialog popup)
  {
    if (activeDialog == null)
    {
      showDialog(popup);
    }
    else
    {
      // Queued dialogs are shown in the order added, one per closeDialog().
      pendingDialogs.add(popup);
    }
  }

  // Check world unlocks and queue the matching dialogs.
  public void updateUnlocks()
  {
    // At most one world-unlock dialog is queued per call, checked in the order 1, 2, 3. Nothing is
    // checked while a popup is up.
    if (!popupActive)
    {
      boolean unlockedOne = unlockFirstWorld();
      if (!unlockedOne)
      {
        boolean unlockedTwo = unlockSecondWorld();
        if (!unlockedTwo)
        {
          unlockThirdWorld();
        }
      }

      // If a world dialog was just shown, activeDialog is set and this waits for a later call.
      // shownUnlock is set once the star total is reached, even when no popup is queued, so this
      // check never repeats.
      if (!GameState.shownUnlock
          && activeDialog == null
          && !popupActive)
      {
        int totalStars = GameState.sumLevelStars();
        if (totalStars >= Dimens.othersLevelWorldsCheck)
        {
          int gradeSum = 0;
          for (IntIntMap.Entry entry : Dimens.worldUnlockVideosNeeded)
          {
            gradeSum += entry.value;
          }
          if (gradeSum > 0)
          {
            WorldUnlockedPopup popup = new WorldUnlockedPopup();
            queueDialog(popup);
          }
          GameState.shownUnlock = true;
        }
      }
    }
  }

  // True if the active dialog is marked finished.
  public boolean isDialogFinished()
  {
    if (!popupActive)
    {
      return false;
    }
    PopupDialog active = activeDialog;
    // Returns false when no popup is up or the dialog is missing.
    return active != null ? active.finished : false;
  }

  // Show first-level tutorial tip if conditions are met.
  public void showStartTip()
  {
    GameplayStage wv = GameState.gameplayStage;
    if (wv != null)
    {
      FailScreen gs = wv.gameState;
      // Applies only to world 0, when GameState.progress truncates to 1, with at most one star, and
      // while the gameplay state is inactive. If a dialog is already showing, showDialog() refuses
      // it.
      if (gs != null
          && !gs.active
          && GameState.currentWorld == 0
          && (int)GameState.progress == 1
          && GameState.getStars(0) <= 1)
      {
        showDialog(new TutorialOverlay());
      }
    }
  }

  // Check world 1 unlock condition.
  private boolean unlockFirstWorld()
  {
    // Returns true only when a dialog was queued. A world that already has stars is marked shown
    // without a dialog. The world currently being played is skipped.
    if (!GameState.shownWorlds.contains(1)
        && GameState.currentWorld != 1)
    {
      if (GameState.getStars(1) > 0)
      {
        GameState.shownWorlds.add(1);
        return false;
      }
      if (!GameState.isUnlocked(1))
      {
        return false;
      }
      WorldUnlockedOneDialog popup = new WorldUnlockedOneDialog();
      queueDialog(popup);
      return true;
    }
    return false;
  }

  // Check world 2 unlock condition.
  private boolean unlockSecondWorld()
  {
    // Same rules as unlockFirstWorld(), for world 2.
    if (!GameState.shownWorlds.contains(2)
        && GameState.currentWorld != 2)
    {
      if (GameState.getStars(2) > 0)
      {
        GameState.shownWorlds.add(2);
        return false;
      }
      if (!GameState.isUnlocked(2))
      {
        return false;
      }
      WorldUnlockedTwoDialog popup = new WorldUnlockedTwoDialog();
      queueDialog(popup);
      return true;
    }
    return false;
  }

  // Check world 3 unlock condition.
  private boolean unlockThirdWorld()
  {
    // Same rules as unlockFirstWorld(), for world 3.
    if (!GameState.shownWorlds.contains(3)
        && GameState.currentWorld != 3)
    {
      if (GameState.getStars(3) > 0)
      {
        GameState.shownWorlds.add(3);
        return false;
      }
      if (!GameState.isUnlocked(3))
      {
        return false;
      }
      WorldUnlockDialog popup = new WorldUnlockDialog();
      queueDialog(popup);
      return true;
    }
    return false;
  }

  // Show the tap-to-continue popup when gameplay is running without a dialog.
  private void showTapToContinue()
  {
    GameplayStage wv = worldView;
    // Shown only when no dialog is up and the gameplay state is inactive.
    if (wv != null && activeDialog == null)
    {
      if (!wv.gameState.active)
      {
        TapToContinuePopup popup = new TapToContinuePopup();
        gameInterrupted = true;
        showDialog(popup);
      }
    }
  }
}

package com.dravitix;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The world of one run (GameMain.worldView, GameState.gameplayStage). GameMain steps it once a
 * frame; the runner stays at the origin of body and the road, hints and effects shift under it.
 * gameState is the fail screen, which also carries the run's header.
 */
public class GameplayStage extends Node {
    public final Node body = new Node();
    /** Shadow layer of the runner; CharacterBase keeps the shared shadow at child 0. */
    public final Node root = new Node();
    public final RacerGroup roadStrip = new RacerGroup();
    public final ToastQueue segments = new ToastQueue();
    public final AvatarArrows decorator = new AvatarArrows();
    public final EffectGroup effects = new EffectGroup();
    public final Runner runner = new Runner();
    public FailScreen gameState;
    /** Taps counted by AndroidLauncher's touch listener, used up by step(). */
    public final AtomicInteger circledCount = new AtomicInteger();
    public boolean touchActive = false;
    public boolean inputLocked = false;
    /** Set by the runner when it passes its best tile of the level. */
    public boolean failed = false;
    public int lastLevel = 0;

    public GameplayStage() {
        segments.initQueue();
        body.setY(-Dimens.halfTrackHeight * 0.5f);
        body.addGroup(root);
        body.addGroup(roadStrip);
        body.addGroup(segments);
        body.addGroup(effects);
        body.addGroup(runner);
        addGroup(body);
        addGroup(decorator);
        root.setLocalDepth(-0.5f);
        runner.setLocalDepth(10f);
    }

    /**
     * Starts a run at the checkpoint of the given level of the current world.
     */
    public void startLevel(int level) {
        GameState.gameplayStage = this;
        if (gameState == null) {
            gameState = new FailScreen();
            gameState.init();
            addGroup(gameState);
            runner.init();
        }
        lastLevel = level;
        GameState.progress = level;
        GameState.distance = level;
        GameState.score = 0;
        GameState.runSpeed = 0;
        GameState.resetRun();
        if (GameState.currentWorld == 1000) SurvivalController.consumeLife();
        GameState.remainingGems.clear();
        failed = false;
        touchActive = false;
        inputLocked = false;
        circledCount.set(0);
        segments.clear();
        decorator.removeAll();
        effects.clearAll();
        LevelManager.resetState();
        LevelManager.selectLevel(level);
        roadStrip.nextIndex = 0;
        roadStrip.nearestIndex = 0;
        roadStrip.restart();
        roadStrip.fastForward();
        runner.resetRun();
        PaceControl.updateSpeed();
    }

    public void stopLevel() {
        roadStrip.releaseRacers();
        segments.clear();
        decorator.removeAll();
        effects.clearAll();
        if (gameState != null) gameState.dispose();
        if (GameState.gameplayStage == this) GameState.gameplayStage = null;
        SaveManager.saveProgress();
    }

    /**
     * One frame: the taps since the last frame, the runner's move, then the world shifted back so
     * that the runner stays at the origin.
     */
    public void step() {
        if (!gameState.active) {
            for (int taps = circledCount.getAndSet(0); taps > 0; taps--) onTap();
            runner.update(1f);
            float dx = -runner.getX(), dy = -runner.getY();
            roadStrip.moveChildren(dx, dy);
            segments.shiftChildren(dx, dy);
            effects.moveChildren(dx, dy);
            LevelManager.advanceCursor(dx, dy);
            runner.translate(dx, dy);
            runner.showDeathEffect();
            segments.updateChildren();
            decorator.updateArrows();
            effects.removeHiddenEffect();
        } else {
            circledCount.set(0);
        }
        gameState.tick();
    }

    /**
     * A tap carries out the first hint ahead: a turn or a jump. Where the runner is not on that
     * hint's tile, the turn or jump comes at the wrong place and the runner falls.
     */
    public void onTap() {
        JumpHint hint = segments.getCurrent();
        if (hint == null || runner.falling) return;
        runner.handleSwipe(hint);
        segments.finishFirst();
    }

    /**
     * Called by the hints ahead in the runner's level: the first one is dropped once its tile is
     * left behind untapped.
     */
    public void onJumpHintPassed() {
        JumpHint hint = segments.getCurrent();
        if (hint == null) return;
        for (RoadTile tile : roadStrip.racers) {
            if (tile.wasVisited && tile.getX() == hint.getX() && tile.getY() == hint.getY() && tile != runner.target) {
                segments.finishFirst();
                return;
            }
        }
    }

    /**
     * The runner entered a new tile: score, a new tile ahead, and the level end when it reaches
     * the next level's checkpoint.
     */
    public void applyLevelData(RoadTile tile) {
        GameState.currentIndex = tile.data.index;
        roadStrip.placeNext();
        int level = (int) tile.data.level;
        if (level > lastLevel) {
            lastLevel = level;
            onLevelCompleted(level - 1);
        }
    }

    /**
     * The level is done: the next one is unlocked, the pace recovers and progress is saved.
     */
    public void onLevelCompleted(int level) {
        int world = GameState.currentWorld;
        GameState.progress = level + 1;
        GameState.failCount = 0;
        if (GameState.getStars(world) <= level) {
            GameState.setStars(world, level + 1);
            GameState.setBonus(world, 0);
            if (world == 1000) {
                SurvivalController.applyReward(level);
                gameState.showTutorial(level);
            } else {
                HeroRoster.tryUnlock(level);
                if (level + 1 == Dimens.getTrackLength(world) - 1 && GameState.finalLevelReached == 0) {
                    GameState.finalLevelReached = 1;
                    GameMain.instance.queueDialog(new FinalLevelMenu());
                }
            }
        }
        PaceControl.accelerate();
        PaceControl.updateSpeed();
        SoundManager.playSound("star_coloured");
        SaveManager.saveProgress();
    }

    /**
     * Called by the runner on every frame once its fall is over; the first call ends the run.
     */
    public void onFail() {
        if (gameState.active) return;
        GameState.failCount++;
        GameState.combo++;
        PaceControl.decelerate();
        PaceControl.updateSpeed();
        SaveManager.saveProgress();
        gameState.start();
    }

    /**
     * Run once by the fail screen on the frame after it opened: worlds that the run unlocked are
     * announced.
     */
    public void runPostUpdate() {
        GameMain.instance.updateUnlocks();
    }

    /** The back key on the result: the fail screen's menu (FailMenu) opens, or closes again. */
    public void toggleWind() {
        GameMain game = GameMain.instance;
        if (game.activeDialog instanceof FailMenu) game.closeDialog();
        else game.showDialog(new FailMenu());
    }

    /** Retry: the run starts again at the level where it ended. */
    public void restart() {
        gameState.stop();
        startLevel((int) GameState.progress);
    }
}

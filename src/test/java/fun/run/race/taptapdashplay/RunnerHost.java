package fun.run.race.taptapdashplay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.dravitix.ButtonController;
import com.dravitix.GameMain;
import com.dravitix.GameState;
import com.dravitix.GameplayStage;
import com.dravitix.JumpHint;
import com.dravitix.MenuButton;
import com.dravitix.RoadTile;
import com.dravitix.SaveManager;
import com.dravitix.SurvivalController;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import fun.run.race.ActOfLaunch;
import standin.gl.StandInGL;
import standin.server.StubServer;

/**
 * The runner game's host here: AndroidLauncher started as the system would, libGDX handed the
 * renderer stand-in and its surface, and frames driven as the GL thread would.
 */
public final class RunnerHost {
    public static final GL10 GL = StandInGL.gl10();

    private RunnerHost() {
    }

    /**
     * A new process: what SaveManager loads once per process is loaded again, no world is open,
     * and the stand-in server is up (the game fetches its settings CSV at start).
     */
    public static void freshProcess() {
        StubServer.start();
        SaveManager.initialized = false;
        SaveManager.bestLevels.clear();
        GameState.currentWorld = -1;
        GameState.gameplayStage = null;
        GameState.levelStars.clear();
        GameState.worldUnlockVideos.clear();
        SurvivalController.day = SurvivalController.lives = 0;
        ButtonController.inputDisabled = false;
        GameMain.gameInterrupted = false;
    }

    public static ActivityController<AndroidLauncher> start(Intent intent) {
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class, intent).setup();
        ActOfLaunch.currentActivity = controller.get();
        surface(controller.get());
        frames(controller.get(), 2);
        return controller;
    }

    /** What the GL thread does once its surface exists. */
    public static void surface(AndroidApplication game) {
        AndroidGraphics graphics = (AndroidGraphics) game.getGraphics();
        graphics.setGL20(StandInGL.gl20());
        graphics.onSurfaceCreated(GL, null);
        graphics.onSurfaceChanged(GL, 720, 1280);
    }

    public static void frames(AndroidApplication game, int count) {
        for (int i = 0; i < count; i++) ((AndroidGraphics) game.getGraphics()).onDrawFrame(GL);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down and up on the drawn button where it is now, a frame after each. */
    public static void tap(AndroidApplication game, MenuButton button) {
        Vector2 point = GameMain.instance.stage.stageToScreenCoordinates(button.localToStageCoordinates(new Vector2(0, 0)));
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((AndroidGraphics) game.getGraphics()).getView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, point.x, point.y, 0));
            frames(game, 1);
        }
    }

    /** The runner is at the middle of the tile of the first hint ahead: where a player taps. */
    public static boolean atHint(GameplayStage stage) {
        JumpHint hint = stage.segments.getCurrent();
        RoadTile tile = stage.runner.target;
        return hint != null && tile != null && tile.getX() == hint.getX() && tile.getY() == hint.getY()
            && Math.abs(tile.getX()) + Math.abs(tile.getY()) < tile.displaySize * 0.2f;
    }
}

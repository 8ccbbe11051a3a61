package fun.run.race;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dravitix.GameMain;
import com.dravitix.TextLabel;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fun.run.race.taptapdashplay.RunnerHost;

import standin.server.StubServer;

/**
 * The app's start under Robolectric, for a person to look at: `mvn -B -q test -Dtest=StartApp`
 * opens the launcher (the storage permission allowed), waits for the more-apps catalog, and prints
 * the screen; -Dstart.click=ID then presses the view with that id and opens what it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        StubServer.start();
        // the system installs the manifest's providers; Picasso.get() needs its own
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "fun.run.race.com.squareup.picasso");
        // Granted before the activity is built, so whatever it checks during setup() already finds
        // the permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(ActOfLaunch.class).setup().get();
        // The deadline is wall time, while each pass moves the looper's clock by 100 ms; if the
        // catalog never comes, the loop just ends and the screen prints without it.
        long end = System.currentTimeMillis() + 10000;
        while (ActOfLaunch.moreApps.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A further second of looper time lets work posted after the catalog arrived run before
        // the print.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(activity);
        // The value is a resource entry name resolved in the app's package, so -Dstart.click=foo
        // presses the view whose id is R.id.foo.
        String click = System.getProperty("start.click");
        if (click != null) {
            System.out.println("== press " + click);
            activity.findViewById(activity.getResources().getIdentifier(click, "id", activity.getPackageName())).performClick();
            // print(activity) has already drained the launcher's started intents, so the next one
            // here is the one the press started.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An intent without an explicit component names no class to build, so it is left
            // alone.
            if (next != null && next.getComponent() != null) {
                try {
                    // A component whose class is not on this classpath throws
                    // ClassNotFoundException, which is reported below.
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    // Built with the intent itself, so the new activity sees the extras the press
                    // put on it.
                    Activity opened = Robolectric.buildActivity(type, next).setup().get();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                    print(opened);
                    if (opened instanceof AndroidApplication) {
                        printGame((AndroidApplication) opened);
                    }
                } catch (ClassNotFoundException e) {
                    System.out.println("not in this app: " + next);
                }
            }
        }
    }

    /** Runs the game's first frames as the GL thread would, then prints the visible texts. */
    private static void printGame(AndroidApplication game) {
        RunnerHost.surface(game);
        RunnerHost.frames(game, 60);
        System.out.println("== game stage (texts of visible actors)");
        printActor(GameMain.instance.stage.getRoot(), "  ");
    }

    /**
     * The indent never grows, so a visible stage prints as a flat list in child order; an
     * invisible actor hides its whole subtree, and a TextLabel prints only when its text is
     * non-empty.
     */
    private static void printActor(Actor actor, String indent) {
        if (!actor.isVisible()) {
            return;
        }
        if (actor instanceof TextLabel && ((TextLabel) actor).getText() != null && !((TextLabel) actor).getText().isEmpty()) {
            System.out.println(indent + actor.getClass().getSimpleName() + " \"" + ((TextLabel) actor).getText() + '"');
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                printActor(child, indent);
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName());
        printView(activity.getWindow().getDecorView(), "  ");
        // ShadowDialog keeps every dialog ever shown, so isShowing() leaves out the ones already
        // dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                printView(dialog.getWindow().getDecorView(), "  ");
            }
        }
        Intent started;
        // Drains the queue, so a later getNextStartedActivity() sees only intents started after
        // this print.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("== started: " + started);
        }
    }

    /**
     * A GONE view and all its children are left out, while an INVISIBLE one still prints, marked,
     * together with its children; each level indents two more spaces.
     */
    private static void printView(View view, String indent) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder line = new StringBuilder(view.getClass().getSimpleName());
        if (view.getVisibility() == View.INVISIBLE) {
            line.append(" (invisible)");
        }
        if (view.getId() != View.NO_ID) {
            try {
                // Ids that are absent from the resources, such as generated ones, throw
                // NotFoundException and print as their number instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getContentDescription() != null) {
            line.append(" [").append(view.getContentDescription()).append(']');
        }
        // Marks only views that have an OnClickListener set; views that handle touches some other
        // way show no mark.
        if (view.hasOnClickListeners()) {
            line.append(" (clickable)");
        }
        System.out.println(indent + line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printView(group.getChildAt(i), indent + "  ");
            }
        }
    }
}

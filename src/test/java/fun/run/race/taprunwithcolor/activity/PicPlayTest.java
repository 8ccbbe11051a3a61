/*
 * Robolectric tests of the colour-by-number screen ActOfNumberGame, from opening a downloaded
 * picture to filling it, saving the finished PNG and sharing it. The helpers chain together. open
 * starts the server, launches the screen for a FileEntry and polls until the board's palette
 * colours exist. cells decodes the coloured PNG that the download leaves in the app's files folder
 * and reads its numbered cells through ColorImage. pick clicks the palette row of one colour, and
 * colourAll pairs pick with a tap on each cell in turn. Progress, hints and music settings live in
 * GameProgressStore and GamePrefs, which the assertions read directly rather than through the
 * screen.
 */
package fun.run.race.taprunwithcolor.activity;

import static fun.run.race.taprunwithcolor.PicTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitix.FileEntry;
import com.dravitix.Insets;
import com.google.gson.JsonParser;

import fun.run.race.MyApplication;
import fun.run.race.R;
import fun.run.race.taprunwithcolor.customviews.UiGamePlay;
import fun.run.race.taprunwithcolor.manager.GamePrefs;
import fun.run.race.taprunwithcolor.manager.GameProgressStore;
import fun.run.race.taprunwithcolor.manager.RewardedAdsManager;
import fun.run.race.utils.ColorImage;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PicPlayTest {
    /**
     * The timeStamp in this JSON is the id that the finished-pictures store keys on, as the
     * isFinishedById check in the last test shows.
     */
    static final FileEntry HEART = FileEntry.fromJson(JsonParser.parseString(
            "{\"fileName\":\"heart\",\"category\":\"New\",\"timeStamp\":\"2020-01-02 00:00:00\"}").getAsJsonObject());

    /** Opens the picture's board, downloaded from the stand-in server, and waits until it shows. */
    static ActivityController<ActOfNumberGame> open(FileEntry level) {
        startServer();
        // setup() runs create, start and resume, so the download is already under way when this
        // returns.
        ActivityController<ActOfNumberGame> game = Robolectric.buildActivity(ActOfNumberGame.class, ActOfNumberGame.newIntent(app(), level)).setup();
        UiGamePlay board = game.get().findViewById(R.id.game_play_view);
        // A non-null colour list is the only sign of a loaded board used here; any board helper
        // called before it sees null colours.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return board.getColors() != null;
            }
        });
        idle(100);
        return game;
    }

    /** The picture's numbered cells, read as the game reads them. */
    static List<Insets> cells(FileEntry level) {
        // This file exists only after a board for the level has been opened, so callers must call
        // open first; otherwise decodeFile returns null and ColorImage gets a null bitmap.
        File colored = new File(app().getFilesDir(), "color_images/" + level.getFileName() + ".colored.png");
        // Each Insets is used as one cell: getLeft is its colour, as passed to pick, and getTop
        // and getRight are the board position handed to tap.
        return new ColorImage(BitmapFactory.decodeFile(colored.getPath())).getTextCells();
    }

    static void pick(ActOfNumberGame game, int color) {
        RecyclerView palette = game.findViewById(R.id.recyclerView);
        UiGamePlay board = game.findViewById(R.id.game_play_view);
        // Palette row i is taken to be child i of the RecyclerView, which holds while every row is
        // laid out, as with the two colours of the heart. A colour with no row clicks nothing, and
        // a colour matching several rows clicks each of them.
        for (int i = 0; i < board.getColors().size(); i++) {
            if (board.getColors().get(i).getCellX() == color) palette.getChildAt(i).performClick();
        }
    }

    /** Fills every cell of the picture, each after picking its colour. */
    static void colourAll(ActOfNumberGame game, FileEntry level) {
        UiGamePlay board = game.findViewById(R.id.game_play_view);
        // The pick must come before each tap, because a tap fills only cells of the chosen colour.
        for (Insets cell : cells(level)) {
            pick(game, cell.getLeft());
            tap(board, cell.getTop(), cell.getRight(), 32, 32);
        }
    }

    @Test
    public void aThumbnailOpensTheDownloadedBoardWithItsPalette() {
        // The Intent is the one the home screen started from its first thumbnail; it is rebuilt
        // here as an activity, not followed by the system.
        Intent open = tapFirstThumbnail();
        assertEquals(ActOfNumberGame.class.getName(), open.getComponent().getClassName());

        ActOfNumberGame game = Robolectric.buildActivity(ActOfNumberGame.class, open).setup().get();
        UiGamePlay board = game.findViewById(R.id.game_play_view);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return board.getColors() != null;
            }
        });
        idle(100);
        // The loading overlay must be hidden once the colours are in.
        assertEquals(View.GONE, game.findViewById(R.id.rl_loding_view).getVisibility());
        // The heart picture has two colours, and the palette adapter must offer one row per
        // colour.
        assertEquals(2, board.getColors().size());
        assertEquals(board.getColors().size(), ((RecyclerView) game.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("0.0%", ((TextView) game.findViewById(R.id.txt_pro_percentage)).getText().toString());
    }

    @Test
    public void anUndecodableCachedPictureIsDownloadedAgain() throws Exception {
        File images = new File(app().getFilesDir(), "color_images");
        images.mkdirs();
        // Both cached files hold plain text, so neither decodes as a bitmap and the screen cannot
        // use the cache.
        Files.write(new File(images, "heart.png").toPath(), "not a picture".getBytes());
        Files.write(new File(images, "heart.colored.png").toPath(), "not a picture".getBytes());
        // The server starts only after the bad files are written, so the relaunched screen can
        // fetch the picture again.
        startServer();
        final ActOfNumberGame broken = Robolectric.buildActivity(ActOfNumberGame.class, ActOfNumberGame.newIntent(app(), HEART)).setup().get();
        // The broken screen finishes itself and starts a fresh copy of the same screen, which this
        // test picks up from the shadow's started-activity queue.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return broken.isFinishing();
            }
        });
        Intent again = shadowOf(broken).getNextStartedActivity();
        assertEquals(ActOfNumberGame.class.getName(), again.getComponent().getClassName());
        final UiGamePlay board = Robolectric.buildActivity(ActOfNumberGame.class, again).setup().get().findViewById(R.id.game_play_view);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return board.getColors() != null;
            }
        });
        assertEquals(2, board.getColors().size());
    }

    @Test
    public void aTapFillsOnlyTheChosenColourAndProgressComesBack() {
        ActivityController<ActOfNumberGame> controller = open(HEART);
        ActOfNumberGame game = controller.get();
        UiGamePlay board = game.findViewById(R.id.game_play_view);
        List<Insets> cells = cells(HEART);
        Insets first = cells.get(0), other = cells.get(1);
        // The test needs two cells of different colours; the rest of it depends on that.
        assertNotEquals(first.getLeft(), other.getLeft());

        pick(game, first.getLeft());
        game.onUseHint(null); // zooms in on a cell of the colour
        idle(600);
        // Zooming out after the hint matters because tap aims at positions on the fitted board,
        // and taps on a zoomed board would miss.
        game.onZoomOut(null); // back to the fitted board that tap() aims at
        tap(board, other.getTop(), other.getRight(), 32, 32);
        assertEquals("another colour's cell stays empty", 0, board.getProgressCounter());
        tap(board, first.getTop(), first.getRight(), 32, 32);
        // One of two cells filled gives 1 / 2 = 50.0%, the text checked next.
        assertEquals(1, board.getProgressCounter());
        assertEquals("50.0%", ((TextView) game.findViewById(R.id.txt_pro_percentage)).getText().toString());
        RecyclerView palette = game.findViewById(R.id.recyclerView);
        // With exactly two colours, the palette row of the first cell's colour is 0 or 1, and 1 -
        // firstPosition is the other row.
        int firstPosition = board.getColors().get(0).getCellX() == first.getLeft() ? 0 : 1;
        assertEquals("the finished colour is marked", View.VISIBLE, palette.getChildAt(firstPosition).findViewById(R.id.iv_color_finished).getVisibility());
        assertEquals(View.GONE, palette.getChildAt(1 - firstPosition).findViewById(R.id.iv_color_finished).getVisibility());
        assertEquals(50f, GameProgressStore.getInstance().getSavedProgress(HEART), 0.01f);
        game.onBackPressed();
        // The first screen is torn down fully before reopening, so the second open has to rebuild
        // its state from the saved progress.
        controller.pause().stop().destroy();

        ActOfNumberGame again = open(HEART).get();
        UiGamePlay replayed = again.findViewById(R.id.game_play_view);
        assertEquals("the saved step is replayed", 1, replayed.getProgressCounter());
        assertEquals("50.0%", ((TextView) again.findViewById(R.id.txt_pro_percentage)).getText().toString());
    }

    @Test
    public void threeFreeHintsThenARewardedAdGrantsOneAndTheTimerHintTwo() {
        // a fresh process: no rewarded ad of an earlier screen is still loaded
        RewardedAdsManager.fbRewardedAd = null;
        MyApplication.fbRewardedAds = true;
        ActOfNumberGame game = open(HEART).get();
        TextView count = game.findViewById(R.id.tv_hint_text);
        assertEquals("3", count.getText().toString());
        // The count runs 3 to 2, 1 and 0. After each hint and its 600 ms zoom, the stored hint
        // count must equal i.
        for (int i = 2; i >= 0; i--) {
            game.onUseHint(null);
            idle(600);
            assertEquals(i, GamePrefs.getHints(game));
        }
        // With no free hints left, the label switches from a number to AD, and the next hint goes
        // through the rewarded ad.
        assertEquals("AD", count.getText().toString());
        game.onUseHint(null);
        idle(2000);
        assertEquals("the rewarded ad grants one", 1, GamePrefs.getHints(game));

        idle(60000); // a minute on the board: the timer hint shows
        View timerHint = game.findViewById(R.id.rl_hint_timerView);
        assertEquals(View.VISIBLE, timerHint.getVisibility());
        timerHint.performClick();
        idle(2000);
        // The ad's single hint plus the timer's two gives 1 + 2 = 3.
        assertEquals("the timer hint grants two", 3, GamePrefs.getHints(game));
    }

    @Test
    public void theMusicButtonSwitchesTheMusicOffAndOn() {
        ActOfNumberGame game = open(HEART).get();
        ImageButton music = game.findViewById(R.id.btn_music_on_off);
        music.performClick();
        assertFalse(GamePrefs.isMusicEnabled(game));
        // getCreatedFromResId shows which drawable resource the button now carries, so icon and
        // preference are checked together.
        assertEquals(R.drawable.ic_game_music_off, shadowOf(music.getDrawable()).getCreatedFromResId());
        music.performClick();
        assertTrue(GamePrefs.isMusicEnabled(game));
        assertEquals(R.drawable.ic_game_music_on, shadowOf(music.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theLastCellSavesThePngAndTheShareScreenSendsIt() {
        ActOfNumberGame game = open(HEART).get();
        // Filling the last cell is what triggers the save and the later share.
        colourAll(game, HEART);
        assertTrue(GameProgressStore.getInstance().isFinished(HEART));
        assertTrue("finished days are kept by their date", GameProgressStore.getInstance().isFinishedById("2020-01-02 00:00:00"));
        File png = new File(android.os.Environment.getExternalStorageDirectory(), "MyColorByNumber/heart.png");
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        Bitmap colored = BitmapFactory.decodeFile(new File(app().getFilesDir(), "color_images/heart.colored.png").getPath());
        // The saved PNG is an integer multiple of the coloured map. With a 16-pixel map and a
        // 512-pixel save, scale is 32, and map pixel (x, y) is compared with the saved pixel at
        // (x*32+16, y*32+16), the centre of its block.
        int scale = saved.getWidth() / colored.getWidth();
        for (int y = 0; y < colored.getHeight(); y++) {
            for (int x = 0; x < colored.getWidth(); x++) {
                int target = colored.getPixel(x, y);
                // Pixels whose packed value is 0 are skipped, so only coloured parts of the map
                // are compared.
                if (target != 0) assertEquals("pixel " + x + "," + y, target, saved.getPixel(x * scale + scale / 2, y * scale + scale / 2));
            }
        }
        // The share screen starts only after this delay, so the queue is read after idling.
        idle(1500);
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals(ActOfShareImage.class.getName(), share.getComponent().getClassName());
        // The share screen receives the saved file's absolute path under the extra key rasto.
        assertEquals(png.getAbsolutePath(), share.getStringExtra("rasto"));

        ActOfShareImage shareScreen = Robolectric.buildActivity(ActOfShareImage.class, share).setup().get();
        shareScreen.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(shareScreen).getNextStartedActivity();
        // Clicking share starts a chooser, and the real ACTION_SEND Intent rides inside it as
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}

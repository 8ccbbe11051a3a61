package fun.run.race.taprunwithcolor.activity;

import static fun.run.race.taprunwithcolor.PicTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dravitix.CategoryAdapter;
import com.dravitix.FileEntry;

import fun.run.race.ActOfLaunch;
import fun.run.race.MyApplication;
import fun.run.race.R;
import fun.run.race.taprunwithcolor.customviews.UiGamePlay;
import fun.run.race.taprunwithcolor.customviews.UiUserActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PicHomeTest {
    @Test
    public void categoriesFromTheServerNewFirstInATwoColumnGridThatRefreshes() {
        ActOfMain home = startHome();
        RecyclerView grid = firstPage(home);
        ViewPager pager = home.findViewById(R.id.viewPager_all);
        // Three pages with New first, shown two columns per row.
        assertEquals("New", pager.getAdapter().getPageTitle(0));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Two rows: the gift banner at 0 and the Popular banner at 1.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue("row 0 of New is the gift banner row", grid.getChildViewHolder(grid.getChildAt(0)) instanceof CategoryAdapter.BannerHolder);
        assertEquals("Popular", ((TextView) grid.getChildAt(1).findViewById(R.id.txtTitle)).getText().toString());

        // The grid sits directly in the SwipeRefreshLayout, and pull() ends the spinner's
        // animation by hand before refreshing is checked.
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) grid.getParent();
        pull(refresh);
        assertTrue(refresh.isRefreshing());
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !refresh.isRefreshing();
            }
        });
        // The same two rows after the reload, so a refresh replaces the rows rather than adding to
        // them.
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    /** Waits until the list shows rows. */
    static RecyclerView filled(final RecyclerView list) {
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return list.getChildCount() > 0;
            }
        });
        return list;
    }

    @Test
    public void thePromoBannerWithoutMoreAppsIgnoresATap() throws Exception {
        // the shipped two new pictures and eight more: row 9 of New is the promo banner
        Path list = Files.createTempFile("pictures", ".csv");
        StringBuilder rows = new StringBuilder(new String(Files.readAllBytes(Paths.get("stubs/data/pictures.csv"))));
        // The appended rows follow the CSV's category,name,age_days columns, from New,new0,2 up to
        // New,new7,2.
        for (int i = 0; i < 8; i++) rows.append("New,new").append(i).append(",2\n");
        Files.write(list, rows.toString().getBytes());
        System.setProperty("stub.pictures", list.toString());
        try {
            // The static list is shared with the launcher; it is emptied here so the banner has no
            // app to offer.
            ActOfLaunch.moreApps.clear();
            ActOfMain home = startHome();
            RecyclerView grid = firstPage(home);
            // Scrolling plus a short idle lays out row 9; before that,
            // findViewHolderForAdapterPosition would return null for it.
            grid.scrollToPosition(9);
            idle(50);
            grid.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.rlAdd).performClick();
            // A tap that starts nothing leaves the started-intent queue empty, so null shows the
            // tap was ignored.
            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            System.clearProperty("stub.pictures");
        }
    }

    @Test
    public void thePopularBannerOpensThePopularPicturesAllOfThem() throws Exception {
        // the shipped nine and three more: past the stand-in's page of ten
        Path list = Files.createTempFile("pictures", ".csv");
        Files.write(list, (new String(Files.readAllBytes(Paths.get("stubs/data/pictures.csv"))) + "food,pear,7\nfood,plum,8\nanimals,owl,9\n").getBytes());
        System.setProperty("stub.pictures", list.toString());
        try {
            ActOfMain home = startHome();
            firstPage(home).getChildAt(1).findViewById(R.id.rlAdd).performClick();
            Intent open = shadowOf(home).getNextStartedActivity();
            assertEquals(ActOfPopularImage.class.getName(), open.getComponent().getClassName());
            // Built with the intent, so the popular screen gets the extras the banner set.
            ActOfPopularImage popular = Robolectric.buildActivity(ActOfPopularImage.class, open).setup().get();
            RecyclerView grid = filled((RecyclerView) popular.findViewById(R.id.recyclerView));
            // A copy, so the later comparison is against the list as it stood before scrolling.
            List<FileEntry> shown = new ArrayList<>(((CategoryAdapter) grid.getAdapter()).getItems());
            assertEquals(12, shown.size());
            grid.scrollToPosition(11);
            // The real-time sleep lets background threads finish any load that reaching the end
            // started, and idle() then delivers it on the main looper.
            Thread.sleep(500);
            idle(50);
            assertEquals("all twelve, in their order, at the end too", shown, ((CategoryAdapter) grid.getAdapter()).getItems());
            grid.scrollToPosition(0);
            idle(50);
            // Row 0 is a picture here, and pressing it opens the number game.
            grid.getChildAt(0).performClick();
            assertEquals(ActOfNumberGame.class.getName(), shadowOf(popular).getNextStartedActivity().getComponent().getClassName());
        } finally {
            System.clearProperty("stub.pictures");
        }
    }

    @Test
    public void theActivityTabListsPastDailiesAndADayOpensItsBoard() {
        ActOfMain home = startHome();
        home.findViewById(R.id.btn_activity).performClick();
        // The first visit to the activity tab shows the gift dialog, and claiming it dismisses the
        // dialog so the list can be reached.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReGift).performClick();
        RecyclerView list = filled((RecyclerView) home.findViewById(R.id.daily_list));
        int days = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // View type 1 is a day; other view types, such as the month header above yesterday,
            // are not counted.
            if (list.getAdapter().getItemViewType(i) == 1) days++;
        }
        assertEquals(3, days);
        list.getChildAt(1).performClick(); // yesterday's, under its month
        FileEntry daily = shadowOf(home).getNextStartedActivity().getParcelableExtra("extraLevel");
        // LocalDate prints yyyy-MM-dd, so this is yesterday at midnight in the FileEntry timestamp
        // format.
        assertEquals(LocalDate.now().minusDays(1) + " 00:00:00", daily.getTimeStamp());
        UiGamePlay board = PicPlayTest.open(daily).get().findViewById(R.id.game_play_view);
        assertEquals(2, board.getColors().size());
    }

    @Test
    public void offlineShowsTheMessageAndRetryLoadsOnceOnline() {
        setOnline(false);
        ActOfMain home = startHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_msg_refresh).getVisibility());
        // The snackbar is attached to the window, so its action is looked up from the decor view.
        View retry = home.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Retry", ((TextView) retry).getText().toString());
        // Back online before the press, so the retried load can reach the server.
        setOnline(true);
        retry.performClick();
        firstPage(home);
        assertEquals(View.GONE, home.findViewById(R.id.ll_msg_refresh).getVisibility());
    }

    @Test
    public void anEmptyCategoryListEndsTheSpinnerWithTheMessage() throws Exception {
        Path list = Files.createTempFile("pictures", ".csv");
        // The list holds only a header and one New picture.
        Files.write(list, "category,name,age_days\nNew,heart,0\n".getBytes());
        System.setProperty("stub.pictures", list.toString());
        try {
            final ActOfMain home = startHome();
            waitFor(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    // Waits for the message; the assertion after it needs the loading view to be
                    // gone by then.
                    return home.findViewById(R.id.ll_msg_refresh).getVisibility() == View.VISIBLE;
                }
            });
            assertEquals(View.GONE, home.findViewById(R.id.loading_view).getVisibility());
        } finally {
            System.clearProperty("stub.pictures");
        }
    }

    @Test
    public void offlineTheActivityTabLeavesTheHomeTabShown() {
        ActOfMain home = startHome();
        firstPage(home);
        // The network goes offline only after the first page has loaded, so the home content is
        // already shown when the tab is pressed.
        setOnline(false);
        home.findViewById(R.id.btn_activity).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_content).getVisibility());
        assertTrue(home.findViewById(R.id.btn_home).isSelected());
        assertFalse(home.findViewById(R.id.btn_activity).isSelected());
    }

    @Test
    public void tabsSwitchTheContent() {
        ActOfMain home = startHome();
        home.findViewById(R.id.btn_my_work).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.mywork_content).getVisibility());
        // The tab that was left becomes INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.home_content).getVisibility());
        home.findViewById(R.id.btn_posts).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_post_content).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.mywork_content).getVisibility());
        home.findViewById(R.id.btn_home).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_content).getVisibility());
        assertTrue(home.findViewById(R.id.btn_home).isSelected());
    }

    @Test
    public void theGiftDialogComesOnceAndTheGiftButtonCelebrates() {
        ActOfMain home = startHome();
        home.findViewById(R.id.btn_activity).performClick();
        Dialog gift = ShadowDialog.getLatestDialog();
        assertTrue(gift.isShowing());
        gift.findViewById(R.id.btnReGift).performClick();
        assertFalse(gift.isShowing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.notification_content).getVisibility());
        // The flag is read with true as its default, so only a stored false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean(MyApplication.giftFlagKey, true));
        home.findViewById(R.id.btn_home).performClick();
        home.findViewById(R.id.btn_activity).performClick();
        // The latest dialog is still the first one, so the second visit showed none.
        assertSame("no second gift dialog", gift, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, home.findViewById(R.id.notification_content).getVisibility());

        home.findViewById(R.id.btn_gift).performClick();
        assertEquals(ActOfCelebrate.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void claimingTheGiftStartsTheNewPagesCountdownToMidnight() {
        ActOfMain home = startHome();
        assertEquals(View.GONE, firstPage(home).getChildAt(0).findViewById(R.id.llGifi).getVisibility());
        home.findViewById(R.id.btn_activity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReGift).performClick();
        home.findViewById(R.id.btn_home).performClick();
        // Over one second, so the countdown has ticked at least once before its text is read.
        idle(1100);
        View giftRow = firstPage(home).getChildAt(0);
        assertEquals(View.VISIBLE, giftRow.findViewById(R.id.llGifi).getVisibility());
        // Two digits each for hours, minutes and seconds, as in 05:12:09.
        assertTrue(((TextView) giftRow.findViewById(R.id.box_countt)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void theNewPageSwipedAwayAndBackGrantsTheGiftOnce() {
        ActOfMain home = startHome();
        firstPage(home);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        // With no start date a rebuilt page keeps the countdown's length set here: three seconds.
        prefs.edit().remove(ActOfMain.startDateKey).commit();
        home.findViewById(R.id.btn_activity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReGift).performClick();
        // Set after claiming and before the home tab returns; the idle(4000) below outlasts these
        // three seconds.
        ActOfMain.millisUntilTomorrow = 3000;
        home.findViewById(R.id.btn_home).performClick();
        idle(1100);
        ViewPager pager = home.findViewById(R.id.viewPager_all);
        // Page 2 is two pages from 0, beyond the pager's default of one page kept on each side, so
        // coming back rebuilds page 0.
        pager.setCurrentItem(2, false);
        idle(100);
        pager.setCurrentItem(0, false);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !prefs.getString(ActOfMain.giftDataKey, "").isEmpty();
            }
        });
        idle(4000);
        // Once the countdown has run out, the gift record equals today's date.
        assertEquals(UiUserActivity.getTodayDate(), prefs.getString(ActOfMain.giftDataKey, ""));
    }

    static int badges(GridView days) {
        int badges = 0;
        for (int i = 0; i < days.getChildCount(); i++) {
            // A cell counts when its badge view is visible.
            if (days.getChildAt(i).findViewById(R.id.ivBedge).getVisibility() == View.VISIBLE) badges++;
        }
        return badges;
    }

    @Test
    public void backOnTheActivityTabTheCalendarMarksTodaysFinishedPicture() {
        ActOfMain home = startHome();
        home.findViewById(R.id.btn_activity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReGift).performClick();
        GridView days = home.findViewById(R.id.calendar_grid);
        assertEquals(0, badges(days));
        home.findViewById(R.id.btn_home).performClick();
        firstPage(home).getChildAt(0).findViewById(R.id.card_item_container).performClick();
        FileEntry today = shadowOf(home).getNextStartedActivity().getParcelableExtra("extraLevel");
        // Colours the whole picture opened from New's first thumbnail, treated here as today's,
        // before the activity tab is shown again.
        PicPlayTest.colourAll(PicPlayTest.open(today).get(), today);
        home.findViewById(R.id.btn_activity).performClick();
        idle(100);
        // Exactly one badge, on the day of the finished picture.
        assertEquals(1, badges(days));
    }

    @Test
    public void backAsksBeforeLeaving() {
        ActOfMain home = startHome();
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Closing dismisses the dialog without finishing, while yes below finishes the activity.
        exit.findViewById(R.id.btn_close).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(home.isFinishing());
    }
}

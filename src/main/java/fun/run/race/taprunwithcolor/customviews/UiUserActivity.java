package fun.run.race.taprunwithcolor.customviews;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitix.CategoryAdapter;
import com.dravitix.DailyCalendarAdapter;
import com.dravitix.FileEntry;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfNumberGame;
import fun.run.race.taprunwithcolor.manager.AppManagement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @purpose the Activity tab: the calendar of finished dailies above the list of daily pictures,
 * one month header before each month's days. It also keeps the gift countdown's day helpers.
 */
public class UiUserActivity extends LinearLayout {
    public static String timerAction = "fun.run.race.GIFT_TIMER";
    public static String resetAction = "fun.run.race.GIFT_RESET";
    /** Registered by ActOfMain while it runs; both redraw the calendar of the shown tab. */
    public static BroadcastReceiver timerReceiver, resetReceiver;

    private AppManagement.Pager<FileEntry> dailies;
    private UiCalendar calendar;

    public UiUserActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) return;
        calendar = findViewById(R.id.daily_calendar);
        timerReceiver = resetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                calendar.refresh();
            }
        };
        RecyclerView list = findViewById(R.id.daily_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        final DailyCalendarAdapter adapter = new DailyCalendarAdapter((Activity) getContext());
        adapter.setClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(FileEntry item) {
                getContext().startActivity(ActOfNumberGame.newIntent(getContext(), item));
            }
        });
        list.setAdapter(adapter);
        dailies = AppManagement.getInstance().getImagesFeed("daily");
        dailies.addPageListener(new AppManagement.Pager.PageListener() {
            @Override
            public void onPageLoaded() {
                adapter.setItems(withMonthHeaders(dailies.getItems()));
                calendar.refresh();
            }
        });
        dailies.load();
    }

    /** Shown again (its tab, or back from another screen): the calendar shows the days' state. */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (calendar != null && isShown()) calendar.refresh();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (calendar != null && visibility == VISIBLE && isShown()) calendar.refresh();
    }

    /** The dailies as listed, each month's first day preceded by the month's name. */
    private static List<Object> withMonthHeaders(List<FileEntry> days) {
        List<Object> items = new ArrayList<>();
        String month = null;
        for (FileEntry day : days) {
            String dayMonth = day.getTimeStamp() == null || day.getTimeStamp().length() < 7 ? "" : day.getTimeStamp().substring(0, 7);
            if (!dayMonth.equals(month)) {
                month = dayMonth;
                try {
                    items.add(new SimpleDateFormat("MMMM", Locale.getDefault()).format(new SimpleDateFormat("yyyy-MM", Locale.US).parse(month)));
                } catch (Exception e) {
                    items.add(month);
                }
            }
            items.add(day);
        }
        return items;
    }

    /** Today as "dd/MM/yyyy", the pattern of ActOfMain's start date. */
    public static String getTodayDate() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    /** The coming midnight. */
    public static long getTommorowDateTimeInMillis() {
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return midnight.getTimeInMillis();
    }

    /** The gift data with today added: the days on which a gift became ready, comma separated. */
    public static String updateGiftData(String giftData) {
        return giftData == null || giftData.isEmpty() ? getTodayDate() : giftData + "," + getTodayDate();
    }
}

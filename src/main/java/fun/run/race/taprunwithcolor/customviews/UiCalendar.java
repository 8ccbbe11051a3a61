/*
 * Month calendar view with a header holding previous/next arrows and a title, plus a 42-cell grid
 * that starts on the Sunday on or before the 1st. The calendar field holds the shown month; the
 * arrow listeners shift it by one month and call refresh, which rebuilds the DayAdapter cells,
 * sets the title and recolors the header by season. Each cell asks GameProgressStore whether that
 * day's id is finished and, if so, shows a badge instead of the day number. Long-pressing a cell
 * passes its Date to the DateSelectListener when one is set.
 */
package fun.run.race.taprunwithcolor.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fun.run.race.AppAttrs;
import fun.run.race.R;
import fun.run.race.taprunwithcolor.manager.GameProgressStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

/**
 * @purpose showing user calendar stats
 */

public class UiCalendar extends LinearLayout {

    /**
     * Changed in place by the arrow buttons, and read by both refreshWithEvents and
     * DayAdapter.getView.
     */
    private Calendar calendar = null;
    private String dateFormat;
    private LinearLayout headerLayout;
    private ImageView prevButton;
    private ImageView nextButton;
    private GridView calendarGrid;
    private DateSelectListener eventHandler = null;
    private TextView dateDisplay;
    /**
     * Header colors indexed by season, in the order summer, fall, winter, spring.
     */
    int[] seasonColors = {R.color.summer, R.color.fall, R.color.winter, R.color.spring};
    /**
     * Maps a 0-based Calendar.MONTH to an index into seasonColors, e.g. January (0) gives 2, the
     * winter color, and June (5) gives 0, summer.
     */
    int[] monthSeasons = {2, 2, 3, 3, 3, 0, 0, 0, 1, 1, 1, 2};

    public UiCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        calendar = Calendar.getInstance();
        init(context, attrs);
    }

    /**
     * Load control xml layout
     */
    private void init(Context context, AttributeSet attrs) {
        // The order matters: bindViews needs the inflated children, refresh needs dateFormat
        // already loaded, and setListeners needs the bound views.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_calendar, this);
        loadAttributes(attrs);
        bindViews();
        setListeners();
        refresh();
    }

    /**
     * Index 0 of the styled array is the title's date pattern, with "MMM yyyy" used when it is
     * absent; the finally block recycles the array even if reading throws.
     */
    private void loadAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.UiCalendar);
        try {
            dateFormat = ta.getString(0);
            if (dateFormat == null) {
                dateFormat = "MMM yyyy";
            }
        } finally {
            ta.recycle();
        }
    }

    private void bindViews() {
        headerLayout = findViewById(R.id.calendar_header);
        prevButton = findViewById(R.id.calendar_prev_button);
        nextButton = findViewById(R.id.calendar_next_button);
        dateDisplay = findViewById(R.id.calendar_date_display);
        Shader textShader = new LinearGradient(0, 18, 0, 18,
                new int[]{Color.parseColor("#fc4129"), Color.parseColor("#d00492")},
                new float[]{0, 1}, Shader.TileMode.MIRROR);

        dateDisplay.setTextColor(getContext().getResources().getColor(R.color.clrfe));
        dateDisplay.getPaint().setShader(textShader);
        calendarGrid = findViewById(R.id.calendar_grid);
    }

    private void setListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calendar.add rolls the year over, so December plus one month becomes January of
                // the next year.
                calendar.add(Calendar.MONTH, 1);
                refresh();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendar.add(Calendar.MONTH, -1);
                refresh();
            }
        });
        calendarGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> view, View inView, int inPosition, long inId) {
                // Returning false with no listener leaves the long press unconsumed.
                if (eventHandler == null)
                    return false;

                eventHandler.onDateSelected((Date) view.getItemAtPosition(inPosition));
                return true;
            }
        });
    }

    /**
     * Redraws the shown month with a null event set.
     */
    public void refresh() {
        refreshWithEvents(null);
    }

    public void refreshWithEvents(HashSet<Date> events) {
        // Determine the cells to display
        ArrayList<Date> cells = new ArrayList<>();
        // The walk runs on a clone so the shown month in calendar is not moved.
        Calendar calendarTemp = (Calendar) calendar.clone();

        calendarTemp.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so prevDays is the number of leading days from
        // the previous month, e.g. a 1st falling on Wednesday (4) starts the grid 3 days earlier.
        int prevDays = calendarTemp.get(Calendar.DAY_OF_WEEK) - 1;
        calendarTemp.add(Calendar.DAY_OF_MONTH, -prevDays);

        // Always exactly 42 cells, six rows of seven days.
        while (cells.size() < 42) {
            // Each cell's Date keeps the time of day carried by calendar, not midnight.
            cells.add(calendarTemp.getTime());
            calendarTemp.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Update the adapter
        calendarGrid.setAdapter(new DayAdapter(getContext(), cells, events));

        // Update the title text
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        dateDisplay.setText(sdf.format(calendar.getTime()));
        // For example, month 8 (September) maps to season 1, giving the fall header color.
        int monthAt = calendar.get(Calendar.MONTH);
        int season = monthSeasons[monthAt];
        int sClr = seasonColors[season];
        headerLayout.setBackgroundColor(getResources().getColor(sClr));
    }


    public interface DateSelectListener {
        /**
         * Function to be called when date is selected
         */
        public void onDateSelected(Date date);
    }

    public void setEventHandler(DateSelectListener eventHandler) {
        this.eventHandler = eventHandler;
    }

    private class DayAdapter extends ArrayAdapter<Date> {
        private HashSet<Date> selectedDates;
        private LayoutInflater inflater;

        public DayAdapter(Context context, ArrayList<Date> days, HashSet<Date> selectedDate) {
            super(context, R.layout.control_calendar_day, days);
            this.selectedDates = selectedDate;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Date date = getItem(position);
            // These Date getters return a 0-based month and years since 1900. Calendar.MONTH is
            // also 0-based, and 1900 is added to the year when comparing with the shown month.
            int day = date.getDate();
            int month = date.getMonth();
            int year = date.getYear();

            Date today = new Date();

            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.control_calendar_day, parent, false);
            }
            // The trailing space in the pattern lets "00:00:00" be appended to form a lookup id of
            // the form yyyy-MM-dd 00:00:00.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ");
            String startTime = format.format(date);
            boolean isAnyEvent = GameProgressStore.getInstance().isFinishedById(startTime + "00:00:00");// is any event on that date which are completed
            TextView tvDate = view.findViewById(R.id.tvDate);
            ImageView ivBedge = view.findViewById(R.id.ivBedge);
            // Typeface, color and visibility are reset on every call because convertView may be a
            // recycled cell styled for another date.
            tvDate.setTypeface(null, Typeface.NORMAL);
            tvDate.setTextColor(Color.WHITE);
            tvDate.setVisibility(View.VISIBLE);
            ivBedge.setVisibility(View.GONE);
            if (isAnyEvent) {
                tvDate.setVisibility(View.GONE);
                ivBedge.setVisibility(View.VISIBLE);
            }
            // Grey out days outside the current month, highlight today
            if (month != calendar.get(Calendar.MONTH) || year + 1900 != calendar.get(Calendar.YEAR)) {
                tvDate.setTextColor(getResources().getColor(R.color.greyed_out));
            } else if (day == today.getDate() && month == today.getMonth() && year == today.getYear()) {
                tvDate.setTypeface(null, Typeface.BOLD);
                tvDate.setTextColor(getResources().getColor(R.color.white));
            }
            tvDate.setText(String.valueOf(date.getDate()));
            return view;
        }
    }
}

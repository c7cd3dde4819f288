/*
 * Screen that lists one year's daily reading plan. The year comes from the launching intent's
 * "year" extra and defaults to the current year. After TodayReadingManager.getScheduleYearReading
 * is called for that year, the ranges are read from its mScheduleYearReading list. Each range
 * becomes one row, dated consecutively from January 1. Rows are kept in mScheduleList, which the
 * inner adapter uses for both count and binding, so the list is refilled before
 * notifyDataSetChanged. Tapping a row opens TodayActivity with that row's date label and range.
 */
package tv.brirodex.bibleesv.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.base.BaseActivity;
import tv.brirodex.bibleesv.base.EmptyRecyclerDecoration;
import tv.brirodex.bibleesv.base.HeaderRecyclerViewAdapter;
import tv.brirodex.bibleesv.base.WrapContentLinearLayoutManager;
import tv.brirodex.bibleesv.manager.TodayReadingManager;
import tv.brirodex.bibleesv.utility.MaLog;
import tv.brirodex.bibleesv.utility.MaPreference;
import tv.brirodex.bibleesv.view.today.TodayActivity;

public class ScheduleActivity extends BaseActivity {
    private int mYear;
    private RecyclerView mRecyclerView;
    private ScheduleListAdapter mAdapter = new ScheduleListAdapter();
    private List<Schedule> mScheduleList = new ArrayList<>();
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        // Used by the adapter to read the font size preference and to build the TodayActivity
        // intent.
        mContext = this;

        Intent intent = getIntent();

        if(intent != null) {
            mYear = intent.getIntExtra("year", Calendar.getInstance().get(Calendar.YEAR));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(mYear + " Schedule");

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new EmptyRecyclerDecoration(1));
        mRecyclerView.setAdapter(mAdapter);

        // Runs after the adapter is attached, so the notifyDataSetChanged at the end of loading
        // reaches the visible list.
        loadScheduleList();
    }

    private void loadScheduleList() {
        // Starts at the current moment and is moved to January 1 of mYear. Only the date part is
        // formatted later.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, mYear);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DATE, 1);

        // Clearing first keeps a reload from appending a second copy of the year.
        mScheduleList.clear();

        TodayReadingManager.getScheduleYearReading(mYear);

        // Each entry is an array of ranges, and the calendar advances one day per range across all
        // entries, so the grouping into entries does not change the dates. For example, the 1st
        // range is Jan 1 and the 32nd range is Feb 1.
        for(int i=0; i < TodayReadingManager.mScheduleYearReading.size(); i++) {
            String[] ranges = TodayReadingManager.mScheduleYearReading.get(i);

            for(int j=0; j < ranges.length; j++) {
                Schedule schedule = new Schedule();
                // Uses the locale's best pattern for the abbreviated month and day, for example
                // "Jan 1" in US English.
                schedule.date = getModifiedDate(calendar.getTime(), "MMM d");
                schedule.scheduleRange = ranges[j];
                mScheduleList.add(schedule);
                // Advancing after each row gives the next range the following day. Calendar rolls
                // over months and years, so any range past Dec 31 is labeled in January.
                calendar.add(Calendar.DATE, 1);

                MaLog.d(MaLog.TAG, " schedule.date = " +schedule.date + " schedule.scheduleRange = " +schedule.scheduleRange);
            }
        }

        mAdapter.notifyDataSetChanged();
    }


    /**
     * Turns mScheduleList into rows that all share view type 0, with the header and footer
     * switched off.
     */
    private class ScheduleListAdapter extends HeaderRecyclerViewAdapter {

        @Override
        public boolean useHeader() {
            return false;
        }

        @Override
        public boolean useFooter() {
            return false;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_list_item_schedule, parent, false);

            return new ScheduleViewHolder(itemView);
        }

        @Override
        public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, final int position) {
            // The size is read again on every bind, so a changed setting applies as rows are
            // rebound. The default is 18, and setTextSize treats the value as sp.
            int fontSize = MaPreference.getPreferences(mContext, MaPreference.KEY_FONT_SIZE, 18);

            ScheduleViewHolder viewHolder = (ScheduleViewHolder) holder;
            Schedule schedule = mScheduleList.get(position);

            viewHolder.mDateTextView.setTextSize(fontSize);
            viewHolder.mDateTextView.setText(schedule.date);

            viewHolder.mScheduleTextView.setTextSize(fontSize);
            viewHolder.mScheduleTextView.setText(schedule.scheduleRange);

            // The row's Schedule is kept as the view's tag, so the listener reads whatever row is
            // bound when the tap completes, even after views are recycled.
            viewHolder.mTouchView.setTag(schedule);
            viewHolder.mTouchView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    Schedule schedule = (Schedule) rippleView.getTag();

                    Intent intent = new Intent(mContext, TodayActivity.class);

                    // Passes the display label rather than a Date, so TodayActivity receives the
                    // same localized text that the row shows.
                    intent.putExtra("date", schedule.date);
                    intent.putExtra("schedule", schedule.scheduleRange);

                    startActivity(intent);
                }
            });
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {

        }

        /**
         * Looks up the row's views once so that binding only sets text, size and the listener.
         */
        public class ScheduleViewHolder extends RecyclerView.ViewHolder {
            public RippleView mTouchView;
            public TextView mDateTextView;
            public TextView mScheduleTextView;

            public ScheduleViewHolder(View itemView) {
                super(itemView);

                mTouchView = (RippleView) itemView.findViewById(R.id.touchView);
                mDateTextView = (TextView) itemView.findViewById(R.id.dateTextView);
                mScheduleTextView = (TextView) itemView.findViewById(R.id.scheduleTextView);
            }
        }

        @Override
        public int getBasicItemType(int position) {
            return 0;
        }

        @Override
        public int getBasicItemCount() {
            return mScheduleList.size();
        }
    }

    /**
     * Row model holding a formatted date label and one reading range.
     */
    private class Schedule {
        private String date;
        private String scheduleRange;
    }

    /**
     * On API 18 and later, asks the platform for the locale's best pattern for the skeleton, which
     * may reorder fields, for example "d MMM". Older versions only localize the pattern's symbols
     * and keep the given order.
     */
    public static String getModifiedDate(Date date, String pattern) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            SimpleDateFormat formatter = new SimpleDateFormat(getDateFormat(Locale.getDefault(), pattern));
            return formatter.format(date);
        }
        else {
            String localizedPattern = new SimpleDateFormat(pattern, Locale.getDefault()).toLocalizedPattern();
            SimpleDateFormat formatter = new SimpleDateFormat(localizedPattern);
            return formatter.format(date);
        }
    }

    /**
     * Only called on API 18 and later, where getBestDateTimePattern is available.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static String getDateFormat(Locale locale, String skeleton) {
        return DateFormat.getBestDateTimePattern(locale, skeleton);
    }
}

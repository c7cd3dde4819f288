/*
 * Full-screen alarm screen that wakes the device and shows the day's reading list from
 * TodayReadingManager, highlighting the current verse. MOVE_VERSE_LINE broadcasts received through
 * the registered handler move the index, scroll the list and rewrite the reference line. A screen
 * wake lock is held between onResume and onPause. The stop button stops the alarm and finishes
 * with RESULT_OK, while the back button is ignored.
 */
package tv.brirodex.bibleesv.view.alarm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.lang.ref.WeakReference;

import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.base.BaseActivity;
import tv.brirodex.bibleesv.base.EmptyRecyclerDecoration;
import tv.brirodex.bibleesv.base.HeaderRecyclerViewAdapter;
import tv.brirodex.bibleesv.base.WrapContentLinearLayoutManager;
import tv.brirodex.bibleesv.data.Verse;
import tv.brirodex.bibleesv.manager.BibleManager;
import tv.brirodex.bibleesv.manager.MessageHandlerManager;
import tv.brirodex.bibleesv.manager.TodayReadingManager;
import tv.brirodex.bibleesv.manager.alarm.AlarmHelper;
import tv.brirodex.bibleesv.utility.MaPreference;

public class AlarmAlertActivity extends BaseActivity {

    private PowerManager.WakeLock mWakeLock;
    private Context mContext;
    private Activity mActivity;

    private SuperRecyclerView mTodayRecyclerView;
    private TodayListAdapter   mAdapter = new TodayListAdapter();
    private WrapContentLinearLayoutManager mLayoutManager;

    private TextView mCurrentVerseTextView;

    /**
     * mTextSize is read once in onCreate, so a later size change is only seen by a new instance.
     * mCurrentReadingIndex starts at the first verse and marks the row the adapter highlights.
     */
    private int             mTextSize = 18;
    private int             mCurrentReadingIndex = 0;

    final Handler mMessageHandler = new MessageHandler(this);

    /**
     * Static with a weak reference, so a pending message cannot keep a destroyed screen alive.
     * Messages arriving after collection are dropped.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<AlarmAlertActivity> mActivity;

        public MessageHandler(AlarmAlertActivity activity) {
            mActivity = new WeakReference<AlarmAlertActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AlarmAlertActivity activity = mActivity.get();
            if(activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * MOVE_VERSE_LINE carries the new index as an Integer in obj. The list scrolls that item to the
     * top, all rows are rebound to move the highlight, and the reference line is updated.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            // today reading index changed
            case MessageHandlerManager.MOVE_VERSE_LINE:
                // obj must be an Integer, because any other type fails the cast. The whole list is
                // rebound because both the old and the new highlighted rows change.
                mCurrentReadingIndex = (int)msg.obj;
                mLayoutManager.scrollToPositionWithOffset(mCurrentReadingIndex, 0);
                mAdapter.notifyDataSetChanged();
                setVerseText(mCurrentReadingIndex);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These window flags are added before super.onCreate and setContentView. They let the
        // window show over the lock screen, dismiss the keyguard, turn the screen on and keep it
        // on.
        final int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        getWindow().addFlags(flags);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarm_alert);

        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created here but only held between onResume and onPause. ACQUIRE_CAUSES_WAKEUP turns the
        // screen on at the moment the lock is acquired.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ALARM_WAKE");

        mContext = this;
        mActivity = this;

        mTodayRecyclerView = (SuperRecyclerView) findViewById(R.id.todayRecyclerView);
        mLayoutManager = new WrapContentLinearLayoutManager(mActivity);
        mTodayRecyclerView.setLayoutManager(mLayoutManager);
        mTodayRecyclerView.addItemDecoration(new EmptyRecyclerDecoration(0));
        // The adapter reads TodayReadingManager.mTodayVerses directly, so the list shows whatever
        // that shared list holds at bind time.
        mTodayRecyclerView.setAdapter(mAdapter);

        loadFontSize();

        MessageHandlerManager.addHandler(mMessageHandler);

        final Button button = (Button) findViewById(R.id.stopButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the alarm identified by the current alarm object's id, then reports
                // success to any caller that started this screen for a result.
                AlarmHelper.stopAlarm(AlarmHelper.getAlarmObject().getId());
                setResult(RESULT_OK);
                finish();
            }
        });

        mCurrentVerseTextView = (TextView)findViewById(R.id.currentVerseTextView);
        setVerseText(mCurrentReadingIndex);
    }

    private void setVerseText(int readingIndex) {
        // Returns early on an empty list; otherwise readingIndex must lie within the list. The
        // output looks like "John  3 : 16", with two spaces after the book name.
        if (TodayReadingManager.mTodayVerses.size() == 0) return;

        TodayReadingManager.TodayVerse todayVerse = TodayReadingManager.mTodayVerses.get(readingIndex);
        if (todayVerse != null) {
            mCurrentVerseTextView.setText(String.format("%s  %s : %s", todayVerse.bookName, todayVerse.chapterNumber, todayVerse.verseNumber));
        }
    }

    private void loadFontSize() {
        mTextSize = MaPreference.getPreferences(mActivity, MaPreference.KEY_FONT_SIZE, 18);
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Wrapped because the wake-lock calls can throw. For example, releasing a lock that is
            // not held throws a RuntimeException.
            mWakeLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The lock is released on every pause, so it is only held while the screen is in the
            // foreground.
            mWakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageHandlerManager.removeHandler(mMessageHandler);
    }

    private class TodayListAdapter extends HeaderRecyclerViewAdapter {

        @Override
        public int getBasicItemType(int position) {
            // All rows share one view type. The header and footer are switched off by useHeader
            // and useFooter.
            return 0;
        }

        @Override
        public int getBasicItemCount() {
            return TodayReadingManager.mTodayVerses.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            return new TodayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_today_verse, parent, false));
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {

            TodayReadingManager.TodayVerse todayVerse = TodayReadingManager.mTodayVerses.get(position);

            // Looks up the full verse text on every bind. A null result skips the row's text, size
            // and background updates.
            Verse verse = BibleManager.getVerse(todayVerse.bookName, todayVerse.chapterNumber, todayVerse.verseNumber);
            if (verse == null) return;

            TodayViewHolder todayViewHolder = (TodayViewHolder) holder;
            todayViewHolder.mVerseTextView.setText(Html.fromHtml("<font color=\"#003333\"><b>" + verse.getVerseNumber() + "</b></font> " + verse.getVerseText()));
            todayViewHolder.mVerseTextView.setTextSize(mTextSize);

            // The row at mCurrentReadingIndex gets the translucent highlight. Every other row is
            // reset to transparent, which matters because view holders are recycled.
            if(position == mCurrentReadingIndex) {
                todayViewHolder.mParentView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_4D996666));
            } else {
                todayViewHolder.mParentView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public boolean useHeader() {
            return false;
        }

        @Override
        public boolean useFooter() {
            return false;
        }

        public class TodayViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout mParentView;
            public TextView   mVerseTextView;

            public TodayViewHolder(View itemView) {
                super(itemView);

                mParentView = (RelativeLayout)itemView.findViewById(R.id.parentView);
                mVerseTextView = (TextView)itemView.findViewById(R.id.verseTextView);
            }
        }
    }

    // Simply block the back button
    @Override
    public void onBackPressed() {}
}

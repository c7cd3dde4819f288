/*
 * Shows one day's reading as a scrolling list of verses and reads them aloud one at a time with
 * the platform text-to-speech engine. The intent supplies a date and a schedule range.
 * TodayReadingManager turns the range into the verse list, and each row looks up its own text
 * through BibleManager. mCurrentReadingIndex is shared by the row highlight, the label above the
 * list and the speech loop. Play speaks the verse at that index, and each finished utterance waits
 * one second, advances and speaks again, until the last verse, a stop click, a speech error or a
 * verse that cannot be spoken ends the loop.
 */
package tv.brirodex.bibleesv.view.today;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.base.BaseActivity;
import tv.brirodex.bibleesv.base.EmptyRecyclerDecoration;
import tv.brirodex.bibleesv.base.HeaderRecyclerViewAdapter;
import tv.brirodex.bibleesv.base.WrapContentLinearLayoutManager;
import tv.brirodex.bibleesv.data.Verse;
import tv.brirodex.bibleesv.manager.BibleManager;
import tv.brirodex.bibleesv.manager.TodayReadingManager;
import tv.brirodex.bibleesv.utility.MaPreference;

public class TodayActivity extends BaseActivity {

    private Activity mActivity;
    private Context mContext;

    private SuperRecyclerView mTodayRecyclerView;
    private WrapContentLinearLayoutManager mLayoutManager;

    private Button mPlayButton;
    private TextView mCurrentVerseTextView;

    /**
     * Built at field initialisation, before onCreate, so it exists when the list is set up. It
     * reads mReadingVerse, mCurrentReadingIndex and mTextSize live, on each count and bind.
     */
    private TodayListAdapter mAdapter = new TodayListAdapter();

    /**
     * Index into mReadingVerse of the verse that is highlighted and spoken next. Only
     * moveNextVerse and row taps change it; scrolling moves the label but not this index.
     */
    private int mCurrentReadingIndex = 0;
    /**
     * True while the speech loop should keep going. The delayed step after each utterance checks
     * it, so clearing it stops the chain even during the one-second pause.
     */
    private boolean mIsReading = false;
    private int mTextSize = 18;

    private TextToSpeech mTextToSpeech;

    /**
     * Replaced at the end of onCreate. Until then the list has zero rows.
     */
    private List<TodayReadingManager.TodayVerse> mReadingVerse = new ArrayList<>();

    private String mScheduleRange =  "Genesis 1-3";

    // The speech engine's callbacks arrive off the main thread, so they hand the button change to
    // the UI thread with this.
    private final Runnable mUpdatePlayButton = new Runnable() {
        @Override
        public void run() {
            updatePlayButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today);

        mContext = this;
        mActivity = this;

        String dateText = "";

        Intent intent = getIntent();
        if(intent != null) {
            dateText = intent.getStringExtra("date");
            // A missing extra makes getStringExtra return null, and that value replaces the
            // default range.
            mScheduleRange = intent.getStringExtra("schedule");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(dateText + " " + mScheduleRange);

        mCurrentVerseTextView = (TextView) findViewById(R.id.currentVerseTextView);
        mPlayButton = (Button) findViewById(R.id.playButton);
        // The engine gets the application context, so it does not hold this screen. Initialisation
        // reports back later through onInit, and only a success status shows the play button.
        mTextToSpeech = new TextToSpeech(mContext.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status == TextToSpeech.SUCCESS){
                    mPlayButton.setVisibility(View.VISIBLE);
                    mTextToSpeech.setLanguage(Locale.ENGLISH);
                    mTextToSpeech.setPitch(0.0f);
                    // A rate of 0.8 is eight tenths of the engine's normal rate of 1.0.
                    mTextToSpeech.setSpeechRate(0.8f);
                }
                else {
                    mPlayButton.setVisibility(View.GONE);
                }
            }
        });

        mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {

            @Override
            public void onStart(String s) {
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                super.onStop(utteranceId, interrupted);
            }

            @Override
            public void onDone(String s) {
                // onDone arrives on an engine thread. The work is handed to the UI thread, and a
                // Handler made there posts the next step after 1000 ms. mIsReading is checked only
                // when that delay ends, so a stop click during the pause keeps the next verse from
                // starting. At the last verse, moveNextVerse returns false and ends reading
                // itself.
                new Thread() {
                    public void run() {
                        if(mActivity != null) {

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A Handler built without a looper binds to the current
                                    // thread's looper. Creating it inside runOnUiThread puts the
                                    // delayed step on the main thread, where the views may be
                                    // touched.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(mIsReading && moveNextVerse()) {
                                                readCurrentVerse();
                                            }
                                        }
                                    }, 1000l);
                                }
                            });
                        }
                    }
                }.start();
            }

            // This form with an error code is used on newer platforms, and the single-argument
            // form below on older ones. Both clear the flag and refresh the icon on the UI thread.
            @Override
            public void onError(String utteranceId, int errorCode) {
                super.onError(utteranceId, errorCode);
                mIsReading = false;
                mActivity.runOnUiThread(mUpdatePlayButton);
            }

            @Override
            public void onError(String s) {
                mIsReading = false;
                mActivity.runOnUiThread(mUpdatePlayButton);
            }
        });

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicking reading stops speech and shows the play icon. Otherwise it speaks the
                // current verse and shows the stop icon, unless readCurrentVerse found nothing to
                // speak and ended reading again.
                if(mIsReading) {
                    // Clearing the flag also stops a delayed step already posted from onDone, so
                    // speech does not resume by itself.
                    stopReading();
                    mIsReading = false;
                    updatePlayButton();
                }
                else {
                    mIsReading = true;
                    readCurrentVerse();
                    updatePlayButton();
                }
            }
        });

        mTodayRecyclerView = (SuperRecyclerView) findViewById(R.id.todayRecyclerView);
        mLayoutManager = new WrapContentLinearLayoutManager(mActivity);
        mTodayRecyclerView.setLayoutManager(mLayoutManager);
        mTodayRecyclerView.addItemDecoration(new EmptyRecyclerDecoration(0));
        // Both callbacks point the label at the first fully visible row. onScrolled keeps it
        // current during a fling, and the idle state settles it once the list stops.
        mTodayRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mTodayRecyclerView.getRecyclerView().getLayoutManager();
                    // It is -1 when no row fits entirely on screen, hence the clamp to 0.
                    int firstFullyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

                    if(firstFullyVisibleItemPosition < 0) firstFullyVisibleItemPosition = 0;

                    setVerseText(firstFullyVisibleItemPosition);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mTodayRecyclerView.getRecyclerView().getLayoutManager();
                int firstFullyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

                if(firstFullyVisibleItemPosition < 0) firstFullyVisibleItemPosition = 0;

                setVerseText(firstFullyVisibleItemPosition);
            }
        });
        mTodayRecyclerView.setAdapter(mAdapter);

        // Runs before the list fills, so each row bound later uses the stored size.
        loadFontSize();

        // Swapping the reference is what fills the list, since the adapter's count reads this
        // field.
        mReadingVerse = TodayReadingManager.getReadingVerse(mScheduleRange);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the engine made in onCreate, so a closed or recreated screen neither keeps its
        // service binding nor goes on speaking.
        mTextToSpeech.shutdown();
    }

    private void loadFontSize() {
        // The 18 passed here matches the field's starting value.
        mTextSize = MaPreference.getPreferences(mActivity, MaPreference.KEY_FONT_SIZE, 18);
    }

    /**
     * At the last index, which is size minus one, reading ends and false is returned. Otherwise
     * the index steps forward, the label updates and the row scrolls to the top with zero offset.
     * For example, with three verses, index 1 becomes 2, and a later call at 2 returns false. The
     * highlight moves only when readCurrentVerse refreshes the adapter.
     */
    private boolean moveNextVerse() {

        if(mCurrentReadingIndex == mReadingVerse.size() - 1) {
            stopReading();
            mIsReading = false;
            updatePlayButton();
            return false;
        }

        mCurrentReadingIndex++;
        setVerseText(mCurrentReadingIndex);
        mLayoutManager.scrollToPositionWithOffset(mCurrentReadingIndex, 0);

        return true;
    }

    private void readCurrentVerse() {

        // An empty list, a verse with a missing book, chapter or number, or one with no text is
        // not spoken, so no onDone follows for it: reading ends there, as on a speech error.
        if(mReadingVerse.size() == 0) {
            endReading();
            return;
        }

        // The index stays within the list because moveNextVerse stops at the last entry and row
        // taps use bound positions.
        TodayReadingManager.TodayVerse todayVerse = mReadingVerse.get(mCurrentReadingIndex);

        String bookNameText = todayVerse.bookName;
        String chapterText = todayVerse.chapterNumber;
        String verseNumberText = todayVerse.verseNumber;

        if(bookNameText == null || bookNameText.length() == 0 || chapterText == null || chapterText.length() == 0 || verseNumberText == null || verseNumberText.length() == 0) {
            endReading();
            return;
        }

        Verse verse = BibleManager.getVerse(bookNameText, chapterText, verseNumberText);
        if(verse == null) {
            endReading();
            return;
        }

        String verseText = verse.getVerseText();

        if(verseText == null || verseText.length() == 0) {
            endReading();
            return;
        }

        // From API 21 the id is passed directly, built from this object's hash code. Older engines
        // take it in a parameter map. QUEUE_FLUSH drops any utterance still playing, so a row tap
        // cuts off the old verse at once.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            String utteranceId =  this.hashCode() + "";
            mTextToSpeech.speak(verse.getVerseText(), TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        }
        else {
            HashMap<String, String> map = new HashMap<>();
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
            mTextToSpeech.speak(verse.getVerseText(), TextToSpeech.QUEUE_FLUSH, map);
        }

        // Rebinds every row so the highlight moves to the verse now being spoken.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike stopReading, this does not call stop on the engine. It is used when nothing was
     * queued, or as the last step after a stop.
     */
    private void endReading() {
        mIsReading = false;
        updatePlayButton();
    }

    /**
     * For example, book "John", chapter "3" and verse "16" give the label "John  3 : 16". Only the
     * empty list is guarded, so callers pass an index inside the list.
     */
    private void setVerseText(int index) {

        if(mReadingVerse.size() == 0) return;

        TodayReadingManager.TodayVerse todayVerse = mReadingVerse.get(index);
        if(todayVerse != null) {
            mCurrentVerseTextView.setText(String.format("%s  %s : %s", todayVerse.bookName, todayVerse.chapterNumber, todayVerse.verseNumber));
        }
    }

    /**
     * Both fields are null-checked, so this runs at any point after construction. Rebinding clears
     * nothing by itself; it only refreshes the highlight and the text size.
     */
    private void stopReading() {

        if(mTextToSpeech != null) {
            mTextToSpeech.stop();
        }

        if(mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    /**
     * Changes a view, so callers on engine threads reach it through mUpdatePlayButton on the UI
     * thread.
     */
    private void updatePlayButton() {

        if(mIsReading) {
            mPlayButton.setBackgroundResource(R.drawable.icon_stop);
        }
        else {
            mPlayButton.setBackgroundResource(R.drawable.icon_play);
        }
    }

    /**
     * No header or footer and a single row type, so row positions map directly to mReadingVerse
     * indexes.
     */
    private class TodayListAdapter extends HeaderRecyclerViewAdapter {

        @Override
        public int getBasicItemType(int i) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindHeaderView(RecyclerView.ViewHolder viewHolder, int position) {

        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_today_verse, parent, false);

            return new TodayViewHolder(itemView);
        }

        @Override
        public int getBasicItemCount() {
            return mReadingVerse.size();
        }

        @Override
        public boolean useHeader() {
            return false;
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public boolean useFooter() {
            return false;
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder viewHolder, int position) {

        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, final int position) {
            TodayReadingManager.TodayVerse todayVerse = mReadingVerse.get(position);
            // The verse text is looked up again on every bind rather than cached with the list.
            Verse verse = BibleManager.getVerse(todayVerse.bookName, todayVerse.chapterNumber, todayVerse.verseNumber);

            // A verse that is not found leaves its row empty, with its own highlight and tag, and
            // not the text of the verse the reused holder showed before.
            TodayViewHolder todayViewHolder = (TodayViewHolder) holder;
            // Html.fromHtml makes the verse number bold and colours it ahead of the plain verse
            // text.
            todayViewHolder.mVerseTextView.setText(verse == null ? "" : Html.fromHtml("<font color=\"#003333\"><b>" + verse.getVerseNumber() + "</b></font> " + verse.getVerseText()));
            todayViewHolder.mVerseTextView.setTextSize(mTextSize);

            // Reused holders may carry an old highlight, so every other row is set back to
            // transparent.
            if (position == mCurrentReadingIndex) {
                todayViewHolder.mParentView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_4D996666));
            }
            else {
                todayViewHolder.mParentView.setBackgroundColor(Color.TRANSPARENT);
            }

            // The click handler reads the position stored here as the tag to decide which verse
            // becomes current.
            todayViewHolder.mParentView.setTag(position);
            todayViewHolder.mParentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentReadingIndex = (int) v.getTag();
                    setVerseText(mCurrentReadingIndex);

                    if(mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }

                    // While reading, a tap restarts speech at the tapped verse. When idle, it only
                    // moves the highlight and the label, and play then starts from there.
                    if(mIsReading) {
                        stopReading();
                        readCurrentVerse();
                    }
                }
            });
        }

        /**
         * Looks up the row container and its text view once, so binds reuse them without searching
         * again.
         */
        public class TodayViewHolder extends RecyclerView.ViewHolder{

            public RelativeLayout mParentView;
            public TextView mVerseTextView;

            public TodayViewHolder(View itemView) {
                super(itemView);

                mParentView = (RelativeLayout) itemView.findViewById(R.id.parentView);
                mVerseTextView = (TextView) itemView.findViewById(R.id.verseTextView);
            }
        }
    }
}

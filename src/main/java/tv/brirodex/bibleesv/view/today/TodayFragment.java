/*
 * Shows today's reading list from the shared TodayReadingManager.mTodayVerses in a scrolling list
 * and reads it aloud verse by verse with the platform text-to-speech engine. The play button
 * starts readCurrentVerse at mCurrentReadingIndex. Each finished utterance lands in onDone, which
 * after a one-second pause on the UI thread calls moveNextVerse and then readCurrentVerse again,
 * until the last verse or a stop. mCurrentReadingIndex and mIsReading are shared by the button,
 * row taps, the scroll listener and the speech callbacks, and the highlighted row and the label
 * above the list follow the index. Font-size and refresh messages arrive through a handler that
 * stays registered with MessageHandlerManager for the fragment's lifetime, while the speech engine
 * lives only as long as the view.
 */
package tv.brirodex.bibleesv.view.today;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.Nullable;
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

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.base.BaseFragment;
import tv.brirodex.bibleesv.base.EmptyRecyclerDecoration;
import tv.brirodex.bibleesv.base.HeaderRecyclerViewAdapter;
import tv.brirodex.bibleesv.base.WrapContentLinearLayoutManager;
import tv.brirodex.bibleesv.data.Verse;
import tv.brirodex.bibleesv.manager.BibleManager;
import tv.brirodex.bibleesv.manager.MessageHandlerManager;
import tv.brirodex.bibleesv.manager.TodayReadingManager;
import tv.brirodex.bibleesv.utility.MaPreference;
import tv.brirodex.bibleesv.view.SettingActivity;

public class TodayFragment extends BaseFragment {
    private Button mSettingButton;
    private TextView mCurrentVerseTextView;
    private SuperRecyclerView mTodayRecyclerView;
    private WrapContentLinearLayoutManager mLayoutManager;
    /**
     * Built once per fragment, so every view created in onCreateView is given this same adapter.
     */
    private TodayListAdapter mAdapter = new TodayListAdapter();
    private Button mPlayButton;

    /**
     * Position in mTodayVerses of the verse being read or to be read next, and of the highlighted
     * row. Row taps set it and moveNextVerse raises it by one; as a fragment field it keeps its
     * value when the view is rebuilt.
     */
    private int mCurrentReadingIndex = 0;
    /**
     * True while playback should go on. onDone and the delayed step both check it, so clearing it
     * during the one-second pause stops the advance.
     */
    private boolean mIsReading = false;
    private TextToSpeech mTextToSpeech;
    /**
     * Text size for verse rows in sp, the unit TextView.setTextSize(float) uses; loadFontSize
     * replaces it from preferences.
     */
    private int mTextSize = 18;

    // The speech engine's callbacks arrive off the main thread, so they hand the button change to
    // the UI thread with this.
    private final Runnable mUpdatePlayButton = new Runnable() {
        @Override
        public void run() {
            updatePlayButton();
        }
    };

    public TodayFragment() {
        // mMessageHandler is a field initializer, so it has already been assigned when this
        // constructor body runs and a non-null handler is registered; onDestroy removes it.
        MessageHandlerManager.addHandler(mMessageHandler);
    }

    /**
     * Runs on the handler's looper. A font change rebinds every row so onBindBasicItemView applies
     * the new mTextSize; a refresh rebinds only when the shared list has verses.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case MessageHandlerManager.CHANGE_FONT_LIST:
                loadFontSize();
                mAdapter.notifyDataSetChanged();
                break;
            case MessageHandlerManager.REFRESH_TODAY_LIST:
                if (mAdapter != null && TodayReadingManager.mTodayVerses.size() > 0) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Reads the stored font size, passing 18, the same value the field starts with.
     */
    private void loadFontSize() {
        Context context = getActivity();
        mTextSize = MaPreference.getPreferences(context, MaPreference.KEY_FONT_SIZE, 18);
    }

    /**
     * The static MessageHandler holds the fragment weakly, so its registration with
     * MessageHandlerManager does not by itself keep the fragment alive. The no-argument Handler
     * constructor binds it to the looper of the thread that creates the fragment.
     */
    final Handler mMessageHandler = new MessageHandler(this);

    /**
     * Advances playback by one verse, or ends it at the last one. With five verses at index 4, 4
     * equals 5 - 1, so speech stops, the button shows play and false is returned. At index 2 the
     * index becomes 3, the label shows that verse, its row is scrolled to the top, and true tells
     * the caller to speak it.
     */
    private boolean moveNextVerse() {
        if (mCurrentReadingIndex == TodayReadingManager.mTodayVerses.size() - 1) {
            // 마지막 구절을 읽을 때 종료
            stopReading();
            mIsReading = false;
            updatePlayButton();
            return false;
        } else {
            mCurrentReadingIndex = mCurrentReadingIndex + 1;
            setVerseText(mCurrentReadingIndex);
            // Offset 0 puts the row at the top, so it is the first completely visible one and the
            // scroll listener shows the same verse in the label.
            mLayoutManager.scrollToPositionWithOffset(mCurrentReadingIndex, 0);
            return true;
        }
    }

    /**
     * Speaks the verse at mCurrentReadingIndex, looking its text up through BibleManager by its
     * book, chapter and verse strings.
     */
    private void readCurrentVerse() {
        // Tries two ways of filling an empty list before indexing it. If both leave it empty,
        // there is nothing to read.
        if (TodayReadingManager.mTodayVerses.size() == 0) {
            TodayReadingManager.getTodayReading();
        }

        if (TodayReadingManager.mTodayVerses.size() == 0) {
            TodayReadingManager.getTodayReadingVerse(TodayReadingManager.getTodayReading(0, 1));
        }

        // Nothing to read, a verse with any missing part or one whose text is not found is not
        // spoken, so no onDone follows: reading ends there, as on a speech error.
        if (TodayReadingManager.mTodayVerses.size() == 0) {
            endReading();
            return;
        }

        TodayReadingManager.TodayVerse todayVerse = TodayReadingManager.mTodayVerses.get(mCurrentReadingIndex);
        String bookName = todayVerse.bookName;
        String chapterNumber = todayVerse.chapterNumber;
        String verseNumber = todayVerse.verseNumber;

        if (bookName == null || bookName.length() == 0 || chapterNumber == null || chapterNumber.length() == 0 || verseNumber == null || verseNumber.length() == 0) {
            endReading();
            return;
        }

        Verse verse = BibleManager.getVerse(bookName, chapterNumber, verseNumber);

        if (verse == null) {
            endReading();
            return;
        }

        String verseText = verse.getVerseText();

        if (verseText == null || verseText.length() == 0) {
            endReading();
            return;
        }

        // From API 21 the speak overload takes the utterance ID as a string, and older versions
        // pass it in the params map. The ID makes the engine report progress for this utterance;
        // onDone does not compare it. QUEUE_FLUSH drops whatever is still playing, so a new verse
        // replaces the old one at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String utteranceID = this.hashCode() + "";
            mTextToSpeech.speak(verse.getVerseText(), TextToSpeech.QUEUE_FLUSH, null, utteranceID);
        } else {
            HashMap<String, String> myHashAlarm = new HashMap();
            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
            mTextToSpeech.speak(verse.getVerseText(), TextToSpeech.QUEUE_FLUSH, myHashAlarm);
        }

        // Rebinds the rows so the highlight moves to mCurrentReadingIndex.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Turns reading off and shows the play icon without calling stop on the engine.
     */
    private void endReading() {
        mIsReading = false;
        updatePlayButton();
    }

    /**
     * Shows the reference in the label above the list as book, two spaces, chapter, " : ", verse,
     * for example book "John", chapter "3", verse "16" gives "John  3 : 16". It returns without
     * change for an empty list.
     */
    private void setVerseText(int currentIndex) {
        if (TodayReadingManager.mTodayVerses.size() == 0) {
            return;
        }

        TodayReadingManager.TodayVerse verse = TodayReadingManager.mTodayVerses.get(currentIndex);
        if (verse != null) {
            mCurrentVerseTextView.setText(String.format("%s  %s : %s", verse.bookName, verse.chapterNumber, verse.verseNumber));
        }
    }

    /**
     * Cuts off the current utterance and rebinds the rows. It leaves mIsReading alone, so callers
     * clear it themselves when playback should end.
     */
    private void stopReading() {
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The icon follows mIsReading: stop while reading, play otherwise.
     */
    private void updatePlayButton() {
        if (mIsReading) {
            mPlayButton.setBackgroundResource(R.drawable.icon_stop);
        } else {
            mPlayButton.setBackgroundResource(R.drawable.icon_play);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_today, container, false);

        mSettingButton = (Button) rootView.findViewById(R.id.settingButton);
        mCurrentVerseTextView = (TextView) rootView.findViewById(R.id.currentVerseTextView);
        mPlayButton = (Button) rootView.findViewById(R.id.playButton);

        // The engine is bound with the application context. onInit shows the play button only when
        // the engine started, then sets English and a speech rate of 0.8, slower than the normal
        // 1.0.
        mTextToSpeech = new TextToSpeech(getActivity().getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    mPlayButton.setVisibility(View.VISIBLE);
                    mTextToSpeech.setLanguage(Locale.ENGLISH);
                    mTextToSpeech.setPitch(0.0f);
                    mTextToSpeech.setSpeechRate(0.8f);
                } else {
                    mPlayButton.setVisibility(View.GONE);
                }
            }
        });

        mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {

            }

            @Override
            public void onStop(String s, boolean b) {
                super.onStop(s, b);
            }

            @Override
            public void onDone(String s) {
                // mIsReading is checked here and again after the pause, so a stop either before or
                // during the pause prevents the next verse. The pause is scheduled from the UI
                // thread, where the new Handler binds to the main looper. If the fragment is
                // detached, getActivity returns null and nothing is scheduled.
                if (mIsReading) {
                    new Thread() {
                        @Override
                        public void run() {
                            Activity activity = TodayFragment.this.getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Leaves one second between verses.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mIsReading && moveNextVerse()) {
                                                    readCurrentVerse();
                                                }
                                            }
                                        }, 1000);
                                    }
                                });
                            }
                        }
                    }.start();
                }
            }

            @Override
            public void onError(String s) {
                // Any speech error ends playback and resets the button to play, on the UI thread
                // as in onDone; a detached fragment has no button to reset.
                mIsReading = false;
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(mUpdatePlayButton);
                }
            }

            @Override
            public void onError(String s, int errorCode) {
                // The two-argument error from newer engines is handled like the one-argument one.
                super.onError(s, errorCode);
                mIsReading = false;
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(mUpdatePlayButton);
                }
            }
        });

        // Opens the settings screen.
        mSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TodayFragment.this.getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback. Stopping sets mIsReading to false, so a later onDone does not
                // advance. Reading is on before readCurrentVerse, which ends it again when it finds
                // nothing to speak.
                if (mIsReading) {
                    stopReading();
                    mIsReading = false;
                    updatePlayButton();
                } else {
                    mIsReading = true;
                    readCurrentVerse();
                    updatePlayButton();
                }
            }
        });

        mTodayRecyclerView = (SuperRecyclerView) rootView.findViewById(R.id.todayRecyclerView);

        mLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        mTodayRecyclerView.setLayoutManager(mLayoutManager);
        mTodayRecyclerView.addItemDecoration(new EmptyRecyclerDecoration(0));
        // The label follows the first row that is completely visible, both while scrolling and
        // when scrolling stops. findFirstCompletelyVisibleItemPosition returns -1 when no row is
        // fully in view, for example a single row taller than the list, and that is clamped to the
        // first verse.
        mTodayRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int currentIndex = ((LinearLayoutManager) mTodayRecyclerView.getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    if (currentIndex < 0) {
                        currentIndex = 0;
                    }
                    setVerseText(currentIndex);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int currentIndex = ((LinearLayoutManager) mTodayRecyclerView.getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
                setVerseText(currentIndex);
            }
        });
        mTodayRecyclerView.setAdapter(mAdapter);

        // Reads the font size each time the view is built, so a size saved while no view existed
        // is applied to the new rows.
        loadFontSize();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the engine made in onCreateView, so each view's engine goes with it and does
        // not keep its service binding or go on speaking.
        mTextToSpeech.shutdown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the handler added in the constructor, pairing each fragment instance's single
        // registration with one removal.
        MessageHandlerManager.removeHandler(mMessageHandler);
    }

    /**
     * Lists mTodayVerses one row per verse, with a single row layout.
     */
    private class TodayListAdapter extends HeaderRecyclerViewAdapter {
        public class TodayViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout mParentView;
            public TextView mVerseTextView;

            public TodayViewHolder(View v) {
                super(v);
                mParentView = (RelativeLayout) v.findViewById(R.id.parentView);
                mVerseTextView = (TextView) v.findViewById(R.id.verseTextView);
            }
        }

        /**
         * Header and footer are turned off; their create methods below return null and their bind
         * methods do nothing.
         */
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
        public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_today_verse, parent, false);
            return new TodayViewHolder(item);
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
            // Each bind looks the verse text up again through BibleManager, so a rebind shows
            // whatever it returns at that moment.
            TodayReadingManager.TodayVerse todayVerse = TodayReadingManager.mTodayVerses.get(position);
            Verse verse = BibleManager.getVerse(todayVerse.bookName, todayVerse.chapterNumber, todayVerse.verseNumber);

            // If the verse lookup fails, the row is left empty, with its own highlight and tag,
            // rather than the text of the verse the reused holder showed before.
            TodayViewHolder todayViewHolder = (TodayViewHolder) holder;
            // The verse number is shown in bold, in the colour set by the font tag, followed by a
            // space and the verse text.
            todayViewHolder.mVerseTextView.setText(verse == null ? "" : Html.fromHtml("<font color=\"#003333\"><b>" + verse.getVerseNumber() + "</b></font> " + verse.getVerseText()));
            // Set on every bind, so a font change reaches each row once notifyDataSetChanged runs.
            todayViewHolder.mVerseTextView.setTextSize(mTextSize);

            // Only the row at mCurrentReadingIndex is highlighted; reused rows are cleared to a
            // transparent background.
            if (position == mCurrentReadingIndex) {
                todayViewHolder.mParentView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_4D996666));
            } else {
                todayViewHolder.mParentView.setBackgroundColor(Color.TRANSPARENT);
            }

            // The position is stored on the row and read back in the click, so a recycled row acts
            // for the verse it shows now.
            todayViewHolder.mParentView.setTag(position);
            todayViewHolder.mParentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap makes this verse current and updates the label and highlight. While
                    // reading it cuts off the spoken verse and starts the tapped one; when idle it
                    // only moves the start point for the next play.
                    mCurrentReadingIndex = (int) v.getTag();
                    setVerseText(mCurrentReadingIndex);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    if (mIsReading == true) {
                        stopReading();
                        readCurrentVerse();
                    }
                }
            });
        }

        @Override
        public int getBasicItemCount() {
            // The row count comes straight from the shared list, so an empty list gives an empty
            // view.
            return TodayReadingManager.mTodayVerses.size();
        }

        @Override
        public int getBasicItemType(int position) {
            // Every row uses one view type.
            return 0;
        }
    }

    /**
     * Forwards messages to the fragment while it is still reachable and drops them once the weak
     * reference is cleared.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<TodayFragment> mFragment;

        public MessageHandler(TodayFragment fragment) {
            mFragment = new WeakReference<TodayFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TodayFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }
    }
}

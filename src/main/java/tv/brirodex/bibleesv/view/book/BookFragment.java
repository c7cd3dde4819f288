/*
 * Shows one chapter of verses in a scrolling list and keeps the reading position as the text of
 * three buttons: book, chapter and verse. Every method reads and writes that text. Picker dialogs,
 * previous/next, scrolling, tapping a verse and broadcasts from MessageHandlerManager all rewrite
 * the texts and then call loadPage, which fetches the chapter from BibleManager, rebinds the
 * adapter and scrolls to the verse. Text-to-speech reads the current verse; when it finishes,
 * moveNextVerse advances the position, and the next verse is spoken after a one-second pause. The
 * position is restored from preferences in onCreateView and saved in onDestroy.
 */
package tv.brirodex.bibleesv.view.book;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tv.brirodex.bibleesv.BibleDefine;
import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.base.BaseFragment;
import tv.brirodex.bibleesv.base.EmptyRecyclerDecoration;
import tv.brirodex.bibleesv.base.HeaderRecyclerViewAdapter;
import tv.brirodex.bibleesv.base.SelectListAdapter;
import tv.brirodex.bibleesv.base.WrapContentLinearLayoutManager;
import tv.brirodex.bibleesv.data.Book;
import tv.brirodex.bibleesv.data.Chapter;
import tv.brirodex.bibleesv.data.Verse;
import tv.brirodex.bibleesv.manager.BibleManager;
import tv.brirodex.bibleesv.manager.MessageHandlerManager;
import tv.brirodex.bibleesv.manager.SearchManager;
import tv.brirodex.bibleesv.utility.MaPreference;

public class BookFragment extends BaseFragment {
    /**
     * These eight buttons are looked up in onCreateView, so no method that touches them may run
     * before then. The book, chapter and verse buttons also hold the current position as their
     * text.
     */
    private Button mFontSizeButton;
    private Button mBookSearchButton;
    private Button mChapterSearchButton;
    private Button mVerseSearchButton;
    private Button mPreviousButton;
    private Button mPlayButton;
    private Button mFavoriteButton;
    private Button mNextButton;

    private SuperRecyclerView mRecyclerView;
    /**
     * Created with the fragment, before any view exists. Its rows come from mVerseList, so it
     * needs no data of its own.
     */
    private VerseListAdapter mAdapter = new VerseListAdapter();
    private WrapContentLinearLayoutManager mLayoutManager;
    /**
     * Backing list for the adapter. loadPage clears and refills this same instance rather than
     * replacing it, so the adapter always reads the current chapter.
     */
    private ArrayList<Verse> mVerseList = new ArrayList<>();
    /**
     * Row text size in scaled pixels, applied by onBindBasicItemView. The starting value 18
     * matches the default used when no size preference is saved.
     */
    private int mTextSize = 18;
    private TextToSpeech mTextToSpeech;
    /**
     * The picker dialog currently on screen, kept so a list pick can dismiss it. A pick sets it
     * back to null; cancel leaves it until the next show replaces it.
     */
    private DialogInterface mDialogInterface;
    /**
     * True from pressing play until reading stops. onDone checks it before chaining the next
     * verse, and the adapter checks it to decide whether to highlight a row.
     */
    private boolean mIsReading = false;

    public BookFragment() {
        // The handler is registered with a shared manager, so broadcasts reach this fragment,
        // until onDestroy removes it. MessageHandler holds only a weak reference, so registration
        // alone does not keep the fragment alive.
        mMessageHandler = new MessageHandler(this);
        MessageHandlerManager.addHandler(mMessageHandler);
    }

    /**
     * SEARCH_ITEM_SELECTED jumps to the verse carried in message.obj. REFRESH_BOOK_LIST reloads the
     * current page. CHANGE_FONT_LIST rereads the font size preference, which the size dialog
     * broadcasts after saving it. Other codes, including the REFRESH_FAVORITE_LIST sent by the
     * favorite button, are ignored here.
     */
    private void handleMessage(Message message) {
        switch (message.what) {
            case MessageHandlerManager.SEARCH_ITEM_SELECTED:
                // message.obj must be a SearchManager.SearchVerse for this code. A null obj is
                // ignored.
                SearchManager.SearchVerse searchVerse = (SearchManager.SearchVerse) message.obj;
                if (searchVerse != null) {
                    mBookSearchButton.setText(searchVerse.bookName);
                    mChapterSearchButton.setText(searchVerse.chapterNumber);
                    mVerseSearchButton.setText(searchVerse.verseNumber);

                    // loadPage reads the three button texts, so they must be set first, as above.
                    loadPage();
                }
                break;
            case MessageHandlerManager.REFRESH_BOOK_LIST:
                loadPage();
                break;
            case MessageHandlerManager.CHANGE_FONT_LIST:
                // Falls back to 18 when no size has been saved, matching the field's starting
                // value.
                mTextSize = MaPreference.getPreferences(getActivity(), MaPreference.KEY_FONT_SIZE, 18);
                // Rebinding makes onBindBasicItemView apply the new mTextSize to every visible
                // row.
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Assigned once in the constructor. The same instance must be passed to removeHandler in
     * onDestroy, or the manager keeps delivering to it.
     */
    final Handler mMessageHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book, container, false);

        mFontSizeButton = (Button) view.findViewById(R.id.textSizeButton);
        mBookSearchButton = (Button) view.findViewById(R.id.bookSearchButton);
        mChapterSearchButton = (Button) view.findViewById(R.id.chapterSearchButton);
        mVerseSearchButton = (Button) view.findViewById(R.id.verseSearchButton);
        mPlayButton = (Button) view.findViewById(R.id.playButton);
        mFavoriteButton = (Button) view.findViewById(R.id.favoriteButton);
        mPreviousButton = (Button) view.findViewById(R.id.previousButton);
        mNextButton = (Button) view.findViewById(R.id.nextButton);

        // The engine binds to the application context, not the activity. Initialization is
        // asynchronous, so language, pitch and rate are only set once onInit reports SUCCESS. If
        // it fails, the play button is hidden; until then its visibility comes from the layout.
        mTextToSpeech = new TextToSpeech(getActivity().getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    mPlayButton.setVisibility(View.VISIBLE);
                    mTextToSpeech.setLanguage(Locale.ENGLISH);
                    // A pitch of 1.0 is the engine's normal voice, so 0.0 asks for the lowest
                    // tone. The rate 0.8 is slower than the normal 1.0.
                    mTextToSpeech.setPitch(0.0f);
                    mTextToSpeech.setSpeechRate(0.8f);
                } else {
                    mPlayButton.setVisibility(View.GONE);
                }
            }
        });
        // The engine calls these methods on its own thread, not the UI thread. That is why onDone
        // does not touch views or the button texts directly.
        mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {

            }

            @Override
            public void onDone(String utteranceId) {
                // Chaining from one verse to the next goes thread, then UI thread, then a 1000 ms
                // delayed post. mIsReading is checked again when the delay ends, so pressing stop
                // during the pause ends the chain.
                if (mIsReading) {
                    new Thread() {
                        public void run() {
                            // getActivity returns null once the fragment is detached. Then nothing
                            // is scheduled and reading stops advancing.
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // A Handler created here binds to the main looper, because
                                        // this runs inside runOnUiThread.
                                        Handler mHandler = new Handler();
                                        mHandler.postDelayed(new Runnable() {
                                            public void run() {
                                                // moveNextVerse rewrites the button texts to the
                                                // next verse and returns false at the end of the
                                                // last book. readCurrentVerse then speaks whatever
                                                // the texts now name.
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
            public void onStop(String utteranceId, boolean interrupted) {
                super.onStop(utteranceId, interrupted);
            }

            // Both onError overloads clear the reading flag and restore the play icon. The engine
            // calls one or the other depending on the platform level.
            @Override
            public void onError(String utteranceId, int errorCode) {
                super.onError(utteranceId, errorCode);
                mIsReading = false;
                updatePlayButton();
            }

            @Override
            public void onError(String utteranceId) {
                mIsReading = false;
                updatePlayButton();
            }
        });

        mFontSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sizes run from 10 to 32 in steps of 2. The current size is found by its string
                // form: a size of 18 matches "18" at position 4. A size not in the list preselects
                // position 0.
                String[] fontSizes = {"10", "12", "14", "16", "18", "20", "22", "24", "26", "28", "30", "32"};
                ArrayList<String> fontSizeArray = new ArrayList<>();
                Collections.addAll(fontSizeArray, fontSizes);

                showSelectDialog(fontSizeArray, Integer.toString(mTextSize), BibleDefine.SELECT_TYPE_TEXT_SIZE);
            }
        });

        mBookSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Names keep BibleManager's book order, which previous and next also rely on when
                // they step between books.
                List<Book> bookList = BibleManager.getBookList();
                ArrayList<String> bookNameArray = new ArrayList<>();
                for (int index = 0; index < bookList.size(); index++) {
                    bookNameArray.add(index, bookList.get(index).getBookName());
                }

                showSelectDialog(bookNameArray, mBookSearchButton.getText().toString(), BibleDefine.SELECT_TYPE_BOOK);
            }
        });

        mChapterSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String bookName = mBookSearchButton.getText().toString();
                // The chapter list depends on the book, so with no book shown the click does
                // nothing.
                if (bookName == null || bookName.length() == 0) {
                    return;
                }

                // Chapter numbers are shown as the strings BibleManager stores. The current
                // chapter text is preselected when it matches one.
                List<Chapter> chapterList = BibleManager.getChapterList(bookName);
                ArrayList<String> chapterArray = new ArrayList<>();
                for (int index = 0; index < chapterList.size(); index++) {
                    chapterArray.add(index, chapterList.get(index).getChapterNumber());
                }

                showSelectDialog(chapterArray, mChapterSearchButton.getText().toString(), BibleDefine.SELECT_TYPE_CHAPTER);
            }
        });

        mVerseSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String bookName = mBookSearchButton.getText().toString();
                String chapterNumber = mChapterSearchButton.getText().toString();
                if (bookName == null || bookName.length() == 0
                        || chapterNumber == null || chapterNumber.length() == 0) {
                    return;
                }

                // The verse list for the shown book and chapter becomes the picker entries. It is
                // the same list loadPage puts in the recycler.
                List<Verse> verseList = BibleManager.getVerseList(bookName, chapterNumber);
                ArrayList<String> verseArray = new ArrayList<>();
                for (int index = 0; index < verseList.size(); index++) {
                    verseArray.add(index, verseList.get(index).getVerseNumber());
                }

                showSelectDialog(verseArray, mVerseSearchButton.getText().toString(), BibleDefine.SELECT_TYPE_VERSE);
            }
        });

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // To stop, the engine is halted, the flag cleared and the icon swapped, then rows
                // are rebound. With mIsReading false, onBindBasicItemView clears the highlight.
                if (mIsReading) {
                    stopReading();
                    mIsReading = false;
                    updatePlayButton();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Play starts by speaking the verse named by the buttons. Later verses follow
                    // through onDone.
                    readCurrentVerse();
                    mIsReading = true;
                    updatePlayButton();
                }
            }
        });

        mFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String bookName = mBookSearchButton.getText().toString();
                String chapterNumber = mChapterSearchButton.getText().toString();
                String verseNumber = mVerseSearchButton.getText().toString();

                // A favorite needs a full book, chapter and verse position.
                if (bookName == null || bookName.length() == 0
                        || chapterNumber == null || chapterNumber.length() == 0
                        || bookName == null || verseNumber.length() == 0) {
                    return;
                }

                Verse verse = BibleManager.getVerse(bookName, chapterNumber, verseNumber);
                if (verse == null) {
                    return;
                }

                // Toggles the favorite in BibleManager, and the button's selected state mirrors
                // the new value.
                if (BibleManager.isFavorite(verse)) {
                    BibleManager.removeFavorite(verse);
                    mFavoriteButton.setSelected(false);
                } else {
                    BibleManager.addFavorite(verse);
                    mFavoriteButton.setSelected(true);
                }

                // Tells other registered handlers that the favorites changed. This fragment does
                // not act on REFRESH_FAVORITE_LIST itself.
                MessageHandlerManager.sendBroadcastEmpty(MessageHandlerManager.REFRESH_FAVORITE_LIST);
            }
        });

        // At chapter 1 this moves to chapter 1, verse 1 of the previous book in BibleManager
        // order, not to that book's last chapter. At chapter 1 of the first book it returns
        // without change. Any other chapter steps back one: "5" becomes "4", verse "1".
        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String bookName = mBookSearchButton.getText().toString();
                if (bookName == null || bookName.length() == 0) {
                    return;
                }
                // Both arrows are shown first. loadPage's updatePageButton call, or the check
                // below, hides the one that no longer applies.
                mPreviousButton.setVisibility(View.VISIBLE);
                mNextButton.setVisibility(View.VISIBLE);

                String currentChapter = mChapterSearchButton.getText().toString();
                List<Book> bookList = BibleManager.getBookList();
                // Chapter text must be a decimal integer here; every path that sets it uses number
                // strings.
                int intCurrentChapter = Integer.parseInt(currentChapter);
                if (intCurrentChapter == 1) {
                    for (int i = 0; i < bookList.size(); i++) {
                        if (bookList.get(i).getBookName().equals(bookName)) {
                            if (i == 0) {
                                return;
                            }
                            Book previousBook = bookList.get(i - 1);
                            mBookSearchButton.setText(previousBook.getBookName());
                            mChapterSearchButton.setText("1");
                            mVerseSearchButton.setText("1");
                            loadPage();

                            return;
                        }
                    }
                } else {
                    intCurrentChapter--;
                    String previousChapter = Integer.toString(intCurrentChapter);
                    mChapterSearchButton.setText(previousChapter);
                    mVerseSearchButton.setText("1");
                    loadPage();
                    // After stepping back to chapter 1 of the first book, there is nothing
                    // earlier, so previous is hidden.
                    if (bookName.equals(bookList.get(0).getBookName()) && intCurrentChapter == 1) {
                        mPreviousButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Mirror of previous. At the book's last chapter, judged as chapter number equal to the
        // chapter count, this moves to chapter 1 of the next book. In the last book it returns.
        // Otherwise it steps forward one: in a 50-chapter book "49" becomes "50", verse "1".
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String bookName = mBookSearchButton.getText().toString();
                if (bookName == null || bookName.length() == 0) {
                    return;
                }
                mPreviousButton.setVisibility(View.VISIBLE);
                mNextButton.setVisibility(View.VISIBLE);

                List<Chapter> chapterList = BibleManager.getChapterList(bookName);

                String currentChapter = mChapterSearchButton.getText().toString();
                List<Book> bookList = BibleManager.getBookList();
                int intCurrentChapter = Integer.parseInt(currentChapter);
                if (intCurrentChapter == chapterList.size()) {
                    for (int i = 0; i < bookList.size(); i++) {
                        if (bookList.get(i).getBookName().equals(bookName)) {
                            if (i == (bookList.size() - 1)) {
                                return;
                            }
                            Book nextBook = bookList.get(i + 1);
                            mBookSearchButton.setText(nextBook.getBookName());
                            mChapterSearchButton.setText("1");
                            mVerseSearchButton.setText("1");
                            loadPage();
                            return;
                        }
                    }
                } else {
                    intCurrentChapter++;
                    String nextChapter = Integer.toString(intCurrentChapter);
                    mChapterSearchButton.setText(nextChapter);
                    mVerseSearchButton.setText("1");
                    loadPage();
                    // Reaching the last chapter of the last book hides next.
                    if (bookName.equals(bookList.get(bookList.size() - 1).getBookName()) && intCurrentChapter == chapterList.size()) {
                        mNextButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Only sets the button texts here. The first loadPage runs in onResume, after
        // mRecyclerView and mLayoutManager below exist, which loadPage needs.
        loadSavedPage();
        mTextSize = MaPreference.getPreferences(getActivity(), MaPreference.KEY_FONT_SIZE, 18);
        mRecyclerView = (SuperRecyclerView) view.findViewById(R.id.bookRecyclerView);
        mLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new EmptyRecyclerDecoration(0));
        // Keeps the verse button on the top fully visible row: position p shows verse p + 1, so
        // position 9 shows "10". The result is -1 when no row is fully visible, for example a
        // verse taller than the screen, and is clamped to 0, giving "1".
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The idle state repeats the update so the final resting position is recorded
                // after a fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager linearLayoutManager =
                            (LinearLayoutManager) mRecyclerView.getRecyclerView().getLayoutManager();
                    int first = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    if (first < 0) {
                        first = 0;
                    }
                    mVerseSearchButton.setText(Integer.toString(first + 1));
                    updateFavoriteButton();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager =
                        (LinearLayoutManager) mRecyclerView.getRecyclerView().getLayoutManager();
                int first = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (first < 0) {
                    first = 0;
                }
                mVerseSearchButton.setText(Integer.toString(first + 1));
                updateFavoriteButton();
            }
        });
        // The adapter's rows come from mVerseList, which stays empty until the first loadPage.
        mRecyclerView.setAdapter(mAdapter);
        // The progress view stays until loadPage finds a non-empty chapter and calls showRecycler.
        mRecyclerView.showProgress();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the page from the button texts each time the fragment resumes, then fixes arrow
        // visibility. updatePageButton also runs here when loadPage finds no verses and skips its
        // own call.
        loadPage();
        updatePageButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The position is saved before the engine is released. shutdown frees the engine, so
        // mTextToSpeech must not be used afterwards; reading ends so a pending next verse does not
        // run.
        saveCurrentPage();
        mIsReading = false;
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
        }
        MessageHandlerManager.removeHandler(mMessageHandler);
    }


    /**
     * Advances the button texts by one verse and reloads the page. Verse "3" of 10 becomes "4".
     * Verse "10" of 10 in chapter 2 of 5 becomes chapter "3", verse "1". The last verse of a
     * book's last chapter moves to verse 1 of the next book. Returns true when there is a verse to
     * read next. It returns false if the position is incomplete, or at the end of the last book,
     * where it also stops reading and resets the play icon.
     */
    private boolean moveNextVerse() {
        String bookName = mBookSearchButton.getText().toString();
        String chapterNumber = mChapterSearchButton.getText().toString();
        String verseNumber = mVerseSearchButton.getText().toString();
        if (bookName == null || bookName.length() == 0
                || chapterNumber == null || chapterNumber.length() == 0
                || bookName == null || verseNumber.length() == 0) {
            return false;
        }

        List<Verse> verseList = BibleManager.getVerseList(bookName, chapterNumber);
        int intVerseNumber = Integer.parseInt(verseNumber);
        // The verse count is taken as the number of the last verse, so verse "31" of a 31-verse
        // chapter rolls over.
        if (intVerseNumber == verseList.size()) {
            List<Book> bookList = BibleManager.getBookList();
            int intChapterNumber = Integer.parseInt(chapterNumber);
            List<Chapter> chapterList = BibleManager.getChapterList(bookName);
            if (intChapterNumber == chapterList.size()) {
                // Finds the current book's index by name in order to find the next book.
                for (int i = 0; i < bookList.size(); i++) {
                    if (bookList.get(i).getBookName().equals(bookName)) {
                        if (i == (bookList.size() - 1)) {
                            stopReading();
                            mIsReading = false;
                            updatePlayButton();

                            return false;
                        }
                        Book nextBook = bookList.get(i + 1);
                        mBookSearchButton.setText(nextBook.getBookName());
                        mChapterSearchButton.setText("1");
                        mVerseSearchButton.setText("1");
                        loadPage();
                        return true;
                    }
                }
            } else {
                intChapterNumber++;
                String nextChapter = Integer.toString(intChapterNumber);
                mChapterSearchButton.setText(nextChapter);
                mVerseSearchButton.setText("1");
                loadPage();
                if (bookName.equals(bookList.get(bookList.size() - 1).getBookName()) && intChapterNumber == chapterList.size()) {
                    stopReading();
                }
            }
        } else {
            // The simple case: same chapter, next verse number. loadPage scrolls that verse to the
            // top.
            mVerseSearchButton.setText(Integer.toString(intVerseNumber + 1));
            loadPage();
        }

        return true;
    }

    /**
     * stop discards the current and queued speech but keeps the engine usable for the next speak,
     * unlike shutdown in onDestroy.
     */
    private void stopReading() {
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
        }
    }

    /**
     * The icon shows what pressing will do: stop while reading, play otherwise.
     */
    private void updatePlayButton() {
        if (mIsReading) {
            mPlayButton.setBackgroundResource(R.drawable.icon_stop);
        } else {
            mPlayButton.setBackgroundResource(R.drawable.icon_play);
        }
    }

    /**
     * Speaks the verse named by the three buttons. QUEUE_FLUSH drops anything already playing, so
     * tapping another verse mid-read restarts speech there instead of queueing it. Returns
     * silently if the position is incomplete, the verse is unknown or its text is empty.
     */
    @SuppressWarnings("deprecation")
    private void readCurrentVerse() {
        String bookName = mBookSearchButton.getText().toString();
        String chapterNumber = mChapterSearchButton.getText().toString();
        String verseNumber = mVerseSearchButton.getText().toString();

        if (bookName == null || bookName.length() == 0
                || chapterNumber == null || chapterNumber.length() == 0
                || bookName == null || verseNumber.length() == 0) {
            return;
        }

        Verse verse = BibleManager.getVerse(bookName, chapterNumber, verseNumber);
        if (verse == null) {
            return;
        }

        String sVerseText = verse.getVerseText();
        if (sVerseText != null && sVerseText.length() != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The utterance id only has to be present for the progress callbacks to fire.
                // onDone ignores its value.
                String utteranceId = this.hashCode() + "";
                mTextToSpeech.speak(verse.getVerseText(), TextToSpeech.QUEUE_FLUSH, null, utteranceId);
            } else {
                HashMap<String, String> myHashRender = new HashMap<>();
                // On older platforms, progress callbacks need an utterance id passed in this
                // parameter map.
                myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                mTextToSpeech.speak(verse.getVerseText(), TextToSpeech.QUEUE_FLUSH, myHashRender);
            }

            // Rebinding moves the highlight to the verse now being spoken.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the favorite button's selected state from BibleManager for the position in the button
     * texts. An incomplete position leaves the state unchanged.
     */
    private void updateFavoriteButton() {
        String bookName = mBookSearchButton.getText().toString();
        String chapterNumber = mChapterSearchButton.getText().toString();
        String verseNumber = mVerseSearchButton.getText().toString();
        if (bookName == null || bookName.length() == 0
                || chapterNumber == null || chapterNumber.length() == 0
                || bookName == null || verseNumber.length() == 0) {
            return;
        }

        Verse verse = BibleManager.getVerse(bookName, chapterNumber, verseNumber);
        if (BibleManager.isFavorite(verse)) {
            mFavoriteButton.setSelected(true);
        } else {
            mFavoriteButton.setSelected(false);
        }
    }

    /**
     * Shows both arrows, then hides previous at chapter 1 of the first book and next at the last
     * chapter of the last book. If either list is empty, both stay visible. The chapter text is
     * parsed before the empty-list check.
     */
    private void updatePageButton() {
        String bookName = mBookSearchButton.getText().toString();
        if (bookName == null || bookName.length() == 0) {
            return;
        }
        mPreviousButton.setVisibility(View.VISIBLE);
        mNextButton.setVisibility(View.VISIBLE);

        List<Book> bookList = BibleManager.getBookList();
        List<Chapter> chapterList = BibleManager.getChapterList(bookName);
        int intCurrentChapter = Integer.parseInt(mChapterSearchButton.getText().toString());
        if (bookList == null || bookList.size() == 0
                || chapterList == null || chapterList.size() == 0) {
            return;
        }
        if (bookName.equals(bookList.get(0).getBookName()) && intCurrentChapter == 1) {
            mPreviousButton.setVisibility(View.GONE);
        }

        if (bookName.equals(bookList.get(bookList.size() - 1).getBookName()) && intCurrentChapter == chapterList.size()) {
            mNextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the shown chapter's verses and copies them into mVerseList in place. The list
     * reappears and is scrolled so the named verse sits at the top: verse "3" goes to position 2
     * with offset 0. Then the favorite and arrow buttons are refreshed. If the chapter has no
     * verses, the old rows and progress state stay as they were.
     */
    private void loadPage() {
        String bookName = mBookSearchButton.getText().toString();
        String chapterNumber = mChapterSearchButton.getText().toString();
        String verseNumber = mVerseSearchButton.getText().toString();
        Log.d("loadPage", "bookName = " + bookName + " chapterNumber = " + chapterNumber + " verseNumber = " + verseNumber);
        List<Verse> verseList = BibleManager.getVerseList(bookName, chapterNumber);
        if (verseList != null && verseList.size() > 0) {
            mVerseList.clear();
            mVerseList.addAll(verseList);

            mRecyclerView.showRecycler();
            mAdapter.notifyDataSetChanged();
            mLayoutManager.scrollToPositionWithOffset(Integer.parseInt(verseNumber) - 1, 0);
            updateFavoriteButton();
            updatePageButton();
        }
    }

    /**
     * Defaults to Genesis, chapter 1, verse 1 when nothing is saved. It only writes the button
     * texts; loading happens in onResume.
     */
    private void loadSavedPage() {
        String bookName = MaPreference.getPreferences(getActivity(), MaPreference.KEY_BOOK, "Genesis");
        String chapterNumber = MaPreference.getPreferences(getActivity(), MaPreference.KEY_CHAPTER, "1");
        String verseNumber = MaPreference.getPreferences(getActivity(), MaPreference.KEY_VERSE, "1");

        mBookSearchButton.setText(bookName);
        mChapterSearchButton.setText(chapterNumber);
        mVerseSearchButton.setText(verseNumber);
    }

    /**
     * Writes all three parts or none, so a partial position is never stored. Called from onDestroy
     * before the engine is released.
     */
    private void saveCurrentPage() {
        String bookName = mBookSearchButton.getText().toString();
        String chapterNumber = mChapterSearchButton.getText().toString();
        String verseNumber = mVerseSearchButton.getText().toString();
        if (bookName == null || bookName.length() == 0
                || chapterNumber == null || chapterNumber.length() == 0
                || bookName == null || verseNumber.length() == 0) {
            return;
        }

        MaPreference.setPreferences(getActivity(), MaPreference.KEY_BOOK, bookName);
        MaPreference.setPreferences(getActivity(), MaPreference.KEY_CHAPTER, chapterNumber);
        MaPreference.setPreferences(getActivity(), MaPreference.KEY_VERSE, verseNumber);
    }

    /**
     * Turns mVerseList into rows, with no header and one footer view from its own layout, which is
     * bound to nothing.
     */
    private class VerseListAdapter extends HeaderRecyclerViewAdapter {
        @Override
        public boolean useHeader() {
            return false;
        }

        @Override
        public boolean useFooter() {
            return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_list_fotter_verse, parent, false);
            return new VerseViewHolder(v);
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_list_item_verse, parent, false);
            return new VerseViewHolder(v);
        }

        @Override
        public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
            Verse verse = mVerseList.get(position);
            final VerseViewHolder verseViewHolder = (VerseViewHolder) holder;
            // Shows the verse number in bold, dark teal, then the verse text: verse "3" renders a
            // bold "3" followed by its text. The verse text is passed through Html.fromHtml too,
            // so any markup in it is interpreted.
            verseViewHolder.mVerseTextView.setText(Html.fromHtml("<font color=\"#003333\"><b>" + verse.getVerseNumber() + "</b></font> " + verse.getVerseText()));
            verseViewHolder.mVerseTextView.setTextSize(mTextSize);
            // The tag carries the verse number to the tap listener. It is reset on every bind
            // because holders are recycled across rows.
            verseViewHolder.mTouchView.setTag(verse.getVerseNumber());
            // The tap acts after the ripple animation ends. It makes the tapped verse current, and
            // if reading, restarts speech at that verse.
            verseViewHolder.mTouchView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView view) {
                    String verseNumber = (String) view.getTag();
                    mVerseSearchButton.setText(verseNumber);
                    updateFavoriteButton();
                    if (mIsReading) {
                        stopReading();
                        readCurrentVerse();
                    }
                }
            });

            // While reading, only the row matching the current book, chapter and verse, compared
            // ignoring case, gets the tinted background. Every other case sets it to transparent,
            // since a recycled holder may still carry an earlier highlight.
            if (mIsReading) {
                String bookName = mBookSearchButton.getText().toString();
                String chapterNumber = mChapterSearchButton.getText().toString();
                String verseNumber = mVerseSearchButton.getText().toString();
                if (bookName == null || bookName.length() == 0
                        || chapterNumber == null || chapterNumber.length() == 0
                        || bookName == null || verseNumber.length() == 0) {
                    return;
                }
                if (bookName.equalsIgnoreCase(verse.getBookName())
                        && chapterNumber.equalsIgnoreCase(verse.getChapterNumber())
                        && verseNumber.equalsIgnoreCase(verse.getVerseNumber())) {
                    verseViewHolder.mTouchView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_4D996666));
                } else {
                    verseViewHolder.mTouchView.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                verseViewHolder.mTouchView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public int getBasicItemCount() {
            return mVerseList.size();
        }

        @Override
        public int getBasicItemType(int position) {
            // All verse rows share view type 0.
            return 0;
        }

        /**
         * Used for verse rows and for the footer. Both layouts are searched for the same two view
         * ids.
         */
        public class VerseViewHolder extends RecyclerView.ViewHolder {
            public TextView mVerseTextView;
            public RippleView mTouchView;

            public VerseViewHolder(View v) {
                super(v);

                mTouchView = (RippleView) v.findViewById(R.id.touchView);
                mVerseTextView = (TextView) v.findViewById(R.id.verseTextView);
            }
        }
    }

    /**
     * Static, so it holds no hidden reference to the fragment, only the weak one below. Messages
     * that arrive after the fragment is collected are dropped. Handler's no-argument constructor
     * binds to the looper of the thread that constructs the fragment.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<BookFragment> mFragment;

        public MessageHandler(BookFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            BookFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.handleMessage(message);
            }
        }
    }

    /**
     * Builds a dialog with a plain list of strings and preselects the first entry equal to text,
     * or position 0 if none match. With text "3" and chapters "1" to "50", position 2 is scrolled
     * into view. A pick is applied according to selectType, and the dialog is then dismissed.
     */
    private void showSelectDialog(final ArrayList<String> list, String text, final int selectType){
        AlertDialog.Builder bMessage = new AlertDialog.Builder(getActivity());

        ListView listView = new ListView(getActivity());
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(listView);
        bMessage.setView(linearLayout);

        SelectListAdapter selectListAdapter = new SelectListAdapter(getActivity(), list);
        listView.setAdapter(selectListAdapter);

        int currentPosition = 0;
        for (int i = 0; i < list.size(); i++) {
            // Only the first equal entry is used, so duplicate entries always select the earlier
            // one.
            if (text.equals(list.get(i))) {
                currentPosition = i;
                break;
            }
        }
        Log.d("showSelectDialog", "currentPosition = " + currentPosition);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(selectType == BibleDefine.SELECT_TYPE_TEXT_SIZE){
                    String fontSize = list.get(position);
                    if (fontSize == null || fontSize.length() == 0) {
                        return;
                    }

                    // Saves the size and broadcasts CHANGE_FONT_LIST. Every registered handler,
                    // this one included, then rereads the preference and rebinds.
                    mTextSize = Integer.parseInt(fontSize);
                    MaPreference.setPreferences(getActivity(), MaPreference.KEY_FONT_SIZE, mTextSize);

                    MessageHandlerManager.sendBroadcastEmpty(MessageHandlerManager.CHANGE_FONT_LIST);
                }else if(selectType == BibleDefine.SELECT_TYPE_BOOK){
                    String bookName = list.get(position);
                    if (bookName == null || bookName.length() == 0) {
                        return;
                    }

                    String currentBook = mBookSearchButton.getText().toString();
                    // Picking the book already shown keeps the current chapter and verse, and
                    // only closes the dialog.
                    if (!currentBook.equals(bookName)) {
                        mBookSearchButton.setText(bookName);
                        mChapterSearchButton.setText("1");
                        mVerseSearchButton.setText("1");
                        loadPage();
                    }
                }else if(selectType == BibleDefine.SELECT_TYPE_CHAPTER){
                    String chapter = list.get(position);
                    if (chapter == null || chapter.length() == 0) {
                        return;
                    }
                    // A new chapter always starts at verse "1". loadPage then rebuilds the rows
                    // and arrows.
                    mChapterSearchButton.setText(chapter);
                    mVerseSearchButton.setText("1");
                    loadPage();
                }else if(selectType == BibleDefine.SELECT_TYPE_VERSE){
                    String verse = list.get(position);
                    if (verse == null || verse.length() == 0) {
                        return;
                    }

                    // The chapter does not change, so there is no reload; the list is just
                    // scrolled. Verse "12" goes to position 11, and scrollToPositionWithOffset
                    // then pins it at the top.
                    mVerseSearchButton.setText(verse);
                    mRecyclerView.getRecyclerView().getLayoutManager().smoothScrollToPosition(mRecyclerView.getRecyclerView(), new RecyclerView.State(), Integer.parseInt(verse) - 1);
                    mLayoutManager.scrollToPositionWithOffset(Integer.parseInt(verse) - 1, 0);
                    updateFavoriteButton();
                }

                // Dismisses through the stored dialog, because this listener belongs to the list,
                // not the dialog.
                if(mDialogInterface!=null){
                    mDialogInterface.dismiss();
                    mDialogInterface = null;
                }
            }
        });

        bMessage.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel only dismisses; mDialogInterface keeps pointing at this dialog until the
                // next show replaces it.
                dialogInterface.dismiss();
            }
        });

        // show returns the dialog for the list listener to dismiss. setSelection runs after show
        // so the current entry is scrolled into view.
        mDialogInterface = bMessage.show();
        listView.setSelection(currentPosition);
    }
}

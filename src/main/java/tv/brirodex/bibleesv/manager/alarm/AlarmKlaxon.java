/*
 * Reads today's verses aloud with TextToSpeech while an alarm rings. start saves the music volume,
 * raises it to maximum and after one second posts message 0, which speaks the verse at the current
 * index. Each finished utterance posts message 1, which advances the index and speaks the next
 * verse until the last one is read. stop halts speech and restores the saved volume. All state is
 * static, and the engine is created once on the first start.
 */
package tv.brirodex.bibleesv.manager.alarm;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;

import tv.brirodex.bibleesv.data.Verse;
import tv.brirodex.bibleesv.manager.BibleManager;
import tv.brirodex.bibleesv.manager.MessageHandlerManager;
import tv.brirodex.bibleesv.manager.TodayReadingManager;
import tv.brirodex.bibleesv.utility.MaLog;

public class AlarmKlaxon {
    /**
     * Music volume saved by start and restored by stop.
     */
    private static int mCurrentVolume;
    private static Context mContext;
    private static TextToSpeech mTextToSpeech;
    /**
     * True from an utterance's start until stop, error or stopReading; onDone only advances while
     * it is true, so stopReading breaks the chain.
     */
    private static boolean mIsReading = false;
    /**
     * Index into TodayReadingManager.mTodayVerses.
     */
    private static int mCurrentReadingIndex;

    /**
     * A Handler built without a Looper binds to the looper of the thread that first initializes
     * this class; TTS callbacks arrive on another thread and post here.
     */
    private static final Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // begin reading
                case 0:
                    readCurrentVerse();
                    break;

                // read next verse
                case 1:
                    // moveNextVerse returns false after the last verse, having already stopped
                    // reading.
                    if (moveNextVerse())
                        readCurrentVerse();
                    break;

                default:
                    break;
            }
        }
    };

    private static void init(Context context) {
        mContext = context;

        // Engine setup is asynchronous; language, pitch and rate are applied only once onInit
        // reports success.
        mTextToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    mTextToSpeech.setLanguage(Locale.ENGLISH);
                    mTextToSpeech.setPitch(0f);
                    mTextToSpeech.setSpeechRate(0.8f);
                }
            }
        });

        mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                mIsReading = true;
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                super.onStop(utteranceId, interrupted);
                mIsReading = false;
            }

            @Override
            public void onDone(String utteranceId) {
                // onDone follows every completed utterance; the flag check keeps a stopped session
                // from continuing.
                if (mIsReading) {
                    mMainHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(String utteranceId, int errorCode) {
                super.onError(utteranceId, errorCode);
                mIsReading = false;
            }

            @Override
            public void onError(String utteranceId) {
                mIsReading = false;
            }
        });
    }

    public static void stop(Context context) {
        stopReading();

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, AudioManager.FLAG_PLAY_SOUND);
    }

    public static void start(Context context) {
        // The engine and its context are created once and reused by later starts.
        if (mTextToSpeech == null) {
            init(context);
        }

        // Halts any reading in progress; the volume is left as it is so the user's own is captured
        // below.
        stopReading();

        // Each alarm reads from the first verse.
        mCurrentReadingIndex = 0;

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Saved before raising to maximum so stop can put it back.
        mCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);

        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mMainHandler.sendEmptyMessage(0);
            }
        };
        // Message 0 reaches mMainHandler one second later and begins reading.
        handler.postDelayed(runnable, 1000);

    }

    private static boolean moveNextVerse() {
        MaLog.d(MaLog.TAG, "moveNextVerse mCurrentReadingIndex = " + mCurrentReadingIndex);

        // With three verses, the index goes 0, 1, 2, then stops at 2 == size - 1. With an empty
        // list size - 1 is -1, so the index advances anyway and readCurrentVerse then finds
        // nothing and returns.
        if (mCurrentReadingIndex == TodayReadingManager.mTodayVerses.size() - 1) {
            stopReading();
            return false;
        } else {
            ++mCurrentReadingIndex;
            // Broadcasts the new index before it is spoken.
            MessageHandlerManager.sendBroadcastInteger(MessageHandlerManager.MOVE_VERSE_LINE, mCurrentReadingIndex);
        }
        return true;
    }

    private static void readCurrentVerse() {
        // Loads today's reading if it is not in memory yet, then tries a second source if the list
        // is still empty.
        if (TodayReadingManager.mTodayVerses.size() == 0) {
            TodayReadingManager.getTodayReading();
        }

        if (TodayReadingManager.mTodayVerses.size() == 0) {
            TodayReadingManager.getTodayReadingVerse(TodayReadingManager.getTodayReading(0, 1));
        }

        TodayReadingManager.TodayVerse todayVerse = null;
        try {
            // An out-of-range index is caught and leaves todayVerse null.
            todayVerse = TodayReadingManager.mTodayVerses.get(mCurrentReadingIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each early return here speaks nothing, so no onDone follows and the reading chain ends
        // quietly.
        if (todayVerse == null) {
            return;
        }

        String bookName = todayVerse.bookName;
        String chapterNumber = todayVerse.chapterNumber;
        String verseNumber = todayVerse.verseNumber;
        if (bookName == null || bookName.length() == 0 || chapterNumber == null || chapterNumber.length() == 0 || verseNumber == null || verseNumber.length() == 0) {
            return;
        }
        Verse verse = BibleManager.getVerse(bookName, chapterNumber, verseNumber);

        if (verse == null) {
            return;
        }

        final String destVerseText = verse.getVerseText();

        if (destVerseText == null || destVerseText.length() == 0) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The id is the same for every verse; the listener does not tell verses apart.
            String utteranceId = "" + mContext.hashCode();
            // QUEUE_FLUSH drops anything still queued, so only the current verse is spoken.
            mTextToSpeech.speak(verse.getVerseText(), TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            // Before Lollipop an utterance id must be passed in the params, or the progress
            // listener receives no callbacks and reading would not advance.
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
            mTextToSpeech.speak(verse.getVerseText(), TextToSpeech.QUEUE_FLUSH, map);
        }

        MaLog.d(MaLog.TAG, "readCurrentVerse verse.getVerseText() = " + verse.getVerseText());
    }

    private static void stopReading() {
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
        }

        mIsReading = false;
    }

}

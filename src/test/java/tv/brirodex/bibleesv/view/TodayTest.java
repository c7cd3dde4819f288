package tv.brirodex.bibleesv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

import tv.brirodex.bibleesv.AppTestSupport;
import tv.brirodex.bibleesv.MainActivity;
import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.data.Verse;
import tv.brirodex.bibleesv.manager.BibleManager;
import tv.brirodex.bibleesv.view.today.TodayFragment;

@RunWith(RobolectricTestRunner.class)
public class TodayTest {
    /** The sample's 31 chapters in order: Genesis, Psalms and John have three, the others two. */
    static String chapter(int index) {
        String[] books = {"Genesis", "Exodus", "Ruth", "Psalms", "Proverbs", "Isaiah", "Jonah", "Matthew", "Mark",
                "Luke", "John", "Romans", "1 John", "Revelation"};
        for (String book : books) {
            int count = book.equals("Genesis") || book.equals("Psalms") || book.equals("John") ? 3 : 2;
            if (index < count) {
                return book + " " + (index + 1);
            }
            index -= count;
        }
        throw new AssertionError();
    }

    static void waitForDone(ShadowTextToSpeech tts, int spoken) throws InterruptedException {
        tts.getUtteranceProgressListener().onDone("id");
        for (int i = 0; i < 200 && tts.getSpokenTextList().size() < spoken; i++) {
            Thread.sleep(10);
            AppTestSupport.idle(1000);
        }
    }

    @Test
    public void showsTodaysChapterFollowsScrollAndTapsAndReadsAloud() throws Exception {
        MainActivity main = AppTestSupport.launch().get();
        View root = AppTestSupport.fragment(main, TodayFragment.class).getView();
        SuperRecyclerView box = (SuperRecyclerView) root.findViewById(R.id.todayRecyclerView);
        RecyclerView list = box.getRecyclerView();
        TextView line = (TextView) root.findViewById(R.id.currentVerseTextView);

        // Today's reading is chapter dayOfYear * 31 / daysInYear of the plan.
        Calendar now = Calendar.getInstance();
        String[] today = chapter((now.get(Calendar.DAY_OF_YEAR) - 1) * 31 / now.getActualMaximum(Calendar.DAY_OF_YEAR)).split(" (?=\\d+$)");
        List<Verse> verses = BibleManager.getVerseList(today[0], today[1]);
        assertEquals(verses.size(), list.getAdapter().getItemCount());
        TextView first = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.verseTextView);
        assertEquals("1 " + verses.get(0).getVerseText(), first.getText().toString());

        // Play reads today's verses on through the list; a tap while playing reads the tapped one.
        TextToSpeech tts = ReflectionHelpers.getField(AppTestSupport.fragment(main, TodayFragment.class), "mTextToSpeech");
        ShadowTextToSpeech shadowTts = shadowOf(tts);
        shadowTts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        root.findViewById(R.id.playButton).performClick();
        assertEquals(verses.get(0).getVerseText(), shadowTts.getLastSpokenText());
        waitForDone(shadowTts, 2);
        assertEquals(verses.get(1).getVerseText(), shadowTts.getLastSpokenText());
        assertEquals(today[0] + "  " + today[1] + " : 2", line.getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(today[0] + "  " + today[1] + " : 1", line.getText().toString());
        assertEquals(verses.get(0).getVerseText(), shadowTts.getLastSpokenText());
        assertEquals(3, shadowTts.getSpokenTextList().size());
        root.findViewById(R.id.playButton).performClick();
        assertTrue(shadowTts.isStopped());

        // The verse line follows the scroll.
        box.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, first.getHeight() + 2));
        AppTestSupport.idle(100);
        list.scrollBy(0, first.getHeight());
        AppTestSupport.idle(100);
        assertEquals(today[0] + "  " + today[1] + " : 2", line.getText().toString());

        // The settings button opens Settings.
        root.findViewById(R.id.settingButton).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

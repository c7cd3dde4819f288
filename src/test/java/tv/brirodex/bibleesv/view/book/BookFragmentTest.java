/*
 * Robolectric tests that drive the Bible reading screen inside a launched MainActivity through its
 * search buttons, picker dialogs, paging buttons and verse list. They check the shown position as
 * one "Book chapter:verse" string. All helpers look views up in the shared root field, so a test
 * must set root, directly or through open(), before using them. The first test covers navigation,
 * text size and the position kept across a relaunch. The second drives text-to-speech through the
 * fragment's own engine, reading verse after verse and then stopping.
 */
package tv.brirodex.bibleesv.view.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.brirodex.bibleesv.AppTestSupport.clickDialogRow;
import static tv.brirodex.bibleesv.AppTestSupport.idle;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import tv.brirodex.bibleesv.AppTestSupport;
import tv.brirodex.bibleesv.MainActivity;
import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.manager.BibleManager;
import tv.brirodex.bibleesv.manager.MessageHandlerManager;
import tv.brirodex.bibleesv.utility.MaPreference;
import tv.brirodex.bibleesv.view.favorite.FavoriteFragment;

@RunWith(RobolectricTestRunner.class)
public class BookFragmentTest {

    /**
     * Fragment view that every lookup helper searches; it is replaced when open() relaunches, so
     * older references keep pointing at the old view.
     */
    private View root;
    /**
     * Set only by open(); the listening test needs it to destroy the activity, while the reading
     * test keeps its own local controller.
     */
    private ActivityController<MainActivity> mMain;

    /**
     * Only valid for ids that are Buttons, such as the three search buttons.
     */
    private String text(int id) {
        return ((Button) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds e.g. "Genesis 3:1" from the book, chapter and verse buttons, so one assertion checks
     * the whole position.
     */
    private String position() {
        return text(R.id.bookSearchButton) + " " + text(R.id.chapterSearchButton) + ":" + text(R.id.verseSearchButton);
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        idle(100);
    }

    /**
     * Opens the picker behind a search button and taps a zero-based row of the newest dialog; row
     * 2 of the chapter picker gives chapter 3.
     */
    private void pick(int button, int row) {
        click(button);
        clickDialogRow(ShadowDialog.getLatestDialog(), row);
        idle(100);
    }

    private RecyclerView list() {
        return ((SuperRecyclerView) root.findViewById(R.id.bookRecyclerView)).getRecyclerView();
    }

    /**
     * Yields null for a position that is not laid out, so callers only use rows on screen.
     */
    private RippleView row(int position) {
        return (RippleView) list().getLayoutManager().findViewByPosition(position);
    }

    private BookFragment open() {
        mMain = AppTestSupport.launch();
        BookFragment book = AppTestSupport.fragment(mMain.get(), BookFragment.class);
        root = book.getView();
        return book;
    }

    @Test
    public void readPicksPagesSizesAndKeepsThePosition() {
        ActivityController<MainActivity> main = AppTestSupport.launch();
        root = AppTestSupport.fragment(main.get(), BookFragment.class).getView();
        assertEquals("Genesis 1:1", position());
        assertEquals(View.GONE, root.findViewById(R.id.previousButton).getVisibility());
        pick(R.id.chapterSearchButton, 2);
        assertEquals("Genesis 3:1", position());
        assertTrue(((TextView) row(0).findViewById(R.id.verseTextView)).getText().toString()
                .endsWith(BibleManager.getVerse("Genesis", "3", "1").getVerseText()));
        // In this data Next from Genesis 3 crosses into Exodus 1, and Previous from there lands on
        // Genesis 1:1 rather than the last Genesis chapter.
        click(R.id.nextButton);
        assertEquals("Exodus 1:1", position());
        click(R.id.previousButton);
        assertEquals("Genesis 1:1", position());
        // Row 13 of the book picker is Revelation, and its chapter 2 is the last chapter, so Next
        // is hidden there.
        pick(R.id.bookSearchButton, 13);
        assertEquals("Revelation 1:1", position());
        click(R.id.nextButton);
        assertEquals("Revelation 2:1", position());
        assertEquals(View.GONE, root.findViewById(R.id.nextButton).getVisibility());
        pick(R.id.verseSearchButton, 1);
        assertEquals("Revelation 2:2", position());
        // Tapping the third row, index 2, selects verse 3 without a dialog.
        AppTestSupport.tapRipple(row(2));
        assertEquals("Revelation 2:3", position());
        // Even a one-pixel upward scroll changes the shown position, here back to verse 2.
        list().scrollBy(0, -1);
        idle(100);
        assertEquals("Revelation 2:2", position());

        // Size 10 is saved and broadcast 3 redraws this list and the favorites list.
        BibleManager.addFavorite(BibleManager.getVerse("Revelation", "2", "1"));
        MessageHandlerManager.sendBroadcastEmpty(2);
        // Row 0 of the size dialog stores 10; the 18 passed below is only the default returned
        // when the key is unset.
        pick(R.id.textSizeButton, 0);
        assertEquals(10, MaPreference.getPreferences(main.get(), "fontSize", 18));
        // Sizes are in sp, so the expected pixel size is 10 times scaledDensity, e.g. 20 px at a
        // scaledDensity of 2; the 0.01 delta allows float rounding.
        float px = 10 * main.get().getResources().getDisplayMetrics().scaledDensity;
        assertEquals(px, ((TextView) row(0).findViewById(R.id.verseTextView)).getTextSize(), 0.01);
        View favorites = AppTestSupport.fragment(main.get(), FavoriteFragment.class).getView();
        RecyclerView favoriteList = (RecyclerView) favorites.findViewById(R.id.recyclerView);
        TextView bookName = (TextView) favoriteList.getLayoutManager().findViewByPosition(0).findViewById(R.id.bookTextView);
        assertEquals("Revelation", bookName.getText().toString());
        assertEquals(px, bookName.getTextSize(), 0.01);

        // The position is saved on destroy and a later launch opens there.
        AppTestSupport.tapRipple(row(2));
        // The first activity is torn down through its controller and open() launches a new one,
        // which must restore Revelation 2:3 from the verse tapped just before.
        main.pause().stop().destroy();
        open();
        assertEquals("Revelation 2:3", position());
        assertEquals(View.GONE, root.findViewById(R.id.nextButton).getVisibility());
        pick(R.id.bookSearchButton, 9);
        assertEquals("Luke 1:1", position());
        assertEquals(View.VISIBLE, root.findViewById(R.id.nextButton).getVisibility());
    }

    @Test
    public void listenReadsOnAcrossChaptersAndBooksAndStops() throws InterruptedException {
        BookFragment book = open();
        pick(R.id.chapterSearchButton, 1);
        pick(R.id.verseSearchButton, 1);
        // Reads the fragment's private engine field so its Robolectric shadow can be driven.
        TextToSpeech tts = ReflectionHelpers.getField(book, "mTextToSpeech");
        ShadowTextToSpeech shadowTts = shadowOf(tts);
        // The init callback is fired by hand with SUCCESS; only after it is the play button
        // asserted visible.
        shadowTts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(View.VISIBLE, root.findViewById(R.id.playButton).getVisibility());

        click(R.id.playButton);
        assertSpoken(shadowTts, "Genesis", "2", "2");
        // The row being read, index 1 for verse 2, takes the tint colour, while other rows stay
        // transparent.
        assertEquals(ContextCompat.getColor(book.getContext(), R.color.color_4D996666), background(1));
        assertEquals(Color.TRANSPARENT, background(2));

        // Robolectric's engine reports each utterance done at once; the app then moves on.
        String[] next = {"Genesis 2:3", "Genesis 3:1", "Genesis 3:2", "Genesis 3:3", "Exodus 1:1"};
        for (String reference : next) {
            waitForNextVerse(shadowTts);
            // Splitting on space or colon turns "Genesis 2:3" into Genesis, 2 and 3; this works
            // only because no book name in the list holds a space.
            String[] parts = reference.split("[ :]");
            assertSpoken(shadowTts, parts[0], parts[1], parts[2]);
        }
        assertEquals(ContextCompat.getColor(book.getContext(), R.color.color_4D996666), background(0));

        // Stop in the pause after a verse: nothing more is read and the position stays.
        int spoken = shadowTts.getSpokenTextList().size();
        click(R.id.playButton);
        assertTrue(shadowTts.isStopped());
        assertEquals(Color.TRANSPARENT, background(0));
        // The real sleep plus a long idle give any delayed next verse time to be spoken, so an
        // unchanged count shows reading has ended.
        Thread.sleep(50);
        idle(2000);
        assertEquals(spoken, shadowTts.getSpokenTextList().size());
        assertEquals("Exodus 1:1", position());

        // Closing the app in the pause after a verse ends the reading there too.
        click(R.id.playButton);
        Thread.sleep(50);
        idle(100);
        mMain.pause().stop().destroy();
        idle(2000);
        assertEquals("Exodus 1:1", position());
    }

    private int background(int position) {
        // Assumes each row's background is a ColorDrawable.
        return ((ColorDrawable) row(position).getBackground()).getColor();
    }

    private void assertSpoken(ShadowTextToSpeech tts, String book, String chapter, String verse) {
        assertEquals(book + " " + chapter + ":" + verse, position());
        // The last utterance must be exactly the verse text from BibleManager.
        assertEquals(BibleManager.getVerse(book, chapter, verse).getVerseText(), tts.getLastSpokenText());
    }

    private void waitForNextVerse(ShadowTextToSpeech tts) throws InterruptedException {
        int spoken = tts.getSpokenTextList().size();
        // Polls up to 300 times with 10 ms sleeps until a new utterance appears; on timeout it
        // returns quietly and the following assertSpoken fails instead.
        for (int i = 0; i < 300 && tts.getSpokenTextList().size() == spoken; i++) {
            Thread.sleep(10);
            idle(100);
        }
    }
}

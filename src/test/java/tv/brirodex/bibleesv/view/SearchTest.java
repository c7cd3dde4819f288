/*
 * Drives the search tab of a launched MainActivity through its SearchBox: typed queries are sent
 * with the IME search action, a mic result arrives through onActivityResult, and every check reads
 * the fragment's private mSearchList by reflection. A reference such as "gn 1 1" resolves to
 * verses directly, while a word found in several books opens a book-choice dialog, and picking a
 * book or cancelling decides what the list shows. Tapping a result switches the pager to the Bible
 * tab and loads that chapter into the book fragment.
 */
package tv.brirodex.bibleesv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.quinny898.library.persistentsearch.SearchBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.brirodex.bibleesv.AppTestSupport;
import tv.brirodex.bibleesv.MainActivity;
import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.data.SearchLog;
import tv.brirodex.bibleesv.manager.SearchManager;
import tv.brirodex.bibleesv.view.book.BookFragment;
import tv.brirodex.bibleesv.view.search.SearchFragment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Both fields are set at the start of the test and used by search and results, so those
     * helpers work only after that setup.
     */
    private SearchFragment mSearch;
    private SearchBox mBox;

    @Test
    public void searchesByReferenceAndWordsAndOpensAResultInTheBibleTab() {
        MainActivity main = AppTestSupport.launch().get();
        mSearch = AppTestSupport.fragment(main, SearchFragment.class);
        mBox = (SearchBox) mSearch.getView().findViewById(R.id.searchView);
        RecyclerView list = ((SuperRecyclerView) mSearch.getView().findViewById(R.id.recyclerView)).getRecyclerView();

        // Nothing typed: the toast, and no search (no book-choice dialog).
        Dialog before = ShadowDialog.getLatestDialog();
        assertEquals("", search(""));
        assertEquals("Please enter at least two characters.", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());

        // Abbreviations with space-separated numbers resolve to one verse, a chapter alone gives
        // all its verses, and a leading digit stays part of the book name.
        assertEquals("Genesis 1:1 ", search("gn 1 1"));
        assertEquals("John 3:1 John 3:2 John 3:3 John 3:4 ", search("John 3"));
        assertEquals("1 John 1:1 1 John 1:2 1 John 1:3 ", search("1 John 1"));
        assertEquals("Luke 2:1 ", search("lk 2 1"));
        // Philippians keeps "phil" and Philemon has its own key (the sample holds neither book).
        assertEquals("philippians", SearchManager.getBookFullName("phil"));
        assertEquals("philemon", SearchManager.getBookFullName("phm"));

        mBox.getChildAt(1).performClick(); // Clear
        assertEquals("", results());

        // Mic -> recognizer -> its text is searched; "light" is in 12 books: a dialog picks one.
        mBox.getChildAt(2).performClick();
        // The mic asks for a speech recognizer result; the reply is then handed straight to the
        // fragment, and the first candidate, LIGHT, is searched without regard to case.
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        mSearch.onActivityResult(1234, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("LIGHT", "night"))));
        // Counting colons counts references, since each entry is "Book c:v "; 13 hits across 12
        // books means one book holds two.
        assertEquals(13, results().split(":").length - 1);
        AppTestSupport.clickDialogRow(ShadowDialog.getLatestDialog(), 1); // "Exodus(1)"
        assertEquals("Exodus 2:1 ", results());
        AppTestSupport.idle(100);

        // The row highlights the match and opens the verse in the BIBLE tab.
        View row = list.getChildAt(0);
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.verseTextView)).getText();
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("light", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals(ContextCompat.getColor(main, R.color.color_80FFFF00), spans[0].getBackgroundColor());
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        AppTestSupport.tapRipple((RippleView) row.findViewById(R.id.touchView));
        AppTestSupport.idle(100);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        View book = AppTestSupport.fragment(main, BookFragment.class).getView();
        // The Bible tab's book and chapter buttons show the reference that was opened.
        assertEquals("Exodus 2", ((Button) book.findViewById(R.id.bookSearchButton)).getText() + " "
                + ((Button) book.findViewById(R.id.chapterSearchButton)).getText());

        // Cancelling the book choice keeps all the results, shown from the first.
        search("light");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle(100);
        assertEquals("Genesis", ((TextView) list.getChildAt(0).findViewById(R.id.bookTextView)).getText().toString());
    }

    /**
     * Types the query into the box's text field (child 0) and fires the search action as the
     * keyboard would, then returns what that search produced.
     */
    private String search(String query) {
        ((EditText) mBox.getChildAt(0)).setText(query);
        ((EditText) mBox.getChildAt(0)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return results();
    }

    /**
     * Joins every result as "Book chapter:verse " with a trailing space, so an empty list gives ""
     * and every expected string ends in a space.
     */
    private String results() {
        String refs = "";
        for (SearchLog log : ReflectionHelpers.<List<SearchLog>>getField(mSearch, "mSearchList")) {
            refs += log.getVerse().getBookName() + " " + log.getVerse().getChapterNumber() + ":" + log.getVerse().getVerseNumber() + " ";
        }
        return refs;
    }
}

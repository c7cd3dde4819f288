/*
 * Robolectric tests of favourite verses, which BibleManager stores as one record per book chapter
 * holding its hearted verses and an expanded flag. The first test works through the UI: the heart
 * button on the reading screen, then the favourites list with its hide and show button, remove
 * buttons and a tap that opens a verse on the reading tab. The second calls BibleManager directly
 * to check how records are made, matched and removed. The static helpers take the list to read,
 * since both the verse list and the favourites list are searched.
 */
package tv.brirodex.bibleesv.view.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tv.brirodex.bibleesv.AppTestSupport.idle;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.brirodex.bibleesv.AppTestSupport;
import tv.brirodex.bibleesv.MainActivity;
import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.data.Favorite;
import tv.brirodex.bibleesv.data.Verse;
import tv.brirodex.bibleesv.manager.BibleManager;
import tv.brirodex.bibleesv.manager.MessageHandlerManager;
import tv.brirodex.bibleesv.view.book.BookFragment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {

    private static void click(View view) {
        view.performClick();
        idle(100);
    }

    /**
     * Gives null when the position is not laid out.
     */
    private static View row(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void heartListHideRemoveAndOpenAVerse() {
        MainActivity main = AppTestSupport.launch().get();
        View book = AppTestSupport.fragment(main, BookFragment.class).getView();
        RecyclerView verses = ((SuperRecyclerView) book.findViewById(R.id.bookRecyclerView)).getRecyclerView();
        Button heart = (Button) book.findViewById(R.id.favoriteButton);
        Button verse = (Button) book.findViewById(R.id.verseSearchButton);

        // Heart Genesis 1:1, then 1:3 (selected by a tap), then un-heart and heart 1:3 again.
        click(heart);
        assertTrue(heart.isSelected());
        AppTestSupport.tapRipple((RippleView) row(verses, 2));
        assertEquals("3", verse.getText().toString());
        // Verse 3 is not yet a favourite, so the heart shows unselected.
        assertFalse(heart.isSelected());
        // Heart then un-heart, so the next line finds 1:3 not a favourite.
        click(heart);
        click(heart);
        assertFalse(BibleManager.isFavorite(BibleManager.getVerse("Genesis", "1", "3")));
        click(heart);
        assertTrue(heart.isSelected());

        // The FAVORITE tab lists the chapter row and its two verses.
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Page 4 of this pager holds the favourites list.
        pager.setCurrentItem(4);
        idle(100);
        RecyclerView list = (RecyclerView) AppTestSupport.fragment(main, FavoriteFragment.class)
                .getView().findViewById(R.id.recyclerView);
        // One Genesis 1 chapter row plus rows for verses 1 and 3.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Genesis", rowText(list, 0, R.id.bookTextView));
        assertEquals("1", rowText(list, 0, R.id.chapterNumberTextView));
        // Verse rows start with their number and a space.
        assertTrue(rowText(list, 2, R.id.verseTextView).startsWith("3 "));

        // Hide keeps only the chapter row and is stored; show brings the verses back.
        Button expand = (Button) row(list, 0).findViewById(R.id.expandButton);
        // An expanded record labels its button "hide".
        assertEquals("hide", expand.getText().toString());
        click(expand);
        assertEquals(1, list.getAdapter().getItemCount());
        // The only record keeps the flag, so hiding is stored with it, not just drawn.
        assertFalse(BibleManager.getFavoriteList().get(0).getExpanded());
        click(row(list, 0).findViewById(R.id.expandButton));
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(BibleManager.getFavoriteList().get(0).getExpanded());

        // Removing verse 1 leaves verse 3.
        click(row(list, 1).findViewById(R.id.favoriteButton));
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(BibleManager.isFavorite(BibleManager.getVerse("Genesis", "1", "1")));
        assertTrue(rowText(list, 1, R.id.verseTextView).startsWith("3 "));

        // Tapping it opens Genesis 1:3 on the BIBLE tab, from wherever that tab was.
        click(book.findViewById(R.id.nextButton));
        click(row(list, 1).findViewById(R.id.touchView));
        // Page 2 is the reading tab.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Genesis", ((Button) book.findViewById(R.id.bookSearchButton)).getText().toString());
        assertEquals("1", ((Button) book.findViewById(R.id.chapterSearchButton)).getText().toString());
        assertEquals("3", verse.getText().toString());
        assertTrue(heart.isSelected());

        // The heart also removes a verse of a book whose name holds a space.
        BibleManager.addFavorite(BibleManager.getVerse("1 John", "2", "1"));
        MessageHandlerManager.sendBroadcastEmpty(2);
        idle(100);
        assertEquals("1 John", rowText(list, 2, R.id.bookTextView));
        click(row(list, 3).findViewById(R.id.favoriteButton));
        // Removing its only verse drops the whole 1 John record, leaving 2 rows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(BibleManager.isFavorite(BibleManager.getVerse("1 John", "2", "1")));
    }

    @Test
    public void favoriteRecordsFollowTheirVerses() {
        // No view is used here; the launch only precedes the BibleManager calls.
        AppTestSupport.launch();
        Verse gn1 = BibleManager.getVerse("Genesis", "1", "1");
        Verse gn2 = BibleManager.getVerse("Genesis", "1", "2");
        Verse gn3 = BibleManager.getVerse("Genesis", "1", "3");
        Verse ex1 = BibleManager.getVerse("Exodus", "1", "1");
        BibleManager.addFavorite(gn1);
        BibleManager.addFavorite(gn2);
        BibleManager.addFavorite(ex1);

        // One record per chapter; isFavorite matches chapter and verse number.
        assertEquals(2, BibleManager.getFavoriteList().size());
        assertFalse(BibleManager.isFavorite(null));
        assertTrue(BibleManager.isFavorite(gn2));
        assertFalse(BibleManager.isFavorite(gn3));
        assertFalse(BibleManager.isFavorite(BibleManager.getVerse("Exodus", "1", "2")));
        // Same verse number in another chapter does not count.
        assertFalse(BibleManager.isFavorite(BibleManager.getVerse("Genesis", "2", "1")));

        // removeFavorite(verse) keeps the record until its last verse goes, hidden or not.
        BibleManager.setExpand(findFavorite("Genesis"), false);
        BibleManager.removeFavorite(gn1);
        assertFalse(BibleManager.isFavorite(gn1));
        assertTrue(BibleManager.isFavorite(gn2));
        BibleManager.removeFavorite(gn2);
        // Removing its last verse drops the Genesis record, leaving Exodus.
        assertEquals(1, BibleManager.getFavoriteList().size());

        // removeFavorite(book, chapter, verse) drops the chapter's record only when it holds the
        // verse; without a verse it drops it anyway.
        BibleManager.addFavorite(gn2);
        // Re-adding gn2 made a new Genesis record, so it is looked up again.
        Favorite genesis = findFavorite("Genesis");
        BibleManager.removeFavorite(genesis.getBook(), genesis.getChapter(), gn3);
        assertTrue(BibleManager.isFavorite(gn2));
        BibleManager.removeFavorite(genesis.getBook(), genesis.getChapter(), gn2);
        assertFalse(BibleManager.isFavorite(gn2));
        Favorite exodus = findFavorite("Exodus");
        // A null verse drops the Exodus record unconditionally, emptying the list.
        BibleManager.removeFavorite(exodus.getBook(), exodus.getChapter(), null);
        assertEquals(0, BibleManager.getFavoriteList().size());
    }

    /**
     * First record whose book name matches; a miss throws AssertionError with the name, failing
     * the test.
     */
    private static Favorite findFavorite(String bookName) {
        for (Favorite favorite : BibleManager.getFavoriteList()) {
            if (favorite.getBook().getBookName().equals(bookName)) {
                return favorite;
            }
        }
        throw new AssertionError(bookName);
    }
}

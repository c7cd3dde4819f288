/*
 * Checks the yearly reading schedule and two helpers it relies on, running under Robolectric
 * against the app's sample Bible and, in the second test, a Realm filled with invented books. The
 * schedule is built by a static call and then read from the manager's shared mScheduleYearReading
 * list of months, so the build has to run before that list is read. The tests flatten the list
 * into one string per day before checking it.
 */
package tv.brirodex.bibleesv.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import tv.brirodex.bibleesv.AppTestSupport;
import tv.brirodex.bibleesv.data.Book;
import tv.brirodex.bibleesv.data.Chapter;
import tv.brirodex.bibleesv.utility.MaResourceUtil;
import tv.brirodex.bibleesv.view.TodayScreensTest;

@RunWith(RobolectricTestRunner.class)
public class ReadingPlanTest {

    /**
     * Builds the plan for the given year and returns one entry per day in calendar order; the
     * February length check (index 1 of the month list) proves the leap-year rule first, e.g. 28
     * for 2023 and 29 for 2024.
     */
    private static List<String> yearPlan(int year, int februaryDays) {
        TodayReadingManager.getScheduleYearReading(year);
        assertEquals(februaryDays, TodayReadingManager.mScheduleYearReading.get(1).length);
        List<String> days = new ArrayList<>();
        for (String[] month : TodayReadingManager.mScheduleYearReading) {
            days.addAll(Arrays.asList(month));
        }
        return days;
    }

    @Test
    public void planSpreadsChaptersOverTheYearReadsRangesAndHighlightSpansEachMatch() {
        AppTestSupport.launch();
        assertEquals(365, yearPlan(2023, 28).size());
        List<String> days = yearPlan(2024, 29);
        assertEquals(366, days.size());
        // One chapter a day; neighbouring days share it or move to the next, all 31 in order.
        int chapter = 0;
        assertEquals("Genesis 1", days.get(0));
        // chapter indexes TodayScreensTest.chapter, and ++chapter happens before the compare, so a
        // day that jumps two chapters fails; ending on 30 means the last index was reached.
        for (String day : days) {
            if (!day.equals(TodayScreensTest.chapter(chapter))) {
                assertEquals(TodayScreensTest.chapter(++chapter), day);
            }
        }
        assertEquals(30, chapter);

        List<String> verses = new ArrayList<>();
        // Semicolons separate references and "1-2" expands to both chapters; each sample chapter
        // gives three verses, and a book name that starts with a digit, such as 1 John, stays
        // whole.
        for (TodayReadingManager.TodayVerse verse : TodayReadingManager.getReadingVerse("Genesis 3; Exodus 1-2; 1 John 2")) {
            verses.add(verse.bookName + " " + verse.chapterNumber + ":" + verse.verseNumber);
        }
        assertEquals(Arrays.asList("Genesis 3:1", "Genesis 3:2", "Genesis 3:3", "Exodus 1:1", "Exodus 1:2", "Exodus 1:3",
                "Exodus 2:1", "Exodus 2:2", "Exodus 2:3", "1 John 2:1", "1 John 2:2", "1 John 2:3"), verses);

        // Search highlight: a span on each occurrence, null where the word is absent.
        String text = "Light on the hill, light in the house.";
        // Matching is done on the lowercased copy, so the capitalised "Light" at index 0 matches
        // too; the second match starts at 19, right after "Light on the hill, ".
        SpannableString spanned = MaResourceUtil.getBackgroundColorText(text, text.toLowerCase(), "light", 0x80FFFF00);
        BackgroundColorSpan[] spans = spanned.getSpans(0, spanned.length(), BackgroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(0, spanned.getSpanStart(spans[0]));
        assertEquals(5, spanned.getSpanEnd(spans[0]));
        assertEquals(19, spanned.getSpanStart(spans[1]));
        assertEquals(0x80FFFF00, spans[1].getBackgroundColor());
        // A missing word and an empty query both give null rather than text with no spans.
        assertNull(MaResourceUtil.getBackgroundColorText(text, text.toLowerCase(), "dark", 0x80FFFF00));
        assertNull(MaResourceUtil.getBackgroundColorText(text, text.toLowerCase(), "", 0x80FFFF00));
    }

    @Test
    public void aLongerBibleReadsSeveralChaptersADayAcrossBooks() {
        AppTestSupport.launch();
        // Clearing first leaves only the books written below, so the plan covers exactly these
        // 1200 chapters.
        BibleManager.clearBible();
        // Twelve books of a hundred chapters: 1200 chapters over 365 days.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Primary keys follow the pattern "BookA" and "BookA_1", and chapter numbers are stored as
        // strings.
        for (char b = 'A'; b <= 'L'; b++) {
            realm.createObject(Book.class, "Book" + b).setBookName("Book" + b);
            for (int c = 1; c <= 100; c++) {
                Chapter chapter = realm.createObject(Chapter.class, "Book" + b + "_" + c);
                chapter.setBookName("Book" + b);
                chapter.setChapterNumber(Integer.toString(c));
            }
        }
        realm.commitTransaction();

        // The expected entries fit chapter indexes floor(day*1200/365) up to, but not including,
        // floor((day+1)*1200/365): day 0 gives 0..2 (BookA 1-3), day 30 gives 98..100, which
        // crosses into BookB, and day 364 gives 1196..1199 (BookL 97-100).
        List<String> days = yearPlan(2023, 28);
        assertEquals("BookA 1-3", days.get(0));
        assertEquals("BookA 99-100; BookB 1", days.get(30));
        assertEquals("BookL 97-100", days.get(364));
    }
}

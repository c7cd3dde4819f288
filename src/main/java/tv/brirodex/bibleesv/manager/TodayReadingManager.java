package tv.brirodex.bibleesv.manager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import tv.brirodex.bibleesv.data.Book;
import tv.brirodex.bibleesv.data.Chapter;
import tv.brirodex.bibleesv.data.Verse;

/**
 * The yearly reading plan: every chapter of the loaded Bible, in order, spread evenly over the
 * days of the year. A day's reading reads "Book a-b" or "Book a", with parts joined by "; " where
 * the day crosses into the next book.
 */
public class TodayReadingManager {
    /**
     * Today's verses, in reading order.
     */
    public static List<TodayVerse> mTodayVerses = new ArrayList<>();

    /**
     * One array per month of the year last asked for, one reading per day.
     */
    public static List<String[]> mScheduleYearReading = new ArrayList<>();

    public static class TodayVerse {
        public String bookName;
        public String chapterNumber;
        public String verseNumber;
    }

    /**
     * Fills mTodayVerses with today's reading.
     */
    public static void getTodayReading() {
        Calendar today = Calendar.getInstance();
        getTodayReadingVerse(getTodayReading(today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * @param month as Calendar.MONTH, so (0, 1) is January 1 of this year
     */
    public static String getTodayReading(int month, int day) {
        Calendar date = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), month, day);
        return getReading(getAllChapters(), date.get(Calendar.DAY_OF_YEAR) - 1, date.getActualMaximum(Calendar.DAY_OF_YEAR));
    }

    /**
     * Fills mTodayVerses from a reading such as "Genesis 1-3".
     */
    public static void getTodayReadingVerse(String reading) {
        List<TodayVerse> verses = getReadingVerse(reading);
        mTodayVerses.clear();
        mTodayVerses.addAll(verses);
    }

    /**
     * The verses of a reading, leaving mTodayVerses as it is.
     */
    public static List<TodayVerse> getReadingVerse(String reading) {
        List<TodayVerse> result = new ArrayList<>();
        if (reading == null) {
            return result;
        }

        for (String part : reading.split("; ")) {
            int space = part.lastIndexOf(' ');
            if (space < 0) {
                continue;
            }
            String bookName = part.substring(0, space);
            String[] range = part.substring(space + 1).split("-");
            String last = range[range.length - 1];

            // Chapters are walked in stored order from the first to the last of the range.
            boolean inRange = false;
            for (Chapter chapter : BibleManager.getChapterList(bookName)) {
                if (chapter.getChapterNumber().equals(range[0])) {
                    inRange = true;
                }
                if (inRange) {
                    for (Verse verse : BibleManager.getVerseList(bookName, chapter.getChapterNumber())) {
                        TodayVerse todayVerse = new TodayVerse();
                        todayVerse.bookName = verse.getBookName();
                        todayVerse.chapterNumber = verse.getChapterNumber();
                        todayVerse.verseNumber = verse.getVerseNumber();
                        result.add(todayVerse);
                    }
                    if (chapter.getChapterNumber().equals(last)) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Fills mScheduleYearReading with the readings of every day of the year.
     */
    public static void getScheduleYearReading(int year) {
        List<Chapter> chapters = getAllChapters();
        Calendar date = new GregorianCalendar(year, Calendar.JANUARY, 1);
        int days = date.getActualMaximum(Calendar.DAY_OF_YEAR);

        mScheduleYearReading.clear();
        int dayOfYear = 0;
        for (int month = 0; month < 12; month++) {
            date.set(year, month, 1);
            String[] readings = new String[date.getActualMaximum(Calendar.DAY_OF_MONTH)];
            for (int i = 0; i < readings.length; i++) {
                readings[i] = getReading(chapters, dayOfYear++, days);
            }
            mScheduleYearReading.add(readings);
        }
    }

    private static List<Chapter> getAllChapters() {
        List<Chapter> chapters = new ArrayList<>();
        for (Book book : BibleManager.getBookList()) {
            chapters.addAll(BibleManager.getChapterList(book.getBookName()));
        }
        return chapters;
    }

    /**
     * The reading of one day: chapters [day * n / days, (day + 1) * n / days), and at least one
     * chapter where there are fewer chapters than days.
     */
    private static String getReading(List<Chapter> chapters, int day, int days) {
        int count = chapters.size();
        if (count == 0) {
            return "";
        }
        int start = (int) ((long) day * count / days);
        int end = Math.max(start + 1, (int) ((long) (day + 1) * count / days));

        StringBuilder reading = new StringBuilder();
        int partStart = start;
        for (int i = start; i < end; i++) {
            // A part ends at the last chapter of the day or of its book.
            if (i == end - 1 || !chapters.get(i + 1).getBookName().equals(chapters.get(i).getBookName())) {
                if (reading.length() > 0) {
                    reading.append("; ");
                }
                reading.append(chapters.get(partStart).getBookName()).append(' ').append(chapters.get(partStart).getChapterNumber());
                if (i > partStart) {
                    reading.append('-').append(chapters.get(i).getChapterNumber());
                }
                partStart = i + 1;
            }
        }
        return reading.toString();
    }
}

/*
 * Maps short book abbreviations to full Bible book names for search input. init fills a static
 * HashMap that getBookFullName reads, so init must run before any lookup, or every key misses.
 * SearchVerse is a plain holder for the book, chapter and verse of the item currently being
 * searched.
 */
package tv.brirodex.bibleesv.manager;

import java.util.HashMap;

/**
 * 성경을 Search하는 함수들을 가지고 있는 Manager이다.
 */
public class SearchManager {
    /**
     * 책 이름의 약자가 키워드가 되고, 책 이름이 값이 되는 해시맵
     */
    private static HashMap<String, String> mAbbreviationMap = new HashMap<String, String>();

    /**
     * 초기화
     */
    public static void init() {
        // Clearing first makes init safe to call again, since the map is rebuilt to exactly these
        // entries.
        mAbbreviationMap.clear();
        mAbbreviationMap.put("gn", "genesis");
        mAbbreviationMap.put("ex", "exodus");
        mAbbreviationMap.put("lev", "leviticus");
        mAbbreviationMap.put("nu", "numbers");
        mAbbreviationMap.put("dt", "deuteronomy");
        mAbbreviationMap.put("js", "joshua");
        mAbbreviationMap.put("jg", "judges");
        mAbbreviationMap.put("ru", "ruth");
        // Numbered books take the number, a space, then letters, so 1 s maps to 1 samuel, while 1s
        // without the space is not found.
        mAbbreviationMap.put("1 s", "1 samuel");
        mAbbreviationMap.put("2 s", "2 samuel");
        mAbbreviationMap.put("1 k", "1 kings");
        mAbbreviationMap.put("2 k", "2 kings");
        mAbbreviationMap.put("1 ch", "1 chronicles");
        mAbbreviationMap.put("2 ch", "2 chronicles");
        // Short names such as ezra, job and titus map to themselves, so the full word also
        // resolves.
        mAbbreviationMap.put("ezra", "ezra");
        mAbbreviationMap.put("ne", "nehemia");
        mAbbreviationMap.put("es", "esther");
        mAbbreviationMap.put("job", "job");
        mAbbreviationMap.put("ps", "psalms");
        mAbbreviationMap.put("pr", "proverbs");
        mAbbreviationMap.put("ec", "ecclesiastes");
        mAbbreviationMap.put("sgs", "song of solomon");
        mAbbreviationMap.put("is", "isaiah");
        mAbbreviationMap.put("jr", "jeremiah");
        mAbbreviationMap.put("lm", "lamentations");
        mAbbreviationMap.put("ez", "ezekiel");
        mAbbreviationMap.put("dn", "daniel");
        mAbbreviationMap.put("ho", "hosea");
        mAbbreviationMap.put("jl", "joel");
        mAbbreviationMap.put("am", "amos");
        mAbbreviationMap.put("ob", "obadiah");
        mAbbreviationMap.put("jon", "jonah");
        mAbbreviationMap.put("mic", "micah");
        mAbbreviationMap.put("nh", "nahum");
        mAbbreviationMap.put("hb", "habakkuk");
        mAbbreviationMap.put("zep", "zephaniah");
        mAbbreviationMap.put("hg", "haggai");
        mAbbreviationMap.put("zec", "zechariah");
        // mi maps to malachi and mic to micah; keys must match whole, so neither is a prefix match
        // for the other.
        mAbbreviationMap.put("mi", "malachi");

        mAbbreviationMap.put("mt", "matthew");
        mAbbreviationMap.put("mk", "mark");
        // The values for lk, jn, ac and ro are capitalised, while all the others are lower case.
        mAbbreviationMap.put("lk", "Luke");
        mAbbreviationMap.put("jn", "John");
        mAbbreviationMap.put("ac", "Acts");
        mAbbreviationMap.put("ro", "Romans");
        mAbbreviationMap.put("1 co", "1 corinthians");
        mAbbreviationMap.put("2 co", "2 corinthians");
        mAbbreviationMap.put("ga", "galatians");
        mAbbreviationMap.put("eph", "ephesians");
        mAbbreviationMap.put("phil", "philippians");
        mAbbreviationMap.put("col", "colossians");
        mAbbreviationMap.put("1 th", "1 thessalonians");
        mAbbreviationMap.put("2 th", "2 thessalonians");
        mAbbreviationMap.put("1 ti", "1 timothy");
        mAbbreviationMap.put("2 ti", "2 timothy");
        mAbbreviationMap.put("titus", "titus");
        mAbbreviationMap.put("phm", "philemon");
        mAbbreviationMap.put("he", "hebrews");
        mAbbreviationMap.put("jas", "james");
        mAbbreviationMap.put("1 p", "1 peter");
        mAbbreviationMap.put("2 p", "2 peter");
        mAbbreviationMap.put("1 jn", "1 john");
        mAbbreviationMap.put("2 jn", "2 john");
        mAbbreviationMap.put("3 jn", "3 john");
        mAbbreviationMap.put("jd", "jude");
        mAbbreviationMap.put("rev", "revelation");
    }

    /**
     * 성경 이름의 약자를 넣어주면 전체 이름을 리턴해준다.
     * 예 : gn -> genesis
     *
     * @param pKey 성경 이름의 약자
     * @return 성경 이름 전체
     */
    public static String getBookFullName(String pKey) {
        // Keys are compared case-sensitively and in full, so gn gives genesis while Gn or gen give
        // null; a null key also gives null.
        if (mAbbreviationMap.containsKey(pKey)) {
            return mAbbreviationMap.get(pKey);
        }
        return null;
    }

    /**
     * 검색을 하면서 현재 검색하고 있는 성경데이터를 저장하기 위한 클래스
     */
    public static class SearchVerse {
        /**
         * All three fields start as null until a caller fills them in, and the chapter and verse
         * numbers are kept as strings.
         */
        public String bookName = null;
        public String chapterNumber = null;
        public String verseNumber = null;
    }
}

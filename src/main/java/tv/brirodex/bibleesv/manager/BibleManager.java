/*
 * Keeps the Bible text in the default Realm database and answers queries on it for the rest of the
 * app. loadBible empties the tables, then rebuilds the Book, Chapter and Verse rows from the
 * bundled XML on a worker thread, and calls back on the UI thread when done. The getters read
 * through the shared static instance and mostly hand back detached copies. Favorites are grouped
 * one per book and chapter, each holding the verses marked in that chapter. They are added,
 * trimmed, removed and flagged as expanded inside write transactions on that same instance.
 */
package tv.brirodex.bibleesv.manager;

import android.app.Activity;
import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.data.Book;
import tv.brirodex.bibleesv.data.Chapter;
import tv.brirodex.bibleesv.data.Favorite;
import tv.brirodex.bibleesv.data.Verse;
import tv.brirodex.bibleesv.utility.Callback;

/**
 * Bible 정보를 가지고 있는 DB를 처리하는 Manager이다.
 */
public class BibleManager {
    /**
     * Every method uses this single instance, so init must run first; only loadBible's parsing
     * thread opens its own, as Realm instances are bound to the thread that opened them.
     */
    private static Realm mRealm = null;
    private static Context mContext = null;

    /**
     * 준비
     */
    public static void init(Context pContext) {
        mContext = pContext;

        // Realm instances belong to the thread that opens them, so every later call on this class,
        // apart from loadBible's worker, has to come from the thread that ran init.
        mRealm = Realm.getDefaultInstance();
    }

    /**
     * 성경 정보를 모두 삭제한다.
     */
    public static void clearBible() {
        // All deletes share one write transaction, so the four tables are emptied together when it
        // commits.
        mRealm.beginTransaction();

        // 모두 삭제
        mRealm.delete(Book.class);
        mRealm.delete(Chapter.class);
        mRealm.delete(Verse.class);
        // Favorites point at Book, Chapter and Verse objects, so they are cleared along with the
        // text they refer to.
        mRealm.delete(Favorite.class);

        mRealm.commitTransaction();
    }

    /**
     * XML파일에서 가져온 정보를 DB에 저장한다.
     */
    public static void loadBible(final Context pContext, final Activity pActivity, final Callback<Void> pListener) {
        // Runs on the caller's thread, the thread where init ran, as clearBible uses mRealm.
        clearBible();

        // The whole file is parsed on a thread of its own with its own Realm instance, so the UI
        // thread stays free; the listener is called on the UI thread after the commit.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A single transaction spans the whole parse, so nothing is visible to other
                // instances until the commit below.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();

                // The XML is read from the app's raw resources, and the stream is closed in the
                // finally block whatever happens during the parse.
                InputStream myFile = pContext.getResources().openRawResource(R.raw.esv);

                try {
                    // Verse 파싱을 위한 임시 저장소
                    String tempBookName = "";
                    // The current chapter number and its verses are buffered here and written only
                    // when the chapter's end tag arrives; the two lists stay in step, so index i
                    // of one matches index i of the other.
                    String tempChapterNumber = "";
                    List<String> tempVerseNumber = new ArrayList<String>();
                    List<String> tempVerseText = new ArrayList<String>();


                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

                    XmlPullParser parser = factory.newPullParser();
                    parser.setInput(new InputStreamReader(myFile, "UTF-8"));

                    int eventType = parser.getEventType();
                    // Each pass handles the current event and then advances with next(), and the
                    // loop ends when the parser reports the end of the document.
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:
                                break;

                            case XmlPullParser.TEXT:
                                break;

                            case XmlPullParser.START_TAG:
                                String tagName = parser.getName();
                                // The first attribute of a b tag is taken as the book name, for
                                // example Genesis, and stays in tempBookName for every chapter
                                // that follows until the next b tag.
                                if (tagName.equals("b")) {
                                    // Book
                                    tempBookName = parser.getAttributeValue(0);
                                    if (tempBookName != null && tempBookName.length() > 0) {
                                        Book book = realm.where(Book.class).equalTo("bookName", tempBookName).findFirst();
                                        if (book == null) {
                                            // Book uses its name as primary key, and Realm refuses
                                            // a second object with the same key, so an existing
                                            // row is looked up first and only updated.
                                            book = realm.createObject(Book.class, tempBookName);
                                        }
                                        book.setBookName(tempBookName);
                                        // searchBookName holds the lower-case form, such as
                                        // genesis for Genesis, which getBookContain matches
                                        // against.
                                        book.setSearchBookName(tempBookName.toLowerCase());
                                    }
                                }
                                if (tagName.equals("c")) {
                                    // Chapter
                                    tempChapterNumber = parser.getAttributeValue(0);
                                    // A new chapter starts with empty buffers, so verses of the
                                    // previous chapter, already written at its end tag, are not
                                    // written again.
                                    tempVerseNumber.clear();
                                    tempVerseText.clear();
                                }
                                if (tagName.equals("v")) {
                                    // Verse
                                    tempVerseNumber.add(parser.getAttributeValue(0));
                                    // nextText returns the verse's text and leaves the parser on
                                    // the v end tag, which the next() call at the bottom of the
                                    // loop then steps past.
                                    tempVerseText.add(parser.nextText());
                                }
                                break;

                            case XmlPullParser.END_TAG:
                                tagName = parser.getName();
                                if (tagName.equals("b")) {
                                }
                                // At a chapter's end tag the buffered chapter is written; a
                                // chapter tag whose first attribute is empty or missing is skipped
                                // along with its verses.
                                if (tagName.equals("c")) {
                                    // Chapter를 하나 읽으면 Chapter와 Verse 테이블에 데이터를 저장한다
                                    if (tempChapterNumber != null && tempChapterNumber.length() > 0) {
                                        // Chapter
                                        Chapter chapter = realm.where(Chapter.class).equalTo("bookName", tempBookName).equalTo("chapterNumber", tempChapterNumber).findFirst();
                                        if (chapter == null) {
                                            // Chapter keys join book and chapter, so Genesis
                                            // chapter 1 gets the key Genesis_1.
                                            chapter = realm.createObject(Chapter.class, tempBookName + "_" + tempChapterNumber);
                                        }
                                        chapter.setBookName(tempBookName);
                                        chapter.setChapterNumber(tempChapterNumber);

                                        // Verse
                                        for (int i = 0; i < tempVerseNumber.size(); i++) {
                                            String verseNumber = tempVerseNumber.get(i);
                                            String text = tempVerseText.get(i);
                                            // A verse with an empty number is skipped and its text
                                            // is dropped.
                                            if (verseNumber != null && verseNumber.length() > 0) {
                                                Verse verse = realm.where(Verse.class).equalTo("bookName", tempBookName).equalTo("chapterNumber", tempChapterNumber).equalTo("verseNumber", verseNumber).findFirst();
                                                if (verse == null) {
                                                    // Verse keys add the verse number, so Genesis 1:3
                                                    // gets Genesis_1_3, and a verse repeated in the file
                                                    // overwrites the earlier row instead of failing.
                                                    verse = realm.createObject(Verse.class, tempBookName + "_" + tempChapterNumber + "_" + verseNumber);
                                                }
                                                verse.setBookName(tempBookName);
                                                verse.setChapterNumber(tempChapterNumber);
                                                verse.setVerseNumber(verseNumber);
                                                verse.setVerseText(text);
                                                // searchVerseText holds the verse text in lower case
                                                // for case-insensitive searching.
                                                verse.setSearchVerseText(text.toLowerCase());
                                            }
                                        }
                                    }
                                }
                                if (tagName.equals("v")) {
                                }
                                break;
                        }

                        eventType = parser.next();
                    }

                } catch (XmlPullParserException e) {
                    // On a parse or read error the trace is printed and the loop stops; whatever
                    // was created before the error is still committed below, and the listener is
                    // still called.
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        myFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The commit and close happen on the worker thread that opened this instance, as
                // Realm requires.
                realm.commitTransaction();
                realm.close();

                // The listener runs on the UI thread, so it may touch views; it receives null
                // because this callback carries no data.
                pActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pListener.onResponse(null);
                    }
                });
            }
        }).start();
    }

    /**
     * Favorite 리스트를 리턴한다.
     *
     * @return 즐겨찾기 리스트
     */
    public static List<Favorite> getFavoriteList() {
        // On any failure the error is logged to Crashlytics and an empty list is returned rather
        // than an exception.
        List<Favorite> list = new ArrayList<>();
        try {
            RealmResults<Favorite> query = mRealm.where(Favorite.class).findAll();

            // copyFromRealm detaches the favorites, so changes made to them are not written back;
            // setExpand looks the stored one up again for that reason.
            for (Favorite favorite : mRealm.copyFromRealm(query)) {
                list.add(favorite);
            }
        } catch (Exception e) {
            Crashlytics.getInstance().core.logException(e);
        }

        return list;
    }

    /**
     * Book 리스트를 Realm에서 복사하여 리턴해 준다.
     *
     * @return Book 정보 리스트
     */
    public static List<Book> getBookList() {
        // The detached copies can be kept and passed around freely, but edits to them never reach
        // the database.
        return mRealm.copyFromRealm(mRealm.where(Book.class).findAll());
    }

    public static Book getBook(String bookName) {
        Book book = mRealm.where(Book.class).equalTo("bookName", bookName).findFirst();
        // Returns null when no book has exactly this name; the match is case-sensitive.
        if (book == null)  return null;
        else
            return mRealm.copyFromRealm(book);
    }

    public static List<Book> getBookContain(String word) {
        // Realm string matching is case-sensitive by default, so word must be lower-case to match
        // searchBookName.
        // Unlike the other getters, this returns live results, not copies, so they stay bound to
        // mRealm's thread.
        return mRealm.where(Book.class).contains("searchBookName", word).findAll();
    }

    /**
     * 주어진 Book의 Chapter 리스트를 Realm에서 복사하여 리턴해 준다.
     *
     * @return Chapter 정보 리스트
     */
    public static List<Chapter> getChapterList(String pBookName) {
        // Returns an empty list when the book has no chapters or does not exist; chapter numbers
        // are compared as strings.
        return mRealm.copyFromRealm(mRealm.where(Chapter.class).equalTo("bookName", pBookName).findAll());
    }

    public static Chapter getChapter(String pBookName, String pChapter) {
        Chapter chapter = mRealm.where(Chapter.class).equalTo("bookName", pBookName).equalTo("chapterNumber", pChapter).findFirst();
        if (chapter == null)  return null;
        else
            return mRealm.copyFromRealm(chapter);
    }

    /**
     * 주어진 Chapter의 Verse 리스트를 Realm에서 복사하여 리턴해 준다.
     *
     * @return Verse 정보 리스트
     */
    public static List<Verse> getVerseList(String pBookName, String pChapter) {
        // Book name and chapter are both matched as exact strings, for example John and 3.
        return mRealm.copyFromRealm(mRealm.where(Verse.class).equalTo("bookName", pBookName).equalTo("chapterNumber", pChapter).findAll());
    }

    public static Verse getVerse(String pBookName, String pChapter, String pVerse) {
        // Verse numbers are stored as strings, so 16 matches but 016 does not; null comes back
        // when nothing matches.
        Verse verse = mRealm.where(Verse.class).equalTo("bookName", pBookName).equalTo("chapterNumber", pChapter).equalTo("verseNumber", pVerse).findFirst();
        if (verse == null)  return null;
        else
            return mRealm.copyFromRealm(verse);
    }

    public static List<Verse> getVerseContain(String word) {
        RealmResults<Verse> query = mRealm.where(Verse.class).contains("searchVerse", word).findAll();

        return mRealm.copyFromRealm(query);
    }

    /**
     * 전체 성경구절을 리턴해 준다.
     *
     * @return 전체 성경구절의 정보를 담은 Verse 리스트
     */
    public static List<Verse> getAllVerseList() {
        // Copies every verse in the database at once, so the whole text is held in memory.
        return mRealm.copyFromRealm(mRealm.where(Verse.class).findAll());
    }

    /**
     * 즐겨찾기 성경구절을 하나 추가하는 함수
     */
    public static void addFavorite(Verse verse) {
        // A verse without a book name or chapter number is ignored, and no transaction is opened.
        if (verse.getBookName() == null || verse.getChapterNumber() == null) {
            return;
        }

        mRealm.beginTransaction();

        // One Favorite exists per book and chapter, so marking a second verse of John 3 adds it to
        // the same Favorite rather than creating another.
        Favorite favorite = mRealm.where(Favorite.class).equalTo("book.bookName", verse.getBookName()).equalTo("chapter.chapterNumber", verse.getChapterNumber()).findFirst();
        // 하나도 없으면
        if (favorite == null) {
            // 새로 생성한다.
            favorite = mRealm.createObject(Favorite.class, System.currentTimeMillis());

            // A new entry is linked to the stored Book and Chapter, starts expanded, and is keyed
            // by the current time in milliseconds.
            favorite.setBook(mRealm.where(Book.class).equalTo("bookName", verse.getBookName()).findFirst());
            favorite.setChapter(mRealm.where(Chapter.class).equalTo("bookName", verse.getBookName()).equalTo("chapterNumber", verse.getChapterNumber()).findFirst());
            favorite.setExpanded(true);
        }

        // The stored Verse is fetched so that the managed object, not the caller's possibly
        // detached copy, goes into the list.
        Verse tempVerse = mRealm.where(Verse.class).equalTo("bookName", verse.getBookName()).equalTo("chapterNumber", verse.getChapterNumber()).equalTo("verseNumber", verse.getVerseNumber()).findFirst();
        if (tempVerse != null) {
            favorite.addVerse(tempVerse);
        }

        mRealm.commitTransaction();
    }

    public static void removeFavorite(Book book, Chapter chapter, Verse verse) {
        mRealm.beginTransaction();

        Favorite favorite = null;
        // A null verse means the whole chapter's favorite is removed.
        if (verse == null) {
            // Chapter 전체를 삭제해달는 명령
            favorite = mRealm.where(Favorite.class).equalTo("book.bookName", book.getBookName()).equalTo("chapter.chapterNumber", chapter.getChapterNumber()).findFirst();
        } else {
            // With a verse given, the chapter's favorite is found only if it lists that verse
            // number, and then the entire favorite, with all its verses, is deleted.
            favorite = mRealm.where(Favorite.class).equalTo("book.bookName", book.getBookName()).equalTo("chapter.chapterNumber", chapter.getChapterNumber()).equalTo("verses.verseNumber", verse.getVerseNumber()).findFirst();

        }

        if (favorite != null) {
            favorite.deleteFromRealm();
        }

        mRealm.commitTransaction();
    }

    /**
     * 즐겨찾기를 하나 삭제하는 함수
     */
    public static void removeFavorite(Verse verse) {
        mRealm.beginTransaction();

        // The chapter's Favorite is looked up by book and chapter; if none is found nothing
        // changes and the transaction commits empty.
        Favorite favorite = mRealm.where(Favorite.class).equalTo("book.bookName", verse.getBookName()).equalTo("chapter.chapterNumber", verse.getChapterNumber()).findFirst();
        if (favorite != null) {
            // Unlike the three-argument removeFavorite, only this verse is taken off the list, and
            // the Favorite itself goes only when its last verse does.
            favorite.removeVerse(verse);

            // Verse가 모두 삭제된 경우 Favorite에서 삭제한다.
            if (favorite.getVerses().size() == 0) {
                favorite.deleteFromRealm();
            }
        }

        mRealm.commitTransaction();
    }

    /**
     * 주어진 성경구절이 즐겨찾기인지 확인하는 함수
     */
    public static boolean isFavorite(Verse pVerse) {
        // A null verse counts as not a favorite.
        if (pVerse == null)  return false;

        Favorite favorite = mRealm.where(Favorite.class).equalTo("book.bookName", pVerse.getBookName()).equalTo("chapter.chapterNumber", pVerse.getChapterNumber()).findFirst();
        if (favorite == null)  return false;

        // The check is by verse number within the chapter's Favorite.
        return favorite.isVerse(pVerse.getVerseNumber());
    }

    /**
     * Favorite의 Expand 여부를 적용하는 함수
     */
    public static void setExpand(Favorite favorite, boolean expand) {
        mRealm.beginTransaction();

        // The favorite passed in may be a detached copy from getFavoriteList, so the stored one is
        // found again by book and chapter and changed inside the transaction.
        Favorite tempFavorite = mRealm.where(Favorite.class).equalTo("book.bookName", favorite.getBook().getBookName()).equalTo("chapter.chapterNumber", favorite.getChapter().getChapterNumber()).findFirst();
        if (tempFavorite != null) {
            tempFavorite.setExpanded(expand);
        }

        mRealm.commitTransaction();
    }

}

/*
 * Realm model for one verse keyed by a string id, storing book name, chapter number and verse
 * number as strings, the verse text, and a separate searchVerse string. getVerseText and
 * setVerseText map to the field named verse, and getSearchVerseText and setSearchVerseText to
 * searchVerse, so the accessor names differ from the stored field names. As in the other models,
 * the public methods go through realmGet$ and realmSet$ accessors that read plain fields on an
 * unmanaged object and are overridden by a Realm proxy, whose object context the constructor
 * injects.
 */
package tv.brirodex.bibleesv.data;

import io.realm.RealmObject;
import io.realm.VerseRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class Verse extends RealmObject implements Serializable, VerseRealmProxyInterface {
    @PrimaryKey
    private String id;
    private String bookName;
    private String chapterNumber;
    private String verseNumber;
    private String verse;
    /**
     * Nothing here derives this from the verse text; it holds only what setSearchVerseText was
     * given.
     */
    private String searchVerse;

    public Verse() {
        // Only Realm-created proxies pass this check; new Verse() keeps its values in its own
        // fields.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getId() {
        return this.realmGet$id();
    }

    public void setId(final String id) {
        this.realmSet$id(id);
    }

    public String getBookName() {
        return this.realmGet$bookName();
    }

    public void setBookName(final String bookName) {
        this.realmSet$bookName(bookName);
    }

    public String getChapterNumber() {
        return this.realmGet$chapterNumber();
    }

    public void setChapterNumber(final String chapterNumber) {
        this.realmSet$chapterNumber(chapterNumber);
    }

    public String getVerseNumber() {
        return this.realmGet$verseNumber();
    }

    public void setVerseNumber(final String verseNumber) {
        this.realmSet$verseNumber(verseNumber);
    }

    public String getVerseText() {
        return this.realmGet$verse();
    }

    public void setVerseText(final String verse) {
        this.realmSet$verse(verse);
    }

    public String getSearchVerseText() {
        return this.realmGet$searchVerse();
    }

    public void setSearchVerseText(final String searchVerse) {
        this.realmSet$searchVerse(searchVerse);
    }

    @Override
    public String toString() {
        // searchVerse is omitted while the full verse text is included, so this string grows with
        // the length of the verse.
        return "Verse{"
                + "id ='" + this.realmGet$id() + '\''
                + "bookName='" + this.realmGet$bookName() + '\''
                + ", chapterNumber='" + this.realmGet$chapterNumber() + '\''
                + ", verseNumber='" + this.realmGet$verseNumber() + '\''
                + ", verse='" + this.realmGet$verse() + '\''
                + '}';
    }

    public String realmGet$bookName() {
        return this.bookName;
    }

    public String realmGet$chapterNumber() {
        return this.chapterNumber;
    }

    public String realmGet$id() {
        return this.id;
    }

    public String realmGet$searchVerse() {
        return this.searchVerse;
    }

    public String realmGet$verse() {
        return this.verse;
    }

    public String realmGet$verseNumber() {
        return this.verseNumber;
    }

    public void realmSet$bookName(final String bookName) {
        this.bookName = bookName;
    }

    public void realmSet$chapterNumber(final String chapterNumber) {
        this.chapterNumber = chapterNumber;
    }

    public void realmSet$id(final String id) {
        this.id = id;
    }

    public void realmSet$searchVerse(final String searchVerse) {
        this.searchVerse = searchVerse;
    }

    public void realmSet$verse(final String verse) {
        this.verse = verse;
    }

    public void realmSet$verseNumber(final String verseNumber) {
        this.verseNumber = verseNumber;
    }
}

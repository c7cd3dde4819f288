/*
 * Realm model for one saved favorite: a long id, links to a Book and a Chapter, a list of Verse
 * objects, and a stored isExpanded flag. getVerseCount reports the list size only while expanded,
 * so a collapsed favorite reports zero verses. addVerse and removeVerse edit the list, isVerse
 * checks membership by verse number, and all access goes through realmGet$ and realmSet$ accessors
 * that a Realm proxy may override.
 */
package tv.brirodex.bibleesv.data;

import io.realm.FavoriteRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

public class Favorite extends RealmObject implements FavoriteRealmProxyInterface {
    @PrimaryKey
    private long id;

    private Book book;
    private Chapter chapter;
    /**
     * A plain new Favorite leaves this null, so addVerse, isVerse and an expanded getVerseCount
     * need it set first through realmSet$verses.
     */
    private RealmList<Verse> verses;

    private boolean isExpanded;

    public Favorite() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public long getId() {
        return this.realmGet$id();
    }

    public void setId(final long id) {
        this.realmSet$id(id);
    }

    public Book getBook() {
        return this.realmGet$book();
    }

    public void setBook(final Book book) {
        this.realmSet$book(book);
    }

    public Chapter getChapter() {
        return this.realmGet$chapter();
    }

    public void setChapter(final Chapter chapter) {
        this.realmSet$chapter(chapter);
    }

    public List<Verse> getVerses() {
        return this.realmGet$verses();
    }

    public void addVerse(final Verse verse) {
        this.realmGet$verses().add(verse);
    }

    public void removeVerse(final Verse verse) {
        for (Verse v : this.getVerses()) {
            // Matches by id, not by reference, so a separate Verse object with the same id removes
            // the stored one; the loop stops at the first match because going on after removing
            // would change the list under the for-each.
            if (verse.getId().equals(v.getId())) {
                this.getVerses().remove(v);
                break;
            }
        }
    }

    public boolean getExpanded() {
        return this.realmGet$isExpanded();
    }

    public void setExpanded(final boolean isExpanded) {
        this.realmSet$isExpanded(isExpanded);
    }

    public int getVerseCount() {
        // For example, three stored verses give 3 when expanded and 0 when collapsed.
        return this.realmGet$isExpanded() ? this.realmGet$verses().size() : 0;
    }

    public boolean isVerse(final String verseNumber) {
        for (Verse verse : this.realmGet$verses()) {
            // Compares the verse number only, so "3" matches any stored verse numbered "3"
            // whatever its book or chapter.
            if (verse.getVerseNumber().equals(verseNumber)) {
                return true;
            }
        }
        return false;
    }

    public Book realmGet$book() {
        return this.book;
    }

    public Chapter realmGet$chapter() {
        return this.chapter;
    }

    public long realmGet$id() {
        return this.id;
    }

    public boolean realmGet$isExpanded() {
        return this.isExpanded;
    }

    public RealmList<Verse> realmGet$verses() {
        return this.verses;
    }

    public void realmSet$book(final Book book) {
        this.book = book;
    }

    public void realmSet$chapter(final Chapter chapter) {
        this.chapter = chapter;
    }

    public void realmSet$id(final long id) {
        this.id = id;
    }

    public void realmSet$isExpanded(final boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public void realmSet$verses(final RealmList<Verse> verses) {
        this.verses = verses;
    }
}

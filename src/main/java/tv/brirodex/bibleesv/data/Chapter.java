/*
 * Realm model for one chapter, keyed by a string id, that stores its book name and chapter number
 * as plain strings rather than a link to a Book object. Getters and setters go through the
 * realmGet$ and realmSet$ accessors, which use the fields directly on an unmanaged instance and
 * are overridden by a Realm proxy for managed ones; the constructor injects the proxy's object
 * context so those overrides can work.
 */
package tv.brirodex.bibleesv.data;

import io.realm.ChapterRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class Chapter extends RealmObject implements Serializable, ChapterRealmProxyInterface {
    @PrimaryKey
    private String id;
    private String bookName;
    private String chapterNumber;

    public Chapter() {
        // Only Realm-created proxies pass this check; new Chapter() keeps its values in its own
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

    @Override
    public String toString() {
        return "Chapter{"
                + "id ='" + this.realmGet$id() + '\''
                + "bookName='" + this.realmGet$bookName() + '\''
                + ", chapterNumber='" + this.realmGet$chapterNumber() + '\''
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

    public void realmSet$bookName(final String bookName) {
        this.bookName = bookName;
    }

    public void realmSet$chapterNumber(final String chapterNumber) {
        this.chapterNumber = chapterNumber;
    }

    public void realmSet$id(final String id) {
        this.id = id;
    }
}

/*
 * Realm model for one book, keyed by a string id, holding its display name and a separate name
 * used for searching. Public getters and setters route through the realmGet$ and realmSet$
 * accessors, which here read and write the plain fields; a Realm proxy subclass overrides those
 * accessors to reach the database instead, which is why the constructor injects the object context
 * when the instance is such a proxy.
 */
package tv.brirodex.bibleesv.data;

import io.realm.BookRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class Book extends RealmObject implements Serializable, BookRealmProxyInterface {
    @PrimaryKey
    private String id;
    private String bookName;
    private String searchBookName;

    public Book() {
        // True only for Realm-created proxy instances; a plain new Book keeps its values in these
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

    public String getSearchBookName() {
        return this.realmGet$searchBookName();
    }

    public void setSearchBookName(final String searchBookName) {
        this.realmSet$searchBookName(searchBookName);
    }

    @Override
    public String toString() {
        // searchBookName is left out of this text.
        return "Book {"
                + "id ='" + this.realmGet$id() + '\''
                + ", bookName ='" + this.realmGet$bookName() + '\''
                + '}';
    }

    public String realmGet$bookName() {
        return this.bookName;
    }

    public String realmGet$id() {
        return this.id;
    }

    public String realmGet$searchBookName() {
        return this.searchBookName;
    }

    public void realmSet$bookName(final String bookName) {
        this.bookName = bookName;
    }

    public void realmSet$id(final String id) {
        this.id = id;
    }

    public void realmSet$searchBookName(final String searchBookName) {
        this.searchBookName = searchBookName;
    }
}

/*
 * Declares the Realm accessors for a Favorite record, which ties a Book and a Chapter to a list of
 * Verses and carries an isExpanded flag.
 */
package io.realm;

import tv.brirodex.bibleesv.data.Book;
import tv.brirodex.bibleesv.data.Chapter;
import tv.brirodex.bibleesv.data.Verse;

public interface FavoriteRealmProxyInterface {
    /**
     * Unlike the other models' string ids, the Favorite id is a long.
     */
    public long realmGet$id();
    public void realmSet$id(long value);
    public Chapter realmGet$chapter();
    public void realmSet$chapter(Chapter value);
    public Book realmGet$book();
    public void realmSet$book(Book value);
    /**
     * The verses are held as a RealmList, so one favorite can hold any number of Verse records.
     */
    public RealmList<Verse> realmGet$verses();
    public void realmSet$verses(RealmList<Verse> value);
    public boolean realmGet$isExpanded();
    public void realmSet$isExpanded(boolean value);
}

/*
 * Declares the Realm accessor pair for each Chapter field: id, bookName and chapterNumber, all
 * held as strings.
 */
package io.realm;

public interface ChapterRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$bookName();
    public void realmSet$bookName(String value);
    public String realmGet$chapterNumber();
    public void realmSet$chapterNumber(String value);
}

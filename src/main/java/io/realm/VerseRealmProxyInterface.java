/*
 * Declares the Realm accessor pair for each Verse field, with every value held as a string.
 */
package io.realm;

public interface VerseRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$bookName();
    public void realmSet$bookName(String value);
    public String realmGet$chapterNumber();
    public void realmSet$chapterNumber(String value);
    public String realmGet$verseNumber();
    public void realmSet$verseNumber(String value);
    public String realmGet$verse();
    public void realmSet$verse(String value);
    /**
     * searchVerse is kept beside verse, the same way Book keeps searchBookName beside bookName.
     */
    public String realmGet$searchVerse();
    public void realmSet$searchVerse(String value);
}

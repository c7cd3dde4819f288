/*
 * Declares the Realm accessor pair, realmGet$ and realmSet$, for each Book field: id, bookName and
 * searchBookName.
 */
package io.realm;

public interface BookRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$bookName();
    public void realmSet$bookName(String value);
    public String realmGet$searchBookName();
    public void realmSet$searchBookName(String value);
}

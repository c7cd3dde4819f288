// Stand-in for Realm's generated-proxy interface: the models test for it with instanceof. The
// stand-in store keeps plain model objects, so nothing implements it and that test stays false.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}

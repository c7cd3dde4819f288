// Stand-in for Realm's RealmObject: the base class of the stored models. An object created or
// read back by the stand-in Realm knows its store, so deleteFromRealm can remove it.
package io.realm;

public abstract class RealmObject {
    /** The store that holds this object; null for a new or detached (copied) object. */
    transient Realm realm;

    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("This object is not managed by Realm");
        }
        realm.remove(this);
    }
}

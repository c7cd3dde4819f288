// Stand-in for Realm's RealmResults: the matches of RealmQuery.findAll in insertion order. They
// are the stored objects themselves; the list is taken when the query runs.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    RealmResults() {
    }
}

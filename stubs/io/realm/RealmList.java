// Stand-in for Realm's RealmList: the list type of a model's to-many link field. The stand-in
// store keeps plain objects, so it is an ordinary list of them, saved with its owner.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {
    public RealmList() {
    }
}

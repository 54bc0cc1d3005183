// Stand-in for Realm's RealmList (in-memory Realm stand-in, see Realm.java): a list whose
// listeners fire after a commit that changed it.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends ArrayList<E> {
    transient List<RealmChangeListener> listeners = new ArrayList<>();

    public void addChangeListener(RealmChangeListener<RealmList<E>> listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmList<E>> listener) {
        listeners.remove(listener);
    }
}

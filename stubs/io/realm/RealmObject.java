// Stand-in for Realm's RealmObject (in-memory Realm stand-in, see Realm.java). The bookkeeping
// fields are transient so that Gson, which reads superclass fields, leaves them alone.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public abstract class RealmObject {
    transient Realm realm;
    transient List<RealmChangeListener> listeners = new ArrayList<>();

    public <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        listeners.add(listener);
    }

    public <E extends RealmObject> void removeChangeListener(RealmChangeListener<E> listener) {
        listeners.remove(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    public void deleteFromRealm() {
        if (realm != null) {
            realm.delete(this);
        }
    }
}

// Stand-in for Realm's RealmResults (in-memory Realm stand-in, see Realm.java): a live view that
// runs its query again on each read, so it stays current; its listeners fire after a commit that
// changed an object of its class.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    final RealmQuery<E> query;
    final List<RealmChangeListener> listeners = new ArrayList<>();

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int index) {
        return query.run().get(index);
    }

    @Override
    public int size() {
        return query.run().size();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listeners.isEmpty()) {
            query.realm.liveResults.add(this);
        }
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            query.realm.liveResults.remove(this);
        }
    }
}

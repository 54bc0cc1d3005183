// Stand-in for Realm's RealmQuery (in-memory Realm stand-in, see Realm.java): equality
// conditions on public fields, combined with "and".
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    final Realm realm;
    final Class<E> clazz;
    /**
     * Conditions are keyed by field name, so a second equalTo on the same field replaces the first
     * rather than adding another condition as Realm does.
     */
    private final Map<String, Object> conditions = new LinkedHashMap<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        conditions.put(field, value);
        return this;
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        conditions.put(field, value);
        return this;
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAllSorted(String field, Sort sort) {
        sortField = field;
        sortOrder = sort;
        return new RealmResults<>(this);
    }

    List<E> run() {
        List<E> found = new ArrayList<>();
        for (RealmObject object : realm.table(clazz)) {
            boolean matches = true;
            for (Map.Entry<String, Object> condition : conditions.entrySet()) {
                matches &= Objects.equals(Realm.read(object, condition.getKey()), condition.getValue());
            }
            if (matches) {
                found.add(clazz.cast(object));
            }
        }
        if (sortField != null) {
            Comparator<E> order = Comparator.comparing(o -> (Comparable) Realm.read(o, sortField),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            found.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
        }
        return found;
    }
}

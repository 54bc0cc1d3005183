// Stand-in for Realm (io.realm), whose core is native and whose build needs a Gradle transformer,
// so neither can run here. This is a small in-memory store with the members the app calls:
// queries by field, upserts by @PrimaryKey that copy into the instance already stored (so objects
// that presenters hold see the change), deletes, and change listeners on objects, lists and
// results that fire on the main looper after each commit that changed them. Realm.init starts an
// empty store, as a fresh install does.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Realm {
    private static Realm defaultInstance;

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Set<Object> changed = new LinkedHashSet<>();
    private Set<Class<?>> changedClasses = new HashSet<>();
    final List<RealmResults<?>> liveResults = new ArrayList<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
        defaultInstance = new Realm();
    }

    /**
     * The configuration is ignored, so deleteRealmIfMigrationNeeded and every other setting has no
     * effect here, whereas Realm keeps it for getDefaultInstance.
     */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    /**
     * This gives null until init has run, where Realm throws, and it hands every caller the same
     * shared instance rather than a new reference-counted one to close.
     */
    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        // Nothing rolls back: if execute throws, its writes stay and commit is skipped, whereas
        // Realm cancels the transaction.
        transaction.execute(this);
        commit();
    }

    /** Runs the transaction later on the main looper, so its writes are not seen on return. */
    public void executeTransactionAsync(final Transaction transaction) {
        // This runs on the main looper, not on a background thread as in Realm.
        handler.post(() -> executeTransaction(transaction));
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (object.realm == this) {
            touch(object);
            return object;
        }
        Field key = primaryKey(object.getClass());
        if (key != null) {
            Object id = read(object, key.getName());
            for (RealmObject stored : table(object.getClass())) {
                if (id != null && id.equals(read(stored, key.getName()))) {
                    copyInto(stored, object);
                    return (E) stored;
                }
            }
        }
        adopt(object);
        table(object.getClass()).add(object);
        touch(object);
        return object;
    }

    void delete(RealmObject object) {
        table(object.getClass()).removeIf(stored -> stored == object);
        touch(object);
        object.realm = null;
    }

    List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    private void touch(Object object) {
        changed.add(object);
        changedClasses.add(object.getClass());
    }

    private void adopt(RealmObject object) {
        object.realm = this;
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                adopt((RealmObject) value);
            } else if (value instanceof RealmList) {
                for (Object item : (RealmList<?>) value) {
                    if (item instanceof RealmObject) {
                        adopt((RealmObject) item);
                    }
                }
            }
        }
    }

    /** Copies source's fields into the stored target, keeping the stored nested objects and lists. */
    private void copyInto(RealmObject target, RealmObject source) {
        touch(target);
        if (target == source) {
            return;
        }
        for (Field field : fields(target.getClass())) {
            Object value = get(field, source);
            Object current = get(field, target);
            if (value instanceof RealmObject && current != null && current.getClass() == value.getClass()) {
                copyInto((RealmObject) current, (RealmObject) value);
            } else if (value instanceof RealmList && current instanceof RealmList) {
                if (current != value) {
                    ((RealmList) current).clear();
                    ((RealmList) current).addAll((RealmList) value);
                }
                touch(current);
            } else {
                set(field, target, value);
            }
        }
        adopt(target);
    }

    /** Notifies the listeners registered at commit time that are still registered when it runs. */
    private void commit() {
        final List<Object[]> calls = new ArrayList<>();
        for (Object object : changed) {
            List<RealmChangeListener> listeners = object instanceof RealmObject
                    ? ((RealmObject) object).listeners : ((RealmList<?>) object).listeners;
            if (!(object instanceof RealmObject) || ((RealmObject) object).realm != null) {
                for (RealmChangeListener listener : listeners) {
                    calls.add(new Object[]{listeners, listener, object});
                }
            }
        }
        for (RealmResults<?> results : liveResults) {
            if (changedClasses.contains(results.query.clazz)) {
                for (RealmChangeListener listener : results.listeners) {
                    calls.add(new Object[]{results.listeners, listener, results});
                }
            }
        }
        changed = new LinkedHashSet<>();
        changedClasses = new HashSet<>();
        if (!calls.isEmpty()) {
            handler.post(() -> {
                for (Object[] call : calls) {
                    if (((List<?>) call[0]).contains(call[1])) {
                        ((RealmChangeListener) call[1]).onChange(call[2]);
                    }
                }
            });
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Object read(Object object, String fieldName) {
        try {
            // getField finds only public fields, so a private field name throws here, though Realm
            // accepts any persisted field.
            return object.getClass().getField(fieldName).get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass(), e);
        }
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

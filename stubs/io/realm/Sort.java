// Stand-in for Realm's Sort (in-memory Realm stand-in, see Realm.java).
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}

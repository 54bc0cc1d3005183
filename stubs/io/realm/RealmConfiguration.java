// Stand-in for Realm's RealmConfiguration (in-memory Realm stand-in, see Realm.java): the
// in-memory store has no schema to migrate, so the configuration holds nothing.
package io.realm;

public class RealmConfiguration {
    public static class Builder {
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}

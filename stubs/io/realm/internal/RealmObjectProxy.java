// Stand-in for Realm's generated-proxy marker: the in-memory stand-in makes no proxies, so no
// model object is ever one.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}

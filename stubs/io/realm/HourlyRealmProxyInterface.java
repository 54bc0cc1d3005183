// Stand-in for the accessor interface Realm generates for Hourly (in-memory Realm stand-in).
package io.realm;

public interface HourlyRealmProxyInterface {
    RealmList realmGet$data();
    String realmGet$icon();
    String realmGet$summary();
    void realmSet$data(RealmList data);
    void realmSet$icon(String icon);
    void realmSet$summary(String summary);
}

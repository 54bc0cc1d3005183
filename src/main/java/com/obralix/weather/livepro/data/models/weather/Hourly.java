/*
 * Realm-stored hourly forecast block: a headline summary and icon plus a RealmList of DataHour
 * rows. Its accessors follow the same proxy pattern as DataHour, with a plain field read in
 * getData.
 */
package com.obralix.weather.livepro.data.models.weather;

import io.realm.HourlyRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Hourly extends RealmObject implements HourlyRealmProxyInterface {
    public String summary;
    public String icon;
    /**
     * Realm keeps linked DataHour rows in a RealmList, so they persist with this object. The list
     * can be null until something assigns it.
     */
    public RealmList<DataHour> data;

    public Hourly() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public RealmList realmGet$data() {
        return data;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public String realmGet$summary() {
        return summary;
    }

    @Override
    public void realmSet$data(RealmList data) {
        this.data = data;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    @Override
    public void realmSet$summary(String summary) {
        this.summary = summary;
    }

    /**
     * Returns the field itself instead of calling realmGet$data.
     */
    public RealmList<DataHour> getData() {
        return data;
    }
}

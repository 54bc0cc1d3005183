/*
 * Stores a daily forecast in Realm: a summary and icon plus a RealmList of DataDay entries.
 * realmGet$data and getData both return that same list reference.
 */
package com.obralix.weather.livepro.data.models.weather;

import io.realm.RealmList;
import io.realm.RealmObject;

public class Daily extends RealmObject {

    public String summary;
    public String icon;
    public RealmList<DataDay> data;

    public RealmList<DataDay> realmGet$data() {
        return data;
    }

    public RealmList<DataDay> getData() {
        return data;
    }
}

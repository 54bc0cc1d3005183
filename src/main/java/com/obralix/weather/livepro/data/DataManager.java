/*
 * Keeps one shared DataManager that sets up the Realm database and app preferences and hands them
 * to the rest of the app. getInstance only creates an empty object, so init must run before
 * getLocalSource, getRealmHelper or getContext return anything but null.
 */
package com.obralix.weather.livepro.data;

import android.content.Context;

import com.obralix.weather.livepro.data.local.prefs.AppPreferences;
import com.obralix.weather.livepro.data.local.realm.RealmHelper;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class DataManager {

    private static DataManager instance;
    private Context context;

    private Realm realm;
    private AppPreferences localSource;
    private RealmHelper realmHelper;

    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }

        return instance;
    }

    private RealmHelper createRealmHelper(Context context, Realm realm) {
        return new RealmHelper(context, realm);
    }

    private AppPreferences createLocalSource(Context context) {
        return new AppPreferences(context);
    }

    private Realm openRealm() {
        return Realm.getDefaultInstance();
    }

    public void init(Context context) {
        this.context = context;

        // Realm must be initialised before the default configuration is set and before any
        // instance is opened. The configuration deletes the stored database instead of migrating
        // it when the schema changes.
        Realm.init(context);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build());

        localSource = createLocalSource(context);

        realm = openRealm();
        realmHelper = createRealmHelper(context, realm);
    }

    public void release() {
    }

    /**
     * Replaces only the preferences; the RealmHelper built in init keeps the context it was given.
     */
    public void setLocalSource(AppPreferences localSource) {
        this.localSource = localSource;
    }

    public Context getContext() {
        return context;
    }

    public AppPreferences getLocalSource() {
        return localSource;
    }

    public RealmHelper getRealmHelper() {
        return realmHelper;
    }
}

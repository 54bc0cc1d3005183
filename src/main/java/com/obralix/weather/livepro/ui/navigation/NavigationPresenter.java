/*
 * Loads the stored AppSettings from the RealmHelper owned by the DataManager singleton and watches
 * them with a Realm change listener. Each change replaces the cached settings object and is
 * forwarded to the attached view, so attachView must come before loadSettings. detachView removes
 * the listener before clearing the view, which stops further callbacks from reaching a detached
 * view.
 */
package com.obralix.weather.livepro.ui.navigation;

import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.local.realm.RealmHelper;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.ui.base.BasePresenter;

import io.realm.RealmChangeListener;

public class NavigationPresenter extends BasePresenter<NavigationContract> {
    private AppSettings settings;
    private RealmChangeListener settingsListener = new RealmChangeListener() {

        @Override
        public void onChange(Object object) {
            // Keeps the latest object so unregisterListener removes the listener from the same
            // instance it was added to.
            settings = (AppSettings) object;
            getView().onSettingsChanged(settings);
        }
    };

    private final RealmHelper realmHelper;

    public NavigationPresenter() {
        realmHelper = DataManager.getInstance().getRealmHelper();
    }

    private void registerListener() {
        if (settings != null) {
            settings.addChangeListener(settingsListener);
        }
    }

    private void unregisterListener() {
        if (settings != null) {
            settings.removeChangeListener(settingsListener);
        }
    }

    @Override
    public void detachView() {
        unregisterListener();
        super.detachView();
    }

    /**
     * Calling this again registers the listener on the newly read settings object.
     */
    public void loadSettings() {
        settings = realmHelper.getAppSettings();
        registerListener();
    }

}

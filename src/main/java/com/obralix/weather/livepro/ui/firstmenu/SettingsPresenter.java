/*
 * Connects the first-run screen to the Realm-backed AppSettings. loadSettings fetches the object,
 * pushes it to the view once and then subscribes to changes. Each setter writes through the realm
 * helper, and the listener then pushes the updated object back. detachView must run before the
 * view goes away so the listener is removed.
 */
package com.obralix.weather.livepro.ui.firstmenu;

import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.ui.base.BasePresenter;

import io.realm.RealmChangeListener;

public class SettingsPresenter extends BasePresenter<FirstMenuView> {

    private AppSettings settings;

    private RealmChangeListener settingsListener = new RealmChangeListener() {
        @Override
        public void onChange(Object element) {
            // Realm passes the changed AppSettings object; a null element is skipped.
            if (element != null) {
                getView().showSettings((AppSettings) element);
            }
        }
    };

    @Override
    public void detachView() {
        if (settings != null) {
            settings.removeChangeListener(settingsListener);
        }
        super.detachView();
    }

    public void loadSettings() {
        settings = DataManager.getInstance().getRealmHelper().getAppSettings();
        if (settings != null) {
            // The view is shown the current values at once, because the listener fires only on
            // later changes.
            getView().showSettings(settings);
            settings.addChangeListener(settingsListener);
        }
    }

    public void setTemperatureUnit(String tempUnit) {
        DataManager.getInstance().getRealmHelper().changeTemperature(tempUnit);
    }


    public void setWindSpeedUnit(String windSpeedUnit) {
        DataManager.getInstance().getRealmHelper().changeWindSpeed(windSpeedUnit);
    }

    public void setLockScreen(boolean status) {
        DataManager.getInstance().getRealmHelper().changeStatusLockScreen(status);
    }

    public void setDailyNotification(boolean status) {
        DataManager.getInstance().getRealmHelper().changeStatusDailyNotification(status);
    }

    public void setOngoingNotification(boolean status) {
        DataManager.getInstance().getRealmHelper().changeStatusOngoingNotification(status);
    }

    public void markSetupDone() {
        // This writes false to the local source's first-settings flag.
        DataManager.getInstance().getLocalSource().saveFirstSettings(false);
    }
}

/*
 * Loads an address's hourly forecast from Realm and keeps the view in sync with it. loadWeather
 * drops any earlier subscription and fetches the hours and AppSettings. It sends the settings
 * first, so the view can build its adapter, then the converted hours, and then subscribes so later
 * writes push fresh rows. It finally picks the background: the wallpaper URL when live wallpaper
 * is on, otherwise a resource resolved from the current weather icon. detachView removes the
 * subscription.
 */
package com.obralix.weather.livepro.ui.hourly;

import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.DataHour;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.ui.base.BasePresenter;
import com.obralix.weather.livepro.util.BackgroundResolver;
import com.obralix.weather.livepro.util.WeatherUtils;

import java.util.ArrayList;

import io.realm.RealmChangeListener;
import io.realm.RealmList;

public class HourlyPresenter extends BasePresenter<HourlyView>{

    private RealmList<DataHour> hours;

    /**
     * On each change the RealmList is converted to a new ArrayList through WeatherUtils.toHourList
     * before it reaches the view.
     */
    private RealmChangeListener changeListener = new RealmChangeListener<RealmList<DataHour>>() {
        @Override
        public void onChange(RealmList<DataHour> element) {
            onHoursChanged(element);
        }

        public void onHoursChanged(RealmList<DataHour> hours) {
            ArrayList<DataHour> hoursData = WeatherUtils.toHourList(hours);
            getView().showHourlyData(hoursData);
        }
    };

    private void addListener() {
        if (hours != null) {
            hours.addChangeListener(changeListener);
        }
    }

    private void removeListener() {
        if (hours != null) {
            hours.removeChangeListener(changeListener);
        }
    }

    @Override
    public void detachView() {
        removeListener();
        super.detachView();
    }

    public void loadWeather(String addressId) {
        if (addressId == null || addressId.isEmpty()) return;
        // The listener must come off the old list before hours is reassigned. Otherwise the old
        // reference is lost and that listener can never be removed.
        removeListener();
        hours = DataManager.getInstance().getRealmHelper().getDataHourByAddressId(addressId);
        AppSettings settings = DataManager.getInstance().getRealmHelper().getAppSettings();
        getView().showSettings(settings);

        ArrayList<DataHour> hoursData = WeatherUtils.toHourList(hours);
        getView().showHourlyData(hoursData);
        addListener();

        WeatherEntity weatherEntity = DataManager.getInstance().getRealmHelper().getWeatherEntity(addressId);
        // With no stored weather entity, the background is left unchanged.
        if (weatherEntity != null) {
            if (settings.realmGet$isLiveWallpaper()) {
                getView().showBackgroundUrl(weatherEntity.realmGet$wallpaper_url());
            } else {
                String iconName = weatherEntity.realmGet$currently().realmGet$icon();
                int backgroundResource = BackgroundResolver.getBackgroundRes(iconName);
                getView().showBackgroundResource(backgroundResource);
            }
        }
    }
}

/*
 * Callbacks through which WidgetPresenter drives a widget display: the address list and position,
 * the selected address, settings, weather, wallpaper URL, refresh state, a delayed reload in
 * milliseconds, location detection and button updates. WidgetRemoteViewsFactory implements it.
 */
package com.obralix.weather.livepro.ui.widget;

import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.ui.base.MvpView;

import java.util.ArrayList;

public interface WidgetView extends MvpView {

    void detectLocation();

    void setPosition(int position);

    void delayReload(long time);

    void setAddress(Address address);

    void applySettings(AppSettings appSettings);

    void applyWeather(WeatherEntity weatherEntity);

    void setBackgroundUrl(String url);

    void setAddressList(ArrayList<Address> addresses);

    void setRefreshing(boolean refreshing);

    void updateButtons();
}

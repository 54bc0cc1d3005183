/*
 * Callbacks the presenter uses to push data to the lock screen service, which implements them;
 * onNoAddress also acts as the stop signal, because the service stops itself on it.
 */
package com.obralix.weather.livepro.ui.lockscreen;

import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.ui.base.MvpView;

public interface LockScreenView extends MvpView {
    void onWeatherChanged(WeatherEntity entity);
    void onSettingsChanged(AppSettings appSettings);
    void onNoAddress();
    void onAddressChanged(Address address);
    void scheduleAlarm(int alarmId, int hour, int minute);
}

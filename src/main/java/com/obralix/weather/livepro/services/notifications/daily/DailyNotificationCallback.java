/*
 * Defines what the daily notification presenter can ask of its view: stop ends the service, and
 * scheduleNotification posts one notification for the given settings and weather.
 */
package com.obralix.weather.livepro.services.notifications.daily;

import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.ui.base.MvpView;

public interface DailyNotificationCallback extends MvpView {

    void stop();

    void scheduleNotification(AppSettings appSettings, WeatherEntity weatherEntity);
}

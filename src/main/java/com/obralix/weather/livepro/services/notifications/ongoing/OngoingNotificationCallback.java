/*
 * Defines what the ongoing notification presenter can ask of its view: show or cancel the
 * notification, stop the service, schedule the next periodic update and start location lookup.
 */
package com.obralix.weather.livepro.services.notifications.ongoing;

import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.ui.base.MvpView;

public interface OngoingNotificationCallback extends MvpView {
    void showNotification(AppSettings appSettings, String formattedAddress, WeatherEntity weatherEntity);
    void stopNotification();
    void scheduleUpdate();
    void startLocationService();
    void cancelNotification();
}

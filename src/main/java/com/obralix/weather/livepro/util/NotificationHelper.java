/*
 * Builds the app's two notifications, both of which open MainActivity. showDailyNotification posts
 * a plain dismissible text notification under the caller's id. showOngoingNotification posts a
 * custom RemoteViews layout under the fixed ongoingNotificationId, so each call replaces the
 * previous one. Both read temperature from the weather data in Fahrenheit and convert it with
 * WeatherUtils.fahrenheitToCelsius when the setting asks for Celsius. The ongoing one also picks a
 * small icon level from the rounded temperature.
 */
package com.obralix.weather.livepro.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.Currently;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.ui.main.MainActivity;

public class NotificationHelper {
    /**
     * A fixed id means every call to showOngoingNotification updates the same notification in
     * place.
     */
    public static int ongoingNotificationId = 112233;

    public static void showDailyNotification(Context context, int notificationId, AppSettings settings, WeatherEntity weatherResponse) {

        // Nothing is posted when daily notifications are off or there is no weather data.
        if (settings.realmGet$isDailyNotification() && weatherResponse != null) {

            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Request code 0 with FLAG_UPDATE_CURRENT gives both notifications one shared
            // PendingIntent for MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Currently currently = weatherResponse.realmGet$currently();

            // The Fahrenheit text is built first and replaced only when the setting is exactly
            // "C". Example: 71.6 gives "72°F (...)", or "22°C (...)" after conversion.
            String notificationText = Math.round(currently.realmGet$temperature()) +
                    "\u00B0F (" + WeatherUtils.getConditionText(currently.realmGet$summary(), context) + ")";

            if (settings.realmGet$temperature().equals("C")) {
                notificationText = Math.round(WeatherUtils.fahrenheitToCelsius(currently.realmGet$temperature())) +
                        "\u00B0C (" + WeatherUtils.getConditionText(currently.realmGet$summary(), context) + ")";
            }
            int smallIcon = WeatherUtils.getWeatherIconRes(currently.realmGet$icon(), false);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = new NotificationCompat.Builder(context)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(weatherResponse.realmGet$addressFormatted())
                    .setContentText(notificationText)
                    .setSmallIcon(smallIcon)
                    .build();
            // These flags are added to the built notification: it clears when tapped and uses the
            // default sound and vibration.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            notificationManager.notify(notificationId, notification);
        }
    }


    @TargetApi(16)
    public static void showOngoingNotification(Context context, String addressName, AppSettings appSettings, WeatherEntity weatherResponse) {

        if (appSettings.realmGet$isOngoingNotification()) {

            // A background is picked if none has been chosen yet, so the image view never gets id
            // 0.
            if (WeatherUtils.backgroundRes == 0)
                WeatherUtils.chooseRandomBackground();
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_custom_notification);

            remoteViews.setTextViewText(R.id.tv_notification_address_name, addressName);
            // Shows the raw unit setting string next to the temperature.
            remoteViews.setTextViewText(R.id.tv_notification_temperature_type, appSettings.realmGet$temperature());
            remoteViews.setImageViewResource(R.id.iv_notification_background, WeatherUtils.backgroundRes);


            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(context);
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
            builder.setContent(remoteViews);
            builder.setOngoing(true);

            if (weatherResponse != null) {
                Currently currently = weatherResponse.realmGet$currently();
                String currentSummary = WeatherUtils.getConditionText(currently.realmGet$summary(), context);
                int roundedTemperature = 0;
                int temperatureIndex = 0;
                // The level passed to setSmallIcon is the rounded temperature for values of zero
                // and above. Below zero, Fahrenheit maps to 140 minus the value, so -5 becomes
                // 145. Celsius maps to 60 minus the value, so -3 becomes 63. Only the exact
                // setting "F" takes the Fahrenheit path; any other value is converted to Celsius.
                if (appSettings.realmGet$temperature().equals("F")) {
                    roundedTemperature = (int) Math.round(currently.realmGet$temperature());
                    if (roundedTemperature < 0)
                        temperatureIndex = 140 - roundedTemperature;
                    else
                        temperatureIndex = roundedTemperature;
                } else {
                    roundedTemperature = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currently.realmGet$temperature()));
                    if (roundedTemperature < 0)
                        temperatureIndex = 60 - roundedTemperature;
                    else
                        temperatureIndex = roundedTemperature;
                }

                // The level-list drawable follows the same unit test as the index above, so the
                // level and the drawable always agree.
                if (appSettings.realmGet$temperature().equals("F")) {
                    builder.setSmallIcon(R.drawable.temp_image_f, temperatureIndex);
                } else {
                    builder.setSmallIcon(R.drawable.temp_image_c, temperatureIndex);
                }

                remoteViews.setTextViewText(R.id.tv_notification_weather_summary, currentSummary);
                remoteViews.setTextViewText(R.id.tv_notification_temperature, String.valueOf(roundedTemperature));
                // This replaces the addressName set from the parameter with the response's
                // formatted address.
                remoteViews.setTextViewText(R.id.tv_notification_address_name, weatherResponse.realmGet$addressFormatted());
                remoteViews.setImageViewResource(R.id.iv_large_weather, WeatherUtils.getWeatherIconRes(currently.realmGet$icon(), true));
            } else {

                // With no weather data, the view shows placeholders and keeps the addressName
                // passed in.
                builder.setSmallIcon(R.drawable.cloudy_mini);

                remoteViews.setTextViewText(R.id.tv_notification_weather_summary, "--");
                remoteViews.setTextViewText(R.id.tv_notification_temperature, "--");
                remoteViews.setImageViewResource(R.id.iv_large_weather, R.drawable.cloudy_detail);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = builder.build();
            // Assigning rather than OR-ing leaves FLAG_NO_CLEAR as the only flag on the built
            // notification.
            notification.flags = Notification.FLAG_NO_CLEAR;
            notificationManager.notify(ongoingNotificationId, notification);
        }

    }

}

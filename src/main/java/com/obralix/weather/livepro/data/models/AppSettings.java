package com.obralix.weather.livepro.data.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AppSettings extends RealmObject {
    @PrimaryKey
    public String id;
    public String temperature;
    public String windSpeed;
    public String timeFormat;
    public boolean isLockScreen;
    public boolean isLiveWallpaper;
    public boolean isDailyNotification;
    public boolean isOngoingNotification;

    /**
     * Defaults are Fahrenheit, miles per hour, a 12-hour clock, and the lock screen and live
     * wallpaper off. The notification flags keep Java's false default.
     */
    public AppSettings() {
        temperature = "F";
        windSpeed = "Mph";
        timeFormat = "12h";
        isLockScreen = false;
        isLiveWallpaper = false;
    }
}

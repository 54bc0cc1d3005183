/*
 * Stores app preferences in Realm under a string id: temperature, wind speed and time format as
 * strings, plus four on/off switches. The constructor defaults these to "F", "Mph" and "12h" and
 * turns lock screen and live wallpaper off. It does not set the two notification flags, so they
 * start false as Java booleans do. Values are read through the is… and realmGet$ accessors and
 * changed through the setters, all acting on the public fields.
 */
package com.obralix.weather.livepro.data.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AppSettings extends RealmObject {
    @PrimaryKey
    public String id;
    /**
     * These are free-form strings. Apart from the defaults "F", "Mph" and "12h", the setters
     * accept any value.
     */
    public String temperature;
    public String windSpeed;
    public String timeFormat;
    public boolean isLockScreen;
    public boolean isLiveWallpaper;
    public boolean isDailyNotification;
    public boolean isOngoingNotification;

    public AppSettings() {
        temperature = "F";
        windSpeed = "Mph";
        timeFormat = "12h";
        isLockScreen = false;
        isLiveWallpaper = false;
    }

    public boolean isLiveWallpaper() {
        return isLiveWallpaper;
    }

    public boolean isLockScreen() {
        return isLockScreen;
    }

    public boolean isOngoingNotification() {
        return isOngoingNotification;
    }

    /**
     * The realmGet$ readers return the same booleans as the is… getters above. Among the methods,
     * only realmGet$ reads isDailyNotification and the three strings.
     */
    public boolean realmGet$isDailyNotification() {
        return isDailyNotification;
    }

    public boolean realmGet$isLiveWallpaper() {
        return isLiveWallpaper;
    }

    public boolean realmGet$isLockScreen() {
        return isLockScreen;
    }

    public boolean realmGet$isOngoingNotification() {
        return isOngoingNotification;
    }

    public String realmGet$temperature() {
        return temperature;
    }

    public String realmGet$timeFormat() {
        return timeFormat;
    }

    public String realmGet$windSpeed() {
        return windSpeed;
    }

    public void setDailyNotification(boolean isDailyNotification) {
        this.isDailyNotification = isDailyNotification;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLiveWallpaper(boolean isLiveWallpaper) {
        this.isLiveWallpaper = isLiveWallpaper;
    }

    public void setLockScreen(boolean isLockScreen) {
        this.isLockScreen = isLockScreen;
    }

    public void setOngoingNotification(boolean isOngoingNotification) {
        this.isOngoingNotification = isOngoingNotification;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }
}

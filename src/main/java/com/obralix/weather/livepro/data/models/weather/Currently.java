/*
 * Stores a snapshot of current weather conditions in Realm: time, summary, icon and numeric
 * readings, with several values kept as strings. No constructor or setters are defined, so the
 * fields are written directly. They are read through the realmGet$ accessors or through getTime
 * and getSummary.
 */
package com.obralix.weather.livepro.data.models.weather;

import io.realm.RealmObject;

public class Currently extends RealmObject{

    public long time;
    public String summary;
    public String icon;
    public String precipType;
    public double temperature;
    public double apparentTemperature;
    public double dewPoint;
    public double humidity;
    public double pressure;
    public double windSpeed;
    /**
     * precipIntensity, precipProbability, cloudCover and ozone are Strings, not doubles, so
     * callers must parse them before doing any arithmetic.
     */
    public String precipIntensity;
    public String precipProbability;
    public double windBearing;
    public String cloudCover;
    public double visibility;
    public String ozone;

    public String realmGet$cloudCover() {
        return cloudCover;
    }

    public double realmGet$humidity() {
        return humidity;
    }

    public String realmGet$icon() {
        return icon;
    }

    public String realmGet$ozone() {
        return ozone;
    }

    public String realmGet$summary() {
        return summary;
    }

    public double realmGet$temperature() {
        return temperature;
    }

    public long realmGet$time() {
        return time;
    }

    public double realmGet$windSpeed() {
        return windSpeed;
    }

    /**
     * getTime and getSummary return the same fields as realmGet$time and realmGet$summary.
     */
    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }
}

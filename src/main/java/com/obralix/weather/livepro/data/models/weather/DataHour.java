/*
 * Plain model of one hourly weather reading that Realm stores as an object. Callers can set the
 * public fields directly, or go through the realmGet$/realmSet$ pairs. When Realm hands back a
 * managed instance, a generated proxy subclass overrides those pairs to read and write the
 * database. Every pair is a bare pass-through to its field on this class.
 */
package com.obralix.weather.livepro.data.models.weather;

import io.realm.DataHourRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class DataHour extends RealmObject implements DataHourRealmProxyInterface {

    /**
     * Kept as a raw long. The shown code does not convert it to a date.
     */
    public long time;
    public String summary;
    public String icon;
    public double precipIntensity;
    /**
     * Held as text even though the other precipitation value, precipIntensity, is a double, so
     * callers must parse it before doing arithmetic.
     */
    public String precipProbability;
    public String precipType;
    public double temperature;
    public double apparentTemperature;
    public double dewPoint;
    public double humidity;
    public double pressure;
    public double windSpeed;
    public double windBearing;
    /**
     * Like ozone below, cloud cover is stored as a String rather than a number.
     */
    public String cloudCover;
    public String ozone;
    public double visibility;

    /**
     * Realm builds managed objects through a proxy subclass, and that proxy needs its Realm
     * context injected during construction. A plain new DataHour() is not a proxy, so it skips
     * this step and stays an unmanaged object.
     */
    public DataHour() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Realm calls the accessors under this interface. On this base class each one simply returns
     * or assigns the matching field.
     */
    @Override
    public double realmGet$apparentTemperature() {
        return apparentTemperature;
    }

    @Override
    public String realmGet$cloudCover() {
        return cloudCover;
    }

    @Override
    public double realmGet$dewPoint() {
        return dewPoint;
    }

    @Override
    public double realmGet$humidity() {
        return humidity;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public String realmGet$ozone() {
        return ozone;
    }

    @Override
    public double realmGet$precipIntensity() {
        return precipIntensity;
    }

    @Override
    public String realmGet$precipProbability() {
        return precipProbability;
    }

    @Override
    public String realmGet$precipType() {
        return precipType;
    }

    @Override
    public double realmGet$pressure() {
        return pressure;
    }

    @Override
    public String realmGet$summary() {
        return summary;
    }

    @Override
    public double realmGet$temperature() {
        return temperature;
    }

    @Override
    public long realmGet$time() {
        return time;
    }

    @Override
    public double realmGet$visibility() {
        return visibility;
    }

    @Override
    public double realmGet$windBearing() {
        return windBearing;
    }

    @Override
    public double realmGet$windSpeed() {
        return windSpeed;
    }

    /**
     * Setters mirror the getters above, one per persisted field. None of them validate or convert
     * the value they store.
     */
    @Override
    public void realmSet$apparentTemperature(double apparentTemperature) {
        this.apparentTemperature = apparentTemperature;
    }

    @Override
    public void realmSet$cloudCover(String cloudCover) {
        this.cloudCover = cloudCover;
    }

    @Override
    public void realmSet$dewPoint(double dewPoint) {
        this.dewPoint = dewPoint;
    }

    @Override
    public void realmSet$humidity(double humidity) {
        this.humidity = humidity;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    @Override
    public void realmSet$ozone(String ozone) {
        this.ozone = ozone;
    }

    @Override
    public void realmSet$precipIntensity(double precipIntensity) {
        this.precipIntensity = precipIntensity;
    }

    @Override
    public void realmSet$precipProbability(String precipProbability) {
        this.precipProbability = precipProbability;
    }

    @Override
    public void realmSet$precipType(String precipType) {
        this.precipType = precipType;
    }

    @Override
    public void realmSet$pressure(double pressure) {
        this.pressure = pressure;
    }

    @Override
    public void realmSet$summary(String summary) {
        this.summary = summary;
    }

    @Override
    public void realmSet$temperature(double temperature) {
        this.temperature = temperature;
    }

    @Override
    public void realmSet$time(long time) {
        this.time = time;
    }

    @Override
    public void realmSet$visibility(double visibility) {
        this.visibility = visibility;
    }

    @Override
    public void realmSet$windBearing(double windBearing) {
        this.windBearing = windBearing;
    }

    @Override
    public void realmSet$windSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }
}

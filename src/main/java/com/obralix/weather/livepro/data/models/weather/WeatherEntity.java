/*
 * Top-level Realm record for one location's forecast. It holds the address, coordinates, timezone
 * and update time, with links to Currently, Hourly and Daily child objects and a string id as
 * primary key. The constructor gives the five descriptive strings empty defaults so they never
 * start out null. The realmGet$/realmSet$ pairs serve Realm's proxy, and the plain getX/setX
 * methods read and write the public fields directly.
 */
package com.obralix.weather.livepro.data.models.weather;

import io.realm.RealmObject;
import io.realm.WeatherEntityRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class WeatherEntity extends RealmObject implements WeatherEntityRealmProxyInterface {
    @PrimaryKey
    public String id;
    public String address_id;
    public String addressFormatted;
    public Currently currently;
    public Hourly hourly;
    public Daily daily;
    public String timezone;
    public String offset;
    /**
     * Kept as a raw long. The shown code does not say what unit it uses.
     */
    public long updated;
    public double latitude;
    public double longitude;
    public String wallpaper_url;

    /**
     * As in the other models, a proxy instance has its Realm context injected before any field is
     * touched.
     */
    public WeatherEntity() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The string defaults go through realmSet$ rather than direct assignment, so that on a
        // proxy the override receives them. id, the three child links and the numeric fields keep
        // Java defaults (null or 0).
        realmSet$address_id("");
        realmSet$addressFormatted("");
        realmSet$timezone("");
        realmSet$offset("");
        realmSet$wallpaper_url("");
    }

    @Override
    public String realmGet$addressFormatted() {
        return addressFormatted;
    }

    @Override
    public String realmGet$address_id() {
        return address_id;
    }

    @Override
    public Currently realmGet$currently() {
        return currently;
    }

    @Override
    public Daily realmGet$daily() {
        return daily;
    }

    @Override
    public Hourly realmGet$hourly() {
        return hourly;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$offset() {
        return offset;
    }

    @Override
    public String realmGet$timezone() {
        return timezone;
    }

    @Override
    public long realmGet$updated() {
        return updated;
    }

    @Override
    public String realmGet$wallpaper_url() {
        return wallpaper_url;
    }

    @Override
    public void realmSet$addressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    @Override
    public void realmSet$address_id(String address_id) {
        this.address_id = address_id;
    }

    @Override
    public void realmSet$currently(Currently currently) {
        this.currently = currently;
    }

    @Override
    public void realmSet$daily(Daily daily) {
        this.daily = daily;
    }

    @Override
    public void realmSet$hourly(Hourly hourly) {
        this.hourly = hourly;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$offset(String offset) {
        this.offset = offset;
    }

    @Override
    public void realmSet$timezone(String timezone) {
        this.timezone = timezone;
    }

    @Override
    public void realmSet$updated(long updated) {
        this.updated = updated;
    }

    @Override
    public void realmSet$wallpaper_url(String wallpaper_url) {
        this.wallpaper_url = wallpaper_url;
    }

    /**
     * The convenience getters below read the public fields directly. They do not call the
     * realmGet$ methods.
     */
    public String getAddress_id() {
        return address_id;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Daily getDaily() {
        return daily;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public long getUpdated() {
        return updated;
    }

    public String getWallpaper_url() {
        return wallpaper_url;
    }

    /**
     * These setters also assign fields directly. Only some fields have one; the rest are written
     * through their public fields or realmSet$.
     */
    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public void setWallpaper_url(String wallpaper_url) {
        this.wallpaper_url = wallpaper_url;
    }
}

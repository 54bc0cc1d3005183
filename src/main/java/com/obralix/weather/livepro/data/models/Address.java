/*
 * Stores a saved location in Realm under a string id, with place names, coordinates, timestamps,
 * flags and an int priority. The no-arg constructor sets explicit defaults on every field except
 * id, created and updated, so a new object can be built without filling most fields. Values are
 * read and changed through the public fields, plain getters and setters, or the
 * realmGet$/realmSet$ accessors, and all of these act on the same fields.
 */
package com.obralix.weather.livepro.data.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Address extends RealmObject implements Cloneable {
  @PrimaryKey
  public String id;

  /**
   * Defaults to 2 in the constructor. Nothing here bounds it, so setPriority accepts any int.
   */
  public int priority;

  public boolean isActive;

  public boolean isAds;

  public boolean isCurrentAddress;

  public boolean fromLocationService;

  public String formattedAddress;

  public String country;

  public String country_code;

  public String continent;

  public String continent_code;

  public String city;

  public String timezone;

  public String currency;

  public double latitude;

  public double longitude;

  public String wallpaper_url;

  /**
   * The constructor does not set created or updated, so both stay 0 until setCreated or setUpdated
   * is called.
   */
  public long created;

  public long updated;

  /**
   * A new Address is active and is not marked as current, ads or location-service sourced. Every
   * text field is empty rather than null, and the coordinates are 0,0. Because 0,0 is also a real
   * point, latitude and longitude alone cannot tell an unset location from one placed there.
   */
  public Address() {
    priority = 2;
    isActive = true;
    isCurrentAddress = false;
    isAds = false;
    fromLocationService = false;

    formattedAddress = "";
    country = "";
    country_code = "";
    continent = "";
    continent_code = "";
    city = "";
    timezone = "";
    currency = "";
    latitude = 0;
    longitude = 0;
    wallpaper_url = "";
  }

  public String getCountry() {
    return country;
  }

  public String getFormattedAddress() {
    return formattedAddress;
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

  public boolean isAds() {
    return isAds;
  }

  public boolean isCurrentAddress() {
    return isCurrentAddress;
  }

  /**
   * Each realmGet$ accessor reads the same field as its plain counterpart; for example,
   * realmGet$country and getCountry both return country.
   */
  public String realmGet$city() {
    return city;
  }

  public String realmGet$country() {
    return country;
  }

  public long realmGet$created() {
    return created;
  }

  public String realmGet$formattedAddress() {
    return formattedAddress;
  }

  public String realmGet$id() {
    return id;
  }

  public boolean realmGet$isAds() {
    return isAds;
  }

  public boolean realmGet$isCurrentAddress() {
    return isCurrentAddress;
  }

  public double realmGet$latitude() {
    return latitude;
  }

  public double realmGet$longitude() {
    return longitude;
  }

  public int realmGet$priority() {
    return priority;
  }

  public String realmGet$timezone() {
    return timezone;
  }

  /**
   * Each realmSet$ method writes the same field as the matching set method below, so either form
   * changes the object in the same way.
   */
  public void realmSet$country(String country) {
    this.country = country;
  }

  public void realmSet$formattedAddress(String formattedAddress) {
    this.formattedAddress = formattedAddress;
  }

  public void realmSet$id(String id) {
    this.id = id;
  }

  public void realmSet$latitude(double latitude) {
    this.latitude = latitude;
  }

  public void realmSet$longitude(double longitude) {
    this.longitude = longitude;
  }

  public void setActive(boolean isActive) {
    this.isActive = isActive;
  }

  public void setAds(boolean isAds) {
    this.isAds = isAds;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public void setCreated(long created) {
    this.created = created;
  }

  public void setCurrentAddress(boolean isCurrentAddress) {
    this.isCurrentAddress = isCurrentAddress;
  }

  public void setFormattedAddress(String formattedAddress) {
    this.formattedAddress = formattedAddress;
  }

  public void setFromLocationService(boolean fromLocationService) {
    this.fromLocationService = fromLocationService;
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

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void setUpdated(long updated) {
    this.updated = updated;
  }
}

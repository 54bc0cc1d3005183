package com.obralix.weather.livepro.data.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity keyed by id; the constructor fills every other field but leaves id for the caller
 * to assign.
 */
public class Address extends RealmObject implements Cloneable {
  @PrimaryKey
  public String id;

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

  public long created;

  public long updated;

  /**
   * Realm needs this no-argument constructor. Text fields start empty instead of null, and the
   * coordinates start at 0,0.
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
}

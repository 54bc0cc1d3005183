/*
 * Mutable row data for a location, with a selection flag that starts false.
 */
package com.obralix.weather.livepro.ui.dailynotification.model;

public class LocationItem {

    public String name;
    public String addressId;
    public double longitude;
    public double latitude;
    public boolean selected = false;
}

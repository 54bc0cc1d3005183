package com.obralix.weather.livepro.ui.dailynotification.model;

/**
 * Row model for location selection; selected starts false.
 */
public class LocationItem {

    public String name;
    public String address;
    public double longitude;
    public double latitude;
    public boolean selected = false;
}

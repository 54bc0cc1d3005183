package com.obralix.weather.livepro.ui.search.models;

import java.util.ArrayList;

/**
 * One geocoding result: its full name, its components and its position.
 */
public class AddressComponent {
    public String formatted_address;
    public ArrayList<Components> address_components;
    public Geometry geometry;

    public static class Geometry {
        public Location location;
    }

    public static class Location {
        public double lat;
        public double lng;
    }
}

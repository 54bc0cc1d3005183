package com.obralix.weather.livepro.ui.search.models;

import java.util.ArrayList;

/**
 * One part of a geocoding result, such as a locality or a country, with its kinds in types.
 */
public class Components {
    public String long_name;
    public String short_name;
    public ArrayList<String> types;
}

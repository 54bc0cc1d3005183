package com.obralix.weather.livepro.ui.search.models;

import java.util.ArrayList;

/**
 * Gson shape of a geocoding reply: status and one entry per place found.
 */
public class ResultSearch {
    public ArrayList<AddressComponent> results;
    public String status;
}

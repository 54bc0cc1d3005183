/*
 * Wraps a list of AddressLocation results, null until assigned.
 */
package com.obralix.weather.livepro.data.models;

import java.util.ArrayList;

public class CurrentLocation {
    public ArrayList<AddressLocation> results;
}

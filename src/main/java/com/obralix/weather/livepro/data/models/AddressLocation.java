/*
 * Holds one location result: a list of Components and a formatted_address string, both null until
 * assigned.
 */
package com.obralix.weather.livepro.data.models;

import com.obralix.weather.livepro.ui.search.models.Components;

import java.util.ArrayList;

public class AddressLocation {
    public ArrayList<Components> address_components;
    public String formatted_address;
}

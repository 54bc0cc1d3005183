/*
 * Declares the callback used when a search result row is picked.
 */
package com.obralix.weather.livepro.ui.search;

import com.obralix.weather.livepro.ui.search.models.AddressComponent;

public interface AddressSelectListener {
    void onAddressSelected(AddressComponent component);
}

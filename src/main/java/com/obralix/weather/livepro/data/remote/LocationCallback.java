/*
 * Reports a location lookup as a string on success or an error text on failure.
 */
package com.obralix.weather.livepro.data.remote;

public interface LocationCallback {
    void onAddressFound(String addressId);

    void onAddressError(String error);
}

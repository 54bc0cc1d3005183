/*
 * Reports whether weather for an address id was loaded or ended with an error text.
 */
package com.obralix.weather.livepro.data.remote;

public interface WeatherCallback {
    void onWeatherLoaded(String addressId);

    void onWeatherFailed(String error);
}

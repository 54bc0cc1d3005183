package com.obralix.weather.livepro.ui.main.weather;

import com.obralix.weather.livepro.data.models.Address;

import java.io.Serializable;

/**
 * Callbacks from an address page to its host. Because it extends Serializable, every implementing
 * class is a Serializable type.
 */
public interface AddressFragmentListener extends Serializable {

    void onRefreshRequested();

    void onSettingsRequested();

    void onAboutRequested();

    void onAddressSelected(Address address);

    void onWeatherUpdated( String actionType, String timeZone );

    void onLocationUpdated(String currentCondition,String city);

    void onLocationDisabled();

    void onWeatherRefresh();

    void onForecastOpened();

    void onDetailsClosed();

    void onPageChanged();
}

/*
 * Actions that address pages and detail views report to their host, such as opening forecasts,
 * menus and location screens or requesting location or overlay permission; it extends
 * Serializable.
 */
package com.obralix.weather.livepro.ui.main.weather;

import com.obralix.weather.livepro.data.models.Address;

import java.io.Serializable;

public interface AddressFragmentListener extends Serializable {

    void onGiftClicked();

    void onOverlayPermissionRequested();

    void onCurrentLocationRequested();

    void onAddressSelected(Address address);

    void openHourlyForecast(String addressId, String timeZone);

    void openDailyForecast(String addressId, String timeZone);

    void onLocationDisabled();

    void openNavigationMenu();

    void disallowPagerIntercept();

    void openMyLocations();

    void loadAllDetailViews();
}

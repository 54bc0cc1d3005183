/*
 * Keeps a widget view in step with stored settings, addresses and weather, and drives the network
 * work behind them. start loads app settings and the ad-free address list from DataManager's Realm
 * helper, hands both to the view and attaches Realm change listeners. showAddressAt then picks the
 * selected address and either starts location detection or loads its cached WeatherEntity,
 * fetching fresh weather when none is cached. Results of AddressDetector and WeatherFetcher come
 * back through the callback methods, which stop the refresh indicator and reload the cached
 * entity. The view must be attached before start, and detachView removes the listeners.
 */
package com.obralix.weather.livepro.ui.widget;

import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.data.remote.LocationCallback;
import com.obralix.weather.livepro.data.remote.WallpaperCallback;
import com.obralix.weather.livepro.data.remote.WeatherCallback;
import com.obralix.weather.livepro.data.remote.task.AddressDetector;
import com.obralix.weather.livepro.data.remote.task.WeatherFetcher;
import com.obralix.weather.livepro.ui.base.BasePresenter;
import com.obralix.weather.livepro.util.WeatherUtils;

import com.utility.Logger;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

public class WidgetPresenter extends BasePresenter<WidgetView> implements LocationCallback, WallpaperCallback, WeatherCallback {
    /**
     * Coordinates of the selected address; the pair 0,0 is read as "no coordinates yet", which
     * routes updateWeather and showAddressAt to location detection instead of a weather fetch.
     */
    private double latitude = 0;
    private double longitude = 0;

    /**
     * Live Realm query of the addresses, kept as a field so its change listener can be removed in
     * detachView.
     */
    private RealmResults<Address> addresses;
    private ArrayList<Address> addressList = new ArrayList<>();
    /**
     * Size of the list last handed to the view, compared by hasAddressCountChanged so the listener
     * pushes a new list only when the count differs; an edit that keeps the count is not
     * forwarded.
     */
    private int addressCount = 0;
    private AppSettings appSettings;
    /**
     * Cached weather of the selected address, and the object weatherListener is registered on;
     * null means nothing is cached, which leads to a fetch.
     */
    private WeatherEntity weatherEntity;
    /**
     * Id of the selected address; while it is empty, loadAddressDetails, refreshWeather and
     * updateWeather do nothing.
     */
    private String addressId = "";
    private String addressName = "";
    private String country = "";

    private WeatherFetcher weatherUpdater;
    private AddressDetector addressUpdater;

    private RealmChangeListener addressesListener = new RealmChangeListener<RealmResults<Address>>() {
        @Override
        public void onChange(RealmResults<Address> addresses) {
            onAddressesChanged(addresses);
        }

        void onAddressesChanged(RealmResults<Address> addresses) {
            Logger.debug("element: " + addresses.size());
            if (addresses != null) {
                // Only a change in the number of addresses refreshes the buttons and the list; the
                // factory's setAddressList then re-selects the shown address.
                if (hasAddressCountChanged(addresses)) {
                    if (getView() != null) {
                        getView().updateButtons();
                        getView().setAddressList(toAddressList(addresses));
                    }
                }
            }
        }
    };

    private RealmChangeListener settingsListener = new RealmChangeListener<AppSettings>() {
        @Override
        public void onChange(AppSettings settings) {
            onSettingsChanged(settings);
        }

        void onSettingsChanged(AppSettings settings) {
            if (settings != null) {
                if (getView() != null) {
                    getView().applySettings(settings);
                }
            }
        }
    };

    private RealmChangeListener weatherListener = new RealmChangeListener<WeatherEntity>() {
        @Override
        public void onChange(WeatherEntity entity) {
            onWeatherChanged(entity);
        }

        void onWeatherChanged(WeatherEntity entity) {
            if (entity != null) {
                if (getView() != null) {
                    // The formatted address stored with the weather replaces the name taken from
                    // the Address record.
                    addressName = entity.realmGet$addressFormatted();
                    getView().applyWeather(entity);
                }
            }
            // With no entity held, a change notification still leads to a fresh fetch for the
            // selected address.
            if (weatherEntity == null) {
                updateWeather();
            }
        }
    };


    public WidgetPresenter() {
        // The presenter passes itself as the callback, so task results return through the callback
        // methods of this class.
        weatherUpdater = new WeatherFetcher(this, this);
        addressUpdater = new AddressDetector(this);
    }

    /**
     * Also records the count for hasAddressCountChanged and sets
     * WeatherUtils.addressCountWithoutAds to it. The factory uses that value to wrap next/previous
     * and to show the arrows.
     */
    private ArrayList<Address> toAddressList(RealmResults<Address> list) {
        addressList = WeatherUtils.toSortedList(list);
        addressCount = addressList.size();
        WeatherUtils.addressCountWithoutAds = addressList.size();
        return addressList;
    }

    private boolean hasAddressCountChanged(RealmResults<Address> list) {
        return addressCount != list.size();
    }

    /**
     * Copies coordinates, name and country of the selected address from Realm into the fields;
     * onAddressFound uses it once detection has stored coordinates for an address that had 0,0.
     */
    private void loadAddressDetails() {
        if (!addressId.isEmpty()) {
            Address address = DataManager.getInstance().getRealmHelper().getAddressById(addressId);
            if (address != null) {
                this.latitude = address.realmGet$latitude();
                this.longitude = address.realmGet$longitude();
                this.addressName = address.realmGet$formattedAddress();
                this.country = address.realmGet$country();
                Logger.debug("address_name: " + addressName);
            }
        }
    }

    /**
     * Shows the cached weather for the selected address and fetches only when none is stored, so
     * repeated calls do not reach the network while a cached entity exists.
     */
    private void refreshWeather() {
        if (!addressId.isEmpty()) {
            loadWeatherEntity();
            if (weatherEntity == null) {
                updateWeather();
            }
        }
    }

    /**
     * The listener comes off the old entity before the field is replaced, else the old object
     * would keep calling back. The view gets the entity even when it is null, which shows its
     * placeholder. Requires an attached view.
     */
    private void loadWeatherEntity() {
        removeWeatherListener();
        weatherEntity = DataManager.getInstance().getRealmHelper().getWeatherEntity(addressId);
        getView().applyWeather(weatherEntity);
        addWeatherListener();
    }

    /**
     * Removing first keeps the same listener from being registered twice on one entity.
     */
    private void addWeatherListener() {
        removeWeatherListener();
        if (weatherEntity != null) {
            weatherEntity.addChangeListener(weatherListener);
        }
    }

    private void removeWeatherListener() {
        if (weatherEntity != null) {
            weatherEntity.removeChangeListener(weatherListener);
        }
    }

    private void addRealmListeners() {
        if (addresses != null) addresses.addChangeListener(addressesListener);
        if (appSettings != null) appSettings.addChangeListener(settingsListener);
    }

    private void removeRealmListeners() {
        if (addresses != null) addresses.removeChangeListener(addressesListener);
        if (appSettings != null) appSettings.removeChangeListener(settingsListener);
        removeWeatherListener();
    }

    /**
     * Listeners are removed before the view is released, so no Realm change reaches a detached
     * presenter.
     */
    @Override
    public void detachView() {
        removeRealmListeners();
        super.detachView();
    }

    /**
     * Example: with 3 addresses and position 5, the position is clamped to 2 and the view is told
     * to use it; an empty list shows the placeholder instead.
     */
    public void showAddressAt(int position) {
        if (addressList.isEmpty()) {
            getView().applyWeather(null);
        } else {
            if (position >= addressList.size()) {
                position = addressList.size() - 1;
                getView().setPosition(position);
            }
            addressId = addressList.get(position).realmGet$id();
            Address address = DataManager.getInstance().getRealmHelper().getAddressById(addressId);
            if (address != null) {
                latitude = address.realmGet$latitude();
                longitude = address.realmGet$longitude();
                addressName = address.realmGet$formattedAddress();
                country = address.realmGet$country();
                getView().setAddress(address);

                // A current-location address without coordinates drops the cached weather and
                // starts detection, both here and through the view's location service;
                // onAddressFound carries on once an address is stored.
                if (latitude == 0 && longitude == 0 && address.realmGet$isCurrentAddress()) {
                    removeWeatherListener();
                    weatherEntity = null;
                    new AddressDetector(this).detectCurrentLocation();
                    getView().detectLocation();
                } else {
                    refreshWeather();
                }
            }
        }
    }

    @Override
    public void onAddressFound(String addressId) {
        Logger.info("addressID: " + addressId);
        // Results for any address other than the selected one are ignored.
        if (this.addressId.equals(addressId)) {
            if (latitude == 0 && longitude == 0) {
                loadAddressDetails();
            }
            if (weatherEntity == null && getView() != null) {
                refreshWeather();
            }
            if (getView() != null)
                getView().setRefreshing(false);
        }
    }

    /**
     * Needs an attached view. Settings are applied first so the list rendered next uses them; the
     * view's setAddressList then selects an address through showAddressAt, and listeners are added
     * last.
     */
    public void start() {
        appSettings = DataManager.getInstance().getRealmHelper().getAppSettings();
        if (appSettings != null) {
            getView().applySettings(appSettings);
        }
        addresses = DataManager.getInstance().getRealmHelper().getAllAddressWithOutAds();
        if (addresses != null) getView().setAddressList(toAddressList(addresses));
        addRealmListeners();
    }

    @Override
    public void onAddressError(String error) {
        if (getView() != null) {
            getView().setRefreshing(false);
            loadWeatherEntity();
        }
    }

    public void updateWeather() {
        // Nothing happens when no address is selected or the address is gone from Realm; with only
        // one of the two coordinates at 0, neither branch runs.
        if (!addressId.isEmpty()) {
            Address address = DataManager.getInstance().getRealmHelper().getAddressById(addressId);
            if (address != null) {
                if (longitude == 0 && latitude == 0) {
                    addressUpdater.detectCurrentLocation();
                } else if (latitude != 0 && longitude != 0) {
                    weatherUpdater.loadWeather(addressId, latitude, longitude);
                    // reload again after 30 minutes
                    if (getView() != null)
                        getView().delayReload(1800000L);
                }
            }
        }
    }

    @Override
    public void onWallpaperResult(String url) {
        if (getView() != null) {
            getView().setBackgroundUrl(url);
        }
    }

    @Override
    public void onWeatherLoaded(String addressId) {
        // The id passed in is not checked; the cached entity for the selected address is reloaded.
        if (getView() != null) {
            getView().setRefreshing(false);
            refreshWeather();
        }
    }

    @Override
    public void onWeatherFailed(String error) {
        // On failure the view falls back to whatever entity is cached, possibly none.
        if (getView() != null) {
            getView().setRefreshing(false);
            loadWeatherEntity();
        }
    }
}

/*
 * Keeps one ongoing notification in step with the first address in sorted order and that address's
 * stored weather. loadAddresses reads addresses and settings, picks the address and registers
 * change listeners. A change to the address list, the settings or the current weather entity
 * redraws or stops the notification through the view. When stored weather is missing,
 * fetchCurrentLocation either detects the device location or requests weather, and both callbacks
 * end in refreshWeather, which reads storage again. The view must be attached before
 * loadAddresses, because picking an address calls it straight away.
 */
package com.obralix.weather.livepro.services.notifications.ongoing;

import com.utility.Logger;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.data.remote.LocationCallback;
import com.obralix.weather.livepro.data.remote.WeatherCallback;
import com.obralix.weather.livepro.data.remote.task.AddressDetector;
import com.obralix.weather.livepro.data.remote.task.WeatherFetcher;
import com.obralix.weather.livepro.ui.base.BasePresenter;
import com.obralix.weather.livepro.util.WeatherUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * Ongoing notification presenter
 *
 */
public class OngoingNotificationPresenter extends BasePresenter<OngoingNotificationCallback> implements LocationCallback, WeatherCallback{

    /**
     * Live query result that the address listener is attached to.
     */
    private RealmResults<Address> addresses;
    private WeatherEntity weatherEntity;
    private AppSettings appSettings;
    /**
     * Sorted copy of addresses; only index 0 is used.
     */
    private ArrayList<Address> addressList  = new ArrayList<>();
    /**
     * These fields describe the address at index 0 and are refreshed by updateCurrentAddress.
     */
    private boolean  isCurrentAddress = false;
    private String   addressId      = "";
    private String   formattedAddress = "";
    private double   latitude       = 0;
    private double   longitude      = 0;
    /**
     * Temperature and wind speed settings last shown; a settings change redraws only when one of
     * them differs.
     */
    private String lastTemperature  = "";
    private String lastWindSpeed    = "";

    /**
     * Re-sorts the list and picks the first address again whenever the stored addresses change.
     */
    private RealmChangeListener addressListener = new RealmChangeListener<RealmResults<Address>>() {
        @Override
        public void onChange(RealmResults<Address> addresses) {
            onAddressesChanged(addresses);
        }

        public void onAddressesChanged(RealmResults<Address> addresses) {
            if(addresses != null) {
                Logger.debug("element: " + addresses.size());
                addressList = WeatherUtils.toSortedList(addresses);
                updateCurrentAddress();
            }
        }
    };

    /**
     * Stops the notification when the ongoing setting is turned off; otherwise redraws when the
     * temperature or wind speed setting changed.
     */
    private RealmChangeListener settingsListener = new RealmChangeListener<AppSettings>() {
        @Override
        public void onChange(AppSettings settings) {
            onSettingsChanged(settings);
        }

        public void onSettingsChanged(AppSettings appSettings) {
            if(appSettings != null) {
                if(!appSettings.realmGet$isOngoingNotification()) {
                    getView().stopNotification();
                    return;
                }

                if( !appSettings.realmGet$temperature().equals(lastTemperature) || !appSettings.realmGet$windSpeed().equals(lastWindSpeed)) {
                    lastTemperature = OngoingNotificationPresenter.this.appSettings.realmGet$temperature();
                    lastWindSpeed   = OngoingNotificationPresenter.this.appSettings.realmGet$windSpeed();
                    getView().showNotification(OngoingNotificationPresenter.this.appSettings, formattedAddress, weatherEntity);
                }
            }
        }
    };

    /**
     * Redraws whenever the subscribed weather entity changes; subscribeWeather keeps this listener
     * on one entity at a time.
     */
    private RealmChangeListener weatherListener = new RealmChangeListener<WeatherEntity>() {
        @Override
        public void onChange(WeatherEntity weatherEntity) {
            onWeatherChanged(weatherEntity);
        }

        public void onWeatherChanged(WeatherEntity weatherEntity) {
            if(weatherEntity != null) {
                getView().showNotification(appSettings, formattedAddress, weatherEntity);
            }
        }
    };

    /**
     * The weather listener is not added here; it is attached separately once an entity is known.
     */
    private void registerListeners() {
        if(addresses != null) {
            addresses.addChangeListener(addressListener);
        }

        if(appSettings != null) {
            appSettings.addChangeListener(settingsListener);
        }
    }

    private void unregisterListeners() {
        if(addresses != null) {
            addresses.removeChangeListener(addressListener);
        }

        if(appSettings != null) {
            appSettings.removeChangeListener(settingsListener);
        }

        unsubscribeWeather();
    }

    private void subscribeWeather() {
        // Detaches from the previous entity first, so the listener is never left on an old one.
        unsubscribeWeather();
        if(weatherEntity != null) {
            weatherEntity.addChangeListener(weatherListener);
        }
    }

    private void unsubscribeWeather() {
        if(weatherEntity != null) {
            weatherEntity.removeChangeListener(weatherListener);
        }
    }

    @Override
    public void detachView() {
        // Removes all three listeners before the base detach, so no change callback arrives
        // afterwards.
        unregisterListeners();
        super.detachView();
    }

    @Override
    public void onAddressFound(String address){
        // Reads the stored weather again instead of using the address string passed in.
        refreshWeather();
    }

    @Override
    public void onAddressError(String message) {

    }

    /**
     * Requires stored settings, because their temperature and wind speed are read without a null
     * check. Listeners are registered only when the address query returned a result.
     */
    public void loadAddresses() {
        addresses   = DataManager.getInstance().getRealmHelper().getAllAddressWithOutAds();
        appSettings = DataManager.getInstance().getRealmHelper().getAppSettings();
        lastTemperature = appSettings.realmGet$temperature();
        lastWindSpeed   = appSettings.realmGet$windSpeed();
        if(addresses != null) {
            addressList = WeatherUtils.toSortedList(addresses);
            updateCurrentAddress();
            registerListeners();
        }
    }

    /** Takes the first address, refreshes its weather and starts the update loop */
    public void updateCurrentAddress() {
        // With no addresses, the notification is cancelled rather than left showing an old place.
        if(addressList.size() >= 1) {
            Address address = addressList.get(0);
            addressId = address.realmGet$id();
            formattedAddress = address.realmGet$formattedAddress();
            latitude = address.realmGet$latitude();
            longitude = address.realmGet$longitude();
            isCurrentAddress = address.realmGet$isCurrentAddress();
            // Refreshes at once, then the view queues the next update, replacing any pending one.
            refreshWeather();

            // start the periodic update loop
            getView().scheduleUpdate();
        }else {
            getView().cancelNotification();
        }
    }

    public void fetchCurrentLocation() {
        // Nothing happens until an address has been picked.
        if(!addressId.isEmpty()) {
            // A current-location address whose coordinates are both still 0 triggers device
            // location detection and the location service. Any other address fetches weather for
            // its saved coordinates.
            if(latitude == 0 && longitude == 0 && isCurrentAddress) {
                AddressDetector addressDetector = new AddressDetector(this);
                addressDetector.detectCurrentLocation();
                getView().startLocationService();
            }else {
                WeatherFetcher weatherFetcher = new WeatherFetcher(this, null);
                weatherFetcher.loadWeather(addressId, latitude, longitude);
            }
        }
    }

    @Override
    public void onWeatherLoaded(String addressId) {
        // The loaded id is ignored; refreshWeather reads the stored entity for the current
        // address.
        refreshWeather();
    }

    public void refreshWeather() {
        // Requires appSettings from loadAddresses. Does nothing when the ongoing setting is off or
        // no address was picked.
        if(appSettings.realmGet$isOngoingNotification() && !addressId.isEmpty()) {
            unsubscribeWeather();
            weatherEntity = DataManager.getInstance().getRealmHelper().getWeatherEntity(addressId);
            if(weatherEntity == null) {
                // A missing entity starts a fetch, but the notification is still shown now with
                // the null entity. It is redrawn when the fetch's callback runs refreshWeather.
                fetchCurrentLocation();
            }
            if(getView() != null) {
                getView().showNotification(appSettings, formattedAddress, weatherEntity);
            }
            // Subscribes only if an entity was found, because subscribeWeather ignores null.
            subscribeWeather();
        }
    }

    @Override
    public void onWeatherFailed(String error) {

    }

    /**
     * Offline path used by the periodic update: reads storage without fetching and redraws only if
     * an entity exists.
     */
    public void reloadWeather() {
        unsubscribeWeather();
        weatherEntity = DataManager.getInstance().getRealmHelper().getWeatherEntity(addressId);
        if(weatherEntity != null) {
            getView().showNotification(appSettings, formattedAddress, weatherEntity);
        }
        subscribeWeather();
    }
}

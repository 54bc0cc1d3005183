/*
 * Loads the data behind the lock screen from Realm and keeps it current, pushing each change to
 * the attached LockScreenView. loadInitialData picks the first address of the sorted list, shows
 * the stored weather for it and subscribes to address, settings and weather changes. When nothing
 * is stored, requestWeather either detects the current location or fetches weather for the
 * address's coordinates. The fetch and location callbacks read the data back from Realm instead of
 * using a result directly. attachView must come before loadInitialData, and detachView removes the
 * Realm listeners.
 */
package com.obralix.weather.livepro.ui.lockscreen;

import com.utility.Logger;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.local.realm.RealmHelper;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.DailyNotification;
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

public class LockScreenPresenter extends BasePresenter<LockScreenView>
        implements LocationCallback, WeatherCallback {
    private AppSettings settings;
    private WeatherEntity weatherEntity;
    private RealmResults<Address> addresses;
    private ArrayList<Address> addressList = new ArrayList<>();
    private Address currentAddress;
    /**
     * Id of the address shown; it starts empty so that the first real address id counts as a
     * change.
     */
    private String currentAddressId = "";
    private RealmHelper realmHelper;
    private boolean weatherLoading = false;
    private final WeatherFetcher weatherFetcher;
    private final AddressDetector locationFetcher;

    /**
     * Re-sorts on every change and reloads weather only when the first address changes; the view
     * is told about the first address, or about null for an empty list, every time.
     */
    private RealmChangeListener addressListener = new RealmChangeListener<RealmResults<Address>>() {
        @Override
        public void onChange(RealmResults<Address> addresses) {
            if (addresses != null && getView() != null) {
                addressList = WeatherUtils.toSortedList(addresses);
                if (addresses.size() > 0) {
                    if (!currentAddressId.equals(addressList.get(0).id)) {
                        currentAddress = addressList.get(0);
                        currentAddressId = currentAddress.id;
                        refreshWeather();
                    }
                    getView().onAddressChanged(addressList.get(0));
                } else
                    getView().onAddressChanged(null);
            }
        }
    };

    private RealmChangeListener settingsListener = new RealmChangeListener<AppSettings>() {
        @Override
        public void onChange(AppSettings appSettings) {
            if (appSettings != null && getView() != null) {
                getView().onSettingsChanged(appSettings);
            }
        }
    };

    /**
     * Forwards updates of the watched entity; an update while the presenter's own entity reference
     * is still null triggers a fetch.
     */
    private RealmChangeListener weatherListener = new RealmChangeListener<WeatherEntity>() {
        @Override
        public void onChange(WeatherEntity weatherEntity) {
            if (weatherEntity != null && getView() != null) {
                getView().onWeatherChanged(weatherEntity);
            }
            // no weather entity stored yet, so request an update
            if (LockScreenPresenter.this.weatherEntity == null) {
                requestWeather();
            }
        }
    };

    public LockScreenPresenter() {
        realmHelper = DataManager.getInstance().getRealmHelper();
        weatherFetcher = new WeatherFetcher(this, null);
        locationFetcher = new AddressDetector(this);
    }

    private void unwatchWeather() {
        if (weatherEntity != null) {
            weatherEntity.removeChangeListener(weatherListener);
        }
    }

    /**
     * Removing first keeps the listener from being added twice to the same entity.
     */
    private void watchWeather() {
        unwatchWeather();
        if (weatherEntity != null) {
            weatherEntity.addChangeListener(weatherListener);
        }
    }

    private void registerListeners() {
        if (addresses != null) {
            addresses.addChangeListener(addressListener);
        }
        if (settings != null) {
            settings.addChangeListener(settingsListener);
        }
    }

    private void unregisterListeners() {
        if (addresses != null) {
            addresses.removeChangeListener(addressListener);
        }
        if (settings != null) {
            settings.removeChangeListener(settingsListener);
        }
        unwatchWeather();
    }

    /**
     * Swaps the watched entity for the one stored under currentAddressId, shows it if present and
     * watches it only while a view is attached; Realm errors are ignored and leave the last view
     * state.
     */
    private void loadWeather() {

        try {
            unwatchWeather();
            weatherEntity = DataManager.getInstance().getRealmHelper().getWeatherEntity(currentAddressId);
            if (weatherEntity != null && getView() != null) {
                getView().onWeatherChanged(weatherEntity);
            }

            if (getView() != null) watchWeather();
        } catch (Exception ignored) {
        }
    }

    /**
     * Fetches only when nothing is stored, such as for a newly added address; stored weather is
     * shown as it is.
     */
    private void refreshWeather() {
        loadWeather();
        if (weatherEntity == null) {
            requestWeather();
        }
    }

    @Override
    public void detachView() {
        unregisterListeners();
        super.detachView();
    }

    @Override
    public void onAddressFound(String addressId) {
        Logger.debug("Get location onSuccess");
        if (getView() != null && currentAddressId.equals(addressId)) {
            currentAddress = DataManager.getInstance().getRealmHelper().getAddressById(currentAddressId);
            if (currentAddress != null) {
                getView().onAddressChanged(currentAddress);
                refreshWeather();
            }
        }
    }

    @Override
    public void onAddressError(String message) {
        Logger.debug("Get location onError");
    }

    public void setLockScreenEnabled(boolean enabled) {
        DataManager.getInstance().getRealmHelper().changeStatusLockScreen(enabled);
    }

    public void setDailyNotificationEnabled(boolean enabled) {
        DataManager.getInstance().getRealmHelper().changeStatusDailyNotification(enabled);
    }

    public void setOngoingNotificationEnabled(boolean enabled) {
        DataManager.getInstance().getRealmHelper().changeStatusOngoingNotification(enabled);
    }

    /**
     * Clearing earlier listeners first lets this run again without registering them twice. It
     * needs an attached view, because the first settings push is not null-checked.
     */
    public void loadInitialData() {
        unregisterListeners();
        addresses = realmHelper.getAllAddressWithOutAds();
        settings = realmHelper.getAppSettings();
        getView().onSettingsChanged(settings);
        registerListeners();
        if (addresses != null && getView() != null) {
            addressList = WeatherUtils.toSortedList(addresses);
            if (addressList.size() > 0) {
                currentAddress = addressList.get(0);
                currentAddressId = currentAddress.id;
                getView().onAddressChanged(currentAddress);
                refreshWeather();
            } else {
                // With no addresses the view is told to stop, and the lock screen service stops
                // itself.
                getView().onNoAddress();
            }
        }
    }

    public void requestWeather() {
        Logger.debug("");
        weatherLoading = true;
        // 0.0 for both latitude and longitude means the address has no coordinates yet, so the
        // location is detected first and onAddressFound continues the flow.
        if (currentAddress != null && currentAddress.longitude == 0.0 && currentAddress.latitude == 0.0) {
            locationFetcher.detectCurrentLocation();
        } else {
            weatherFetcher.loadWeather(currentAddressId, currentAddress.latitude,
                    currentAddress.longitude);
        }
    }

    public void scheduleNotifications() {
        // Each of the two alarms gets its own fixed id, so the morning and afternoon notifications
        // are scheduled separately.
        DailyNotification morningNotification = DataManager.getInstance().getLocalSource().getMorningNotification();
        DailyNotification afternoonNotification = DataManager.getInstance().getLocalSource().getAfternoonNotification();

        if (getView() != null) {
            getView().scheduleAlarm(1122, morningNotification.hours, morningNotification.minutes);
            getView().scheduleAlarm(1133, afternoonNotification.hours, afternoonNotification.minutes);
        }
    }

    @Override
    public void onWeatherLoaded(String addressId) {
        Logger.debug("onGetWeatherSuccess");
        weatherLoading = false;
        // The result is read back from Realm instead of being passed here.
        loadWeather();
    }

    @Override
    public void onWeatherFailed(String message) {
        Logger.debug("onGetWeatherError");
        weatherLoading = false;
        loadWeather();
        // still no weather entity: tell the view there is nothing to show
        if (weatherEntity == null && getView() != null) {
            getView().onNoAddress();
        }
    }

    public void handleAction(String action) {
        // Unlike refreshWeather, this always fetches, even when stored weather is already shown.
        if (action != null && action.equals("REFRESH_WEATHER_ENTITY")) {
            loadWeather();
            requestWeather();
        }
    }
}

/*
 * Loads and refreshes the weather for one address page. setAddressId must come before loadData,
 * which reads location and app settings, passes them to the view, loads the address and registers
 * Realm change listeners. A non-ads current address with zero coordinates starts an
 * AddressDetector run; otherwise the stored WeatherEntity is shown. refreshWeather asks
 * WeatherFetcher for new data unless a fetch is running or the stored data is under five minutes
 * old. The weather and address callbacks end by dismissing progress and reloading the entity, and
 * later entity, settings and location changes reach the view through the listeners.
 */
package com.obralix.weather.livepro.ui.main.weather;

import com.utility.DateFormatter;
import com.utility.Logger;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.LocationSettings;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.data.remote.LocationCallback;
import com.obralix.weather.livepro.data.remote.WallpaperCallback;
import com.obralix.weather.livepro.data.remote.WeatherCallback;
import com.obralix.weather.livepro.data.remote.task.AddressDetector;
import com.obralix.weather.livepro.data.remote.task.WallpaperLoader;
import com.obralix.weather.livepro.data.remote.task.WeatherFetcher;
import com.obralix.weather.livepro.ui.base.BasePresenter;
import com.obralix.weather.livepro.util.WeatherUtils;

import io.realm.RealmChangeListener;

public class WeatherPresenter extends BasePresenter<WeatherView>
        implements LocationCallback, WallpaperCallback, WeatherCallback {

    /**
     * Set when a fetch starts and cleared in onWeatherLoaded or onWeatherFailed; while set,
     * refreshWeather only hides the indicator.
     */
    private boolean refreshing = false;

    /**
     * Taken from the loaded address; while true, loadAddress and refreshWeather load no weather
     * for this page.
     */
    public boolean isAds = false;

    private Address address;
    private WeatherEntity weatherEntity;
    private AppSettings appSettings;
    private LocationSettings locationSettings;
    private final WeatherFetcher weatherSync;
    private final WallpaperLoader wallpaperUpdater;
    private final AddressDetector locationDetector;

    /**
     * Only used in log lines in this class.
     */
    private int position = -1;
    private String addressId = "";
    private String formattedAddress = "";
    private String country = "";
    /**
     * Both 0 means the address has no coordinates yet, which loadAddress and refreshWeather check.
     */
    private double latitude = 0;
    private double longitude = 0;

    /**
     * The presenter is passed to each task as its callback, so results return through the weather,
     * wallpaper and address methods below.
     */
    public WeatherPresenter () {
        weatherSync = new WeatherFetcher(this,this);
        wallpaperUpdater = new WallpaperLoader(this);
        locationDetector = new AddressDetector(this);
    }

    /**
     * A null address keeps the previous values, so refreshWeather also checks the address itself
     * for null.
     */
    private void applyAddress(Address address){
        if (address == null) return;
        isAds = address.isAds();
        latitude = address.getLatitude();
        longitude = address.getLongitude();
        formattedAddress = address.getFormattedAddress();
        country = address.getCountry();
    }

    /**
     * Uses the stored country, else the text after the last comma of the formatted address, else
     * ""; "Paris, France" gives " France" with its leading space. Any exception also yields "".
     */
    private String resolveCountry(String id){
        String country = "";
        try{
            Address address = DataManager.getInstance().getRealmHelper().getAddressById(id);
            if (address != null) {
                if(!address.getCountry().isEmpty()){
                    country = address.getCountry();
                } else {
                    if(address.getFormattedAddress().contains(",")){
                        String[] names = address.getFormattedAddress().split("\\,");
                        country = names[names.length-1];
                    }
                }
            }
        } catch (Exception e){

        }

        return country;
    }

    /**
     * Non-ads addresses either start a location request, when they are the current address with
     * both coordinates 0, or show the stored weather.
     */
    private void loadAddress() {
        address = DataManager.getInstance().getRealmHelper().getAddressById(addressId);

        if(address != null) {
            isAds = address.isAds();
            if(getView() != null)
                getView().setAddress(address);

            if(!isAds) {
                applyAddress(address);

                if(latitude == 0 && longitude ==0 && address.isCurrentAddress()){
                    requestLocation();
                } else {
                    loadWeatherEntity();
                }
            }
        }

    }

    /**
     * Skipped while the detector is still loading, so repeated calls start only one detection.
     */
    private void requestLocation() {
        if ( !locationDetector.loading ) {
            getView().showLoading(getView().getContext().getString(R.string.lbl_detecting_location));
            locationDetector.detectCurrentLocation();
            getView().showLocationDetecting();
        }
    }

    @Override
    public void detachView(){
        super.detachView();
        unregisterListeners();
    }

    public void setPosition(int position) {
       this.position = position;
    }

    /**
     * Reloads the address so its new coordinates are used, and refreshes weather only when no
     * entity is held yet.
     */
    @Override
    public void onAddressFound(String address) {
        WeatherUtils.dismissProgressDialog();

        if ( getView() != null ) {
            getView().hideRefreshIndicator();
            getView().hideLoading();

            loadAddress();

            if(weatherEntity == null) {
                refreshWeather();
            }

        }
    }

    public void setLockScreen(boolean status){
        DataManager.getInstance().getRealmHelper().changeStatusLockScreen(status);
    }

    /**
     * Needs setAddressId first, since loadAddress and the listeners use addressId;
     * registerListeners runs last, after loadAddress may have loaded an entity.
     */
    public void loadData() {
        locationSettings = DataManager.getInstance().getRealmHelper().getCurrentLocationSettings();
        appSettings = DataManager.getInstance().getRealmHelper().getAppSettings();

        getView().setLocationEnabled(locationSettings.isEnable());
        getView().applySettings(appSettings);

        loadAddress();
        registerListeners();
    }

    /**
     * Shows whatever weather is already stored for the address.
     */
    @Override
    public void onAddressError(String error) {

        WeatherUtils.dismissProgressDialog();

        if ( getView() != null ) {
            getView().hideRefreshIndicator();
            getView().hideLoading();

            loadWeatherEntity();
        }
    }

    public void registerListeners() {
        // Removing first keeps each listener attached at most once to each object.
        unregisterListeners();

        if ( weatherEntity != null )
            weatherEntity.addChangeListener(weatherListener);

        if ( appSettings != null )
            appSettings.addChangeListener(settingsListener);

        if ( locationSettings != null )
            locationSettings.addChangeListener(locationListener);
    }


    @Override
    public void onWallpaperResult(String url) {
        if (getView() != null) getView().setBackground(url);
    }

    private RealmChangeListener weatherListener = new RealmChangeListener<WeatherEntity>() {
        @Override
        public void onChange( WeatherEntity element ) {
            onWeatherEntityChanged(element);
        }

        private void onWeatherEntityChanged( WeatherEntity weatherEntity ) {
            Logger.debug("weatherEntityChangeListener");
            if ( weatherEntity != null && getView() != null ) {
                getView().setWeatherEntity(weatherEntity);
            }
        }
    };

    private RealmChangeListener settingsListener = new RealmChangeListener<AppSettings>() {
        @Override
        public void onChange( AppSettings element ) {
            onSettingsChanged(element);
        }

        private void onSettingsChanged( AppSettings appSettings ) {
            if ( appSettings != null && getView() != null ) {
                getView().applySettings(appSettings);

                // A wallpaper is only requested with live wallpaper on, and updateWallpaper
                // further needs an entity without a wallpaper url.
                if (appSettings.isLiveWallpaper())
                    updateWallpaper();
            }
        }
    };

    private RealmChangeListener locationListener = new RealmChangeListener<LocationSettings>() {
        @Override
        public void onChange( LocationSettings element ) {
            onLocationSettingsChanged(element);
        }

        private void onLocationSettingsChanged( LocationSettings locationSettings ) {
            if ( locationSettings != null && getView() != null )
                getView().setLocationEnabled(locationSettings.isEnable());
        }
    };

    public void unregisterListeners() {

        if ( weatherEntity != null )
            weatherEntity.removeChangeListener(weatherListener);

        if ( appSettings != null )
            appSettings.removeChangeListener(settingsListener);

        if ( locationSettings != null )
            locationSettings.removeChangeListener(locationListener);

    }

    @Override
    public void onWeatherLoaded(String address) {

        WeatherUtils.dismissProgressDialog();
        refreshing = false;

        if ( getView() != null ) {
            getView().hideRefreshIndicator();
            getView().hideLoading();

            loadWeatherEntity();
        }
    }

    /**
     * Addresses need both coordinates non-zero to fetch, so one at latitude 0 with a non-zero
     * longitude is neither located nor refreshed here.
     */
    public void refreshWeather(  ) {
        if ( refreshing ) {
            if ( getView() != null )
                getView().hideRefreshIndicator();
            return;
        }

        if ( !isAds && getView() != null && !addressId.isEmpty() ){
            Address address = DataManager.getInstance().getRealmHelper().getAddressById(addressId);
            applyAddress(address);

            if(address != null && latitude == 0 && longitude == 0 && address.isCurrentAddress()){
                requestLocation();
            } else if (address != null && latitude != 0 && longitude != 0){

                // The entity is reloaded first so the age check below uses the stored update time.
                loadWeatherEntity();
                // Data updated less than 5 minutes ago is reused instead of requested again
                if ( weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdated() < 300000L ) {
                    Logger.debug("[" + position + "]: \nRETURN WHEN request lower 5 minutes: " + "\nCurrent Time: " + DateFormatter.format(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: " + DateFormatter.format(weatherEntity.getUpdated(),"HH:mm:ss"));
                    // The next refresh falls 30 minutes after the last update; data updated 2
                    // minutes ago gives 1800000 - 120000 = 1680000 ms.
                    long delay = weatherEntity.getUpdated() + 1800000L - System.currentTimeMillis();
                    getView().setNextRefreshDelay(delay);
                    getView().hideRefreshIndicator();

                    loadWeatherEntity();

                    return;
                }
                Logger.debug("[" + position + "]: refreshWeatherData\n" + formattedAddress);
                // Set before the fetch so further calls return early until a callback clears it.
                refreshing = true;
                getView().showLoading();
                // After a new fetch the next refresh is a full 30 minutes (1800000 ms) away.
                getView().setNextRefreshDelay(1800000L);
                weatherSync.loadWeatherMaybeCached(addressId, latitude, longitude, false);
            }
        }
    }

    @Override
    public void onWeatherFailed(String error) {

        WeatherUtils.dismissProgressDialog();
        refreshing = false;

        if ( getView() != null ) {
            getView().hideRefreshIndicator();
            getView().hideLoading();

            loadWeatherEntity();
        }
    }

    /**
     * Moves the weather listener from the old entity to the newly queried one, so only the current
     * entity pushes changes; a missing entity leaves the view unchanged.
     */
    public void loadWeatherEntity() {
        if ( weatherEntity != null )
            weatherEntity.removeChangeListener(weatherListener);

        weatherEntity = DataManager.getInstance().getRealmHelper().getWeatherEntity(addressId);

        if ( weatherEntity != null ) {
            weatherEntity.addChangeListener(weatherListener);
            getView().setWeatherEntity(weatherEntity);
        }
    }

    public void setAddressId( String id ) {
        addressId = id;
    }

    /**
     * Requests a wallpaper only when the entity has none, passing the current time formatted by
     * WeatherUtils.formatHour in the entity's time zone, the summary, the country from
     * resolveCountry and the coordinates.
     */
    public void updateWallpaper() {
        if (weatherEntity!= null && weatherEntity.getWallpaper_url().isEmpty() ) {
            wallpaperUpdater.loadWallpaper(weatherEntity.getAddress_id(),
                    WeatherUtils.formatHour(weatherEntity.getCurrently().getTime(),weatherEntity.getTimezone(),true),
                    weatherEntity.getCurrently().getSummary(),
                    resolveCountry(addressId),
                    weatherEntity.getLatitude(),
                    weatherEntity.getLongitude());
        }
    }

}

/*
 * Drives the main screen from stored addresses and location settings. loadAddresses reads both
 * through RealmHelper, starts the ongoing notification or lock screen as the app settings ask,
 * registers change listeners and shows the sorted address list. When current location is on and
 * the network is up, it also starts an AddressDetector, whose result returns through
 * onAddressFound or onAddressError. When the stored address count changes, the address listener
 * refreshes widgets, the shown list and the lock labels. WeatherUtils.addressCountWithoutAds is a
 * shared static, also read by the pager adapter and AddressFragment, and detachView removes the
 * listeners and clears the permission-asked flag.
 */
package com.obralix.weather.livepro.ui.main;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

import com.utility.Logger;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.local.realm.RealmHelper;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.LocationSettings;
import com.obralix.weather.livepro.data.remote.LocationCallback;
import com.obralix.weather.livepro.data.remote.task.AddressDetector;
import com.obralix.weather.livepro.ui.base.BasePresenter;
import com.obralix.weather.livepro.ui.widget.view.WidgetProvider;
import com.obralix.weather.livepro.util.LockScreenController;
import com.obralix.weather.livepro.util.WeatherUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

public class MainPresenter extends BasePresenter<MainView> implements LocationCallback {

    private RealmHelper realmHelper;
    /**
     * Live query result that addressListener attaches to, so it is only replaced after the
     * listener is removed, as reloadAddresses does.
     */
    private RealmResults<Address> addresses;
    private LocationSettings locationSettings;
    private ArrayList<Address> addressList = new ArrayList<>();
    /**
     * Size of the last mapped list; the address listener compares new results against it, so
     * changes that keep the count cause no refresh.
     */
    private int addressCount = 0;

    public MainPresenter() {
        realmHelper = DataManager.getInstance().getRealmHelper();
    }

    private boolean hasAddressCountChanged(RealmResults<Address> addresses){
        // The list holds the ads entry too, so size minus one is the count without it. It is set
        // even when the count is unchanged. For example, 5 addresses give 4.
        WeatherUtils.addressCountWithoutAds = addresses.size()-1;
        // With addressCount 3 and 4 results this returns true; with 4 and 4 it returns false, so
        // editing an address without adding or removing one leaves the view alone.
        return addressCount != addresses.size();
    }

    /**
     * Replaces the cached list with WeatherUtils.toSortedList of the results and records its size,
     * the value that later change checks compare against.
     */
    private ArrayList<Address> mapAddresses( RealmResults<Address> addresses ) {
        addressList = WeatherUtils.toSortedList(addresses);
        addressCount = addressList.size();
        WeatherUtils.addressCountWithoutAds = addresses.size()-1;
        return addressList;
    }

    /**
     * Called from loadAddresses after both queries, so the listeners attach to the current results
     * and settings; the settings listener is only added when settings were found.
     */
    private void registerListeners() {
        registerAddressListener();
        if ( locationSettings != null )
            locationSettings.addChangeListener(settingsListener);
    }

    /**
     * Only logs the enable flag; no location request starts from a settings change.
     */
    private RealmChangeListener settingsListener = new RealmChangeListener<LocationSettings>() {
        @Override
        public void onChange( LocationSettings element ) {
            onSettingsChanged(element);
        }

        private void onSettingsChanged( LocationSettings settings ) {
            Logger.debug("\nCurrent Location Enable: " + settings.isEnable() );
        }
    };

    private RealmChangeListener addressListener = new RealmChangeListener<RealmResults<Address>>() {
        @Override
        public void onChange( RealmResults<Address> element ) {
            onAddressesChanged(element);
        }

        private void onAddressesChanged( RealmResults<Address> addresses ) {
            // Null results or an unchanged count are ignored, so widgets and the list are only
            // rebuilt when an address is added or removed.
            if ( addresses != null && hasAddressCountChanged(addresses)) {
                WeatherUtils.updateWidgets(getView().getContext());
                updateWidget();
                // mapAddresses runs before updateLockLabels and stores the new size, so the next
                // change is compared against this list.
                getView().showAddresses(mapAddresses(addresses));
                updateLockLabels();
            }
        }
    };

    private void unregisterListeners() {

        unregisterAddressListener();

        if ( locationSettings != null )
            locationSettings.removeChangeListener(settingsListener);
    }

    /**
     * Listeners are removed while the view is still attached, and the stored permission-asked flag
     * is cleared, so isPermissionAsked reads false afterwards.
     */
    @Override
    public void detachView(){
        unregisterListeners();
        resetPermissionAsked();
        super.detachView();
    }

    /**
     * Only hides the loading state; the found address id is not used here.
     */
    @Override
    public void onAddressFound( String addressId ) {
        if ( getView() != null )
            getView().hideLoading();
    }

    /**
     * The two settings are checked independently, so both the ongoing notification and the lock
     * screen can start in one call.
     */
    private void handleNotificationSettings(){

        AppSettings settings = DataManager.getInstance().getRealmHelper().getAppSettings();

        if(settings.isOngoingNotification()){
            getView().showOngoingNotification();
        }

        if(settings.isLockScreen()){
            LockScreenController.startLockScreen(getView().getContext());
        }
    }

    /**
     * Tells every WidgetProvider instance that its flipper data changed; any exception is logged
     * and not rethrown, so the address update that called this continues.
     */
    private void updateWidget(){
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getView().getContext());
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(getView().getContext(), WidgetProvider.class)),R.id.adapter_view_flipper);

        }catch (Exception e){
            Logger.error(e);
        }

    }

    private void updateLockLabels(){
        // Five or more addresses, the ads entry among them.
        if(WeatherUtils.addressCountWithoutAds >= 4){
            getView().setLockLabelsHidden(true);
        } else {
            getView().setLockLabelsHidden(false);
        }
    }

    public void setLockScreen(boolean status){
        DataManager.getInstance().getRealmHelper().changeStatusLockScreen(status);
    }

    /**
     * Settings and listeners are set up before the first showAddresses. A location request is made
     * only when current location is enabled. If it is enabled but the network is not connected, the
     * view is told that location is disabled instead.
     */
    public void loadAddresses() {
        addresses = realmHelper.getAllAddress();
        locationSettings = realmHelper.getCurrentLocationSettings();

        handleNotificationSettings();
        registerListeners();

        // mapAddresses sets addressCount here, so the listener's first callback only refreshes if
        // the count differs from this initial list.
        if ( addresses != null )
            getView().showAddresses(mapAddresses(addresses));

        if (locationSettings != null && locationSettings.isEnable()) {
            if(getView().isNetworkConnected()) {
                requestLocationUpdate();
            } else {
                getView().onLocationDisabled();
            }
        }

        // The splash is hidden on every path, whether location is off, offline or being detected.
        getView().hideSplash();
    }

    @Override
    public void onAddressError(String error) {
        if ( getView() != null ){
            getView().hideLoading();
            getView().showErrorMessage(error);

            // The location error is only considered when current location is enabled.
            if (locationSettings.isEnable()){
                Address currentAddress = DataManager.getInstance().getRealmHelper().getCurrentAddress();

                // && binds tighter than ||, so this is true when no current address is stored or
                // both its coordinates are 0; 0,0 shows the error and 0,12.5 does not.
                if(currentAddress == null || currentAddress.getLatitude() == 0 && currentAddress.getLongitude() == 0){
                    getView().showLocationError();
                }
            }
        }

    }

    /**
     * Only "CLOSE_PROGRESS" has an effect; null and other actions are ignored, and exceptions
     * thrown by the view are logged.
     */
    public void onAction( String action ) {

        if ( action != null ) {

            try {

                Logger.debug("action: " + action);

                if ( action.equals("CLOSE_PROGRESS") ) {
                    if ( getView() != null ) {
                        getView().hideLoading();
                        getView().onCloseProgress();
                    }
                }

            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    public boolean isLockScreenEnabled() {
        return realmHelper.getAppSettings().isLockScreen();
    }

    /**
     * The listener is removed before the query is replaced, so it is not left on the old results,
     * then attached to the new ones after they are shown.
     */
    public void reloadAddresses() {
        unregisterAddressListener();
        addresses = realmHelper.getAllAddress();
        if ( addresses != null )
            getView().showAddresses(mapAddresses(addresses));
        registerAddressListener();
    }

    public void registerAddressListener() {
        // Removing before adding keeps at most one registration of addressListener on the results.
        unregisterAddressListener();
        if ( addresses != null )
            addresses.addChangeListener(addressListener);
    }

    public void unregisterAddressListener() {
        if ( addresses != null )
            addresses.removeChangeListener(addressListener);
    }

    /**
     * Needs locationSettings, which loadAddresses sets.
     */
    public boolean isLocationEnabled() {
        return locationSettings.isEnable();
    }

    public void requestLocationUpdate() {

        // Both the setting and the network are checked again here. If either fails, nothing is
        // requested.
        if(isLocationEnabled() && getView().isNetworkConnected()) {
            getView().showDetectingLocation();
            new AddressDetector(this).detectCurrentLocation();
        }

    }

    public boolean isPermissionAsked(){
        return DataManager.getInstance().getLocalSource().isPermissionAsked();
    }

    public void resetPermissionAsked(){
        DataManager.getInstance().getLocalSource().setPermissionAsked(false);
    }
}

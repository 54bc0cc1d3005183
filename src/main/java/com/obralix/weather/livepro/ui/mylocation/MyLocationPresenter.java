/*
 * Feeds the location management screen from Realm. loadData fetches the stored addresses other
 * than the current location as live results, along with the current-location settings. It pushes a
 * sorted copy and the switch state to the view, then registers a change listener. Every later
 * Realm change to those addresses re-sends the sorted list and updates the edit button, which
 * stays visible only while at least one address exists; detachView removes the listener.
 */
package com.obralix.weather.livepro.ui.mylocation;

import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.util.WeatherUtils;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.LocationSettings;
import com.obralix.weather.livepro.ui.base.BasePresenter;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class MyLocationPresenter extends BasePresenter<MyLocationView> {

    private RealmResults<Address> addressResults;
    private LocationSettings locationSettings;

    /**
     * Fires after each Realm change to the watched results, including deletions made by
     * deleteAddress.
     */
    private RealmChangeListener<RealmResults<Address>> changeListener = new RealmChangeListener<RealmResults<Address>>() {
        @Override
        public void onChange(RealmResults<Address> addresses) {
            getView().showAddresses(WeatherUtils.toSortedList(addresses));
            updateEmptyState();
        }
    };

    private void registerListener() {
        if (addressResults != null) {
            addressResults.addChangeListener(changeListener);
        }
    }

    private void unregisterListener() {
        if (addressResults != null) {
            addressResults.removeChangeListener(changeListener);
        }
    }

    private void updateEmptyState() {
        if (addressResults != null && addressResults.size() > 0) {
            getView().setEditVisible(true);
        } else {
            getView().setEditVisible(false);
        }
    }

    @Override
    public void detachView() {
        unregisterListener();
        super.detachView();
    }

    public void deleteAddress(Address address) {
        // Removes the address's id from the local source as well as deleting its Realm record.
        DataManager.getInstance().getLocalSource().removeLocation(address.id);
        DataManager.getInstance().getRealmHelper().deleteAddress(address);
    }

    public void setCurrentLocationEnabled(boolean enabled) {
        // The view is updated before the state is written, so the switch shows the tap right away.
        getView().showCurrentLocationState(enabled);
        DataManager.getInstance().getRealmHelper().changeStateCurrentLocationSettings(enabled);

        // Turning the current location on inserts a default current-location entry; turning it off
        // removes it.
        if (enabled) {
            DataManager.getInstance().getRealmHelper().insertDefaultCurrentLocation();
        } else {
            DataManager.getInstance().getRealmHelper().removeCurrentAddress();
        }
    }

    public void loadData() {
        addressResults = DataManager.getInstance().getRealmHelper().getAllAddressWithOutMyLocation();
        locationSettings = DataManager.getInstance().getRealmHelper().getCurrentLocationSettings();

        // Requires an attached view and existing location settings.
        getView().showCurrentLocationState(locationSettings.enable);
        getView().showAddresses(WeatherUtils.toSortedList(addressResults));
        updateEmptyState();
        registerListener();
    }
}

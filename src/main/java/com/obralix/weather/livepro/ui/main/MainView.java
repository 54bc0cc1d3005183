/*
 * Callbacks MainPresenter uses on the main screen: the address list, loading, splash, errors, lock
 * labels and the ongoing notification, plus a network check.
 */
package com.obralix.weather.livepro.ui.main;

import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.ui.base.BaseView;
import com.obralix.weather.livepro.ui.common.CommonView;
import com.obralix.weather.livepro.ui.main.weather.AddressFragmentListener;

import java.util.ArrayList;

public interface MainView extends BaseView,CommonView,AddressFragmentListener {

    void showLocationError();

    void showAddresses( ArrayList<Address> addresses );

    /**
     * The presenter passes true only when WeatherUtils.addressCountWithoutAds is 4 or more.
     */
    void setLockLabelsHidden(boolean hidden);

    void showErrorMessage(String message);

    void onCloseProgress();

    void hideSplash();

    void showDetectingLocation();

    @Override
    void onLocationDisabled();

    /**
     * Checked in loadAddresses and again in requestLocationUpdate before any location request.
     */
    boolean isNetworkConnected();

    void showOngoingNotification();
}

/*
 * The calls the presenter uses to push the address list, the current-location switch state and
 * edit button visibility to the screen.
 */
package com.obralix.weather.livepro.ui.mylocation;

import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.ui.base.BaseView;

import java.util.ArrayList;

public interface MyLocationView extends BaseView {

    void showAddresses(ArrayList<Address> addresses);

    void showCurrentLocationState(boolean enable);

    void setEditVisible(boolean visible);
}

package com.obralix.weather.livepro.ui.search;

import com.obralix.weather.livepro.ui.base.BaseView;
import com.obralix.weather.livepro.ui.search.models.AddressComponent;

import java.util.ArrayList;

/**
 * showSearchProgress marks a search as started; showNoNetworkDialog reports a missing network.
 */
public interface SearchResultView extends BaseView {

    void showAddresses(ArrayList<AddressComponent> result);

    void showSearchProgress();

    void showNoNetworkDialog();
}

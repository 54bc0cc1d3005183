/*
 * View side of the navigation menu, told by the presenter whenever stored app settings change.
 */
package com.obralix.weather.livepro.ui.navigation;

import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.ui.base.BaseView;

public interface NavigationContract extends BaseView {

    public void onSettingsChanged(AppSettings settings);
}

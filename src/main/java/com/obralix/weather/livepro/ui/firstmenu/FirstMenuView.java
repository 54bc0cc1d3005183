/*
 * View contract for the first-run screen. The presenter pushes the current AppSettings through
 * showSettings.
 */
package com.obralix.weather.livepro.ui.firstmenu;

import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.ui.base.BaseView;

public interface FirstMenuView extends BaseView {
    void showSettings(AppSettings settings);

}

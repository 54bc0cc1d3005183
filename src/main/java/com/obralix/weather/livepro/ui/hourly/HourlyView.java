/*
 * Callbacks that HourlyPresenter drives, in this order: settings first, then the hourly rows,
 * which are sent again on each stored change. The background arrives either as a drawable resource
 * or as an image URL.
 */
package com.obralix.weather.livepro.ui.hourly;

import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.DataHour;
import com.obralix.weather.livepro.ui.base.BaseView;

import java.util.ArrayList;

public interface HourlyView extends BaseView{
    void showBackgroundResource(int resId);

    void showSettings(AppSettings settings);

    void showHourlyData(ArrayList<DataHour> hours);

    void showBackgroundUrl(String url);
}

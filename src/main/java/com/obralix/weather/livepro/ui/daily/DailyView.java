/*
 * Callbacks the daily presenter makes on its screen. showSettings must come before showDailyData,
 * because DailyActivity builds its list adapter in showSettings.
 */
package com.obralix.weather.livepro.ui.daily;

import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.DataDay;
import com.obralix.weather.livepro.ui.base.BaseView;

import java.util.ArrayList;

public interface DailyView extends BaseView {
	public void showBackgroundResource(int backgroundRes);

	public void showWallpaper(String wallpaperUrl);
	
	public void showDailyData(ArrayList<DataDay> days);

	public void showSettings(AppSettings settings);
}

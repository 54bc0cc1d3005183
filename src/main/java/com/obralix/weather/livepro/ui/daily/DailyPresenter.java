/*
 * Loads one address's daily forecast from Realm and pushes it to a DailyView. It then keeps
 * pushing the list again whenever the Realm list changes. loadDay must run before any change can
 * arrive, and detachView removes the listener, so the listener never calls a detached view.
 */
package com.obralix.weather.livepro.ui.daily;

import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.DataDay;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.ui.base.BasePresenter;
import com.obralix.weather.livepro.util.BackgroundResolver;
import com.obralix.weather.livepro.util.WeatherUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmList;

public class DailyPresenter extends BasePresenter<DailyView> {
	/**
	 * Each change resends the whole list through copyDays, and the activity pads it with ad slots
	 * again.
	 */
	private RealmChangeListener changeListener = new RealmChangeListener<RealmList<DataDay>>() {
		@Override
		public void onChange(RealmList<DataDay> dataDays) {
			getView().showDailyData(WeatherUtils.copyDays(dataDays));
		}
	};

    private RealmList<DataDay> dataDays;

	private void registerListener() {
		if (dataDays != null) {
			dataDays.addChangeListener(changeListener);
		}
	}

	private void unregisterListener() {
		if (dataDays != null) {
			dataDays.removeChangeListener(changeListener);
		}
	}

	@Override
	public void detachView() {
		unregisterListener();
		super.detachView();
	}

	public void loadDay(String addressId) {
		if (addressId == null || addressId.isEmpty()) {
			return;
		}
		// The listener on the previous list is removed first, so repeated loads (one per resume)
		// never stack listeners.
		unregisterListener();
		dataDays = DataManager.getInstance().getRealmHelper().getDataDayByAddressId(addressId);

		AppSettings settings = DataManager.getInstance().getRealmHelper().getAppSettings();
		// Settings go first because showSettings creates the adapter that showDailyData notifies.
		getView().showSettings(settings);
		getView().showDailyData(WeatherUtils.copyDays(dataDays));

		registerListener();

		WeatherEntity weatherEntity = DataManager.getInstance().getRealmHelper().getWeatherEntity(addressId);
		if (weatherEntity != null) {
			// With the live wallpaper setting on, the stored URL is shown; otherwise a bundled
			// background is chosen from the current conditions' icon.
			if (settings.realmGet$isLiveWallpaper()) {
				getView().showWallpaper(weatherEntity.realmGet$wallpaper_url());
			} else {
				getView().showBackgroundResource(BackgroundResolver.getBackgroundRes(weatherEntity.realmGet$currently().realmGet$icon()));
			}
		}
	}
}

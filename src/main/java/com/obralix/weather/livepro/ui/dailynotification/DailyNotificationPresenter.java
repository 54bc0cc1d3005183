/*
 * Backs the daily notification settings screen. It loads the stored AppSettings, both notification
 * times and the saved location ids, pushes them to the view, and writes the user's changes back
 * through DataManager. loadSettings must run first, because it sets the settings field that the
 * time-saving methods read and registers a Realm listener on it. That listener keeps the view's
 * on/off state in step with the stored flag. Both alarms are cancelled together and then
 * rescheduled from the stored times.
 */
package com.obralix.weather.livepro.ui.dailynotification;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.DailyNotification;
import com.obralix.weather.livepro.ui.base.BasePresenter;
import com.obralix.weather.livepro.ui.dailynotification.model.LocationItem;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

public class DailyNotificationPresenter extends BasePresenter<DailyNotificationView> {
	/**
	 * Set by loadSettings. saveMorningTime and saveAfternoonTime read it, so they must not be
	 * called before loadSettings.
	 */
	private AppSettings settings;

	/**
	 * Realm calls this when the AppSettings object changes. A stored status change updates the
	 * toggle, and a change to off cancels both daily alarms here.
	 */
	private RealmChangeListener<AppSettings> settingsListener = new RealmChangeListener<AppSettings>() {
		@Override
		public void onChange(AppSettings settings) {
			getView().setNotificationEnabled(settings.realmGet$isDailyNotification());

			if (!settings.realmGet$isDailyNotification())
				getView().cancelDailyAlarms();
		}
	};

	public void loadSettings() {
		settings = DataManager.getInstance().getRealmHelper().getAppSettings();
		registerListener();
		DailyNotification morningNoti = DataManager.getInstance().getLocalSource().getMorningNotification();
		DailyNotification afternoonNoti = DataManager.getInstance().getLocalSource().getAfternoonNotification();

		// Any timeFormat other than "24h" gives 12-hour mode. It is sent before the times because
		// the view formats them with it.
		getView().setIs24Hour(settings.realmGet$timeFormat().equals("24h"));
		getView().setNotificationEnabled(settings.realmGet$isDailyNotification());
		getView().setMorningTime(morningNoti.hours, morningNoti.minutes);
		getView().setAfternoonTime(afternoonNoti.hours, afternoonNoti.minutes);

		loadAddresses();
	}

	/**
	 * Nothing reaches the view when there are no addresses, so its lists keep their current
	 * contents.
	 */
	private void loadAddresses() {
		RealmResults<Address> addresses = DataManager.getInstance().getRealmHelper().getAllAddress();
		if (addresses != null && !addresses.isEmpty()) {
			// toAddressItems runs once for each list, so morning and afternoon hold separate
			// LocationItem objects and marking one list leaves the other untouched.
			markMorningSelected(toAddressItems(addresses));
			markAfternoonSelected(toAddressItems(addresses));
		}
	}

	/**
	 * Marks each item whose addressId is among the stored morning ids. Stored ids with no matching
	 * address are ignored. For example, stored ids [a, c] against items a, b, c select a and c.
	 */
	private void markMorningSelected(ArrayList<LocationItem> locationItems) {
		ArrayList<LocationItem> items = new ArrayList<>();
		items.addAll(locationItems);
		ArrayList<String> selectedAddressIds = DataManager.getInstance().getLocalSource().getMorningLocations();
		for (LocationItem item : items) {
			for (String selectedId : selectedAddressIds) {
				if (item.addressId.equals(selectedId)) {
					item.selected = true;
					break;
				}
			}
		}
		getView().setMorningAddresses(items);
	}

	private void markAfternoonSelected(ArrayList<LocationItem> locationItems) {
		ArrayList<LocationItem> items = new ArrayList<>();
		items.addAll(locationItems);
		ArrayList<String> selectedAddressIds = DataManager.getInstance().getLocalSource().getAfternoonLocations();
		for (LocationItem item : items) {
			for (String selectedId : selectedAddressIds) {
				if (item.addressId.equals(selectedId)) {
					item.selected = true;
					break;
				}
			}
		}
		getView().setAfternoonAddresses(items);
	}

	/**
	 * Skips ad entries, and labels the current-location entry with a localized string instead of
	 * its formatted address. The order follows the RealmResults.
	 */
	private ArrayList<LocationItem> toAddressItems(RealmResults<Address> addresses) {
		ArrayList<LocationItem> items = new ArrayList<>();
		if (addresses != null && !addresses.isEmpty()) {
			for (Address address : addresses) {
				if (!address.realmGet$isAds()) {
					LocationItem item = new LocationItem();
					item.name = address.realmGet$formattedAddress();
					if (address.realmGet$isCurrentAddress())
						item.name = getView().getContext().getString(R.string.lbl_current_location);

					item.latitude = address.realmGet$latitude();
					item.longitude = address.realmGet$longitude();
					item.addressId = address.realmGet$id();
					items.add(item);
				}
			}
		}
		return items;
	}

	/**
	 * Keeps list order, and returns an empty list when nothing is selected.
	 */
	private ArrayList<String> extractSelectedIds(ArrayList<LocationItem> items) {
		ArrayList<String> selectedIds = new ArrayList<>();
		for (LocationItem item : items) {
			if (item.selected)
				selectedIds.add(item.addressId);
		}
		return selectedIds;
	}

	/**
	 * Times are read back from local storage, not from the view, so a new time must be saved
	 * before this runs. 1122 and 1133 are the request codes passed for the morning and afternoon
	 * alarms.
	 */
	public void rescheduleNotifications() {
		DailyNotification morningNoti = DataManager.getInstance().getLocalSource().getMorningNotification();
		DailyNotification afternoonNoti = DataManager.getInstance().getLocalSource().getAfternoonNotification();
		getView().scheduleAlarm(1122, morningNoti.hours, morningNoti.minutes);
		getView().scheduleAlarm(1133, afternoonNoti.hours, afternoonNoti.minutes);
	}

	private void registerListener() {
		if (settings != null) {
			settings.addChangeListener(settingsListener);
		}
	}

	private void unregisterListener() {
		if (settings != null) {
			settings.removeChangeListener(settingsListener);
		}
	}

	/**
	 * The listener is removed before the base detach so that a later settings change cannot call
	 * into a detached view.
	 */
	@Override
	public void detachView() {
		unregisterListener();
		super.detachView();
	}

	/**
	 * Only the stored flag changes here; the view update and any alarm cancellation come from
	 * settingsListener.
	 */
	public void changeDailyNotificationStatus(boolean isEnabled) {
		DataManager.getInstance().getRealmHelper().changeStatusDailyNotification(isEnabled);
	}

	/**
	 * The time is stored first because rescheduleNotifications reads it back. cancelDailyAlarms
	 * clears both alarms, so both are scheduled again. While notifications are off, only the
	 * stored time changes.
	 */
	public void saveMorningTime(int hourOfDay, int minute) {
		DataManager.getInstance().getLocalSource().setMorningNotificationTime(hourOfDay, minute);
		if (settings.realmGet$isDailyNotification()) {
			getView().cancelDailyAlarms();
			rescheduleNotifications();
		}
	}

	public void saveAfternoonTime(int hourOfDay, int minute) {
		DataManager.getInstance().getLocalSource().setAfternoonNotificationTime(hourOfDay, minute);
		if (settings.realmGet$isDailyNotification()) {
			getView().cancelDailyAlarms();
			rescheduleNotifications();
		}
	}

	public void saveMorningLocations(ArrayList<LocationItem> items) {
		DataManager.getInstance().getLocalSource().saveMorningLocations(extractSelectedIds(items));
	}

	public void saveAfternoonLocations(ArrayList<LocationItem> items) {
		DataManager.getInstance().getLocalSource().saveAfternoonLocations(extractSelectedIds(items));
	}
}

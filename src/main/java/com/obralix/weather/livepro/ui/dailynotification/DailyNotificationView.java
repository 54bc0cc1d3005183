/*
 * Defines the calls the presenter uses to drive the screen: the on/off state, the clock format,
 * both times, both address lists, and the scheduling and cancelling of daily alarms.
 */
package com.obralix.weather.livepro.ui.dailynotification;

import com.obralix.weather.livepro.ui.base.BaseView;
import com.obralix.weather.livepro.ui.dailynotification.model.LocationItem;

import java.util.ArrayList;

public interface DailyNotificationView extends BaseView {
	void setNotificationEnabled(boolean isEnabled);

	void setIs24Hour(boolean is24Hour);

	void setMorningTime(int hours, int minutes);

	void setAfternoonTime(int hours, int minutes);

	void scheduleAlarm(int requestCode, int hours, int minutes);

	void cancelDailyAlarms();

	void setMorningAddresses(ArrayList<LocationItem> addresses);

	void setAfternoonAddresses(ArrayList<LocationItem> addresses);
}

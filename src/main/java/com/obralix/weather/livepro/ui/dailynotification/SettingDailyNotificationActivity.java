/*
 * Shows the daily notification settings and acts as the presenter's view. onCreate attaches the
 * presenter and finds the views before loadSettings, because loading calls the setters that write
 * into those views. Clicks set morningSelected or locationMorningSelected before opening a shared
 * time picker or location dialog, and the dialog callbacks read that flag to decide which slot to
 * save. Times and address lists are cached in fields, so the dialogs open on the current values.
 * Alarm scheduling is handed to AlarmScheduler.
 */
package com.obralix.weather.livepro.ui.dailynotification;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.models.DailyNotification;
import com.obralix.weather.livepro.ui.base.BaseActivity;
import com.obralix.weather.livepro.ui.dailynotification.adapter.LocationSelectAdapter;
import com.obralix.weather.livepro.ui.dailynotification.model.LocationItem;
import com.obralix.weather.livepro.util.AdManager;
import com.obralix.weather.livepro.util.AdViews;
import com.obralix.weather.livepro.util.AlarmScheduler;
import com.obralix.weather.livepro.util.ConfigManager;
import com.obralix.weather.livepro.util.WeatherUtils;

import java.util.ArrayList;

public class SettingDailyNotificationActivity extends BaseActivity implements View.OnClickListener, DailyNotificationView {
	private Context context;
	private DailyNotificationPresenter presenter;
	private View btnBack, btnMorningTime, btnAfternoonTime, btnMorningLocation, btnAfternoonLocation;
	private View viewMorningDisable, viewAfternoonDisable;
	private TextView tvMorningTime, tvAfternoonTime, btnEnable;
	private ScrollView scrollView;

	private TimePickerDialog timePickerDialog;
	private LocationSelectAdapter locationAdapter;
	private MaterialDialog locationDialog;

	/**
	 * Starts true, so a stored value of true leaves the layout as inflated. False applies the off
	 * styling once, because setNotificationEnabled acts only on a change.
	 */
	private boolean enabled = true;
	private boolean morningSelected = true;
	private boolean locationMorningSelected = true;
	private boolean is24Hour = false;
	private DailyNotification morningNotification = new DailyNotification();
	private DailyNotification afternoonNotification = new DailyNotification();
	/**
	 * These list instances are kept for the activity's lifetime. The setters refill them in place,
	 * and the location dialog's adapter is built over the same list that is later saved.
	 */
	private ArrayList<LocationItem> morningAddresses = new ArrayList<>();
	private ArrayList<LocationItem> afternoonAddresses = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_daily_notification);
		context = this;

		presenter = new DailyNotificationPresenter();
		presenter.attachView(this);
		findViews();
		presenter.loadSettings();

		btnBack.setOnClickListener(this);
		btnMorningTime.setOnClickListener(this);
		btnAfternoonTime.setOnClickListener(this);
		btnEnable.setOnClickListener(this);
		btnMorningLocation.setOnClickListener(this);
		btnAfternoonLocation.setOnClickListener(this);
		viewMorningDisable.setOnClickListener(this);
		viewAfternoonDisable.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		presenter.detachView();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so the banner is attached whenever the screen comes back.
		loadBannerAd();
	}

	private void findViews() {
		btnBack = findViewById(R.id.btn_back);
		btnMorningTime = findViewById(R.id.btn_setting_morning_time);
		btnAfternoonTime = findViewById(R.id.btn_setting_afternoon_time);
		btnMorningLocation = findViewById(R.id.btn_morning_location);
		btnAfternoonLocation = findViewById(R.id.btn_afternoon_location);
		viewMorningDisable = findViewById(R.id.view_morning_disable);
		viewAfternoonDisable = findViewById(R.id.view_afternoon_disable);
		tvMorningTime = (TextView) findViewById(R.id.tv_morning_time);
		tvAfternoonTime = (TextView) findViewById(R.id.tv_afternoon_time);
		btnEnable = (TextView) findViewById(R.id.btn_daily_notification_enable);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
	}

	private void loadBannerAd() {
		if (AdViews.bannerAd2 != null) {
			ViewGroup containerView = (ViewGroup) findViewById(R.id.ll_ads_container);

			if (AdViews.bannerAd2.isEnabled()) {
				AdManager.attachBannerAd(containerView, AdViews.bannerAd2);

				// The cast requires the scroll view's parent to be a LinearLayout. The bottom
				// margin equals the banner height so the content is not hidden under the ad.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
				params.bottomMargin = AdViews.bannerAd2.getHeight();
				scrollView.setLayoutParams(params);
			}
		}
	}

	private void showTimePicker(final DailyNotification dailyNotification) {
		// No second picker is built while one is showing, so repeated taps open only one dialog.
		if (timePickerDialog == null || !timePickerDialog.isShowing()) {
			timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Morning times must be before noon, afternoon times from noon on
					if (morningSelected) {
						if (hourOfDay >= 12) {
							String msg = context.getString(R.string.lbl_alert_setting_morning_time);
							if (!is24Hour) {
								// In 12-hour mode the fixed times in the alert text get an AM
								// suffix to match the picker. Each replaceAll pattern escapes the
								// colon.
								msg = msg.replaceAll("00\\:00", "00:00 AM");
								msg = msg.replaceAll("11\\:59", "11:59 AM");
							}
							showMessageDialog(msg);
						} else {
							// The screen is updated before the presenter saves, and only a valid
							// hour gets here. For example, picking 14:30 for morning shows the
							// alert and keeps the old time.
							setMorningTime(hourOfDay, minute);
							presenter.saveMorningTime(hourOfDay, minute);
						}
					} else {
						// Afternoon accepts hours 12–23 only. In 12-hour mode 12:00 is shown as
						// "12:00 PM", the same way setAfternoonTime displays it.
						if (hourOfDay < 12) {
							String msg = context.getString(R.string.lbl_alert_setting_afternoon_time);
							if (!is24Hour) {
								msg = msg.replaceAll("12\\:00", "12:00 PM");
								msg = msg.replaceAll("23\\:59", "11:59 PM");
							}
							showMessageDialog(msg);
						} else {
							setAfternoonTime(hourOfDay, minute);
							presenter.saveAfternoonTime(hourOfDay, minute);
						}
					}
				}
			}, dailyNotification.hours, dailyNotification.minutes, is24Hour);
			// The title reads morningSelected when the dialog is built. The click handler sets
			// that flag just before calling this method.
			timePickerDialog.setTitle(morningSelected ? context.getString(R.string.lbl_morning) : context.getString(R.string.lbl_afternoon));
			timePickerDialog.show();
		}
	}

	private void showLocationDialog() {
		if (locationDialog == null || !locationDialog.isShowing()) {
			// The adapter gets the cached list for the chosen slot, so the dialog opens with the
			// selection loaded by the presenter.
			if (locationMorningSelected) {
				locationAdapter = new LocationSelectAdapter(context, morningAddresses);
			} else {
				locationAdapter = new LocationSelectAdapter(context, afternoonAddresses);
			}

			View dialogContent = LayoutInflater.from(context).inflate(R.layout.subview_select_locations, null);
			RecyclerView rvLocation = (RecyclerView) dialogContent.findViewById(R.id.rv_select_locations);
			rvLocation.setLayoutManager(new LinearLayoutManager(context));
			rvLocation.setItemAnimator(new DefaultItemAnimator());
			rvLocation.setAdapter(locationAdapter);

			StringBuilder builder = new StringBuilder(context.getString(R.string.lbl_set_locations));
			builder.append(" - ").append(locationMorningSelected ? context.getString(R.string.lbl_morning) : context.getString(R.string.lbl_afternoon));
			locationDialog = new MaterialDialog.Builder(context)
					.title(builder.toString().trim())
					.customView(dialogContent, false)
					.negativeText(context.getString(R.string.lbl_cancel))
					.positiveText(context.getString(R.string.lbl_set))
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							// Set passes the whole list, and the presenter keeps only the ids of
							// items marked selected. Cancel saves nothing.
							if (locationMorningSelected) {
								presenter.saveMorningLocations(morningAddresses);
							} else {
								presenter.saveAfternoonLocations(afternoonAddresses);
							}
						}
					})
					.build();
			locationDialog.show();
		}
	}

	private void showEnableNotificationDialog() {
		MaterialDialog alertDialog = new MaterialDialog.Builder(context)
				.content(context.getString(R.string.lbl_require_notification_enable))
				.negativeText(context.getString(R.string.lbl_cancel))
				.positiveText(context.getString(R.string.lbl_enable))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						// This opens the notification settings. Enabling then continues in
						// onActivityResult once the user returns.
						ConfigManager.getInstance().openNotificationSettings(context);
					}
				})
				.build();
		alertDialog.show();
	}


	@Override
	public void setNotificationEnabled(boolean isEnabled) {
		// When the value is unchanged nothing is redrawn. When it is off, the two overlays become
		// visible and cover the time and location controls.
		if (enabled != isEnabled) {
			enabled = isEnabled;
			if (enabled) {
				btnEnable.setBackgroundResource(R.drawable.btn_on);
				btnEnable.setText(context.getString(R.string.lbl_on));
				viewMorningDisable.setVisibility(View.GONE);
				viewAfternoonDisable.setVisibility(View.GONE);
			} else {
				btnEnable.setBackgroundResource(R.drawable.btn_off);
				btnEnable.setText(context.getString(R.string.lbl_off));
				viewMorningDisable.setVisibility(View.VISIBLE);
				viewAfternoonDisable.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void setIs24Hour(boolean is24Hour) {
		this.is24Hour = is24Hour;
	}

	@Override
	public void setMorningTime(int hours, int minutes) {
		morningNotification.hours = hours;
		morningNotification.minutes = minutes;
		StringBuilder strTime = new StringBuilder();
		strTime.append(WeatherUtils.padNumber(hours)).append(":").append(WeatherUtils.padNumber(minutes));

		// In 12-hour mode the hour is shown unchanged with " AM", so an hour of 0 is shown as 0
		// rather than 12. Morning hours are always below 12 here.
		if (!is24Hour)
			strTime.append(" AM");

		tvMorningTime.setText(strTime.toString().trim());
	}

	@Override
	public void setAfternoonTime(int hours, int minutes) {
		afternoonNotification.hours = hours;
		afternoonNotification.minutes = minutes;
		StringBuilder strTime = new StringBuilder();
		// In 12-hour mode hours after 12 are shown minus 12. Example: 13:05 shows "01:05 PM" and
		// 12:30 shows "12:30 PM".
		strTime.append(WeatherUtils.padNumber(is24Hour || hours == 12 ? hours : (hours - 12))).append(":").append(WeatherUtils.padNumber(minutes));
		if (!is24Hour)
			strTime.append(" PM");

		tvAfternoonTime.setText(strTime.toString().trim());
	}

	@Override
	public void scheduleAlarm(int requestCode, int hours, int minutes) {
		// requestCode separates the morning and afternoon alarms. cancelDailyAlarms clears both at
		// once.
		AlarmScheduler.scheduleDailyNotification(context, requestCode, hours, minutes);
	}

	@Override
	public void cancelDailyAlarms() {
		AlarmScheduler.cancelDailyNotification(context);
	}

	@Override
	public void setMorningAddresses(ArrayList<LocationItem> addresses) {
		// The cached list is cleared and refilled rather than replaced, so any adapter holding it
		// sees the new items.
		morningAddresses.clear();
		morningAddresses.addAll(addresses);
	}

	@Override
	public void setAfternoonAddresses(ArrayList<LocationItem> addresses) {
		afternoonAddresses.clear();
		afternoonAddresses.addAll(addresses);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 1009, notifications are turned on and both alarms scheduled only if
		// they are now allowed; otherwise a toast explains why nothing changed.
		if (requestCode == 1009) {
			if (ConfigManager.getInstance().isNotificationEnabled(context)) {
				presenter.changeDailyNotificationStatus(true);
				presenter.rescheduleNotifications();
			} else {
				WeatherUtils.showToast(context, context.getString(R.string.lbl_alert_push_notification_disable));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_daily_notification_enable:
				// Turning on while system notifications are blocked asks the user to allow them
				// instead of toggling. Turning on otherwise schedules both alarms and then stores
				// the new status. Turning off only stores the status, and the presenter's settings
				// listener cancels the alarms.
				if (!enabled && !ConfigManager.getInstance().isNotificationEnabled(getContext())) {
					showEnableNotificationDialog();
				} else {
					if (!enabled) {
						presenter.rescheduleNotifications();
					}
					presenter.changeDailyNotificationStatus(!enabled);
				}

				break;
			// The flag is set before showTimePicker because its title and its time check both read
			// it.
			case R.id.btn_setting_morning_time:
				morningSelected = true;
				showTimePicker(morningNotification);
				break;
			case R.id.btn_setting_afternoon_time:
				morningSelected = false;
				showTimePicker(afternoonNotification);
				break;
			case R.id.btn_morning_location:
				locationMorningSelected = true;
				showLocationDialog();
				break;
			case R.id.btn_afternoon_location:
				locationMorningSelected = false;
				showLocationDialog();
				// The disable overlays are registered here but have no case, so taps on them are
				// taken and ignored.
				break;
		}
	}
}

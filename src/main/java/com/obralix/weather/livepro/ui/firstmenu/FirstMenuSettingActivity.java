/*
 * First-run settings screen for temperature and wind units plus lock-screen, daily and ongoing
 * notification switches. On create it checks the FIRST_SETTINGS preference, which defaults to
 * true. If setup is already done it opens MainActivity and stops. Otherwise it wires the views and
 * asks SettingsPresenter to load the stored AppSettings. Unit taps and toggles go to the
 * presenter, which writes them to Realm; the presenter's change listener then calls showSettings
 * again to refresh the highlights. Done starts the ongoing service, arms the daily alarms, marks
 * setup finished and opens MainActivity.
 */
package com.obralix.weather.livepro.ui.firstmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.utility.PrefUtils;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.DailyNotification;
import com.obralix.weather.livepro.services.notifications.ongoing.OngoingNotificationService;
import com.obralix.weather.livepro.ui.base.BaseActivity;
import com.obralix.weather.livepro.ui.main.MainActivity;
import com.obralix.weather.livepro.util.AlarmScheduler;
import com.obralix.weather.livepro.util.LockScreenController;
import com.obralix.weather.livepro.util.OverlayPermission;
import com.obralix.weather.livepro.util.ResourceConstants;
import com.obralix.weather.livepro.util.WeatherUtils;

public class FirstMenuSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, FirstMenuView {

    private TextView celsiusText;
    private TextView fahrenheitText;
    private TextView mphText;
    private TextView kmhText;
    private TextView doneText;
    private ToggleButton lockToggle;
    private ToggleButton dailyNotificationToggle;
    private ToggleButton ongoingToggle;
    private SettingsPresenter presenter;
    private AppSettings settings;

    /**
     * Both options are cleared first, then only an exact, case-sensitive match is highlighted. Any
     * other value leaves neither option highlighted.
     */
    private void highlightWindSpeed(String windSpeed) {
        mphText.setBackground(null);
        kmhText.setBackground(null);
        if (windSpeed.equals("Mph")) mphText.setBackgroundResource(R.drawable.btn_on);
        if (windSpeed.equals("Kmh")) kmhText.setBackgroundResource(R.drawable.btn_on);
    }

    private void highlightTemperature(String temp) {
        fahrenheitText.setBackground(null);
        celsiusText.setBackground(null);
        if (temp.equals("C")) celsiusText.setBackgroundResource(R.drawable.btn_on);
        if (temp.equals("F")) fahrenheitText.setBackgroundResource(R.drawable.btn_on);
    }

    @Override
    public void showSettings(AppSettings settings) {
        highlightTemperature(settings.realmGet$temperature());
        highlightWindSpeed(settings.realmGet$windSpeed());
        // The cached settings let onClick ignore taps on the unit that is already active. It also
        // ignores all unit taps while this is still null.
        this.settings = settings;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_setting);
        presenter = new SettingsPresenter();
        // The presenter is created and attached before the redirect check. finish() still leads to
        // onDestroy, which calls presenter.detachView().
        presenter.attachView(this);
        // Returning here skips findViews and loadSettings, so in the redirect case every view
        // field stays null.
        if (redirectToMainIfDone()) return;
        findViews();
        setListeners();
        presenter.loadSettings();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 1002, the overlay permission is checked again directly and resultCode
        // is ignored.
        if (requestCode == 1002) {
            if (!OverlayPermission.getInstance().hasOverlayPermission(getContext())) {
                // Unchecking fires onCheckedChanged with false. That stores false for the lock
                // screen and stops it.
                lockToggle.setChecked(false);
                WeatherUtils.showToast(getContext(), getString(R.string.lbl_alert_overlay_permission_denied));
            } else {
                LockScreenController.startLockScreen(getContext());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Returns true when the first-run setup was already done and MainActivity has been opened instead.
    private boolean redirectToMainIfDone() {
        // A missing preference counts as setup still pending, so a fresh install shows this
        // screen.
        boolean setupPending = PrefUtils.getBooleanPref(getContext(), "FIRST_SETTINGS", true);
        if (!setupPending) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        return !setupPending;
    }

    private void setListeners() {
        celsiusText.setOnClickListener(this);
        fahrenheitText.setOnClickListener(this);
        mphText.setOnClickListener(this);
        kmhText.setOnClickListener(this);
        doneText.setOnClickListener(this);

        // The toggles' starting states are not set from the loaded settings; they begin as the
        // layout defines them.
        lockToggle.setOnCheckedChangeListener(this);
        dailyNotificationToggle.setOnCheckedChangeListener(this);
        ongoingToggle.setOnCheckedChangeListener(this);
    }

    private void findViews() {
        celsiusText = (TextView) this.findViewById(R.id.tv_temperature_c_setting);
        fahrenheitText = (TextView) this.findViewById(R.id.tv_temperature_f_settings);
        kmhText = (TextView) this.findViewById(R.id.tv_wind_kmh_setting);
        mphText = (TextView) this.findViewById(R.id.tv_wind_mph_setting);

        lockToggle = (ToggleButton) this.findViewById(R.id.tg_lock_settings);
        dailyNotificationToggle = (ToggleButton) this.findViewById(R.id.tg_daily_notification_settings);
        ongoingToggle = (ToggleButton) this.findViewById(R.id.tg_ongoing_settings);

        doneText = (TextView) this.findViewById(R.id.tv_done_setting);
    }

    private void startOngoingService() {
        startService(new Intent(getContext(), OngoingNotificationService.class));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.tg_lock_settings:
                // The preference is saved before the permission is known. It can be reverted only
                // through onActivityResult.
                presenter.setLockScreen(isChecked);

                if (isChecked&&!OverlayPermission.getInstance().hasOverlayPermission(getContext())) {
                    // Starting the lock screen is deferred until onActivityResult confirms that
                    // the permission was granted.
                    OverlayPermission.getInstance().requestOverlayPermission(getContext());
                } else {
                    if (isChecked) {
                        LockScreenController.startLockScreen(getContext());
                    } else {
                        LockScreenController.stopLockScreen(getContext());
                    }
                }
                break;
            case R.id.tg_daily_notification_settings:
                // This only stores the preference; the alarms are armed when Done is pressed.
                presenter.setDailyNotification(isChecked);
                break;
            case R.id.tg_ongoing_settings:
                presenter.setOngoingNotification(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_temperature_c_setting:
                if (settings == null) return;
                if (settings.realmGet$temperature().equals("C")) return;
                // No highlight change happens here. It arrives when the Realm change listener
                // calls showSettings with the updated object.
                presenter.setTemperatureUnit("C");
                break;
            case R.id.tv_temperature_f_settings:
                if (settings == null) return;
                if (settings.realmGet$temperature().equals("F")) return;
                presenter.setTemperatureUnit("F");
                break;
            case R.id.tv_wind_mph_setting:
                if (settings == null) return;
                if (settings.realmGet$windSpeed().equals("Mph")) return;
                presenter.setWindSpeedUnit("Mph");
                break;
            case R.id.tv_wind_kmh_setting:
                if (settings == null) return;
                if (settings.realmGet$windSpeed().equals("Kmh")) return;
                presenter.setWindSpeedUnit("Kmh");
                break;
            case R.id.tv_done_setting:
                doneText.startAnimation(ResourceConstants.fadeAnimation);
                // The service is started only when the toggle is on. An unchecked toggle does
                // nothing here.
                if (ongoingToggle.isChecked()) {
                    startOngoingService();
                }
                // The daily toggle only saves a preference too; both alarms are armed here, from
                // the stored times, as the other daily-notification switches do.
                if (dailyNotificationToggle.isChecked()) {
                    // The alarm times come from the stored morning and afternoon records, not from
                    // anything chosen on this screen.
                    DailyNotification morning = DataManager.getInstance().getLocalSource().getMorningNotification();
                    DailyNotification afternoon = DataManager.getInstance().getLocalSource().getAfternoonNotification();
                    AlarmScheduler.scheduleDailyNotification(getContext(), 1122, morning.hours, morning.minutes);
                    AlarmScheduler.scheduleDailyNotification(getContext(), 1133, afternoon.hours, afternoon.minutes);
                }
                // Setup is marked finished before leaving, so the next launch takes the redirect
                // path in onCreate.
                presenter.markSetupDone();
                startActivity(new Intent(this,MainActivity.class));
                finish();
                break;

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The presenter unsubscribes its Realm listener before the activity is torn down.
        presenter.detachView();
        super.onDestroy();
    }
}

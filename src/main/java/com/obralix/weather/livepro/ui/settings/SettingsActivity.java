/*
 * onCreate binds the views, sends every click to onClick, attaches the presenter and asks it to
 * load the stored settings, which showSettings then shows. Unit choices and the lock screen and
 * ongoing toggles go through the presenter, while time format and live wallpaper are written
 * straight to the realm helper. The unit and time highlights change only when showSettings runs.
 * The lock screen path spans onClick and onActivityResult: the overlay screen is opened as request
 * 1002, and its outcome either starts the lock screen or turns the setting back off.
 */
package com.obralix.weather.livepro.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.services.notifications.ongoing.OngoingNotificationService;
import com.obralix.weather.livepro.ui.base.BaseActivity;
import com.obralix.weather.livepro.ui.dailynotification.SettingDailyNotificationActivity;
import com.obralix.weather.livepro.ui.firstmenu.FirstMenuView;
import com.obralix.weather.livepro.ui.firstmenu.SettingsPresenter;
import com.obralix.weather.livepro.util.LockScreenController;
import com.obralix.weather.livepro.util.OverlayPermission;
import com.obralix.weather.livepro.util.WeatherUtils;

/**
 * Settings opened from the navigation menu: units, time format, lock screen, live wallpaper,
 * ongoing notification, and the daily notification screen. Choices are written to the stored
 * settings, and the views follow them through showSettings.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, FirstMenuView {

    private TextView celsiusText;
    private TextView fahrenheitText;
    private TextView mphText;
    private TextView kmhText;
    private TextView hour12Text;
    private TextView hour24Text;
    private ToggleButton lockToggle;
    private ToggleButton wallpaperToggle;
    private ToggleButton ongoingToggle;
    /**
     * Attached in onCreate and detached in onDestroy.
     */
    private SettingsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        celsiusText = (TextView) findViewById(R.id.tv_temperature_c_setting);
        fahrenheitText = (TextView) findViewById(R.id.tv_temperature_f_settings);
        kmhText = (TextView) findViewById(R.id.tv_wind_kmh_setting);
        mphText = (TextView) findViewById(R.id.tv_wind_mph_setting);
        hour12Text = (TextView) findViewById(R.id.tv_time_12h_setting);
        hour24Text = (TextView) findViewById(R.id.tv_time_24h_setting);
        lockToggle = (ToggleButton) findViewById(R.id.tg_lock_settings);
        wallpaperToggle = (ToggleButton) findViewById(R.id.tg_live_wallpaper_settings);
        ongoingToggle = (ToggleButton) findViewById(R.id.tg_ongoing_settings);

        // Toggles report clicks, not checked changes, so showSettings can set them without
        // writing the settings back.
        View[] clickable = {celsiusText, fahrenheitText, kmhText, mphText, hour12Text, hour24Text,
                lockToggle, wallpaperToggle, ongoingToggle, findViewById(R.id.ll_daily_notification_setting)};
        // Every view in the array, the daily notification row included, gets this activity as its
        // click listener.
        for (View view : clickable) {
            view.setOnClickListener(this);
        }

        presenter = new SettingsPresenter();
        presenter.attachView(this);
        presenter.loadSettings();
    }

    /**
     * Turning a highlight off clears the view's whole background, not just the highlight.
     */
    private void highlight(TextView view, boolean on) {
        if (on) {
            view.setBackgroundResource(R.drawable.btn_on);
        } else {
            view.setBackground(null);
        }
    }

    @Override
    public void showSettings(AppSettings settings) {
        // Each pair lights at most one view: a stored "C" highlights Celsius and clears
        // Fahrenheit, and a value that matches neither leaves both plain.
        highlight(celsiusText, settings.realmGet$temperature().equals("C"));
        highlight(fahrenheitText, settings.realmGet$temperature().equals("F"));
        highlight(kmhText, settings.realmGet$windSpeed().equals("Kmh"));
        highlight(mphText, settings.realmGet$windSpeed().equals("Mph"));
        highlight(hour12Text, settings.realmGet$timeFormat().equals("12h"));
        highlight(hour24Text, settings.realmGet$timeFormat().equals("24h"));
        lockToggle.setChecked(settings.realmGet$isLockScreen());
        wallpaperToggle.setChecked(settings.realmGet$isLiveWallpaper());
        ongoingToggle.setChecked(settings.realmGet$isOngoingNotification());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_temperature_c_setting:
                // These codes, "C"/"F", "Kmh"/"Mph" and "12h"/"24h", must match exactly the
                // strings that showSettings compares against.
                presenter.setTemperatureUnit("C");
                break;
            case R.id.tv_temperature_f_settings:
                presenter.setTemperatureUnit("F");
                break;
            case R.id.tv_wind_kmh_setting:
                presenter.setWindSpeedUnit("Kmh");
                break;
            case R.id.tv_wind_mph_setting:
                presenter.setWindSpeedUnit("Mph");
                break;
            case R.id.tv_time_12h_setting:
                // Time format skips the presenter and is written through the realm helper of
                // DataManager.
                DataManager.getInstance().getRealmHelper().changeTimeFormat("12h");
                break;
            case R.id.tv_time_24h_setting:
                DataManager.getInstance().getRealmHelper().changeTimeFormat("24h");
                break;
            case R.id.tg_lock_settings:
                // As on the first-run screen, the setting is saved as on before the overlay
                // permission is granted; onActivityResult turns it off again if it is refused.
                presenter.setLockScreen(lockToggle.isChecked());
                // A ToggleButton flips its checked state before it calls its click listener, so
                // isChecked already holds the new choice here.
                if (!lockToggle.isChecked()) {
                    LockScreenController.stopLockScreen(getContext());
                } else if (!OverlayPermission.getInstance().hasOverlayPermission(getContext())) {
                    OverlayPermission.getInstance().requestOverlayPermission(getContext());
                } else {
                    // The permission is already held, so the lock screen starts at once.
                    LockScreenController.startLockScreen(getContext());
                }
                break;
            case R.id.tg_live_wallpaper_settings:
                // Only the setting is stored; nothing is started or stopped here.
                DataManager.getInstance().getRealmHelper().changeStatusLiveWallpaper(wallpaperToggle.isChecked());
                break;
            case R.id.tg_ongoing_settings:
                // Turning it off is enough: the service removes its notification when the setting
                // changes.
                presenter.setOngoingNotification(ongoingToggle.isChecked());
                if (ongoingToggle.isChecked()) {
                    startService(new Intent(getContext(), OngoingNotificationService.class));
                }
                break;
            case R.id.ll_daily_notification_setting:
                // Daily notification options live on their own screen.
                startActivity(new Intent(getContext(), SettingDailyNotificationActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the overlay permission request.
        if (requestCode == 1002) {
            // The permission is checked again instead of reading resultCode.
            if (OverlayPermission.getInstance().hasOverlayPermission(getContext())) {
                LockScreenController.startLockScreen(getContext());
            } else {
                // Undoes the on that onClick saved before asking.
                presenter.setLockScreen(false);
                WeatherUtils.showToast(getContext(), getString(R.string.lbl_alert_overlay_permission_denied));
            }
        }
        // Every result, not only 1002, still reaches the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The presenter lets go of this view before the activity is torn down.
        presenter.detachView();
        super.onDestroy();
    }
}

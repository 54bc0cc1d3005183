/*
 * Drives the lock screen's home page from an already inflated root view: clock, address, current
 * condition, temperatures, wind speed and an hourly forecast strip. The constructor looks up the
 * views, wires the settings, application and unlock controls to the LockScreenCallback, and
 * registers a minute-tick receiver that refreshes the clock. bindWeather stores the weather and
 * settings that updateTime and setDataTemperatureAndWindSpeed read, so neither method renders
 * anything until a bind supplies them. The settings button opens a reusable menu dialog, and its
 * three toggles reach the callback only when Done is tapped. releaseResources unregisters the
 * receiver and clears context, settings and weather.
 */
package com.obralix.weather.livepro.ui.lockscreen.views.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.utility.DateFormatter;
import com.utility.Logger;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.Currently;
import com.obralix.weather.livepro.data.models.weather.DataDay;
import com.obralix.weather.livepro.data.models.weather.DataHour;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.ui.base.BaseCustomView;
import com.obralix.weather.livepro.ui.custom.UnlockBar;
import com.obralix.weather.livepro.ui.lockscreen.LockScreenCallback;
import com.obralix.weather.livepro.ui.main.adapter.HourlyForecastAdapter;
import com.obralix.weather.livepro.util.AdManager;
import com.obralix.weather.livepro.util.AdViews;
import com.obralix.weather.livepro.util.WeatherUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class HomeView extends BaseCustomView implements View.OnClickListener {
    /**
     * Context received from the pager. releaseResources clears it, after which showMenuDialog and
     * setDataTemperatureAndWindSpeed return early.
     */
    private Context                 context;
    /* LOAD VIEW */
    private View                    rootView;
    private LockScreenCallback       listener;
    /* LOAD DATA */
    private WeatherEntity            weather;
    private AppSettings             settings;
    /* INIT VIEW */
    private TextView                addressText, dateText, typeText, hourText, summaryText, temperatureText, maxTempText, minTempText, windSpeedText;
    private ImageView               iconImage, settingsButton, applicationButton;
    private UnlockBar               unlockBar;
    private RecyclerView            hourlyRecycler;
    private ViewGroup               adContainer;
    /**
     * Built on the first showMenuDialog call and reused on every later call.
     */
    private Dialog                  menuDialog;
    /**
     * Pending toggle choices from the menu dialog. They are seeded from settings each time the
     * dialog is shown and sent to the listener only on Done. The initial true for lockScreen is
     * overwritten before anything reads it.
     */
    private boolean                 daily;
    private boolean                 ongoing;
    private boolean                 lockScreen = true;

    /**
     * Every exception is caught, so a failed update on a minute tick is logged instead of escaping
     * the broadcast callback.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                updateTime();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    public HomeView(Context context, View rootView, LockScreenCallback listener) {
        super(context);
        this.context = context;
        this.rootView = rootView;
        this.listener = listener;
        init();
    }

    private void registerTimeReceiver () {
        try {
            // Unregistering first keeps repeated calls from registering the same receiver twice.
            // The call throws when the receiver is not registered, and that exception is ignored.
            this.context.unregisterReceiver(timeReceiver);
        } catch (Exception ignored) {
            // Ignored
        }

        try {
            // ACTION_TIME_TICK is sent once a minute and can only be received by a receiver
            // registered at runtime, as done here.
            this.context.registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        } catch (Exception ignored) {
            // Ignored
        }
    }

    /**
     * The dialog is built once and reused. Each show reseeds the toggles and the pending
     * lock/daily/ongoing flags from the current settings.
     */
    private void showMenuDialog() {
        // While the dialog is already showing, this returns without reseeding it. It also returns
        // after releaseResources has cleared context.
        if (menuDialog != null && menuDialog.isShowing())
            return;
        if (context == null)
            return;
        try {
            if (menuDialog == null) {
                View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_menu_lock_screen, null);
                menuDialog = new Dialog(context);
                menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // requestFeature must be called before setContentView adds content, so these two
                // steps must stay in this order.
                menuDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                // The system-alert window type lets a dialog built from a non-activity context be
                // displayed, and it requires the overlay permission.
                menuDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                menuDialog.setContentView(dialogView);
                menuDialog.setCancelable(true);
                // The dialog is sized only when it is created, since the same view is reused
                // afterwards.
                WeatherUtils.setViewSizePercent(context, dialogView, 90, -1);
            }
            ToggleButton tgLock = (ToggleButton) menuDialog.findViewById(R.id.tg_lock_screen_menu);
            ToggleButton tgNoti = (ToggleButton) menuDialog.findViewById(R.id.tg_notifi_screen_menu);
            ToggleButton tgOngoing = (ToggleButton) menuDialog.findViewById(R.id.tg_ongoing_menu);
            // If settings is null these calls throw; the catch below logs the exception and the
            // dialog is not shown.
            tgLock.setChecked(settings.realmGet$isLockScreen());
            tgNoti.setChecked(settings.realmGet$isDailyNotification());
            tgOngoing.setChecked(settings.realmGet$isOngoingNotification());
            // The flags are assigned after setChecked because listeners from an earlier show are
            // still attached and fire during seeding. Assigning them here makes the flags match
            // settings in either case.
            lockScreen = settings.realmGet$isLockScreen();
            ongoing = settings.realmGet$isOngoingNotification();
            daily = settings.realmGet$isDailyNotification();
            // New listeners replace the old ones on each show. They only record the choices.
            tgLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    lockScreen = isChecked;
                }
            });
            tgNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    daily = isChecked;
                }
            });
            tgOngoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ongoing = isChecked;
                }
            });
            TextView done = (TextView) menuDialog.findViewById(R.id.tv_done_lock);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choices are delivered only here, so cancelling the dialog discards them.
                    // listener must be non-null, because it is not checked here.
                    listener.setLockScreenEnabled(lockScreen);
                    listener.setDailyNotificationEnabled(daily);
                    listener.setOngoingNotificationEnabled(ongoing);
                    listener.onClick(v);
                    menuDialog.dismiss();
                }
            });
            menuDialog.show();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onViewReady() {
    }

    /**
     * updateTime runs even when weather is null, because the clock needs only settings.
     */
    public void bindWeather(AppSettings settings, WeatherEntity weather) {
        this.weather = weather;
        this.settings = settings;
        updateTime();
        if (weather != null) {
            Currently currently = weather.realmGet$currently();
            addressText.setText(weather.realmGet$addressFormatted());
            // Every bind resets the unlock bar.
            unlockBar.reset();
            unlockBar.setContentDescription("Gif");
            summaryText.setText(WeatherUtils.getConditionText(currently.realmGet$summary(), context));
            iconImage.setImageResource(WeatherUtils.getWeatherIconRes(
                    currently.realmGet$icon(), true));
            // Called last because it reads the weather and settings fields assigned above.
            this.setDataTemperatureAndWindSpeed(settings);
        }
    }

    @Override
    public void onViewHidden() {

    }

    @Override
    public void releaseResources() {
        adContainer.removeAllViews();
        try {
            // Guarded because unregistering a receiver that is not registered throws.
            this.context.unregisterReceiver(timeReceiver);
        } catch (Exception ignored) { /*Ignored*/ }
        // After this, showMenuDialog and setDataTemperatureAndWindSpeed return early, and
        // updateTime returns because settings is null.
        context = null;
        settings = null;
        weather = null;
        super.releaseResources();
    }

    @Override
    protected void initViews() {
        adContainer = (ViewGroup) rootView.findViewById(R.id.ll_ads_lock_home);
        addressText = (TextView) rootView.findViewById(R.id.tv_title_address_lock_home);
        hourText = (TextView) rootView.findViewById(R.id.tv_time_hour_lock_home);
        dateText = (TextView) rootView.findViewById(R.id.tv_time_day_lock_home);
        summaryText = (TextView) rootView.findViewById(R.id.tv_summary_lock_home);
        typeText = (TextView) rootView.findViewById(R.id.tv_type_temperate_lock_home);
        temperatureText = (TextView) rootView.findViewById(R.id.tv_temperature_lock_home);
        maxTempText = (TextView) rootView.findViewById(R.id.tv_temperature_max_lock_home);
        minTempText = (TextView) rootView.findViewById(R.id.tv_temperature_min_lock_home);
        windSpeedText = (TextView) rootView.findViewById(R.id.tv_wind_speed_home);
        iconImage = (ImageView) rootView.findViewById(R.id.iv_thumbnail_weather_home);
        settingsButton = (ImageView) rootView.findViewById(R.id.iv_setting_lock_home);
        applicationButton = (ImageView) rootView.findViewById(R.id.iv_application_lock_home);
        unlockBar = (UnlockBar) rootView.findViewById(R.id.iv_unlock_home);
        hourlyRecycler = (RecyclerView) rootView.findViewById(R.id.rv_hour_weather_lock_home);
        updateAdContainer();
    }

    public void init() {
        // The views must be looked up before the listeners below are attached to them.
        initViews();
        settingsButton.setOnClickListener(this);
        applicationButton.setOnClickListener(this);
        unlockBar.setOnUnlockListener(new UnlockBar.UnlockListener() {
            @Override
            public void onUnlock() {
                // No null check here, so listener must be non-null when the bar unlocks.
                listener.onDismiss();
            }
        });
        unlockBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Called on every touch of the bar. Returning false leaves the event unconsumed,
                // so the bar still handles it itself.
                listener.disallowPagerIntercept();
                return false;
            }
        });
        // Registered once the views are ready. releaseResources unregisters it.
        this.registerTimeReceiver();
    }

    /**
     * Does nothing until settings are bound, so tick broadcasts refresh the clock only after a
     * bind that supplied settings.
     */
    public void updateTime() {
        if (settings == null)
            return;
        try {
            // The 24-hour text is set first and replaced only when timeFormat is exactly 12h, so
            // any other value keeps the 24-hour form.
            hourText.setText(DateFormatter.format(System.currentTimeMillis(), "HH:mm"));
            if (settings.realmGet$timeFormat().equals("12h")) {
                hourText.setText(DateFormatter.format(System.currentTimeMillis(), "hh:mm a"));
            }
            String dateFull = DateFormatter.format(System.currentTimeMillis(), "EEE MM/dd/yyyy");
            dateText.setText(dateFull);
        } catch (Exception ignored) {
            Logger.logException(ignored);
        }
    }

    public void updateAdContainer() {
        // When no native ad is cached, the container is left untouched.
        if (AdViews.nativeAd2 != null) {
            AdManager.attachNativeAd(adContainer, AdViews.nativeAd2);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The settings button notifies the listener and then opens the menu, while the
            // application button only notifies the listener.
            case R.id.iv_setting_lock_home:
                if (listener != null) {
                    listener.onClick(view);
                }
                showMenuDialog();
                break;
            case R.id.iv_application_lock_home:
                if (listener != null) {
                    listener.onClick(view);
                }
                break;
            default:
                break;
        }
    }

    public void setDataTemperatureAndWindSpeed(AppSettings settings) {
        // Returns early before the first bind and after release.
        if (settings == null || weather == null || context == null)
            return;
        Currently currently = weather.realmGet$currently();
        DataDay dataDay = weather.realmGet$daily().realmGet$data().get(0);
        // Formats with one decimal and keeps the leading zero: 7.26 becomes 7.3 and 0.04 becomes
        // 0.0.
        NumberFormat oneDecimal = new DecimalFormat("#0.0");
        // Wind speed is treated as miles per hour: Kmh converts it through milesToKm, and any
        // other unit shows the raw value labelled mi/h.
        if (settings.realmGet$windSpeed().equals("Kmh")) {
            windSpeedText.setText(
                    oneDecimal.format(WeatherUtils.milesToKm(currently.realmGet$windSpeed())) + " km/h");
        } else {
            windSpeedText.setText(
                    oneDecimal.format(currently.realmGet$windSpeed()) + " mi/h");
        }

        // Only F shows the raw values; every other unit string is converted to Celsius. Math.round
        // rounds halves upward, so 71.5 gives 72 and -3.5 gives -3.
        if (settings.realmGet$temperature().equals("F")) {
            temperatureText.setText(Math.round(currently.realmGet$temperature()) + "°");
            minTempText.setText(context.getString(R.string.lbl_min) + " " +
                    WeatherUtils.padNumber(Math.round(dataDay.realmGet$temperatureMin())));
            maxTempText.setText(context.getString(R.string.lbl_max) + " " +
                    WeatherUtils.padNumber(Math.round(dataDay.realmGet$temperatureMax())));
        } else {
            temperatureText.setText(WeatherUtils.padNumber(
                    Math.round(WeatherUtils.fahrenheitToCelsius(currently.realmGet$temperature())))
                    + "°");
            minTempText.setText(context.getString(R.string.lbl_min) + " " +
                    WeatherUtils.padNumber(
                            Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.realmGet$temperatureMin()))));
            maxTempText.setText(
                    context.getString(R.string.lbl_max) + " " + WeatherUtils.padNumber(
                            Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.realmGet$temperatureMax()))));
        }

        // The hourly strip is rebuilt on each call: a new adapter and a new horizontal layout
        // manager replace the previous ones.
        ArrayList<DataHour> hours = WeatherUtils.toHourList(weather.realmGet$hourly().realmGet$data());
        HourlyForecastAdapter hourlyForecastAdapter = new HourlyForecastAdapter(
                context,
                hours,
                weather.realmGet$timezone(),
                settings,
                null,
                listener,
                null);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        hourlyRecycler.setLayoutManager(layoutManager);
        hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
        hourlyRecycler.setAdapter(hourlyForecastAdapter);
        hourlyForecastAdapter.notifyDataSetChanged();
    }
}

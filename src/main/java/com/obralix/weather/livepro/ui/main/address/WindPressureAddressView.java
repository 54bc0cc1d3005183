/*
 * Shows the current wind direction, the pressure rounded to whole millibars and the wind speed in
 * km/h or mph, and spins two wind icons at a rate tied to the wind speed. The constructor inflates
 * the layout and fills it through updateWind, which setWeatherEntity also calls; setAppSettings
 * only rewrites the speed text. onViewReady restarts both spins with the last computed rate. Speed
 * is formatted with one decimal, so 0.26 shows as "0.3".
 */
package com.obralix.weather.livepro.ui.main.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.utility.Logger;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.util.WeatherUtils;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.ui.base.BaseCustomView;

import java.text.DecimalFormat;

public class WindPressureAddressView extends BaseCustomView {

    private View rootView;

    private WeatherEntity weatherEntity;
    private TextView windBearingText, pressureText, windSpeedText;
    private ImageView largeWindIcon, miniWindIcon;
    private Context context;
    private AppSettings appSettings;
    /**
     * Milliseconds for one full turn at a rotationSpeed of 1.
     */
    private int rotationDuration = 25000;
    /**
     * Whole-number wind speed used as the divisor for the turn time; kept at 1 or more.
     */
    private int rotationSpeed = 1;

    public WindPressureAddressView(Context context, WeatherEntity weatherEntity, AppSettings appSettings) {
        super(context);
        this.context = context;
        this.weatherEntity = weatherEntity;
        this.appSettings = appSettings;
        initView();
    }

    private void spinIcon(View icon) {

        if (weatherEntity != null)
            Logger.debug("address: " + weatherEntity.addressFormatted);
        // Calm or negative speeds become 1 so the division below never divides by zero; that gives
        // the slowest turn, 25000 ms.
        if (rotationSpeed <= 0) {
            rotationSpeed = 1;
        }
        // Integer division: a wind speed of 4.6 rounds to 5 and gives 5000 ms per turn, while 3
        // gives 8333 ms.
        long rotationDurationNew = rotationDuration / rotationSpeed;

        // One full turn about the icon's centre, repeated forever at constant speed.
        final RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(rotationDurationNew);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        icon.startAnimation(rotateAnimation);
    }

    private void updateWind() {
        if (weatherEntity == null) return;

        windBearingText.setText(WeatherUtils.getWindDirection(weatherEntity.currently.windBearing, getContext()));
        pressureText.setText(Math.round(weatherEntity.currently.pressure) + " " + context.getString(R.string.lbl_mbar));
        // Rounded before spinIcon reads it, so both icons share the same turn time.
        rotationSpeed = (int) Math.round(weatherEntity.currently.windSpeed);
        spinIcon(largeWindIcon);
        spinIcon(miniWindIcon);

        DecimalFormat df = new DecimalFormat("#0.0");

        // Only the exact value "Kmh" converts miles to kilometres; any other setting shows the raw
        // value as mph. appSettings must be non-null here.
        if (appSettings.windSpeed.equals("Kmh")) {
            windSpeedText.setText(df.format(WeatherUtils.milesToKm(weatherEntity.currently.windSpeed)) + " " + context.getString(R.string.lbl_kmh));
        } else {
            windSpeedText.setText(df.format(weatherEntity.currently.windSpeed) + " " + context.getString(R.string.lbl_mph));
        }
    }

    @Override
    public void onViewReady() {
        spinIcon(largeWindIcon);
        spinIcon(miniWindIcon);
    }

    @Override
    public void onViewHidden() {

    }

    @Override
    protected void initViews() {
        windBearingText = (TextView) rootView.findViewById(R.id.tv_wind_bearing);
        windSpeedText = (TextView) rootView.findViewById(R.id.tv_win_speed_address);
        pressureText = (TextView) rootView.findViewById(R.id.tv_pressure_address);
        largeWindIcon = (ImageView) rootView.findViewById(R.id.iv_wind_large);
        miniWindIcon = (ImageView) rootView.findViewById(R.id.iv_wind_mini);
    }

    public void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_wind_pressure_address, null);
        addView(rootView);
        initViews();

        updateWind();
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
        // The new settings are stored even without weather data, so a later setWeatherEntity uses
        // them.
        if (weatherEntity == null) return;

        DecimalFormat df = new DecimalFormat("#0.0");

        if (appSettings.windSpeed.equals("Kmh")) {
            windSpeedText.setText(df.format(WeatherUtils.milesToKm(weatherEntity.currently.windSpeed)) + " " + context.getString(R.string.lbl_kmh));
        } else {
            windSpeedText.setText(df.format(weatherEntity.currently.windSpeed) + " " + context.getString(R.string.lbl_mph));
        }
    }

    public void setWeatherEntity(WeatherEntity weatherEntity) {
        this.weatherEntity = weatherEntity;
        updateWind();
    }

}

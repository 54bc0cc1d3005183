/*
 * Shows the moon phase name and icon, the sunrise and sunset times of the first daily forecast
 * entry, and a circular bar that animates up to a percentage that WeatherUtils.calcPercent derives
 * from the current, sunset and sunrise times. The constructor inflates the layout, binds the views
 * and fills them, and setWeatherEntity and setAppSettings refill them later. animateProgress posts
 * a delayed message to a Handler that calls back into handleMessage, which reposts one step higher
 * every 15 ms until the target is reached. After the first full run, later animateProgress calls
 * jump straight to the target.
 */
package com.obralix.weather.livepro.ui.main.address;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.util.WeatherUtils;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.ui.custom.CircularSeekBar;
import com.obralix.weather.livepro.ui.base.BaseCustomView;

public class SunMoonAddressView extends BaseCustomView implements Handler.Callback {

    private View rootView;

    private WeatherEntity weatherEntity;
    private CircularSeekBar progressSeekBar;
    private TextView moonPhaseText, sunriseText, sunsetText;
    private ImageView moonIcon;
    private Context context;
    /**
     * Set once a run reaches its target and never cleared, so every later animateProgress call
     * skips the animation.
     */
    private boolean animationFinished = false;
    /**
     * True from the first posted frame until the last one; isIdle reports its negation.
     */
    private boolean animating = false;
    private Handler progressHandler;
    private AppSettings appSettings;

    /**
     * Must stay final with a constant initializer, because handleMessage uses it as a switch case
     * label.
     */
    private final int messageWhat = 1;
    private final int frameDelayMs = 15;
    /**
     * The value the bar animates to, out of the bar's max of 100; refreshMoonPhase replaces it
     * each time it runs.
     */
    private int progressTarget = 100;

    public SunMoonAddressView(Context context, WeatherEntity weatherEntity, AppSettings appSettings) {
        super(context);
        this.context = context;
        this.weatherEntity = weatherEntity;
        this.appSettings = appSettings;
        initView();
    }

    private void refreshMoonPhase() {
        if (weatherEntity == null) return;

        // Reads daily entry 0, so the entity must carry at least one daily forecast.
        moonPhaseText.setText(WeatherUtils.getMoonPhaseName(weatherEntity.daily.data.get(0).moonPhase, context));
        moonIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(weatherEntity.daily.data.get(0).moonPhase));

        updateSunTimes();

        progressTarget = WeatherUtils.calcPercent(weatherEntity.currently.time, weatherEntity.daily.data.get(0).sunsetTime, weatherEntity.daily.data.get(0).sunriseTime);
    }

    private void updateSunTimes() {
        if (appSettings == null || weatherEntity == null) return;

        // Both times are written with formatHourMinute first and then overwritten with
        // formatTime12 only when timeFormat is exactly "12h"; any other value keeps the first
        // text.
        sunsetText.setText(WeatherUtils.formatHourMinute(weatherEntity.daily.data.get(0).sunsetTime, weatherEntity.timezone, true));
        sunriseText.setText(WeatherUtils.formatHourMinute(weatherEntity.daily.data.get(0).sunriseTime, weatherEntity.timezone, true));

        if (appSettings.timeFormat.equals("12h")) {
            sunsetText.setText(WeatherUtils.formatTime12(weatherEntity.daily.data.get(0).sunsetTime, weatherEntity.timezone));
            sunriseText.setText(WeatherUtils.formatTime12(weatherEntity.daily.data.get(0).sunriseTime, weatherEntity.timezone));
        }
    }

    @Override
    public void onViewReady() {
    }

    /**
     * Each call posts one frame carrying the current value and progressTarget as read at posting
     * time, so a target changed mid-run takes effect on the next frame. For start 0 and target 40,
     * the frames show 0 through 40: that is 41 messages, about 615 ms.
     */
    public void animateProgress(int start) {
        if (animationFinished) {
            progressSeekBar.setProgress(progressTarget);
        }else{
            if (progressHandler == null) {
                progressHandler = new Handler(this);
            }
            animating = true;
            Bundle b = new Bundle();
            b.putInt("start", start);
            b.putInt("end", progressTarget);

            Message m = new Message();
            m.what = messageWhat;
            m.setData(b);

            progressHandler.sendMessageDelayed(m, frameDelayMs);
        }
    }

    @Override
    public void onViewHidden() {

    }

    @Override
    public void releaseResources() {
        // Pending frames are dropped first so no queued message updates the bar after the view is
        // released.
        cancelAnimation();
        super.releaseResources();
    }

    @Override
    protected void initViews() {
        moonPhaseText = (TextView) rootView.findViewById(R.id.tv_waxing_address);
        sunriseText = (TextView) rootView.findViewById(R.id.tv_sunrise_address);
        sunsetText = (TextView) rootView.findViewById(R.id.tv_sunset_address);

        moonIcon = (ImageView) rootView.findViewById(R.id.iv_waxing_address);

        progressSeekBar = (CircularSeekBar) rootView.findViewById(R.id.circularSeekBar);
        progressSeekBar.setMax(100);

    }

    public void initView() {
        // Inflated without a parent and then added as this view's child.
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_sun_moon_address, null);
        addView(rootView);
        initViews();

        refreshMoonPhase();
    }

    public boolean isIdle() {
        return animating == false;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case messageWhat:
                Bundle b = message.getData();
                int start = b.getInt("start");
                int end = b.getInt("end");

                // The next frame is queued before this one is drawn. If start already exceeds end,
                // for example 50 against 40, the bar is set to 50 and the run ends without
                // stepping down.
                if (start < end) {
                    animateProgress(start + 1);
                }

                // done animating
                if (start >= end) {
                    animationFinished = true;
                    animating = false;
                }

                progressSeekBar.setProgress(start);

                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run too, and for a plain Handler
        // that does nothing.
        return false;
    }

    public void cancelAnimation() {
        if (progressHandler != null) {
            progressHandler.removeMessages(messageWhat);
        }
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
        updateSunTimes();
    }

    public void setWeatherEntity(WeatherEntity weatherEntity) {
        this.weatherEntity = weatherEntity;
        refreshMoonPhase();
    }
}

/*
 * Binds a list of hourly forecast entries to the rows of a RecyclerView, where a null entry marks
 * a slot for a native ad. onCreateViewHolder inflates one row layout that holds both a weather
 * section and an ad section, and onBindViewHolder shows one of them for each position. Values are
 * formatted by the AppSettings units passed in: temperatures in F or converted, wind and rain in
 * metric or imperial, and time in 12h or the default format. The list is held by reference, so
 * items added to it show up only after the owner notifies the adapter.
 */
package com.obralix.weather.livepro.ui.hourly.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.DataHour;
import com.obralix.weather.livepro.util.AdManager;
import com.obralix.weather.livepro.util.WeatherUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Entries in display order; null entries are ad slots and are counted by getItemCount like any
     * hour.
     */
    private ArrayList<DataHour> hours;
    /**
     * Time zone id passed to the WeatherUtils time formatting for every row.
     */
    private String timeZone;
    private AppSettings settings;

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, AppSettings settings, String timeZone) {
        this.context = context;
        this.hours = hours;
        this.settings = settings;
        this.timeZone = timeZone;
    }

    /**
     * Every position uses the same row layout, whatever viewType is; the ad or weather section is
     * chosen in bindHolder.
     */
    public HourlyViewHolder createHolder(ViewGroup parent, int viewType) {
        return new HourlyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_hourly, parent, false));
    }

    public void bindHolder(final HourlyViewHolder holder, int position) {
        DataHour hour = hours.get(position);
        if (hour == null) {
            // a null entry is an ad slot
            holder.adsLayout.setVisibility(View.VISIBLE);
            holder.weatherInfoLayout.setVisibility(View.GONE);
            // Holders are reused, so the ad section first collapses to 1 px; otherwise a height
            // left from an earlier ad would keep an empty gap when no ad is available now.
            ViewGroup.LayoutParams adsLayoutParams = holder.adsLayout.getLayoutParams();
            adsLayoutParams.height = 1;
            holder.adsLayout.setLayoutParams(adsLayoutParams);

            final NativeExpressAdView nativeExpressAdView = AdManager.getNextNativeAd();
            // Only an ad that exists and is enabled restores the natural height; otherwise the
            // slot stays 1 px tall.
            if (nativeExpressAdView != null && nativeExpressAdView.isEnabled()) {
                adsLayoutParams = holder.adsLayout.getLayoutParams();
                adsLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.adsLayout.setLayoutParams(adsLayoutParams);

                // Clears any ad this reused holder showed before attaching the new one.
                holder.adsLayout.removeAllViews();
                AdManager.attachNativeAd(holder.adsLayout, nativeExpressAdView);
            }
        } else {
            // A holder last used as an ad slot may still hold an ad view, so that view is removed
            // before weather is shown.
            holder.adsLayout.removeAllViews();
            holder.adsLayout.setVisibility(View.GONE);
            holder.weatherInfoLayout.setVisibility(View.VISIBLE);

            // Stored temperatures are treated as Fahrenheit: with "F" they are only rounded, so
            // 72.5 becomes "73 °"; any other setting converts them first.
            if (settings.temperature.equals("F")) {
                holder.dewPointView.setText("" + Math.round(hour.dewPoint));
                holder.windChillView.setText("" + Math.round(hour.apparentTemperature));
                holder.temperatureView.setText((Math.round(hour.temperature)) + " °");

            } else {
                holder.dewPointView.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(hour.dewPoint)));
                holder.windChillView.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(hour.apparentTemperature)));
                holder.temperatureView.setText((Math.round(WeatherUtils.fahrenheitToCelsius(hour.temperature))) + " °");
            }

            // One decimal for wind speed, so 12.34 becomes "12.3" and 7 becomes "7.0".
            NumberFormat format = new DecimalFormat("#0.0");

            // Wind and rain share one unit switch: "Kmh" converts both to metric, and any other
            // value shows mph and raw inches.
            if (settings.windSpeed.equals("Kmh")) {
                holder.windSpeedView.setText(format.format(WeatherUtils.milesToKm(hour.windSpeed)) + " " + context.getString(R.string.lbl_kmh));
                holder.precipitationView.setText(WeatherUtils.formatInchesAsMm(hour.precipIntensity) + " mm");
            } else {
                holder.windSpeedView.setText(format.format(hour.windSpeed) + " " + context.getString(R.string.lbl_mph));
                holder.precipitationView.setText(hour.precipIntensity + " in");
            }

            // The default time text is set first and is replaced when the 12h format is chosen.
            holder.timeView.setText(WeatherUtils.formatHourMinute(hour.time, timeZone, true));

            if (settings.timeFormat.equals("12h")) {
                holder.timeView.setText(WeatherUtils.formatTime12(hour.time, timeZone));
            }
            // Humidity is a fraction, so 0.63 shows as "63 %".
            holder.humidityView.setText(Math.round(hour.humidity * 100.0) + " %");
            // Cloud cover arrives as a string fraction; the int cast truncates, so "0.456" shows
            // as "45%".
            holder.cloudCoverView.setText((int) (Float.parseFloat(hour.cloudCover) * 100.0F) + "%");
            holder.pressureView.setText(Math.round(hour.pressure) + " " + context.getString(R.string.lbl_mbar));
            holder.weatherIconView.setImageResource(WeatherUtils.getWeatherIconRes(hour.icon, true));
            holder.windDirectionView.setText(WeatherUtils.getWindDirection(hour.windBearing, context));
        }
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates HourlyViewHolder.
        bindHolder((HourlyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Holds a row's views, looked up once per inflated row so that binding does not search the
     * view tree again.
     */
    public class HourlyViewHolder extends RecyclerView.ViewHolder {
        public TextView timeView;
        public TextView humidityView;
        public TextView precipitationView;
        public TextView windSpeedView;
        public TextView windChillView;
        public TextView dewPointView;
        public TextView cloudCoverView;
        public TextView pressureView;
        public TextView temperatureView;
        public TextView minTemperatureView;
        public TextView maxTemperatureView;
        public TextView windDirectionView;
        public TextView typeTemperatureView;
        public ImageView weatherIconView;
        public ViewGroup adsLayout;
        public ViewGroup weatherInfoLayout;
        public ViewGroup adsContainer;

        public HourlyViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tvTimeHour);
            humidityView = (TextView) itemView.findViewById(R.id.tvHumidity);
            precipitationView = (TextView) itemView.findViewById(R.id.tvPrecipitation);
            windSpeedView = (TextView) itemView.findViewById(R.id.tvWidSpeed);
            windChillView = (TextView) itemView.findViewById(R.id.tvWillChill);
            dewPointView = (TextView) itemView.findViewById(R.id.tvDewPoint);
            cloudCoverView = (TextView) itemView.findViewById(R.id.tvCloudCover);
            pressureView = (TextView) itemView.findViewById(R.id.tvPressure);
            temperatureView = (TextView) itemView.findViewById(R.id.tvTemperature);
            minTemperatureView = (TextView) itemView.findViewById(R.id.tvMinTemperature);
            maxTemperatureView = (TextView) itemView.findViewById(R.id.tvMaxTemperature);
            windDirectionView = (TextView) itemView.findViewById(R.id.tvWindDrect);
            typeTemperatureView = (TextView) itemView.findViewById(R.id.tvTypeTemperature);

            weatherIconView = (ImageView) itemView.findViewById(R.id.ivWeather);
            adsLayout = (ViewGroup) itemView.findViewById(R.id.native_ads_layout);
            weatherInfoLayout = (ViewGroup) itemView.findViewById(R.id.ll_weather_info);
            adsContainer = (ViewGroup) itemView.findViewById(R.id.ll_ads_container);
        }
    }
}

/*
 * Binds a list of daily forecasts, mixed with null ad slots, to rows inflated from one layout.
 * Each row holds both a native ad area and a weather info area, and bindHolder shows one and hides
 * the other depending on whether the entry is null. Stored values are treated as Fahrenheit, mph
 * and inches and are converted to Celsius, km/h and mm as the AppSettings choose. Dates are shown
 * in the given time zone.
 */
package com.obralix.weather.livepro.ui.daily.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.DataDay;
import com.obralix.weather.livepro.util.AdManager;
import com.obralix.weather.livepro.util.WeatherUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class DailyAdapter extends RecyclerView.Adapter {
	/**
	 * This is the activity's own list held by reference, so its in-place refills show after
	 * notifyDataSetChanged; null entries mark ad slots.
	 */
	private ArrayList<DataDay> dataDays;
	private Context context;
	private AppSettings settings;
    /**
     * Passed to the date helpers for the day name and date; it is null when the extra was absent.
     */
    private String timeZone;

    /**
     * Looks up every view of adapter_hourly once per inflate, covering both the ad part and the
     * weather part, so bindHolder can switch between them.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder {
		public TextView timeHour, humidity, precipitation, windChill, dewPoint, cloudCover, pressure, temperature,
				maxTemperature, minTemperature, windSpeed, windDirection, typeTemperature, dayText;
		public ImageView weatherIcon;
        public LinearLayout temperatureLayout;
        public LinearLayout minMaxTemperatureLayout;

        public ViewGroup nativeAdsLayout;
		public ViewGroup weatherInfoLayout;
		public ViewGroup adsContainer;

        public DayViewHolder(View v) {
			super(v);

            timeHour = (TextView) v.findViewById(R.id.tvTimeHour);
            humidity = (TextView) v.findViewById(R.id.tvHumidity);
            precipitation = (TextView) v.findViewById(R.id.tvPrecipitation);
            windSpeed = (TextView) v.findViewById(R.id.tvWidSpeed);
            windChill = (TextView) v.findViewById(R.id.tvWillChill);
            dewPoint = (TextView) v.findViewById(R.id.tvDewPoint);
            cloudCover = (TextView) v.findViewById(R.id.tvCloudCover);
            pressure = (TextView) v.findViewById(R.id.tvPressure);
            temperature = (TextView) v.findViewById(R.id.tvTemperature);
            minTemperature = (TextView) v.findViewById(R.id.tvMinTemperature);
            maxTemperature = (TextView) v.findViewById(R.id.tvMaxTemperature);
            windDirection = (TextView) v.findViewById(R.id.tvWindDrect);
            typeTemperature = (TextView) v.findViewById(R.id.tvTypeTemperature);
            dayText = (TextView) v.findViewById(R.id.tvDay);

            weatherIcon = (ImageView) v.findViewById(R.id.ivWeather);
            nativeAdsLayout = (ViewGroup) v.findViewById(R.id.native_ads_layout);
            weatherInfoLayout = (ViewGroup) v.findViewById(R.id.ll_weather_info);
            adsContainer = (ViewGroup) v.findViewById(R.id.ll_ads_container);
            temperatureLayout = (LinearLayout) v.findViewById(R.id.llTemperature);
            minMaxTemperatureLayout = (LinearLayout) v.findViewById(R.id.llMinMaxTemperature);
		}
	}

	public DailyAdapter(Context context, ArrayList<DataDay> dataDays, AppSettings settings, String timeZone) {
		this.context = context;
		this.dataDays = dataDays;
		this.settings = settings;
        this.timeZone = timeZone;
	}

    @Override
    public int getItemViewType(int position) {
        // Day rows and ad slots use the same layout, holding both an ad area and weather info.
        // Because holders are recycled, bindHolder must reset the visibility of both areas
        // every time.
        return 1;
    }

    public DayViewHolder createDayViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout params from the XML apply.
        View view = inflater.inflate(R.layout.adapter_hourly, parent, false);
        return new DayViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return createDayViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only makes DayViewHolder.
        DayViewHolder dayViewHolder = (DayViewHolder) holder;
        bindHolder(dayViewHolder, position);
    }



    public void bindHolder(final DayViewHolder holder, int position) {
            // position counts ad slots too, so it indexes the padded list directly.
            final DataDay data = dataDays.get(position);

            // A null entry is an ad slot.
            if (data == null) {
                holder.nativeAdsLayout.setVisibility(View.VISIBLE);
                holder.weatherInfoLayout.setVisibility(View.GONE);

                // The slot starts 1 pixel tall, so when no ad is available it stays nearly
                // invisible instead of leaving a blank gap.
                ViewGroup.LayoutParams params = holder.nativeAdsLayout.getLayoutParams();
                params.height = 1;
                holder.nativeAdsLayout.setLayoutParams(params);

                // Each bind of a slot asks AdManager for an ad; a null or disabled ad leaves the
                // slot collapsed.
                NativeExpressAdView nativeAdView = AdManager.getNextNativeAd();
                if (nativeAdView != null && nativeAdView.isEnabled()) {
                    ViewGroup.LayoutParams adParams = holder.nativeAdsLayout.getLayoutParams();
                    // WRAP_CONTENT lets the slot grow to fit the ad.
                    adParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.nativeAdsLayout.setLayoutParams(adParams);

                    // A recycled slot may still hold the ad from its last binding, so it is
                    // emptied before the new ad is attached.
                    holder.nativeAdsLayout.removeAllViews();
                    AdManager.attachNativeAd(holder.nativeAdsLayout, nativeAdView);
                }
            } else {
                // A holder last used as an ad slot may still carry an ad view and a visible ad
                // area, so both are cleared here.
                holder.nativeAdsLayout.removeAllViews();
                holder.nativeAdsLayout.setVisibility(View.GONE);
                holder.weatherInfoLayout.setVisibility(View.VISIBLE);

                // Daily rows show the day name and the min/max pair, while the single temperature
                // field and its layout stay hidden.
                holder.dayText.setVisibility(View.VISIBLE);
                holder.temperatureLayout.setVisibility(View.GONE);
                holder.temperature.setVisibility(View.GONE);

                holder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);

                // Any setting other than "F" takes the Celsius branch, which converts the stored
                // Fahrenheit values. For example, a max of 71.6 shows as "72 °" in F. The wind
                // chill field shows the day's apparent maximum.
                if (settings.realmGet$temperature().equals("F")) {
                    holder.windChill.setText(Math.round(data.realmGet$apparentTemperatureMax()) + "");
                    holder.dewPoint.setText(Math.round(data.realmGet$dewPoint()) + "");

                    holder.maxTemperature.setText(Math.round(data.realmGet$temperatureMax()) + " \u00b0");
                    holder.minTemperature.setText(Math.round(data.realmGet$temperatureMin()) + " \u00b0");
                    holder.typeTemperature.setText(context.getString(R.string.lbl_f));
                } else {
                    holder.windChill.setText(Math.round(WeatherUtils.fahrenheitToCelsius(data.realmGet$apparentTemperatureMax())) + "");
                    holder.dewPoint.setText(Math.round(WeatherUtils.fahrenheitToCelsius(data.realmGet$dewPoint())) + "");

                    holder.maxTemperature.setText(Math.round(WeatherUtils.fahrenheitToCelsius(data.realmGet$temperatureMax())) + " \u00b0");
                    holder.minTemperature.setText(Math.round(WeatherUtils.fahrenheitToCelsius(data.realmGet$temperatureMin())) + " \u00b0");
                    holder.typeTemperature.setText(context.getString(R.string.lbl_c));
                }

                // One decimal with at least one integer digit: 12.34 becomes "12.3" and 0.5
                // becomes "0.5".
                NumberFormat decimalFormat = new DecimalFormat("#0.0");

                // Stored speeds are treated as mph; only the "Kmh" setting converts them.
                if (settings.realmGet$windSpeed().equals("Kmh"))
                    holder.windSpeed.setText(decimalFormat.format(WeatherUtils.milesToKm(data.realmGet$windSpeed()))
                            + " " + context.getString(R.string.lbl_kmh));
                else
                    holder.windSpeed.setText(decimalFormat.format(data.realmGet$windSpeed())
                            + " " + context.getString(R.string.lbl_mph));

                // Precipitation units follow the wind speed setting, not a separate one. The
                // stored intensity is a string that is parsed only for mm, so a non-numeric value
                // throws NumberFormatException there but is shown raw in inches.
                if (settings.realmGet$windSpeed().equals("Kmh"))
                    holder.precipitation.setText(WeatherUtils.formatInchesAsMm(Double.parseDouble(data.realmGet$precipIntensity()))
                            + " mm");
                else
                    holder.precipitation.setText((data.realmGet$precipIntensity()) + " in");

                // Cloud cover is a 0..1 fraction string, and the int cast truncates: "0.437" gives
                // 43%.
                holder.cloudCover.setText((int)(Float.parseFloat(data.realmGet$cloudCover()) * 100) + "%");
                // Day name and date both use timeZone, so each row follows the address's local
                // calendar.
                holder.dayText.setText(" - " + WeatherUtils.getDayName(data.realmGet$time(), timeZone, context) );
                holder.timeHour.setText( WeatherUtils.formatDayMonth(data.realmGet$time(),timeZone));
                // Humidity is a fraction rounded to the nearest percent, so 0.62 gives "62 %".
                holder.humidity.setText(Math.round(data.realmGet$humidity() * 100.0) + " %");
                holder.pressure.setText(Math.round(data.realmGet$pressure()) + " " + context.getString(R.string.lbl_mbar));
                holder.weatherIcon.setImageResource(WeatherUtils.getWeatherIconRes(data.realmGet$icon(), true));
                holder.windDirection.setText(WeatherUtils.getWindDirection(data.realmGet$windBearing(), context));
            }
    }

	@Override
	public int getItemCount() {
		// Counts ad slots as well as days.
		return dataDays.size();
	}
}

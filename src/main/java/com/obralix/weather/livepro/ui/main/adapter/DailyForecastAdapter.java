/*
 * Shows one row per day of a forecast list in a RecyclerView. Each row gets a day name from the
 * stored time and timezone, a weather icon, and low and high temperatures that are rounded and
 * converted to Celsius unless the settings ask for Fahrenheit. The adapter keeps the list by
 * reference, so the owner edits it and then calls notifyDataSetChanged. Settings, timezone and
 * address id can be swapped later through the setters. Tapping any row asks the listener to open
 * the daily forecast for the address.
 */
package com.obralix.weather.livepro.ui.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.DataDay;
import com.obralix.weather.livepro.ui.main.weather.AddressFragmentListener;
import com.obralix.weather.livepro.util.WeatherUtils;

import java.util.ArrayList;

public class DailyForecastAdapter extends RecyclerView.Adapter {
	protected Context context;

	/**
	 * Held by reference, not copied; getItemCount and bindDay read it live, so changes made by the
	 * owner need notifyDataSetChanged before they show.
	 */
	private ArrayList<DataDay> dataDays;
	private AppSettings settings;
	private String timezone;
	private AddressFragmentListener listener;
	private String addressId;

	public DailyForecastAdapter(Context context, ArrayList<DataDay> dataDays, String timezone, AppSettings settings, AddressFragmentListener listener, String addressId) {
		this.context = context;
		this.dataDays = dataDays;
		this.timezone = timezone;
		this.settings = settings;
		this.listener = listener;
		this.addressId = addressId;
	}

	public DailyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_view, parent, false);

		return new DailyViewHolder(listItem);
	}

	public void setAppSettings(AppSettings settings) {
		this.settings = settings;
	}

	/**
	 * Runs for every row RecyclerView shows, recycled holders included, so each view field is
	 * written again on every bind.
	 */
	public void bindDay(DailyViewHolder holder, final int position) {
		DataDay daily = dataDays.get(position);
		String day = WeatherUtils.getDayName(daily.realmGet$time(), timezone, context);

		holder.dayText.setText(day);
		holder.iconView.setImageResource(WeatherUtils.getWeatherIconRes(daily.realmGet$icon(), false));
		// Stored temperatures are treated as Fahrenheit: the "F" setting shows them only rounded,
		// and any other value converts them first. Math.round returns a long, e.g. 71.5 becomes
		// 72.
		if (settings.realmGet$temperature().equals("F")) { // C° <-- ----> F°
			long tempLow = Math.round(daily.realmGet$temperatureMin());
			long tempHigh = Math.round(daily.realmGet$temperatureMax());

			holder.minTempText.setText(WeatherUtils.padNumber(tempLow) + " °");
			holder.maxTempText.setText(WeatherUtils.padNumber(tempHigh) + " °");
		} else {
			long tempLow = Math.round(WeatherUtils.fahrenheitToCelsius(daily.realmGet$temperatureMin()));
			long tempHigh = Math.round(WeatherUtils.fahrenheitToCelsius(daily.realmGet$temperatureMax()));

			holder.minTempText.setText(WeatherUtils.padNumber(tempLow) + " °");
			holder.maxTempText.setText(WeatherUtils.padNumber(tempHigh) + " °");
		}

		// The click listener reads timezone and addressId when the tap happens, not when the row
		// is bound, so later setTimezone or setAddressId calls reach rows already on screen. The
		// position is not used, so every row opens the same daily view.
		holder.dayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.openDailyForecast(addressId, timezone);
				}
			}
		});
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	@Override
	public int getItemCount() {
		return dataDays.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindDay((DailyViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	/**
	 * Looks up the row's child views once when the holder is created, so bindDay does no lookups;
	 * dayLayout is the area that takes clicks.
	 */
	public class DailyViewHolder extends RecyclerView.ViewHolder {
		public TextView dayText;
		public TextView minTempText;
		public TextView maxTempText;
		public ImageView iconView;
		public ViewGroup dayLayout;

		public DailyViewHolder(View view) {
			super(view);

			dayText = view.findViewById(R.id.tv_day_item);
			minTempText = view.findViewById(R.id.tv_mintemperature_daily_item);
			maxTempText = view.findViewById(R.id.tv_maxtemperature_daily_item);
			iconView = view.findViewById(R.id.iv_thumbnail_daily_item);
			dayLayout = view.findViewById(R.id.rl_day);
		}
	}
}

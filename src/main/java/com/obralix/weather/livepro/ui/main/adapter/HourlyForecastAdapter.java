/*
 * Fills one cell per hour in a RecyclerView with the hour's time, weather icon and temperature,
 * formatted from the shared list, the timezone and the settings. The time is shown in 24-hour form
 * unless the settings ask for "12h". The temperature is rounded and converted to Celsius unless
 * the setting is "F". Tapping a cell asks the listener to open the hourly forecast for the
 * address. Touching it asks the listener and, when one is given, the lock screen callback to keep
 * an enclosing pager from intercepting.
 */
package com.obralix.weather.livepro.ui.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.DataHour;
import com.obralix.weather.livepro.ui.lockscreen.LockScreenCallback;
import com.obralix.weather.livepro.ui.main.weather.AddressFragmentListener;
import com.obralix.weather.livepro.util.WeatherUtils;

import java.util.ArrayList;

/**
 * Adapter for the horizontal strip of hourly rows. The list is held by reference, and settings,
 * timezone and address id can be replaced later. lockScreenCallback may be null.
 */
public class HourlyForecastAdapter extends RecyclerView.Adapter {
	protected Context context;

	private ArrayList<DataHour> hours;
	private AppSettings settings;
	private String timezone;
	private AddressFragmentListener listener;
	private String addressId;
	private LockScreenCallback lockScreenCallback;

	public HourlyForecastAdapter(Context context, ArrayList<DataHour> hours, String timezone, AppSettings settings,
	                             AddressFragmentListener listener, LockScreenCallback lockScreenCallback, String addressId) {
		this.context = context;
		this.timezone = timezone;
		this.hours = hours;
		this.settings = settings;
		this.listener = listener;
		this.lockScreenCallback = lockScreenCallback;
		this.addressId = addressId;
	}

	public HourlyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hourly_view, parent, false);

		return new HourlyViewHolder(listItem);
	}

	public void setAppSettings(AppSettings settings) {
		this.settings = settings;
	}

	/**
	 * Called for each visible or recycled cell; every text is set anew, so values left from a
	 * previous hour do not remain.
	 */
	public void bindHour(HourlyViewHolder holder, final int position) {
		DataHour hour = hours.get(position);
		// The 24-hour text is written first and is overwritten below only when timeFormat is
		// "12h"; with null settings the 24-hour text stays.
		holder.hourText.setText(WeatherUtils.formatHourMinute(hour.realmGet$time(), timezone, true));
		// Nothing fills this field here; clearing it on each bind keeps a recycled cell from
		// showing leftover text.
		holder.hourTypeText.setText("");
		if (settings != null && settings.realmGet$timeFormat().equals("12h")) {
			holder.hourText.setText(WeatherUtils.formatTime12(hour.realmGet$time(), timezone));
		}

		holder.iconView.setImageResource(WeatherUtils.getWeatherIconRes(hour.realmGet$icon(), false));
		if (settings.realmGet$temperature().equals("F")) { // C° <-- ----> F°
			// Appending the empty string gives setText a String with no unit mark, unlike the
			// daily rows, which add " °". Math.round gives a long, e.g. 71.5 becomes 72.
			holder.tempText.setText(WeatherUtils.padNumber(Math.round(hour.realmGet$temperature())) + "");
		} else {
			holder.tempText.setText(WeatherUtils.padNumber(Math.round(WeatherUtils.fahrenheitToCelsius(hour.realmGet$temperature()))) + "");
		}

		// Reads addressId and timezone at tap time, so setter calls made after binding still
		// apply; the position plays no part.
		holder.hourLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.openHourlyForecast(addressId, timezone);
				}
			}
		});

		// Returning false lets the event go on to the click listener. This runs on every touch
		// event of a gesture, so both listeners hear it several times for one tap or swipe.
		// disallowPagerIntercept keeps an enclosing pager from taking the horizontal scroll.
		holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (listener != null)
					listener.disallowPagerIntercept();
				if (lockScreenCallback != null)
					lockScreenCallback.disallowPagerIntercept();
				return false;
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
		return hours.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHour((HourlyViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	/**
	 * hourLayout is private, but the enclosing adapter can still reach it under Java's nested
	 * class rules to attach its listeners.
	 */
	public class HourlyViewHolder extends RecyclerView.ViewHolder {
		public TextView hourText, hourTypeText;
		public TextView tempText;
		public ImageView iconView;
		private LinearLayout hourLayout;

		public HourlyViewHolder(View view) {
			super(view);

			hourText = view.findViewById(R.id.tvHourItem);
			hourTypeText = view.findViewById(R.id.tvHourTypeItem);
			tempText = view.findViewById(R.id.tvTemperature);
			iconView = view.findViewById(R.id.ivIconHourly);
			hourLayout = view.findViewById(R.id.ll_hour);
		}
	}
}

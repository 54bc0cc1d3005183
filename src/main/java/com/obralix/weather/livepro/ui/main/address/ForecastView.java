/*
 * Shows an hourly strip and a daily list for one address, each tied to its own adapter, and passes
 * taps on either section to the listener. The two lists are created once and shared with the
 * adapters. setWeatherEntity empties and refills them in place, pushes the settings and calls
 * notifyDataSetChanged. initView must run initViews before setWeatherEntity, because that method
 * uses the adapters without null checks. setAddress and setAppSettings hand a new id, timezone or
 * settings to both adapters.
 */
package com.obralix.weather.livepro.ui.main.address;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.DataDay;
import com.obralix.weather.livepro.data.models.weather.DataHour;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.ui.base.BaseCustomView;
import com.obralix.weather.livepro.ui.main.weather.AddressFragmentListener;
import com.obralix.weather.livepro.ui.main.adapter.DailyForecastAdapter;
import com.obralix.weather.livepro.ui.main.adapter.HourlyForecastAdapter;
import com.obralix.weather.livepro.util.WeatherUtils;

import java.util.ArrayList;

public class ForecastView extends BaseCustomView implements View.OnClickListener {
	private Context context;
	private View view;
	private WeatherEntity weather;
	/**
	 * Replaced by the constructor argument before initView runs, so the adapters are built with
	 * the caller's settings.
	 */
	private AppSettings settings = new AppSettings();

	private DailyForecastAdapter dailyAdapter;
	private RecyclerView dailyRecycler;
	private ImageView dailyArrow;

	private HourlyForecastAdapter hourlyAdapter;
	private RecyclerView hourlyRecycler;
	private ImageView hourlyArrow;

	private LinearLayout dailyContainer;
	private LinearLayout hourlyContainer;

	private AddressFragmentListener listener;

	private String addressId = "";
	/**
	 * These are the same list objects the adapters hold, so they are cleared and refilled rather
	 * than reassigned; a new list here would leave the adapters on the old one.
	 */
	private ArrayList<DataDay> dailyDays = new ArrayList<>();
	private ArrayList<DataHour> hourlyHours = new ArrayList<>();

	public ForecastView(Context context, AddressFragmentListener listener, WeatherEntity weather, AppSettings settings) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.weather = weather;
		this.settings = settings;
		initView();
	}

	@Override
	public void onViewReady() {

	}

	/**
	 * The null checks let this run before initViews; addressId is stored either way.
	 */
	public void setAddress(String id, String timezone) {
		this.addressId = id;
		if (dailyAdapter != null) {
			dailyAdapter.setAddressId(id);
			dailyAdapter.setTimezone(timezone);
		}
		if (hourlyAdapter != null) {
			hourlyAdapter.setAddressId(id);
			hourlyAdapter.setTimezone(timezone);
		}
	}

	@Override
	public void onViewHidden() {

	}

	@Override
	protected void initViews() {
		dailyRecycler = view.findViewById(R.id.rv_day_weather_address);
		hourlyRecycler = view.findViewById(R.id.rv_hour_weather_address);
		hourlyContainer = view.findViewById(R.id.ll_hourly_address);
		dailyContainer = view.findViewById(R.id.ll_daily_address);
		hourlyArrow = view.findViewById(R.id.iv_hourly_arrow);
		dailyArrow = view.findViewById(R.id.iv_daily_arrow);
		// Taken from the initial weather so the adapters below start with an id; their timezone
		// stays empty until setWeatherEntity calls setAddress.
		if (weather != null)
			this.addressId = weather.realmGet$address_id();
		LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		hourlyRecycler.setLayoutManager(horizontalLayoutManager);
		hourlyRecycler.setItemAnimator(new DefaultItemAnimator());

		LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		dailyRecycler.setLayoutManager(verticalLayoutManager);
		dailyRecycler.setItemAnimator(new DefaultItemAnimator());
		// Turning off nested scrolling keeps the daily list from taking part in a parent's nested
		// scroll.
		dailyRecycler.setNestedScrollingEnabled(false);

		dailyAdapter = new DailyForecastAdapter(getContext(), dailyDays, "", settings, listener, addressId);
		dailyRecycler.setAdapter(dailyAdapter);

		// With a null lock screen callback, touching an hour here only asks the listener to hold
		// back the pager.
		hourlyAdapter = new HourlyForecastAdapter(getContext(), hourlyHours, "", settings, listener, null, addressId);
		hourlyRecycler.setAdapter(hourlyAdapter);
	}

	public void initView() {
		view = LayoutInflater.from(context).inflate(R.layout.subview_hourly_daily, null);
		addView(view);
		initViews();
		// Binds the initial weather through the same path later updates use; with null weather
		// both lists stay empty.
		setWeatherEntity(weather);

		hourlyContainer.setOnClickListener(this);
		dailyContainer.setOnClickListener(this);
	}

	/**
	 * Hides the hourly and daily arrows.
	 */
	public void hideArrows() {
		hourlyArrow.setVisibility(View.GONE);
		dailyArrow.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_hourly_address:
				if (weather != null && listener != null) {
					// The hourly section calls openHourlyForecast and the daily section calls
					// openDailyForecast, the same mapping the row clicks in the adapters use.
					listener.openHourlyForecast(addressId, weather.realmGet$timezone());
				}
				break;
			case R.id.ll_daily_address:
				if (weather != null && listener != null) {
					listener.openDailyForecast(addressId, weather.realmGet$timezone());
				}
				break;
		}
	}

	/**
	 * Passes the new settings to both adapters and refreshes them.
	 */
	public void setAppSettings(AppSettings settings) {
		this.settings = settings;
		if (dailyAdapter != null) {
			dailyAdapter.setAppSettings(settings);
			dailyAdapter.notifyDataSetChanged();
		}
		if (hourlyAdapter != null) {
			hourlyAdapter.setAppSettings(settings);
			hourlyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reloads the daily and hourly lists from the given weather.
	 */
	public void setWeatherEntity(WeatherEntity weather) {
		this.weather = weather;

		if (weather != null) {
			setAddress(weather.realmGet$address_id(), weather.realmGet$timezone());
			// Refills in place: daily rows come from copyDays and hourly ones from toHourList, and
			// the adapters show them once notifyDataSetChanged runs.
			dailyDays.clear();
			dailyDays.addAll(WeatherUtils.copyDays(weather.realmGet$daily().realmGet$data()));
			// Settings are pushed again so each adapter formats the new rows with this view's
			// current settings.
			dailyAdapter.setAppSettings(settings);
			dailyAdapter.notifyDataSetChanged();
			hourlyHours.clear();
			hourlyHours.addAll(WeatherUtils.toHourList(weather.realmGet$hourly().realmGet$data()));
			hourlyAdapter.setAppSettings(settings);
			hourlyAdapter.notifyDataSetChanged();
		}
	}
}

/*
 * Shows the current conditions of one weather record: ozone, humidity, cloud cover, an icon and
 * the temperature. The constructor stores the weather and settings before inflating, so the first
 * bindData already uses them. Each setter swaps one input and binds again. Nothing is written
 * while the weather is null.
 */
package com.obralix.weather.livepro.ui.main.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.ui.base.BaseCustomView;
import com.obralix.weather.livepro.util.WeatherUtils;

public class DetailsView extends BaseCustomView {
	private Context context;
	private View view;
	private WeatherEntity weather;
	/**
	 * This default instance is replaced by the constructor's argument before any binding happens.
	 */
	private AppSettings settings = new AppSettings();

	private ImageView iconView;
	private TextView ozoneText;
	private TextView humidityText;
	private TextView temperatureText;
	private TextView cloudCoverText;

	public DetailsView(Context context, WeatherEntity weather, AppSettings settings) {
		super(context);
		this.context = context;
		this.weather = weather;
		this.settings = settings;
		initView();
	}

	@Override
	public void onViewReady() {

	}

	@Override
	public void onViewHidden() {

	}

	@Override
	protected void initViews() {
		temperatureText = view.findViewById(R.id.tv_temperature_details);
		humidityText = view.findViewById(R.id.tv_humidity_details);
		cloudCoverText = view.findViewById(R.id.tv_cloud_cover_details);
		iconView = view.findViewById(R.id.iv_thumbnail_details);
		ozoneText = view.findViewById(R.id.tv_ozone_details);
	}

	public void initView() {
		view = LayoutInflater.from(context).inflate(R.layout.subview_details_address, null);
		addView(view);
		initViews();
		bindData();
	}

	private void bindData() {
		if (weather != null) {
			ozoneText.setText(weather.realmGet$currently().realmGet$ozone());
			// Humidity is treated as a fraction and scaled to a whole percent, e.g. 0.734 becomes
			// 73.4 and rounds to 73%.
			humidityText.setText(Math.round((weather.realmGet$currently().realmGet$humidity() * 100.0)) + "%");
			iconView.setImageResource(WeatherUtils.getWeatherIconRes(weather.realmGet$currently().realmGet$icon(), true));

			// Here "C" converts and every other value shows the stored number. This is the reverse
			// of the adapters' test, which checks for "F", though both treat the stored value as
			// Fahrenheit.
			if (settings.realmGet$temperature().equals("C")) { // C° <-- ----> F°
				long temp = Math.round(WeatherUtils.fahrenheitToCelsius(weather.realmGet$currently().realmGet$temperature()));

				temperatureText.setText(WeatherUtils.padNumber(temp) + "°");
			} else {
				long temp = Math.round(weather.realmGet$currently().realmGet$temperature());

				temperatureText.setText(WeatherUtils.padNumber(temp) + "°");
			}

			// Cloud cover arrives as text and is parsed first; the int cast truncates rather than
			// rounds, e.g. "0.457" gives about 45.7 and shows as 45%.
			float cloudValue = Float.parseFloat(weather.realmGet$currently().realmGet$cloudCover()) * 100;
			cloudCoverText.setText((int) cloudValue + "%");
		}
	}

	/**
	 * Replaces the settings and redraws the details.
	 */
	public void setAppSettings(AppSettings settings) {
		this.settings = settings;
		bindData();
	}

	/**
	 * Replaces the weather and redraws the details.
	 */
	public void setWeatherEntity(WeatherEntity weather) {
		this.weather = weather;
		bindData();
	}
}

/*
 * Shows four day-period columns for one weather record, each with a period name, a precipitation
 * figure and a water icon chosen from that figure. bindData gets the four names from the current
 * time and timezone and the four averages from the hourly data. It writes them into the twelve
 * views found in initViews. The constructor binds once, setWeatherEntity swaps the record and
 * binds again, and nothing is written while the weather is null.
 */
package com.obralix.weather.livepro.ui.main.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.ui.base.BaseCustomView;
import com.obralix.weather.livepro.util.WeatherUtils;

import java.util.List;

public class PrecipitationView extends BaseCustomView {
	private Context context;
	private View view;
	private WeatherEntity weather;
	private TextView precipFirst;
	private TextView precipSecond;
	private TextView precipThird;
	private TextView precipFourth;

	private TextView percentFirst;
	private TextView percentSecond;
	private TextView percentThird;
	private TextView percentFourth;

	private ImageView iconFirst;
	private ImageView iconSecond;
	private ImageView iconThird;
	private ImageView iconFourth;

	public PrecipitationView(Context context, WeatherEntity weather) {
		super(context);
		this.context = context;
		this.weather = weather;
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
		precipFirst = view.findViewById(R.id.tv_precipitation_first);
		precipSecond = view.findViewById(R.id.tv_precipitation_second);
		precipThird = view.findViewById(R.id.tv_precipitation_third);
		precipFourth = view.findViewById(R.id.tv_precipitation_four);

		percentFirst = view.findViewById(R.id.tv_number_precipitation_first);
		percentSecond = view.findViewById(R.id.tv_number_precipitation_second);
		percentThird = view.findViewById(R.id.tv_number_precipitation_third);
		percentFourth = view.findViewById(R.id.tv_number_precipitation_four);

		iconFirst = view.findViewById(R.id.iv_precipitation_first);
		iconSecond = view.findViewById(R.id.iv_precipitation_second);
		iconThird = view.findViewById(R.id.iv_precipitation_third);
		iconFourth = view.findViewById(R.id.iv_precipitation_four);
	}

	public void initView() {
		view = LayoutInflater.from(context).inflate(R.layout.subview_precipitation_address, null);
		addView(view);
		initViews();
		bindData();
	}

	public void bindData() {
		if (weather != null) {
			String[] periodNames;
			// The L suffix keeps the scaled time in long arithmetic; the returned array needs at
			// least four entries, one for each column.
			periodNames = WeatherUtils.getDayPeriodNames(weather.realmGet$currently().realmGet$time() * 1000L, weather.realmGet$timezone(), context);
			precipFirst.setText(periodNames[0]);
			precipSecond.setText(periodNames[1]);
			precipThird.setText(periodNames[2]);
			precipFourth.setText(periodNames[3]);

			// Entry i of the averages fills column i, so the list needs at least four values, in
			// the same order as periodNames.
			List<Double> precipAverages = WeatherUtils.getPrecipitationAverages(weather.realmGet$hourly().realmGet$data());
			// Each average is scaled by 1000 and rounded, e.g. 0.0425 gives 42.5, which rounds to
			// 43. The same rounded value picks the icon below, so the text and the icon always
			// agree.
			percentFirst.setText(Math.round(precipAverages.get(0) * 1000) + "%");
			percentSecond.setText(Math.round(precipAverages.get(1) * 1000) + "%");
			percentThird.setText(Math.round(precipAverages.get(2) * 1000) + "%");
			percentFourth.setText(Math.round(precipAverages.get(3) * 1000) + "%");

			iconFirst.setImageResource(WeatherUtils.getWaterIconRes(Math.round(precipAverages.get(0) * 1000)));
			iconSecond.setImageResource(WeatherUtils.getWaterIconRes(Math.round(precipAverages.get(1) * 1000)));
			iconThird.setImageResource(WeatherUtils.getWaterIconRes(Math.round(precipAverages.get(2) * 1000)));
			iconFourth.setImageResource(WeatherUtils.getWaterIconRes(Math.round(precipAverages.get(3) * 1000)));
		}
	}

	/**
	 * Replaces the weather and redraws the precipitation values.
	 */
	public void setWeatherEntity(WeatherEntity weather) {
		this.weather = weather;
		bindData();
	}
}

/*
 * Supplies the lock screen's two-page pager: page 0 is inflated into a HomeView and page 1 into a
 * DetailsView, and both pages share one LockScreenCallback. The adapter keeps the latest settings
 * and weather, so a page created later is bound as soon as it is built. setSettings and updateData
 * push new values into whichever page objects already exist. destroyItem only detaches a page's
 * view, while destroyViews releases the resources held by both page objects.
 */
package com.obralix.weather.livepro.ui.lockscreen.adapter;

import android.app.Service;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.ui.lockscreen.LockScreenCallback;
import com.obralix.weather.livepro.ui.lockscreen.views.details.DetailsView;
import com.obralix.weather.livepro.ui.lockscreen.views.home.HomeView;

public class LockScreenPagerAdapter extends PagerAdapter {
	private Context     context;
	/**
	 * Latest weather and settings. A page created after updateData is bound from these fields, and
	 * a page is left unbound while either one is null.
	 */
	private WeatherEntity weather;
	private AppSettings settings;
	private LockScreenCallback listener;

	/**
	 * Set by instantiateItem and null until the pager has created that page, so every use in this
	 * class checks for null first.
	 */
	public  HomeView    homeView;
	public  DetailsView detailsView;
	public  String      title = "";

	public LockScreenPagerAdapter(Service context, WeatherEntity weather,
								  LockScreenCallback listener, AppSettings settings) {
		this.context = context;
		this.weather = weather;
		this.settings = settings;
		this.listener = listener;
	}

	/**
	 * Re-renders only the unit-dependent texts of existing pages. Other bound content stays as it
	 * is.
	 */
	private void applySettings(AppSettings settings) {
		if (homeView != null) {
			homeView.setDataTemperatureAndWindSpeed(settings);
		}
		if (detailsView != null) {
			detailsView.setDataTemperatureAndWindSpeed(settings);
		}
	}

	public void destroyViews() {
		if (homeView != null) {
			homeView.releaseResources();
		}
		if (detailsView != null) {
			detailsView.releaseResources();
		}
	}

	public void setSettings(AppSettings settings) {
		this.settings = settings;
		applySettings(settings);
	}

	/**
	 * The fields are updated even when no page exists yet, so pages created later receive these
	 * values.
	 */
	public void updateData(AppSettings settings, WeatherEntity weather) {
		this.settings = settings;
		this.weather = weather;
		if (homeView != null) {
			homeView.bindWeather(settings, weather);
		}
		if (detailsView != null) {
			detailsView.bindWeather(settings, weather);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes only the view from the container. The HomeView or DetailsView object keeps its
		// resources until destroyViews runs.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// This placeholder is returned only for a position other than 0 or 1. Because getCount is
		// 2, the pager asks for positions 0 and 1 only.
		View view = new View(context);
		switch (position) {
			case 0:
				// The view is inflated without a parent so that it can be added to the container
				// at an explicit index below.
				view = LayoutInflater.from(context).inflate(R.layout.subview_lock_screen_home, null);
				homeView = new HomeView(context, view, listener);
				if (settings != null && weather != null) {
					homeView.bindWeather(settings, weather);
				}
				container.addView(view, 0);
				break;
			case 1:
				view = LayoutInflater.from(context).inflate(R.layout.subview_lock_screen_details, null);
				detailsView = new DetailsView(context, view, listener);
				if (settings != null && weather != null) {
					detailsView.bindWeather(settings, weather);
				}
				container.addView(view, 1);
				break;
		}
		// The page view itself is the key object, which the pager later hands to isViewFromObject
		// and destroyItem.
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}
}

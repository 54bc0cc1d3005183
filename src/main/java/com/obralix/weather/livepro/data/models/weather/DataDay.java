/*
 * Stores the forecast for one day in Realm: time, sun and moon data, precipitation, temperature
 * ranges and atmospheric readings. No defaults, constructor or setters are defined, so the fields
 * are assigned directly. The realmGet$ accessors expose only a subset of them.
 */
package com.obralix.weather.livepro.data.models.weather;

import io.realm.RealmObject;

public class DataDay extends RealmObject{
	
	public long time;
	public String summary;
	public String icon;
	public long sunriseTime;
	public long sunsetTime;
	public double moonPhase;
	/**
	 * The precipitation intensity and probability values, along with cloudCover and ozone, are
	 * Strings, while most other readings are doubles or longs. Numeric use of these fields
	 * therefore needs parsing first.
	 */
	public String precipIntensity;
	public String precipIntensityMax;
	public double precipIntensityMaxTime;
	public String precipProbability;
	public String precipType;
	
	public double temperatureMin;
	public double temperatureMax;
	/**
	 * Types are mixed here: apparentTemperatureMin and both apparent-temperature times are
	 * Strings, whereas apparentTemperatureMax, the plain min and max, and their times are doubles.
	 */
	public String apparentTemperatureMin;
	public double apparentTemperatureMax;
	public double temperatureMinTime;
	public double temperatureMaxTime;
	public String apparentTemperatureMinTime;
	public String apparentTemperatureMaxTime;
	
	public double dewPoint;
	public double humidity;
	public double pressure;
	public double windSpeed;
	public double windBearing;
	public String cloudCover;
	public double visibility;
	public String ozone;

	public double realmGet$apparentTemperatureMax() {
		return apparentTemperatureMax;
	}

	public String realmGet$cloudCover() {
		return cloudCover;
	}

	public double realmGet$dewPoint() {
		return dewPoint;
	}

	public double realmGet$humidity() {
		return humidity;
	}

	public String realmGet$icon() {
		return icon;
	}

	public String realmGet$precipIntensity() {
		return precipIntensity;
	}

	public double realmGet$pressure() {
		return pressure;
	}

	public double realmGet$temperatureMax() {
		return temperatureMax;
	}

	public double realmGet$temperatureMin() {
		return temperatureMin;
	}

	public long realmGet$time() {
		return time;
	}

	public double realmGet$windBearing() {
		return windBearing;
	}

	public double realmGet$windSpeed() {
		return windSpeed;
	}
}

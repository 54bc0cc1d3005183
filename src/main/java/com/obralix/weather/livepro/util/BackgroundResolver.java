/*
 * Maps weather condition strings to drawable ids, with a full-screen set and a widget set. Any
 * string not listed falls back to one background chosen at random. That choice is kept in
 * WeatherUtils.backgroundRes and reused by later calls.
 */
package com.obralix.weather.livepro.util;

import com.obralix.weather.livepro.R;

public class BackgroundResolver {
    private static int getDefaultBackground() {
        // Zero means no background has been picked yet. The random choice happens once, and later
        // calls return the same id.
        if (WeatherUtils.backgroundRes == 0) WeatherUtils.chooseRandomBackground();
        return WeatherUtils.backgroundRes;
    }

    public static int getBackgroundRes(String weatherCondition) {
        // Matching is exact and case-sensitive. For example, "Rain" or "hail" get the default
        // background. A null condition throws NullPointerException from the String switch.
        switch (weatherCondition) {
            case "night":
                return R.drawable.bg_night;
            case "cloudy":
                return R.drawable.bg_cloudy_day;
            case "clear-day":
                return R.drawable.bg_clear_day;
            case "clear-night":
                return R.drawable.bg_clear_night;
            case "fog":
                return R.drawable.bg_fog;
            case "wind":
                return R.drawable.bg_wind_day;
            case "partly-cloudy-day":
                return R.drawable.bg_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.bg_partly_cloudy_night;
            case "sleet":
                return R.drawable.bg_sleet;
            case "snow":
                return R.drawable.bg_snow;
            case "rain":
                return R.drawable.bg_rain;
            default:
                return getDefaultBackground();
        }
    }

    /**
     * Uses the same keys as getBackgroundRes but returns the widget variants; "wind" maps to
     * bg_wind_widget here. Unknown conditions get the same shared default, not a widget-specific
     * image.
     */
    public static int getWidgetBackgroundRes(String weatherCondition) {
        switch (weatherCondition) {
            case "night":
                return R.drawable.bg_night_widget;
            case "cloudy":
                return R.drawable.bg_cloudy_day_widget;
            case "clear-day":
                return R.drawable.bg_clear_day_widget;
            case "clear-night":
                return R.drawable.bg_clear_night_widget;
            case "fog":
                return R.drawable.bg_fog_widget;
            case "wind":
                return R.drawable.bg_wind_widget;
            case "partly-cloudy-day":
                return R.drawable.bg_partly_cloudy_day_widget;
            case "partly-cloudy-night":
                return R.drawable.bg_partly_cloudy_night_widget;
            case "sleet":
                return R.drawable.bg_sleet_widget;
            case "snow":
                return R.drawable.bg_snow_widget;
            case "rain":
                return R.drawable.bg_rain_widget;
            default:
                return getDefaultBackground();
        }
    }
}

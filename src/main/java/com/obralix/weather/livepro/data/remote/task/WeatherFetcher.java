/*
 * Loads forecast data for a stored address, skipping the network when the stored copy is recent
 * enough. loadWeather and loadWeatherMaybeCached check the age of the WeatherEntity held in
 * RealmHelper. fetchWeather requests the forecast through the gateway, parses it in the background
 * and stamps it with the current time. It then saves it, notifies the weather callback and may
 * start a wallpaper load. A skipped fetch is reported through onWeatherFailed with an empty
 * message, while a failed fetch always carries a fixed non-empty text.
 */
package com.obralix.weather.livepro.data.remote.task;

import android.os.AsyncTask;

import com.utility.DateFormatter;
import com.utility.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.local.realm.RealmHelper;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.data.remote.ApiUrls;
import com.obralix.weather.livepro.data.remote.VolleyRequester;
import com.obralix.weather.livepro.data.remote.WallpaperCallback;
import com.obralix.weather.livepro.data.remote.WeatherCallback;
import com.obralix.weather.livepro.util.WeatherUtils;

import java.lang.reflect.Type;

public class WeatherFetcher {
    private final WeatherCallback weatherCallback;
    private final WallpaperCallback wallpaperCallback;
    private final RealmHelper realmHelper;

    public WeatherFetcher(WeatherCallback weatherCallback, WallpaperCallback wallpaperCallback) {
        this.weatherCallback = weatherCallback;
        this.wallpaperCallback = wallpaperCallback;
        realmHelper = DataManager.getInstance().getRealmHelper();
    }

    /**
     * Prefers the stored country, otherwise takes the text after the last comma of the formatted
     * address, keeping its leading space: "Hanoi, Vietnam" gives " Vietnam". It returns "" for an
     * unknown id, a name without a comma, or any exception such as a null country.
     */
    private String getCountryName(String addressId) {
        try {
            Address address = realmHelper.getAddressById(addressId);
            if (address != null) {
                if (!address.realmGet$country().isEmpty()) {
                    return address.realmGet$country();
                } else if (address.realmGet$formattedAddress().contains(",")) {
                    String[] parts = address.realmGet$formattedAddress().split("\\,");
                    return parts[parts.length - 1];
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    private void updateWallpaper(String addressId, WeatherEntity weatherEntity) {
        // Runs only when the app settings have live wallpaper on and an entity exists. The time
        // passed is the current observation time, formatted by WeatherUtils.formatHour in the
        // forecast's timezone.
        if (realmHelper.getAppSettings().realmGet$isLiveWallpaper()) {
            Logger.debug("getWallpaper: " + addressId);
            if (weatherEntity != null) {
                WallpaperLoader loader = new WallpaperLoader(wallpaperCallback);
                loader.loadWallpaper(
                        weatherEntity.realmGet$address_id(),
                        WeatherUtils.formatHour(weatherEntity.realmGet$currently().realmGet$time(), weatherEntity.realmGet$timezone(), true),
                        weatherEntity.realmGet$currently().realmGet$summary(),
                        getCountryName(addressId),
                        weatherEntity.realmGet$latitude(),
                        weatherEntity.realmGet$longitude()
                );
            }
        }
    }

    private void fetchWeather(String addressId, double latitude, double longitude) {
        VolleyRequester requester = new VolleyRequester();

        AsyncTask<Object, Object, Object[]> task = new AsyncTask<Object, Object, Object[]>() {
            @Override
            protected Object[] doInBackground(Object... params) {
                String resultString = String.valueOf(params[0]);
                boolean result = false;
                String errorMessage = "Get weather data failed, please try again.";
                WeatherEntity weatherEntity = null;

                try {
                    Type type = new TypeToken<WeatherEntity>() {
                    }.getType();
                    Gson gson = new Gson();
                    // A null parse result makes the next line throw, so it counts as a failed
                    // fetch too.
                    weatherEntity = gson.fromJson(resultString, type);
                    // The freshness checks compare against this fetch time, not the forecast's own
                    // time.
                    weatherEntity.realmSet$updated(System.currentTimeMillis());
                    result = true;
                } catch (Exception e) {
                    result = false;
                    errorMessage = "Get weather data failed, please try again.";
                }

                return new Object[]{result, errorMessage, weatherEntity};
            }

            @Override
            protected void onPostExecute(Object[] results) {
                super.onPostExecute(results);

                if ((Boolean) results[0]) {
                    WeatherEntity weatherEntity = (WeatherEntity) results[2];
                    // Saved before the callback so onWeatherLoaded can read the new data from
                    // RealmHelper; the wallpaper load comes last.
                    saveWeather(addressId, weatherEntity);
                    if (weatherCallback != null) {
                        weatherCallback.onWeatherLoaded(addressId);
                    }
                    updateWallpaper(addressId, weatherEntity);
                } else if (weatherCallback != null) {
                    weatherCallback.onWeatherFailed(String.valueOf(results[1]));
                }
            }
        };
        // The tag includes the address id and isSearch is false, so fetches for different
        // addresses run side by side and none cancels another.
        requester.requestDecoded(ApiUrls.getForecastUrl(latitude, longitude),
                "GET_WEATHER_DATA" + addressId, false, task);
    }

    private void saveWeather(String addressId, WeatherEntity weatherEntity) {
        if (weatherEntity != null) {
            realmHelper.updateWeatherDataForAddress(addressId, weatherEntity);
        }
    }

    public void loadWeather(String addressId, double latitude, double longitude) {
        Logger.debug("");
        WeatherEntity weatherEntity = DataManager.getInstance().getRealmHelper().getWeatherEntity(addressId);

        // The limit is 30 * 60 * 1000 = 1,800,000 ms. Data updated 20 minutes (1,200,000 ms) ago
        // is kept without a request, while data 31 minutes old is fetched again.
        if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.realmGet$updated() < 30 * 60 * 1000) {
            Logger.debug("\nRETURN WHEN request lower 30 minutes:: \n" +
                    "Current Time: " + DateFormatter.format(System.currentTimeMillis(),
                    "HH:mm:ss") + "\n" +
                    "Updated Time: " + DateFormatter.format(weatherEntity.realmGet$updated(),
                    "HH:mm:ss"));
            if (weatherCallback != null) {
                weatherCallback.onWeatherFailed("");
            }
            return;
        }
        fetchWeather(addressId, latitude, longitude);
    }

    /**
     * Load weather for a specific address ID.
     * If useCache is true and cached data < 5 minutes old, skip re-fetching.
     * If useCache is false, always fetch fresh data.
     */
    public void loadWeatherMaybeCached(String addressId, double latitude, double longitude, boolean useCache) {
        if (useCache) {
            WeatherEntity weatherEntity = DataManager.getInstance().getRealmHelper().getWeatherEntity(addressId);
            // The window here is 5 minutes (300,000 ms), so the same 20-minute-old data that
            // loadWeather keeps is fetched again here.
            if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.realmGet$updated() < 5 * 60 * 1000) {
                // Cached data is recent enough: notify the callback and skip the request
                if (weatherCallback != null) {
                    weatherCallback.onWeatherFailed("");
                }
                return;
            }
        }
        // With useCache false the stored age is never read.
        fetchWeather(addressId, latitude, longitude);
    }
}

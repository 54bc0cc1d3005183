/*
 * Finds a wallpaper photo URL for an address and stores it. It runs a photo search built from the
 * city name, day or night, and a weather term, then saves the chosen URL against the address and
 * passes it to the listener. loadWallpaper starts the request with an AsyncTask whose background
 * step parses the JSON response with Gson and whose main-thread step picks a photo. When a search
 * returns no photos, the loader calls itself again with a looser query, and the attempts field
 * tracks which fallback stage has been reached.
 */
package com.obralix.weather.livepro.data.remote.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.Logger;
import com.obralix.weather.livepro.util.WeatherUtils;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.remote.ApiUrls;
import com.obralix.weather.livepro.data.remote.VolleyRequester;
import com.obralix.weather.livepro.data.remote.WallpaperCallback;
import com.obralix.weather.livepro.data.models.wallpaper.FlickrWallpaper;
import com.obralix.weather.livepro.data.models.wallpaper.Photo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Random;

public class WallpaperLoader {

    /**
     * Counts loadWallpaper calls in the current fallback chain. It resets to 0 after a success or
     * after the last fallback finds nothing. Because it belongs to the instance, overlapping loads
     * on the same loader share one count.
     */
    private int attempts = 0;
    private final WallpaperCallback listener;

    public WallpaperLoader(WallpaperCallback listener) {
        this.listener = listener;
    }

    /**
     * Hours 6 through 17 inclusive give "day" and every other hour gives "night"; for example, 17
     * gives day and 18 gives night.
     */
    private String getDayPeriod(int hourOfDay) {
        StringBuilder wallPaperSearch = new StringBuilder();

        if (hourOfDay >= 6 && hourOfDay <= 17) {
            wallPaperSearch.append("day");
        } else {
            wallPaperSearch.append("night");
        }

        return wallPaperSearch.toString().trim();
    }

    /**
     * Joins city, period and weather term with spaces; trim removes the trailing space when the
     * weather term is empty, e.g. ("Oslo", 20, "") gives "Oslo night".
     */
    private String buildSearchQuery(String cityName, int hourOfDay, String densityWeather) {
        StringBuilder wallPaperSearch = new StringBuilder();

        wallPaperSearch.append(cityName).append(" ");
        wallPaperSearch.append(getDayPeriod(hourOfDay)).append(" ");
        wallPaperSearch.append(densityWeather);

        return wallPaperSearch.toString().trim();
    }

    private void saveWallpaper(String address, String wallpaper) {
        DataManager.getInstance().getRealmHelper().updateWallpaperForAddress(address, wallpaper);
    }

    public void loadWallpaper(final String address, final int hourOfDay, final String densityWeather,
                              final String cityName, final double lat, double lng) {

        // Incremented before the request is sent, so the first call's callback sees 1 and the
        // first retry sees 2.
        attempts++;

        AsyncTask<Object, Object, Object[]> task = new AsyncTask<Object, Object, Object[]>() {

            @Override
            protected Object[] doInBackground(Object... responses) {

                String response = String.valueOf(responses[0]);
                FlickrWallpaper flickrApiResults = null;

                try {
                    Type dataType = new TypeToken<FlickrWallpaper>() {
                    }.getType();
                    // If parsing fails, flickrApiResults stays null; onPostExecute then returns
                    // without saving anything or calling the listener.
                    flickrApiResults = new Gson().fromJson(response, dataType);
                } catch (Exception ignored) {
                }

                return new Object[]{"", flickrApiResults};
            }

            @Override
            protected void onPostExecute(Object[] results) {
                super.onPostExecute(results);

                if (results[1] == null || ((FlickrWallpaper) results[1]).photos == null
                        || ((FlickrWallpaper) results[1]).photos.photo == null) {
                    return;
                }

                ArrayList<Photo> photos = ((FlickrWallpaper) results[1]).photos.photo;

                // No photos found: retry without the weather term, first near the location, then without it
                if (photos.isEmpty()) {
                    // Stage 1 drops the weather term but keeps the coordinates. Stage 2 also
                    // passes 0, 0 as the coordinates. A third empty result resets the counter and
                    // stops without calling the listener.
                    if (attempts == 1) {
                        loadWallpaper(address, hourOfDay, "", cityName, lat, lng);
                    } else if (attempts == 2) {
                        loadWallpaper(address, hourOfDay, "", cityName, 0, 0);
                    } else {
                        attempts = 0;
                    }
                    return;
                }

                // Any photo of the list can be chosen; a one-photo list always takes index 0.
                Photo randomPhoto = photos.get(photos.size() >= 2 ? new Random().nextInt(photos.size()) : 0);
                String url = WeatherUtils.buildPhotoUrl(randomPhoto);

                Logger.log("wallpaper_url:\n" + url);
                // Saved before the listener check, so the URL is stored against the address even
                // when no listener was given.
                saveWallpaper(address, url);

                if (listener != null) {
                    listener.onWallpaperResult(url);
                }

                attempts = 0;

            }
        };

        // The tag includes the address, so requests for different addresses carry different tags.
        String tag = "GET_WALL_PAPER" + address;
        VolleyRequester requester = new VolleyRequester();
        requester.requestDecoded(ApiUrls.getFlickrSearchUrl(buildSearchQuery(cityName, hourOfDay, densityWeather),
                getDayPeriod(hourOfDay), lat, lng),
                tag, true, task);
    }
}

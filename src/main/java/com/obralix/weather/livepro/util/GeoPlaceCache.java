/*
 * Caches GeoPlace objects in one preference string, "GEO_PLACES", stored as a JSON object keyed by
 * "lat,lng". Each save reads, extends, and rewrites the whole map. Lookups need the exact same key
 * text: savePlace builds it from the place's latitude and longitude fields, while getCachedPlace
 * builds it from the strings it is given. A place saved with latitude 12.5 is found only when
 * "12.5" is passed.
 */
package com.obralix.weather.livepro.util;

import android.content.Context;

import com.utility.Logger;
import com.utility.PrefUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obralix.weather.livepro.data.models.GeoPlace;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class GeoPlaceCache {
    public static GeoPlace getCachedPlace(Context context, String lat, String lng) {
        StringBuilder placeKey = new StringBuilder();

        String cachedPlaces = PrefUtils.getString(context, "GEO_PLACES", "{}");
        placeKey.append(lat).append(",").append(lng);

        try {
            JSONObject cachedObject = new JSONObject(cachedPlaces);
            // The key is trimmed both here and in savePlace, so keys only ever differ in their
            // inner text.
            if (cachedObject.has(placeKey.toString().trim())) {
                JSONObject placeObject = cachedObject.getJSONObject(placeKey.toString().trim());
                Type type = new TypeToken<GeoPlace>() {
                }.getType();
                GeoPlace place = new Gson().fromJson(String.valueOf(placeObject), type);
                Logger.debug("Get Place:\n" + placeObject);
                return place;
            }
        } catch (Exception e) {
            // A corrupt stored string or a Gson failure is logged and treated as a cache miss.
            Logger.error(e);
        }
        return null;
    }

    public static void savePlace(Context context, GeoPlace place) {
        String cachedPlaces = PrefUtils.getString(context, "GEO_PLACES", "{}");
        try {
            JSONObject cachedObject = new JSONObject(cachedPlaces);
            StringBuilder placeKey = new StringBuilder();
            placeKey.append(place.latitude).append(",").append(place.longitude);
            // An existing entry is never overwritten, so the first place saved for a coordinate
            // pair is kept.
            if (!cachedObject.has(placeKey.toString().trim())) {
                JSONObject placeJson = new JSONObject(new Gson().toJson(place));
                Logger.debug("Save Place:\n" + placeJson.toString());
                cachedObject.put(placeKey.toString().trim(), placeJson);
                PrefUtils.putString(context, "GEO_PLACES", cachedObject.toString());
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}

/*
 * Turns coordinates into an address name using the gateway's reverse geocoding. resolveAddress
 * sends the request. The background step parses the first result, builds a full and a short name,
 * and caches both with rounded coordinates in GeoPlaceCache. The main-thread step stores the
 * chosen name as the current address through RealmHelper and passes it to the listener.
 * RealmHelper is read from DataManager at construction, so DataManager.init must run before an
 * instance is created.
 */
package com.obralix.weather.livepro.data.remote.task;

import android.content.Context;
import android.os.AsyncTask;

import com.utility.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.local.realm.RealmHelper;
import com.obralix.weather.livepro.data.models.AddressLocation;
import com.obralix.weather.livepro.data.models.CurrentLocation;
import com.obralix.weather.livepro.data.models.GeoPlace;
import com.obralix.weather.livepro.data.remote.ApiUrls;
import com.obralix.weather.livepro.data.remote.LocationCallback;
import com.obralix.weather.livepro.data.remote.VolleyRequester;
import com.obralix.weather.livepro.ui.search.models.Components;
import com.obralix.weather.livepro.util.GeoPlaceCache;
import com.obralix.weather.livepro.util.WeatherUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AddressResolver {
    private final LocationCallback listener;
    private final RealmHelper realmHelper;

    public AddressResolver(LocationCallback listener) {
        this.listener = listener;
        realmHelper = DataManager.getInstance().getRealmHelper();
    }

    /**
     * Builds "region, country" from the first-level administrative area and the country
     * components, in the order they appear. For example California then United States gives
     * "California, United States". Without a region the result starts with ", ", and a null
     * component or type list throws and falls back to the full formatted address.
     */
    private String buildAddressName(AddressLocation addressFromLatLng) {
        String addressName;

        try {
            StringBuilder addressNameBuilder = new StringBuilder();
            ArrayList<Components> addressComponents = addressFromLatLng.address_components;

            for (int i = 0; i < addressComponents.size(); i++) {
                if (addressComponents.get(i).types.contains("administrative_area_level_1")) {
                    addressNameBuilder.append(addressComponents.get(i).long_name);
                }
                if (addressComponents.get(i).types.contains("country")) {
                    addressNameBuilder.append(", ").append(addressComponents.get(i).long_name);
                }
            }

            addressName = addressNameBuilder.toString().trim();
        } catch (Exception e) {
            Logger.error(e);
            addressName = addressFromLatLng.formatted_address;
        }

        return addressName;
    }

    private void saveAddress(String addressName, double latitude, double longitude) {
        realmHelper.updateCurrentAddressInfo(addressName, "", latitude, longitude, true);
    }

    public void resolveAddress(Context context, final double latitude, final double longitude) {
        VolleyRequester requester = new VolleyRequester();

        AsyncTask<Object, Object, Object[]> task = new AsyncTask<Object, Object, Object[]>() {

            @Override
            protected Object[] doInBackground(Object... params) {
                String full_address_name = "";
                String short_address_name = "";
                boolean result = false;
                String outputStr = params[0].toString();
                try {
                    if (!outputStr.isEmpty()) {
                        Gson gson = new Gson();
                        JsonObject jsonObject = gson.fromJson(outputStr, JsonObject.class);
                        Type type = new TypeToken<CurrentLocation>() {
                        }.getType();
                        CurrentLocation currentLocation = gson.fromJson(jsonObject, type);

                        // Only the first result is used; an empty or missing results list leaves
                        // both names empty and result false.
                        if (null != currentLocation && currentLocation.results != null && !currentLocation.results.isEmpty()) {
                            //full-address_name
                            full_address_name = currentLocation.results.get(0).formatted_address;
                            //short-address-name
                            short_address_name = buildAddressName(currentLocation.results.get(0));
                            // Without GPS the short region-and-country name replaces the full one,
                            // so the stored and reported name is the short form.
                            if (!WeatherUtils.isGpsEnabled(context)) {
                                full_address_name = short_address_name;
                            }
                            result = true;
                        } else {
                            result = false;
                        }
                        //save cache
                        DecimalFormat df = new DecimalFormat("#.####");
                        GeoPlace place = new GeoPlace();
                        place.latitude = df.format(latitude);
                        place.longitude = df.format(longitude);
                        place.full_address_name = full_address_name;
                        place.short_address_name = short_address_name;
                        // result is already true here, so an exception while saving the cache is
                        // swallowed and success is still reported.
                        GeoPlaceCache.savePlace(context, place);
                    } else {
                        full_address_name = "";
                        result = false;
                    }
                } catch (Exception ignored) {
                }

                return new Object[]{result, full_address_name};
            }

            @Override
            protected void onPostExecute(Object[] result) {
                if (String.valueOf(result[0]).equals("true")) {
                    String full_address_name = String.valueOf(result[1]);

                    // The full name, after any GPS substitution, is stored with an empty country
                    // and last argument true.
                    saveAddress(full_address_name, latitude, longitude);

                    if (listener != null) {
                        // Unlike AddressDetector, the listener receives the address name rather
                        // than an address id.
                        listener.onAddressFound(full_address_name);
                    }
                } else {
                    if (listener != null) {
                        // A failure carries an empty message.
                        listener.onAddressError("");
                    }
                }
            }
        };

        // isSearch is true, so a resolve still pending under the same tag is cancelled and only
        // the latest coordinates resolve.
        requester.requestDecoded(ApiUrls.getReverseGeocodeUrl(latitude, longitude),
                "GET_ADDRESS_FROM_LAT_LNG", true,
                task);
    }
}

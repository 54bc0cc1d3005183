/*
 * Background worker that turns a Location into a readable address and returns it through a
 * ResultReceiver. Code 0 carries an address and code 1 an error message. It asks Geocoder for one
 * address and joins its lines into a full form and a shorter form from the last two lines. It
 * sends the short form when GPS is off and the full form otherwise, then caches both under the
 * coordinates rounded to four decimals. When lookup fails or finds nothing, it answers from that
 * cache if it can before reporting an error.
 */
package com.obralix.weather.livepro.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.utility.Logger;
import com.obralix.weather.livepro.data.models.GeoPlace;
import com.obralix.weather.livepro.util.GeoPlaceCache;
import com.obralix.weather.livepro.util.WeatherUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
    /**
     * Assigned from each incoming intent before any result is sent. sendResult depends on it being
     * set first.
     */
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    /**
     * The bundle key must match the one LocationResultReceiver reads.
     */
    private void sendResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.obralix.weather.livepro.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<Address> addresses = null;
        String error_message = "";
        // The pattern rounds each coordinate to at most four decimal places and drops trailing
        // zeros. For example, 51.507351 becomes "51.5074" and 10.50000 becomes "10.5". These
        // strings are the cache key, so fixes that round to the same values share one cached
        // place.
        DecimalFormat df = new DecimalFormat("#.####");

        Location location = intent.getParcelableExtra("com.obralix.weather.livepro.LOCATION_DATA_EXTRA");
        resultReceiver = intent.getParcelableExtra("com.obralix.weather.livepro.RECEIVER");

        // The outer catch handles any other exception, such as a failing Geocoder constructor or
        // cache access, through the same cache-then-error fallback.
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());

            try {
                // Only the first match is requested. An I/O or argument exception leaves addresses
                // null and records a message for the fallback below.
                addresses = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1); // get just a single address.

            } catch (IOException ioException) {
                // Catch network or other I/O problems.
                error_message = "Service not available";
            } catch (IllegalArgumentException illegalArgumentException) {
                // Catch invalid latitude or longitude values.
                error_message = "Invalid latitude longitude";
            }

            // Handle case where no address was found.
            if (addresses == null || addresses.size() == 0) {
                GeoPlace cachePlace = GeoPlaceCache.
                        getCachedPlace(this, df.format(location.getLatitude()), df.format(location.getLongitude()));
                if (cachePlace != null) {
                    // The choice of short or full name follows the GPS state at reply time, not
                    // the state when the place was cached.
                    if (!WeatherUtils.isGpsEnabled(this))
                        sendResult(0, cachePlace.short_address_name);
                    else sendResult(0, cachePlace.full_address_name);
                } else {
                    // A specific Geocoder error is kept. The generic message is used only when the
                    // lookup ran but returned no match.
                    if (error_message.isEmpty()) {
                        error_message = "No address found";
                    }
                    sendResult(1, error_message);
                }
            } else {
                Address address = addresses.get(0);
                ArrayList<String> addressFragments = new ArrayList<>();
                ArrayList<String> addressFragmentsShort = new ArrayList<>();

                // Fetch the address lines using getAddressLine,
                // join them, and send them to the receiver.
                try {
                    // The loop runs from 0 to getMaxAddressLineIndex inclusive, and that method
                    // returns -1 when there are no lines, so an empty address yields an empty
                    // list. If a line fetch throws, the lines gathered so far are kept.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        addressFragments.add(address.getAddressLine(i));
                    }
                } catch (Exception e) {
                }
                // The short form is the last two lines, or every line if there are fewer. For
                // example, ["12 High St", "Springfield", "USA"] gives "Springfield, USA".
                if (addressFragments.size() >= 2) {
                    addressFragmentsShort.add(addressFragments.get(addressFragments.size() - 2));
                    addressFragmentsShort.add(addressFragments.get(addressFragments.size() - 1));
                } else {
                    addressFragmentsShort.addAll(addressFragments);
                }

                String full_address = TextUtils.join(", ", addressFragments);
                String short_address = TextUtils.join(", ", addressFragmentsShort);
                if (!WeatherUtils.isGpsEnabled(this))
                    sendResult(0, short_address);
                else sendResult(0, full_address);
                // The place is cached only after the result is sent, so a caching failure lands in
                // the outer catch after the receiver has already been answered.
                GeoPlace place = new GeoPlace();
                place.latitude = df.format(location.getLatitude());
                place.longitude = df.format(location.getLongitude());
                place.full_address_name = full_address;
                place.short_address_name = short_address;
                //Save geo place to cache
                GeoPlaceCache.savePlace(this, place);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            GeoPlace cachePlace = GeoPlaceCache.
                    getCachedPlace(this, df.format(location.getLatitude()), df.format(location.getLongitude()));
            if (cachePlace != null) {
                if (!WeatherUtils.isGpsEnabled(this))
                    sendResult(0, cachePlace.short_address_name);
                else sendResult(0, cachePlace.full_address_name);
            } else {
                if (error_message.isEmpty()) {
                    error_message = "No address found";
                }
                sendResult(1, error_message);
            }
        }
    }
}

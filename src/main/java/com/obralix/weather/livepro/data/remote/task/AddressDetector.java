/*
 * Finds the device's current address from its IP address. detectCurrentLocation needs a lookup key
 * from AppPreferences. When no key is stored, or the direct lookup with the stored key fails,
 * detectFromNetwork asks the gateway for a key, saves it and calls detectCurrentLocation again. A
 * successful lookup is stored as the current address through RealmHelper and reported with that
 * address's id; a failure ends in onAddressError. DataManager.init must have run, since every path
 * reads its preferences or its RealmHelper.
 */
package com.obralix.weather.livepro.data.remote.task;

import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.utility.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.remote.ApiUrls;
import com.obralix.weather.livepro.data.remote.LocationCallback;
import com.obralix.weather.livepro.data.remote.VolleyRequester;

import java.lang.reflect.Type;

public class AddressDetector {
    private LocationCallback listener;
    /**
     * True while a request is in flight; it is written both on the main thread and on the pool
     * thread in doInBackground, hence volatile.
     */
    public volatile boolean loading = false;
    /**
     * Once set it is never cleared. After that, a failed direct lookup reports onAddressError
     * instead of asking the gateway again, though an empty stored key still triggers a gateway
     * fetch.
     */
    private boolean networkAttempted = false;

    public AddressDetector(LocationCallback listener) {
        this.listener = listener;
    }

    private String formatAddress(Address address) {
        // Produces "city, country", for example Hanoi and Vietnam give "Hanoi, Vietnam"; a null
        // field is appended as the text null.
        StringBuilder sb = new StringBuilder();
        sb.append(address.realmGet$city());
        sb.append(", ").append(address.realmGet$country());
        return sb.toString().trim();
    }

    private void detectFromNetwork() {
        networkAttempted = true;
        loading = true;

        String url = ApiUrls.getIpLocationUrl();

        VolleyRequester requester = new VolleyRequester();

        AsyncTask<Object, Object, Object[]> task = new AsyncTask<Object, Object, Object[]>() {
            @Override
            protected Object[] doInBackground(Object... params) {
                // Cleared here on the pool thread; on success detectCurrentLocation sets it again
                // right after.
                loading = false;
                boolean result = true;
                try {
                    if (params[0] instanceof VolleyError) {
                        result = false;
                    } else {
                        // Any non-empty text is stored as the key exactly as received.
                        String output = String.valueOf(params[0]);
                        if (!output.isEmpty()) {
                            DataManager.getInstance().getLocalSource().saveApiKey(output);
                        } else {
                            result = false;
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e);
                    result = false;
                }
                return new Object[]{result};
            }

            @Override
            protected void onPostExecute(Object[] result) {
                super.onPostExecute(result);

                boolean ok = (boolean) result[0];
                if (!ok) {
                    if (listener != null) {
                        listener.onAddressError("Detect current location failed...");
                    }
                } else {
                    // The key is now stored, so this call takes the direct lookup path; because
                    // networkAttempted is set, a failure there ends the chain instead of looping
                    // back to the gateway.
                    detectCurrentLocation();
                }
            }
        };

        // isSearch is true, so a pending request under the same tag, including a direct lookup, is
        // cancelled before this one is queued.
        requester.requestDecoded(url, "GET_ADDRESS_FROM_NETWORK", true, task);
    }

    public void detectCurrentLocation() {
        String apiKey = DataManager.getInstance().getLocalSource().getApiKey();
        if (apiKey.isEmpty()) {
            detectFromNetwork();
            return;
        }

        loading = true;

        String url = ApiUrls.getIpFindUrl(apiKey);

        VolleyRequester requester = new VolleyRequester();

        AsyncTask<Object, Object, Object[]> task = new AsyncTask<Object, Object, Object[]>() {
            @Override
            protected Object[] doInBackground(Object... params) {
                Address address = null;
                boolean result = false;
                // A VolleyError is not checked for here; it goes through the same parse as a body,
                // and any exception on this path yields false.
                String outputStr = params[0].toString();
                try {
                    if (!outputStr.isEmpty()) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<Address>() {
                        }.getType();
                        address = gson.fromJson(outputStr, type);

                        //save address name
                        String addressName = formatAddress(address);
                        // Overwrites any formatted address Gson may have set with the
                        // city-and-country form.
                        address.realmSet$formattedAddress(addressName);
                        result = true;
                    } else {
                        address = null;
                        result = false;
                    }
                } catch (Exception e) {
                    address = null;
                    result = false;
                }

                return new Object[]{result, address};
            }

            @Override
            protected void onPostExecute(Object[] objects) {
                loading = false;
                // Success also needs a RealmHelper. Without one, this falls into the failure
                // branch and may start a gateway fetch.
                if (String.valueOf(objects[0]).equals("true") && DataManager.getInstance().getRealmHelper() != null) {
                    Address address = (Address) objects[1];
                    // Stored with last argument false, whereas AddressResolver passes true for the
                    // same call.
                    DataManager.getInstance().getRealmHelper().updateCurrentAddressInfo(
                            address.realmGet$formattedAddress(),
                            address.realmGet$country(),
                            address.realmGet$latitude(),
                            address.realmGet$longitude(), false);

                    if (listener != null) {
                        // Reports the id of whatever RealmHelper holds as current address after
                        // the update, or an empty string when it holds none.
                        if (DataManager.getInstance().getRealmHelper().getCurrentAddress() != null) {
                            listener.onAddressFound(DataManager.getInstance().getRealmHelper().getCurrentAddress().realmGet$id());
                        } else {
                            listener.onAddressFound("");
                        }
                    }
                } else {
                    if (!networkAttempted) {
                        // Lookup with the stored key failed, fetch through the proxy
                        detectFromNetwork();
                    } else {
                        // Proxy lookup already tried
                        if (listener != null) {
                            listener.onAddressError("Detect current location failed.");
                        }
                    }
                }
            }
        };

        // Sent directly, not through the gateway, with isSearch false so it cancels nothing
        // already queued.
        requester.requestRaw(url, "GET_ADDRESS_FROM_NETWORK", false, task);
    }
}

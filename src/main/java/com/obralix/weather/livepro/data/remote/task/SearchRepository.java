/*
 * Looks up a typed address through the gateway's geocoding request and parses the reply into a
 * ResultSearch. The listener gets the parsed object, or an error when nothing could be parsed.
 * Both calls also carry the searched address.
 */
package com.obralix.weather.livepro.data.remote.task;

import android.os.AsyncTask;

import com.utility.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obralix.weather.livepro.data.remote.ApiUrls;
import com.obralix.weather.livepro.data.remote.SearchCallback;
import com.obralix.weather.livepro.data.remote.VolleyRequester;
import com.obralix.weather.livepro.ui.search.models.ResultSearch;

import java.lang.reflect.Type;

/**
 * Repository for address search operations.
 */
public class SearchRepository {
    private final SearchCallback listener;

    public SearchRepository(SearchCallback listener) {
        this.listener = listener;
    }

    public void search(final String address) {
        VolleyRequester requester = new VolleyRequester();

        AsyncTask<Object, Object, Object[]> task = new AsyncTask<Object, Object, Object[]>() {
            @Override
            protected Object[] doInBackground(Object... params) {
                ResultSearch result = null;
                // Never assigned anything else, so onSearchError always receives an empty string.
                String error = "";
                String resultString = String.valueOf(params[0]);
                Logger.debug("resultString:\n" + resultString);

                try {
                    Type type = new TypeToken<ResultSearch>() {
                    }.getType();
                    Gson gson = new Gson();
                    // Any exception while parsing leaves result null, and a null result routes to
                    // onSearchError.
                    result = gson.fromJson(resultString, type);
                } catch (Exception ignored) {
                }

                return new Object[]{error, result};
            }

            @Override
            protected void onPostExecute(Object[] results) {
                super.onPostExecute(results);

                if (results[1] != null) {
                    if (listener != null) {
                        listener.onSearchResult(address, (ResultSearch) results[1]);
                    }
                } else {
                    if (listener != null) {
                        listener.onSearchError(address, String.valueOf(results[0]));
                    }
                }
            }
        };

        // isSearch is true, so an earlier search still queued under SEARCH_ADDRESS is cancelled
        // and only the latest reaches the listener.
        requester.requestDecoded(ApiUrls.getGeocodeUrl(address), "SEARCH_ADDRESS", true, task);
    }
}

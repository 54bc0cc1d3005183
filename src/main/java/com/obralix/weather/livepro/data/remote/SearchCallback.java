/*
 * Reports a finished address search with the searched text and either the parsed result or an
 * error string.
 */
package com.obralix.weather.livepro.data.remote;

import com.obralix.weather.livepro.ui.search.models.ResultSearch;

public interface SearchCallback {
    void onSearchResult(String address, ResultSearch result);

    void onSearchError(String address, String error);
}

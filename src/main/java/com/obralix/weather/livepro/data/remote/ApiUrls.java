/*
 * Builds the request URLs for IP location, geocoding, photo search and forecast lookups. Most
 * methods assemble a query holding a version, a request type, an app id and the target service
 * URL. The whole string goes through WeatherUtils.encodeCompressed and is sent to the gateway as
 * the single param value. Only getIpFindUrl calls its service directly. The type number tells the
 * gateway which service is meant: 1 for IP location, 2 for forecast, 3 for photo search, and 4 for
 * both geocoding calls.
 */
package com.obralix.weather.livepro.data.remote;

import com.obralix.weather.livepro.util.WeatherUtils;

public class ApiUrls {
    /**
     * Gateway endpoint. The system property gateway.url points it elsewhere, e.g. at a local
     * stand-in; it is read on every call.
     */
    private static String gatewayUrl() {
        return System.getProperty("gateway.url", "https://api-gateway.example/public/api.php");
    }

    /**
     * Endpoint of the direct IP lookup, overridable by the system property ipfind.url.
     */
    private static String ipFindUrl() {
        return System.getProperty("ipfind.url", "https://ipfind.co/me");
    }

    public static String getIpLocationUrl() {
        StringBuilder request = new StringBuilder();
        request.append("version=").append(1).append("&");
        request.append("type=").append(1);
        request.append("&app_id=").append("YOUR_APP_ID");
        request.append("&request=").append("https://ipfind.co/me?auth=SERVER_KEY");
        return (gatewayUrl() + "?param=" + WeatherUtils.encodeCompressed(request.toString()))
                .trim();
    }

    public static String getReverseGeocodeUrl(double latitude, double longitude) {
        StringBuilder request = new StringBuilder();
        request.append("version=").append(1).append("&");
        request.append("type=").append(4);
        request.append("&app_id=").append("YOUR_APP_ID");
        request.append("&request=").append("https://maps.googleapis.com/maps/api/geocode/json?");
        // Coordinates use Double's string form, so 21.0285 and 105.8542 give
        // latlng=21.0285,105.8542, while a value as small as 0.0001 appears as 1.0E-4.
        request.append("latlng=").append(latitude).append(",").append(longitude);
        request.append(("&key=SERVER_KEY"));
        return (gatewayUrl() + "?param=" + WeatherUtils.encodeCompressed(request.toString()))
                .trim();
    }

    public static String getIpFindUrl(String apiKey) {
        // Unlike the other builders, this goes straight to the lookup service with the key
        // appended as given and no encoding; VolleyRequester.requestRaw masks the auth value when
        // it logs this URL.
        return ipFindUrl() + "?auth=" + apiKey;
    }

    public static String getFlickrSearchUrl(String address, String tags,
                                               double latitude, double longitude) {
        StringBuilder request = new StringBuilder();
        request.append("version=").append(1).append("&");
        request.append("type=").append(3);
        request.append("&app_id=").append("YOUR_APP_ID");
        request.append("&request=").append("https://api.flickr.com/services/rest/?");
        request.append("method=").append("flickr.photos.search");
        request.append("&group_id=").append("1463451@N25");
        // The address may hold spaces and commas, so it is URL-encoded before it becomes part of
        // the inner query.
        request.append("&text=").append(WeatherUtils.urlEncode(address));
        request.append("&tags=").append(tags);
        request.append("&format=").append("json");
        request.append("&nojsoncallback=").append(1);
        // Coordinates are added only when both are non-zero. A point on the equator or the prime
        // meridian, such as latitude 0.0 with longitude 105.8, is therefore searched by text and
        // tags alone.
        if (latitude != 0 && longitude != 0) {
            request.append("&lat=").append(latitude).append("&lon=").append(longitude);
        }
        request.append(("&api_key=SERVER_KEY"));
        return (gatewayUrl() + "?param=" + WeatherUtils.encodeCompressed(request.toString()))
                .trim();
    }

    public static String getForecastUrl(double latitude, double longitude) {
        StringBuilder request = new StringBuilder();
        request.append("version=").append(1).append("&");
        request.append("type=").append(2);
        request.append("&app_id=").append("YOUR_APP_ID");
        request.append("&request=").append("https://api.forecast.io/forecast/SERVER_KEY/");
        // The coordinates form the last path segment of the forecast URL, joined by a comma, with
        // no query string after them.
        request.append(latitude).append(",").append(longitude);
        return (gatewayUrl() + "?param=" + WeatherUtils.encodeCompressed(request.toString())).trim();
    }

    public static String getGeocodeUrl(String param) {
        StringBuilder request = new StringBuilder();
        request.append("version=").append(1).append("&");
        request.append("type=").append(4);
        request.append("&app_id=").append("YOUR_APP_ID");
        request.append("&request=").append("https://maps.googleapis.com/maps/api/geocode/json?");
        // The free-text address is URL-encoded here, while the reverse lookup above sends only
        // numbers and needs no encoding.
        request.append("address=").append(WeatherUtils.urlEncode(param));
        request.append(("&key=SERVER_KEY"));
        return (gatewayUrl() + "?param=" + WeatherUtils.encodeCompressed(request.toString()))
                .trim();
    }
}

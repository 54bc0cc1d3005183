/*
 * Runs each network task of the app against the local gateway server: weather fetch, place search,
 * reverse geocoding of a fix and IP-based detection. The test itself is every callback: callbacks
 * append readable strings to events, or put search results into found. Each helper clears events,
 * starts one task and idles the main looper until a callback arrives. setUp starts the server once
 * and points the gateway.url and ipfind.url properties at it. The error test swaps gateway.url for
 * a missing path and restores it in finally, so later tests reach the server again.
 */
package com.obralix.weather.livepro.data.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.obralix.weather.livepro.TestSupport;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.local.realm.RealmHelper;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.data.remote.task.AddressDetector;
import com.obralix.weather.livepro.data.remote.task.AddressResolver;
import com.obralix.weather.livepro.data.remote.task.SearchRepository;
import com.obralix.weather.livepro.data.remote.task.WeatherFetcher;
import com.obralix.weather.livepro.ui.search.models.AddressComponent;
import com.obralix.weather.livepro.ui.search.models.ResultSearch;
import com.obralix.weather.livepro.util.WeatherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each network task of the app against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTasksTest implements WeatherCallback, WallpaperCallback, LocationCallback, SearchCallback {
    /**
     * Callback log in arrival order; each entry is a prefix word plus the id or message, e.g.
     * "loaded <id>", or "failed " when the error is empty.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Search results keyed by the text searched, so search() can wait for its own key.
     */
    private final Map<String, ResultSearch> found = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private RealmHelper helper;

    @Before
    public void setUp() {
        TestSupport.gateway();
        helper = DataManager.getInstance().getRealmHelper();
    }

    @Test
    public void weatherFetcherStoresEachPlacesForecastAndAWallpaperOfThePlace() {
        helper.getAppSettings();
        // The live wallpaper switch is on, so each fetch also stores a wallpaper URL, which the
        // wait below depends on.
        helper.changeStatusLiveWallpaper(true);
        Address ny = save("New York, United States", "United States", 40.7128, -74.0060);
        Address bergen = save("Bergen, Norway", "Norway", 60.3913, 5.3221);
        WeatherFetcher fetcher = new WeatherFetcher(this, this);
        fetcher.loadWeather(ny.getId(), 40.7128, -74.0060);
        fetcher.loadWeather(bergen.getId(), 60.3913, 5.3221);
        // The two fetches run together. Waiting on the wallpapers covers the forecasts too, since
        // wallpaper() reads each place's stored WeatherEntity and returns null until one with a
        // non-empty URL exists.
        TestSupport.idleUntil(() -> wallpaper(ny) != null && wallpaper(bergen) != null);

        assertTrue(events.contains("loaded " + ny.getId()) && events.contains("loaded " + bergen.getId()));
        WeatherEntity a = helper.getWeatherEntity(ny.getId());
        WeatherEntity b = helper.getWeatherEntity(bergen.getId());
        assertEquals("Etc/GMT+5", a.getTimezone());
        assertEquals(40.7128, a.latitude, 1e-4);
        assertTrue(a.hourly.data.size() >= 24);
        assertEquals(7, a.daily.data.size());
        // Different coordinates must give different current temperatures, so each reply landed on
        // its own address.
        assertNotEquals(a.currently.temperature, b.currently.temperature, 0.01);
        // New York's own photos; Bergen has none nearby, so one of its country's (Oslo) is taken.
        assertTrue(wallpaper(ny).matches(".*/(9335022133|1253207296)_.*"));
        assertTrue(wallpaper(bergen).matches(".*/(5942859575|3179419893|1300026767|5070378921)_.*"));

        // A forecast under 30 minutes old is not fetched again.
        events.clear();
        fetcher.loadWeather(ny.getId(), 40.7128, -74.0060);
        // The refusal is synchronous: events holds "failed " with an empty message right after the
        // call, with no looper idle.
        assertEquals(List.of("failed "), events);
    }

    @Test
    public void searchFindsPlacesAndAFixResolvesToTheCurrentAddressName() {
        // search() waits until found holds the text, so both replies are in before the checks.
        search("Bergen");
        search("Atlantis");
        assertEquals("ZERO_RESULTS", found.get("Atlantis").status);
        assertTrue(found.get("Atlantis").results.isEmpty());
        AddressComponent bergen = found.get("Bergen").results.get(0);
        assertEquals("Bergen, Vestland, Norway", bergen.formatted_address);

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The fix uses the coordinates of the Bergen search result, so the reverse lookup lands on
        // that same place while GPS is off.
        resolve(bergen.geometry.location.lat, bergen.geometry.location.lng);
        assertEquals("found Vestland, Norway", events.get(0));
        assertEquals("Vestland, Norway", helper.getCurrentAddress().getFormattedAddress());

        // With GPS on the full name of the nearest place is kept.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        resolve(-33.87, 151.21);
        assertEquals("found Sydney, New South Wales, Australia", events.get(0));
        assertEquals(-33.87, helper.getCurrentAddress().getLatitude(), 1e-9);
    }

    @Test
    public void theIpPathGetsAKeyThenTheCurrentAddressAndRenewsAStaleKey() {
        // The first detect must both obtain an API key and resolve the location before the found
        // callback arrives.
        detect();
        String key = DataManager.getInstance().getLocalSource().getApiKey();
        assertFalse(key.isEmpty());
        Address current = helper.getCurrentAddress();
        assertEquals("found " + current.getId(), events.get(0));
        // The name must read "Place, Country" with exactly one comma, just before the stored
        // country.
        assertTrue(current.getFormattedAddress().matches("[^,]+, " + current.getCountry()));
        // A latitude of exactly zero would mean no coordinates were stored.
        assertNotEquals(0, current.getLatitude(), 0);

        DataManager.getInstance().getLocalSource().saveApiKey("stale");
        // With a stale key, detect still reports the same current address id, so that row is
        // updated in place. The renewed key equals the first one.
        detect();
        assertEquals("found " + current.getId(), events.get(0));
        assertEquals(key, DataManager.getInstance().getLocalSource().getApiKey());
    }

    @Test
    public void anErrorReplyReachesEachTasksFailureCallback() {
        String url = TestSupport.gateway().gatewayUrl();
        // Only the path changes, so every task reaches the same server at a path it does not
        // serve, which drives each failure callback.
        System.setProperty("gateway.url", url.replace("api.php", "missing.php"));
        try {
            Address oslo = save("Oslo, Norway", "Norway", 59.9139, 10.7522);
            new WeatherFetcher(this, this).loadWeather(oslo.getId(), 59.9139, 10.7522);
            new SearchRepository(this).search("Oslo");
            new AddressResolver(this).resolveAddress(app, 59.9139, 10.7522);
            new AddressDetector(this).detectCurrentLocation();
            // One callback per task, four in all. Their order is not fixed, so containsAll checks
            // membership only.
            TestSupport.idleUntil(() -> events.size() == 4);

            assertTrue(events.containsAll(List.of("failed Get weather data failed, please try again.",
                    "searchError Oslo", "error ", "error Detect current location failed...")));
            // Failed tasks store nothing: there is no weather entity for Oslo and no current
            // address.
            assertNull(helper.getWeatherEntity(oslo.getId()));
            assertNull(helper.getCurrentAddress());
        } finally {
            // Restores the URL even when an assertion fails, because the server is static and the
            // property is process-wide, so both outlive this test.
            System.setProperty("gateway.url", url);
        }
    }

    private Address save(String name, String country, double lat, double lng) {
        Address address = WeatherUtils.createAddress(name, country, lat, lng);
        helper.saveNewAddress(address);
        // Re-reads the saved row by id, so callers hold the row as the helper stores it.
        return helper.getAddressById(address.getId());
    }

    private String wallpaper(Address address) {
        WeatherEntity entity = helper.getWeatherEntity(address.getId());
        // Returns null both before the forecast is stored and while its wallpaper URL is still
        // empty, so idleUntil keeps waiting in either case.
        return entity == null || entity.getWallpaper_url().isEmpty() ? null : entity.getWallpaper_url();
    }

    private void search(String text) {
        new SearchRepository(this).search(text);
        TestSupport.idleUntil(() -> found.containsKey(text));
    }

    private void resolve(double lat, double lng) {
        // Clearing first makes the wait end on this call's own callback, so events.get(0) is its
        // result.
        events.clear();
        new AddressResolver(this).resolveAddress(app, lat, lng);
        TestSupport.idleUntil(() -> !events.isEmpty());
    }

    private void detect() {
        // Same clearing as resolve(), so events.get(0) is this detect's result.
        events.clear();
        new AddressDetector(this).detectCurrentLocation();
        TestSupport.idleUntil(() -> !events.isEmpty());
    }

    @Override
    public void onWeatherLoaded(String addressId) {
        events.add("loaded " + addressId);
    }

    @Override
    public void onWeatherFailed(String error) {
        events.add("failed " + error);
    }

    @Override
    public void onWallpaperResult(String imageUrl) {
    }

    @Override
    public void onAddressFound(String addressId) {
        events.add("found " + addressId);
    }

    @Override
    public void onAddressError(String error) {
        events.add("error " + error);
    }

    @Override
    public void onSearchResult(String address, ResultSearch result) {
        found.put(address, result);
    }

    @Override
    public void onSearchError(String address, String error) {
        // There is no separator between address and error, so an empty error gives "searchError
        // Oslo".
        events.add("searchError " + address + error);
    }
}

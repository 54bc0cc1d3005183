/*
 * Checks the map screen and the main page's map card under Robolectric. Each map is obtained
 * through mapOf, then its type, markers and camera are asserted, along with the intent the zoom
 * button starts. One test opens MapActivity once per place with latitude, longitude and
 * address_name extras. The other stores a forecast, builds MainActivity and loads the detail views
 * so the card exists.
 */
package com.obralix.weather.livepro.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.TestSupport;
import com.obralix.weather.livepro.ui.hourly.HourlyActivityTest;
import com.obralix.weather.livepro.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /** The map the stand-in hands to the screen's own onMapReady, asked for the same way. */
    public static GoogleMap mapOf(MapView view) {
        // A one-element array lets the callback store the map, since a local captured by a lambda
        // must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(googleMap -> map[0] = googleMap);
        // The callback may run later rather than inside getMapAsync, so the main looper is idled
        // until the map arrives.
        TestSupport.idleUntil(() -> map[0] != null);
        return map[0];
    }

    @Test
    public void mapScreenMarksEachPlaceItIsOpenedFor() {
        // Two places, one with negative coordinates, each opened in its own activity.
        Object[][] places = {{"Oslo, Norway", 59.91, 10.75}, {"Lima, Peru", -12.05, -77.04}};
        for (Object[] place : places) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
                    .putExtra("latitude", (double) place[1]).putExtra("longitude", (double) place[2])
                    .putExtra("address_name", (String) place[0]);
            MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
            // The map fragment's view is the MapView that mapOf asks for its map.
            SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_view);
            GoogleMap map = mapOf((MapView) fragment.getView());

            assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
            assertEquals(1, map.getMarkers().size());
            MarkerOptions marker = map.getMarkers().get(0);
            assertEquals(place[0], marker.getTitle());
            assertEquals((double) place[1], marker.getPosition().latitude, 0);
            assertEquals((double) place[2], marker.getPosition().longitude, 0);
            CameraPosition camera = map.getCameraPosition();
            assertEquals((double) place[1], camera.target.latitude, 0);
            assertEquals((double) place[2], camera.target.longitude, 0);
            // The map screen zooms to level 8, wider than the card's 13 in the next test.
            assertEquals(8, camera.zoom, 0);

            activity.findViewById(R.id.iv_close_map).performClick();
            // The close button finishes the screen.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void mapCardShowsThePagesPlaceAndItsZoomButtonOpensTheMapScreen() {
        TestSupport.gateway();
        // Stores the forecast for Oslo at 59.91, 10.75 that the card reads back.
        HourlyActivityTest.storeForecast(HourlyActivityTest.FORECAST);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the start-up work posted to the main looper before the detail views are loaded.
        shadowOf(Looper.getMainLooper()).idle();
        // As when the page scrolls its map frame into view.
        main.loadAllDetailViews();
        GoogleMap map = mapOf((MapView) main.findViewById(R.id.map_view_address));

        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertEquals(59.91, map.getCameraPosition().target.latitude, 0);
        assertEquals(10.75, map.getCameraPosition().target.longitude, 0);
        assertEquals(13, map.getCameraPosition().zoom, 0);

        main.findViewById(R.id.iv_zoom_map_address).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        // The zoom button passes the card's coordinates and place name to the map screen.
        assertEquals(59.91, started.getDoubleExtra("latitude", 0), 0);
        assertEquals(10.75, started.getDoubleExtra("longitude", 0), 0);
        assertEquals("Oslo, Norway", started.getStringExtra("address_name"));
    }
}

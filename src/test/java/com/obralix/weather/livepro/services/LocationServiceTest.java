/*
 * Tests the location service end to end. A detect intent starts LocationService, a simulated fix
 * goes to the address service, and the resolved name becomes the current address. The IP path and
 * the services that BOOT_COMPLETED starts are tested as well. A Robolectric shadow replaces every
 * Geocoder, so each step picks what reverse geocoding returns; with an empty answer the gateway
 * server names the place. TestSupport supplies the gateway, the fix delivery and a recorder of the
 * app's RECEIVER_APPLICATION broadcasts, and most waits key on that recorder's count.
 */
package com.obralix.weather.livepro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;

import com.obralix.weather.livepro.TestSupport;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.local.realm.RealmHelper;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.remote.LocationCallback;
import com.obralix.weather.livepro.data.remote.task.AddressDetector;
import com.obralix.weather.livepro.services.notifications.ongoing.OngoingNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationServiceTest.AnsweringGeocoder.class)
public class LocationServiceTest {

    /** Every Geocoder the app makes answers with {@link #answer}. */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        /**
         * Static so a test can swap it between fixes. It is not reset on its own, so a test must
         * set it before a fix that depends on it.
         */
        static List<android.location.Address> answer = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int max) {
            // Coordinates and max are ignored: every lookup returns the same list.
            return answer;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final RealmHelper realmHelper = DataManager.getInstance().getRealmHelper();

    @Test
    public void eachFixBecomesTheCurrentAddressThroughGeocoderOrGateway() {
        TestSupport.gateway();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Recording starts before the service, so no broadcast from the first fix is missed.
        final List<String> actions = TestSupport.appActions();
        Intent detect = new Intent(app, LocationService.class).setAction("DETECT_CURRENT_LOCATION");

        android.location.Address oslo = new android.location.Address(Locale.US);
        oslo.setAddressLine(0, "Karl Johans gate 1");
        oslo.setAddressLine(1, "0154 Oslo");
        oslo.setAddressLine(2, "Norway");
        AnsweringGeocoder.answer = Collections.singletonList(oslo);
        // The controller is kept so later detect intents reach the same service instance, with
        // start ids 2 and 3.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, detect)
                .create().startCommand(0, 1);
        TestSupport.fixAndResolve(59.9139, 10.7522);
        TestSupport.idleUntil(() -> actions.size() == 1);
        Address current = realmHelper.getCurrentAddress();
        // With GPS on, all three address lines are joined with ", ".
        assertEquals("Karl Johans gate 1, 0154 Oslo, Norway", current.getFormattedAddress());
        // The fix is also saved as the local source's current latitude and longitude.
        assertEquals(59.9139, DataManager.getInstance().getLocalSource().getCurrentLatLng()[0], 1e-9);

        // The Geocoder knows nothing here: the gateway's reverse geocoding names the place.
        AnsweringGeocoder.answer = Collections.emptyList();
        service.withIntent(detect).startCommand(0, 2);
        TestSupport.fixAndResolve(60.3913, 5.3221);
        // Waits on the stored name as well as the broadcast count, since the name comes from an
        // asynchronous gateway request.
        TestSupport.idleUntil(() -> actions.size() == 2
                && "Bergen, Vestland, Norway".equals(realmHelper.getCurrentAddress().getFormattedAddress()));
        assertEquals(60.3913, realmHelper.getCurrentAddress().getLatitude(), 1e-9);
        assertEquals("CLOSE_PROGRESS", actions.get(1));

        // With GPS off the short address is kept: the last two lines.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        android.location.Address street = new android.location.Address(Locale.US);
        street.setAddressLine(0, "Karl Johans gate 1");
        street.setAddressLine(1, "0154 Oslo");
        AnsweringGeocoder.answer = Collections.singletonList(street);
        service.withIntent(detect).startCommand(0, 3);
        TestSupport.fixAndResolve(59.95, 10.76);
        TestSupport.idleUntil(() -> actions.size() == 3);
        // With only two lines, the last two are the whole address, so the joined name matches both
        // lines.
        assertEquals("Karl Johans gate 1, 0154 Oslo", realmHelper.getCurrentAddress().getFormattedAddress());
        service.destroy();
    }

    @Test
    public void ipPathReplacesAStaleKeyAndNamesTheStandInsPlace() throws Exception {
        TestSupport.gateway();
        DataManager.getInstance().getLocalSource().saveApiKey("stale");
        final String[] found = {null};
        // The anonymous callback writes the id, or "error", into a one-slot array, which the
        // lambda below can read because the array reference is effectively final.
        new AddressDetector(new LocationCallback() {
            @Override
            public void onAddressFound(String addressId) {
                found[0] = addressId;
            }

            @Override
            public void onAddressError(String error) {
                found[0] = "error";
            }
        }).detectCurrentLocation();
        TestSupport.idleUntil(() -> found[0] != null);

        Address current = realmHelper.getCurrentAddress();
        assertEquals(current.realmGet$id(), found[0]);
        assertNotEquals("stale", DataManager.getInstance().getLocalSource().getApiKey());
        String name = null;
        // The expected name joins fields 0 and 2 of the non-# line in the server's places.txt
        // whose field 4 equals the stored latitude exactly.
        BufferedReader places = new BufferedReader(new InputStreamReader(
                gateway.GatewayServer.class.getResourceAsStream("places.txt"), "UTF-8"));
        for (String line; (line = places.readLine()) != null; ) {
            String[] p = line.split(";");
            if (!line.startsWith("#") && Double.parseDouble(p[4]) == current.getLatitude()) {
                name = p[0] + ", " + p[2];
            }
        }
        // If no line matches, name stays null and this assertion fails.
        assertEquals(name, current.getFormattedAddress());
    }

    @Test
    public void bootStartsLocationAndTheServicesTheSettingsAskFor() {
        // Both settings start off, so the first boot starts LocationService alone, as the null
        // check after it confirms.
        boot();
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        realmHelper.changeStatusOngoingNotification(true);
        realmHelper.changeStatusLockScreen(true);
        // With both settings on, boot starts three services in this order.
        boot();
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(OngoingNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Sends BOOT_COMPLETED as the system does; the manifest's receiver takes it. */
    private void boot() {
        // Sent as an ordinary broadcast; idling the main looper delivers it to the receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Drives the main weather screen under Robolectric. Each test builds MainActivity after
 * TestSupport's gateway setup, then clicks its views or sends it broadcasts and permission
 * results, and checks the started intents, dialogs, pager position and stored Realm state that
 * follow. Most tests start from openMain, which idles the main looper until the pager is filled
 * and the selected page shows a temperature. The helpers find the current page through the pager
 * adapter's address id and the activity's weather fragments, so they need a populated adapter. The
 * realm field comes from DataManager's shared instance, so a write made here is what both the
 * screen and later assertions read.
 */
package com.obralix.weather.livepro.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.TestSupport;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.local.realm.RealmHelper;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.services.LocationService;
import com.obralix.weather.livepro.ui.daily.DailyActivity;
import com.obralix.weather.livepro.ui.hourly.HourlyActivity;
import com.obralix.weather.livepro.ui.hourly.HourlyActivityTest;
import com.obralix.weather.livepro.ui.main.address.AddressMapView;
import com.obralix.weather.livepro.ui.main.address.WindPressureAddressView;
import com.obralix.weather.livepro.ui.main.adapter.AddressPagerAdapter;
import com.obralix.weather.livepro.ui.main.weather.WeatherDetailsView;
import com.obralix.weather.livepro.ui.map.MapActivity;
import com.obralix.weather.livepro.ui.map.MapActivityTest;
import com.obralix.weather.livepro.ui.mylocation.MyLocationActivity;
import com.obralix.weather.livepro.ui.settings.SettingsActivity;
import com.obralix.weather.livepro.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Writes made through this helper, such as changeTemperature, updateWeatherDataForAddress or
     * saveNewAddress, show up on the open screen once the main looper has run, as the tests below
     * assert.
     */
    private final RealmHelper realm = DataManager.getInstance().getRealmHelper();
    /**
     * Holds the first active network seen, so setOnline(true) can put it back after
     * setOnline(false) cleared it. It stays null until setOnline is first called.
     */
    private NetworkInfo network;

    /** Opens the main screen and waits until the current place's page shows its weather. */
    private MainActivity openMain() {
        // Called before building the activity, as every test that creates MainActivity does first.
        TestSupport.gateway();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four pages is what the stored data gives here; saving one more address later raises the
        // count to five.
        TestSupport.idleUntil(() -> pager(main).getAdapter().getCount() == 4);
        // 1100 ms leaves 100 ms past that one-second delay, so the posted reload has run before
        // the label is polled.
        later(1100); // the selected page reloads after 1 s
        // An empty temperature label means the page has not yet bound its weather.
        TestSupport.idleUntil(() -> text(page(main), R.id.tv_temperature_address).length() > 0);
        return main;
    }

    private static void later(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due in that span,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Robolectric draws nothing by itself; the drawer slides only as frames are drawn. */
    private static void frames(MainActivity main) {
        // Six steps of 100 ms give the drawer 600 ms of drawn frames to finish opening or closing.
        // A 1x1 bitmap is enough because only the draw pass matters.
        for (int i = 0; i < 6; i++) {
            later(100);
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    private static ViewPager pager(MainActivity main) {
        return main.findViewById(R.id.view_pager_addresses);
    }

    private static String pageId(MainActivity main) {
        // Turns the pager's current position into the adapter's address id. That id is the key for
        // getWeatherFragments and for the Realm weather lookups.
        return ((AddressPagerAdapter) pager(main).getAdapter()).getAddressId(pager(main).getCurrentItem());
    }

    private static WeatherDetailsView page(MainActivity main) {
        return main.getWeatherFragments().get(pageId(main));
    }

    private static String text(View root, int id) {
        // Fails with ClassCastException if the id is not a TextView, and with NullPointerException
        // if root lacks it.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String opened(MainActivity main) {
        // Takes the next started intent off the shadow's queue, so each call uses one up. If
        // nothing was started, the null intent makes this throw NullPointerException.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private static String dialogText() {
        // Only valid when the newest dialog is a MaterialDialog, as the offline and GPS prompts
        // are in these tests.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    private static String celsius(double fahrenheit) {
        // Formats a value the way the page does: convert, round to a whole number, pad, then
        // append a degree sign. This lets the assertion compare exact strings.
        return WeatherUtils.padNumber(Math.round(WeatherUtils.fahrenheitToCelsius(fahrenheit))) + "°";
    }

    private static void gps(MainActivity main, boolean on) {
        // Switches only the GPS provider. The tests below turn it on before location detection and
        // off to get the location-service dialog.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captures the real network on the first call only, so going online again restores that
        // same NetworkInfo.
        network = network == null ? cm.getActiveNetworkInfo() : network;
        // A null active network is how the screen sees being offline.
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    @Test
    public void pagesShowEachAddressWithItsWeatherInTheChosenUnits() throws Exception {
        MainActivity main = openMain();
        Address here = realm.getCurrentAddress();
        // The current address opens as the selected page.
        assertEquals(here.getId(), pageId(main));
        WeatherEntity weather = realm.getWeatherEntity(here.getId());
        // Checks only how many precipitation averages the stored hourly data yields.
        assertEquals(4, WeatherUtils.getPrecipitationAverages(weather.realmGet$hourly().realmGet$data()).size());
        WeatherDetailsView page = page(main);
        assertEquals(here.getFormattedAddress(), text(page, R.id.tv_title_address));
        // Under the default unit, the stored temperature is shown rounded and not converted; the
        // next step switches to Celsius.
        assertEquals(WeatherUtils.padNumber(Math.round(weather.currently.temperature)) + "°", text(page, R.id.tv_temperature_address));
        realm.changeTemperature("C");
        // Runs the settings-change work posted to the main looper before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(celsius(weather.currently.temperature), text(page, R.id.tv_temperature_address));

        // New weather reaches the wind and pressure card too.
        Thread.sleep(2);
        weather.currently.pressure = 987.4;
        realm.updateWeatherDataForAddress(here.getId(), weather);
        shadowOf(Looper.getMainLooper()).idle();
        // A pressure of 987.4 is shown rounded to 987, followed by the millibar label.
        assertEquals("987 " + main.getString(R.string.lbl_mbar), text(page, R.id.tv_pressure_address));

        // Swiping onto the edge copy wraps round to the real page.
        pager(main).setCurrentItem(3);
        // 400 ms lets the page-change handling run and move the pager back to item 1.
        later(400);
        assertEquals(1, pager(main).getCurrentItem());

        setOnline(false);
        // The refresh listener is a private field of SwipeRefreshLayout, so reflection reads it to
        // trigger a refresh without simulating a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.swipe_refresh_weather))).onRefresh();
        // A refresh while offline shows the network-required dialog.
        assertEquals(main.getString(R.string.lbl_require_network_connect), dialogText());
        setOnline(true);
    }

    @Test
    public void pageButtonsOpenTheirScreensAndSwitchTheLockScreen() {
        MainActivity main = openMain();
        WeatherDetailsView page = page(main);
        Address here = realm.getCurrentAddress();
        page.findViewById(R.id.ll_hourly_address).performClick();
        // The hourly screen receives the page's address id in the address_id extra.
        Intent hourly = shadowOf(main).getNextStartedActivity();
        assertEquals(HourlyActivity.class.getName(), hourly.getComponent().getClassName());
        assertEquals(here.getId(), hourly.getStringExtra("address_id"));
        page.findViewById(R.id.ll_daily_address).performClick();
        assertEquals(DailyActivity.class.getName(), opened(main));
        page.findViewById(R.id.ll_title_address).performClick();
        assertEquals(MyLocationActivity.class.getName(), opened(main));

        // Scrolling down builds the map card; its zoom button opens the map.
        page.findViewById(R.id.scroll_weather).scrollTo(0, 5000);
        page.findViewById(R.id.iv_zoom_map_address).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // Delta 0 demands the exact latitude; 0 is only the fallback if the extra were missing.
        assertEquals(here.getLatitude(), map.getDoubleExtra("latitude", 0), 0);

        // With fine location granted and GPS on, the current-location button goes straight to
        // detection.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps(main, true);
        page.findViewById(R.id.btn_current_location).performClick();
        boolean detecting = false;
        // Drains every started service, because other services may have started too. The assertion
        // passes if any one is LocationService with the DETECT_CURRENT_LOCATION action.
        for (Intent i; (i = shadowOf(main).getNextStartedService()) != null; ) {
            detecting |= LocationService.class.getName().equals(i.getComponent().getClassName()) && "DETECT_CURRENT_LOCATION".equals(i.getAction());
        }
        assertTrue(detecting);

        // Lock on needs the overlay permission first; off asks for confirmation.
        page.findViewById(R.id.ll_lock_address).performClick();
        // Without the overlay permission, the first click only opens the system overlay-permission
        // settings.
        Intent overlay = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // Overlays are granted before the result comes back; -1 is Activity.RESULT_OK. The lock
        // screen is then on.
        shadowOf(main).receiveResult(overlay, -1, null);
        assertTrue(realm.getAppSettings().isLockScreen());
        page.findViewById(R.id.ll_lock_address).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second click asks first; confirming with the positive button turns the setting off
        // once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(realm.getAppSettings().isLockScreen());

        // The page's menu button opens the drawer, which only reports open once frames have been
        // drawn.
        page.findViewById(R.id.ll_navigation_menu).performClick();
        frames(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndSettingsChangeThePages() {
        MainActivity main = openMain();
        WeatherDetailsView page = page(main);
        main.findViewById(R.id.ll_setting_menu).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Builds the real settings screen from the captured intent, so its clicks change the same
        // stored settings the open main page reads.
        Activity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        screen.findViewById(R.id.tv_time_24h_setting).performClick();
        screen.findViewById(R.id.tv_temperature_c_setting).performClick();
        // After the looper runs, both changes reach the main page: time as two-digit hours and
        // minutes, and the temperature in Celsius.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(page, R.id.tv_hour_time_address).matches("\\d\\d:\\d\\d"));
        assertEquals(celsius(realm.getWeatherEntity(pageId(main)).currently.temperature), text(page, R.id.tv_temperature_address));

        main.findViewById(R.id.ll_feedback_setting_menu).performClick();
        Intent feedback = shadowOf(main).getNextStartedActivity();
        // The feedback intent is wrapped: the started intent carries an ACTION_SEND intent in
        // EXTRA_INTENT, as a chooser does.
        assertEquals(Intent.ACTION_SEND, ((Intent) feedback.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        main.findViewById(R.id.ll_rate_setting_menu).performClick();
        assertEquals("market://details?id=com.obralix.weather.livepro", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.ll_get_full_version).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        main.findViewById(R.id.ll_more_setting_menu).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://developer"));
        gps(main, true);
        main.findViewById(R.id.ll_edit_setting_menu).performClick();
        assertEquals(MyLocationActivity.class.getName(), opened(main));

        // Moves off item 1 so the home item's jump back to it can be seen.
        pager(main).setCurrentItem(2);
        main.findViewById(R.id.ll_home_setting_menu).performClick();
        assertEquals(1, pager(main).getCurrentItem());
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeExitingUnlessToldNotTo() {
        TestSupport.gateway();
        // Built without openMain because this test needs no weather on the page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        frames(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, the first back press only closes it and does not finish the
        // activity.
        main.onBackPressed();
        frames(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());

        // With the drawer closed, back shows the exit dialog. Ticking never-show-again and
        // confirming finishes the activity after 200 ms of posted work.
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.cb_never_show_again).performClick();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(200);
        assertTrue(main.isFinishing());

        // A new activity reads the stored choice and finishes on its first back press, with no
        // dialog.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void broadcastsReloadOnReconnectCloseTheProgressAndNavigate() {
        MainActivity main = openMain();
        WeatherEntity weather = realm.getWeatherEntity(pageId(main));
        // Setting updated to 0 marks the weather as stale, so the reload after reconnecting shows
        // up as updated turning positive.
        weather.updated = 0;
        setOnline(false);
        // Called while offline, this leaves the dialog that the reconnect broadcast must dismiss.
        main.onLocationDisabled();
        Dialog offline = ShadowDialog.getLatestDialog();
        setOnline(true);
        // Back online, the connectivity broadcast closes that dialog and starts a reload.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offline.isShowing());
        TestSupport.idleUntil(() -> weather.updated > 0);

        main.showLoading("wait");
        // RECEIVER_APPLICATION broadcasts carry their command in the action extra; CLOSE_PROGRESS
        // dismisses the loading dialog.
        main.sendBroadcast(new Intent("RECEIVER_APPLICATION").putExtra("action", "CLOSE_PROGRESS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isProgressDialogShowing());

        Address oslo = WeatherUtils.createAddress("Oslo, Norway", "Norway", 59.91, 10.75);
        realm.saveNewAddress(oslo);
        // Saving a second address adds one page, taking the count from four to five.
        TestSupport.idleUntil(() -> pager(main).getAdapter().getCount() == 5);
        // NAVIGATE_PAGE selects the page whose address matches the address_name extra.
        main.sendBroadcast(new Intent("RECEIVER_APPLICATION").putExtra("action", "NAVIGATE_PAGE").putExtra("address_name", "Oslo, Norway"));
        later(200);
        assertEquals(oslo.getId(), pageId(main));
    }

    @Test
    public void grantingTheAskedLocationPermissionWithGpsOffShowsTheGpsDialog() {
        TestSupport.gateway();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1004 is the request code of the location permission the screen asks for at start-up; the
        // result below must carry the same code.
        assertEquals(1004, shadowOf(main).getLastRequestedPermission().requestCode);
        gps(main, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Granted while GPS is off, the screen asks for the location service instead of detecting.
        main.onRequestPermissionsResult(1004, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(main.getString(R.string.lbl_require_location_service), dialogText());
    }

    @Test
    public void cardsBuiltBeforeTheirWeatherShowAndOpenTheWeatherGivenLater() {
        TestSupport.gateway();
        // Stores a forecast before the activity starts; its id is used once both cards exist.
        String id = HourlyActivityTest.storeForecast(HourlyActivityTest.FORECAST);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This card is built and made ready before any weather is handed to it.
        new WindPressureAddressView(main, null, realm.getAppSettings()).onViewReady();
        AddressMapView card = new AddressMapView(main, main, null);
        GoogleMap map = MapActivityTest.mapOf((MapView) card.findViewById(R.id.map_view_address));
        // Weather given after the map exists still moves the camera to the stored place, Oslo at
        // 59.91.
        card.setWeatherEntity(realm.getWeatherEntity(id));
        assertEquals(59.91, map.getCameraPosition().target.latitude, 0);
        card.findViewById(R.id.iv_zoom_map_address).performClick();
        assertEquals("Oslo, Norway", shadowOf(main).getNextStartedActivity().getStringExtra("address_name"));
    }

    @Test
    public void leavingJustAfterAResumeThatReloadsAddressesDropsTheReload() {
        TestSupport.gateway();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping before the save means the new address arrives while the screen is not visible.
        controller.pause().stop();
        realm.saveNewAddress(WeatherUtils.createAddress("Oslo, Norway", "Norway", 59.91, 10.75));
        shadowOf(Looper.getMainLooper()).idle();
        // The resume posts a reload of the addresses that came while stopped; the screen is gone by then.
        controller.restart().start().resume().pause().stop().destroy();
        // Runs the reload the resume posted, which now comes after destroy; the test passes if
        // nothing throws.
        later(200);
    }

    /** Forecast requests sent for these coordinates, read back from the gateway's framing. */
    private static int forecastRequests(double latitude, double longitude) {
        // Counts log lines under the Weather tag whose request targets the forecast path for
        // exactly these coordinates.
        int count = 0;
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Weather")) {
            int param = log.msg.indexOf("?param=");
            // The value after "?param=" (7 characters) is URL-decoded, then decompressed. Lines
            // without that query become the empty string, which never matches.
            String request = param < 0 ? "" : WeatherUtils.decodeCompressed(WeatherUtils.urlDecode(log.msg.substring(param + 7)));
            // Coordinates are joined with Double's toString, so 19.076 and 72.8777 must appear as
            // 19.076,72.8777 for a request to count.
            count += request.endsWith("/forecast/SERVER_KEY/" + latitude + "," + longitude) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aFixAtAnotherTownFetchesItsForecastAndAFixInPlaceFetchesNone() {
        MainActivity main = openMain();
        WeatherDetailsView page = page(main);
        // Taken before any detection; the second detection is later awaited by this list reaching
        // two entries.
        List<String> actions = TestSupport.appActions();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps(main, true);
        page.findViewById(R.id.btn_current_location).performClick();
        Intent detect = null;
        // Keeps the last LocationService intent, to deliver it to a service built by hand.
        for (Intent i; (i = shadowOf(main).getNextStartedService()) != null; ) {
            detect = LocationService.class.getName().equals(i.getComponent().getClassName()) ? i : detect;
        }
        // Robolectric does not run started services, so the service is created here and given the
        // detect intent with start id 1.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, detect).create().startCommand(0, 1);
        // Feeds a location reading and its resolved address at these coordinates.
        TestSupport.fixAndResolve(19.076, 72.8777);
        // Waits for both the new title and the forecast's timezone, so the page holds the weather
        // fetched for the new town.
        TestSupport.idleUntil(() -> "Mumbai, Maharashtra, India".equals(text(page, R.id.tv_title_address))
                && "Etc/GMT-5".equals(realm.getWeatherEntity(pageId(main)).realmGet$timezone()));
        WeatherEntity weather = realm.getWeatherEntity(pageId(main));
        assertEquals(WeatherUtils.padNumber(Math.round(weather.currently.temperature)) + "°", text(page, R.id.tv_temperature_address));
        // Exactly one forecast request went out for these coordinates.
        assertEquals(1, forecastRequests(19.076, 72.8777));

        // Saves the fetch time, to show the next detection leaves it unchanged.
        long fetched = weather.updated;
        // A second detection at the same coordinates, with start id 2.
        service.withIntent(detect).startCommand(0, 2);
        TestSupport.fixAndResolve(19.076, 72.8777);
        TestSupport.idleUntil(() -> actions.size() == 2);
        // Lets the one-second page reload pass too, so a late fetch would also be counted.
        later(1100);
        assertEquals(1, forecastRequests(19.076, 72.8777));
        assertEquals(fetched, realm.getWeatherEntity(pageId(main)).updated);
    }
}

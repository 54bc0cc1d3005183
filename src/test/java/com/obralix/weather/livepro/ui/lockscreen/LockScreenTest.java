/*
 * Robolectric tests for the lock screen: the screen-off receiver of LockScreenService, the
 * LockScreen service whose view is added as a window, and its pages, gear menu, unlock bar and app
 * icon. storeWeather fetches a forecast through WeatherFetcher into Realm, screenOff broadcasts
 * the screen-off intent, and showLockScreen builds LockScreen from the start that broadcast
 * records. The tests cover when screen-off brings up the lock screen (flag on, DateFormatter
 * initialised, overlay permission granted), the menu toggles, unlocking, a ringing call stopping
 * it, and a location lookup being sent once.
 */
package com.obralix.weather.livepro.ui.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.TestSupport;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.local.realm.RealmHelper;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.data.remote.WeatherCallback;
import com.obralix.weather.livepro.data.remote.task.WeatherFetcher;
import com.obralix.weather.livepro.services.LockScreenService;
import com.obralix.weather.livepro.services.notifications.ongoing.OngoingNotificationService;
import com.obralix.weather.livepro.ui.firstmenu.FirstMenuSettingActivity;
import com.obralix.weather.livepro.ui.lockscreen.adapter.LockScreenPagerAdapter;
import com.obralix.weather.livepro.ui.main.MainActivity;
import com.obralix.weather.livepro.util.WeatherUtils;
import com.utility.DateFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RealmHelper realmHelper = DataManager.getInstance().getRealmHelper();

    /** Saves a place and stores the gateway's forecast for it, as the main screen does. */
    private WeatherEntity storeWeather(String name, double latitude, double longitude) {
        TestSupport.gateway();
        final Address address = WeatherUtils.createAddress(name, "", latitude, longitude);
        realmHelper.saveNewAddress(address);
        // Both callbacks are empty; the wait below polls Realm for the stored weather instead.
        new WeatherFetcher(new WeatherCallback() {
            @Override
            public void onWeatherLoaded(String addressId) {
            }

            @Override
            public void onWeatherFailed(String error) {
            }
        }, null).loadWeather(address.realmGet$id(), latitude, longitude);
        TestSupport.idleUntil(() -> realmHelper.getWeatherEntity(address.realmGet$id()) != null);
        return realmHelper.getWeatherEntity(address.realmGet$id());
    }

    private List<View> windows() {
        // The views added through the WindowManager, oldest first; the lock screen's view is the
        // last.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Screen off: the receiver starts LockScreen, which the system then creates. */
    private ServiceController<LockScreen> showLockScreen() {
        // Works only after a LockScreenService has been created, with the lock flag on and
        // DateFormatter initialised; otherwise nothing is started and the next line fails on the
        // null intent.
        screenOff();
        Intent show = shadowOf(app).getNextStartedService();
        assertEquals(LockScreen.class.getName(), show.getComponent().getClassName());
        ServiceController<LockScreen> lock = Robolectric.buildService(LockScreen.class, show).create();
        shadowOf(Looper.getMainLooper()).idle();
        return lock;
    }

    @Test
    public void screenOffShowsStoredWeatherAndTheUnlockBarRemovesIt() {
        ShadowSettings.setCanDrawOverlays(true);
        WeatherEntity oslo = storeWeather("Oslo, Norway", 59.9139, 10.7522);
        storeWeather("Bergen, Norway", 60.3913, 5.3221);

        FirstMenuSettingActivity setup = Robolectric.buildActivity(FirstMenuSettingActivity.class).setup().get();
        // Turning the lock toggle on starts LockScreenService; the test creates it from that
        // intent so its screen-off receiver is registered.
        setup.findViewById(R.id.tg_lock_settings).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(LockScreenService.class, start).create();
        DateFormatter.init(app); // the main screen, opened by Done, marks the app ready

        ServiceController<LockScreen> lock = showLockScreen();
        // The newest window is the lock screen's view.
        View root = windows().get(windows().size() - 1);
        assertEquals("Oslo, Norway", ((TextView) root.findViewById(R.id.tv_title_address_lock_home)).getText().toString());
        assertEquals(Math.round(oslo.realmGet$currently().realmGet$temperature()) + "°",
                ((TextView) root.findViewById(R.id.tv_temperature_lock_home)).getText().toString());
        assertEquals("Oslo, Norway", ((TextView) root.findViewById(R.id.tv_title_details_lock)).getText().toString());
        // A page made after updateData shows the weather it was given.
        LockScreenPagerAdapter pages = new LockScreenPagerAdapter(lock.get(), null, lock.get(), null);
        pages.updateData(realmHelper.getAppSettings(), oslo);
        View home = (View) pages.instantiateItem(new FrameLayout(app), 0);
        assertEquals("Oslo, Norway", ((TextView) home.findViewById(R.id.tv_title_address_lock_home)).getText().toString());
        pages.destroyViews();

        // The gear menu: ongoing notification on, Done.
        root.findViewById(R.id.iv_setting_lock_home).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.tg_ongoing_menu).performClick();
        menu.findViewById(R.id.tv_done_lock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(realmHelper.getAppSettings().realmGet$isOngoingNotification());
        assertTrue(realmHelper.getAppSettings().realmGet$isLockScreen());
        assertEquals(OngoingNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Changing only the ongoing setting from the menu leaves the lock screen running.
        assertFalse(shadowOf(lock.get()).isStoppedBySelf());

        // Sliding the unlock bar to its end.
        View bar = root.findViewById(R.id.iv_unlock_home);
        // Down at the bar's left edge, then move and up at its right end, all at mid height, 10 ms
        // apart.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, bar.getWidth(), bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, bar.getWidth(), bar.getHeight() / 2f, 0));
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
        lock.destroy();
        // Destroying the stopped service removes its window, leaving the setup screen's window
        // only.
        assertEquals("only the setup screen's window stays", 1, windows().size());

        // Next time the gear menu turns the lock screen off: it goes, with its service.
        lock = showLockScreen();
        // Reports both services as running, as ActivityManager would, before the menu turns the
        // lock screen off; the stop of LockScreenService is checked at the end.
        running(LockScreenService.class, LockScreen.class);
        windows().get(windows().size() - 1).findViewById(R.id.iv_setting_lock_home).performClick();
        menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.tg_lock_screen_menu).performClick();
        menu.findViewById(R.id.tv_done_lock).performClick();
        assertFalse(realmHelper.getAppSettings().realmGet$isLockScreen());
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aLookupThatResolvesAnotherPlaceIsNotRepeated() {
        TestSupport.gateway();
        realmHelper.saveNewAddress(WeatherUtils.createAddress("Gulf of Guinea", "", 0, 0));
        realmHelper.getAppSettings();
        realmHelper.changeStatusLockScreen(true);
        DateFormatter.init(app);
        Robolectric.buildService(LockScreen.class).create();
        // The lookup saves the current place, which the lock screen then shows with its weather.
        TestSupport.idleUntil(() -> realmHelper.getCurrentAddress() != null
                && realmHelper.getWeatherEntity(realmHelper.getCurrentAddress().realmGet$id()) != null);
        // Exactly one logged request containing "?auth=" shows the lookup was sent once.
        assertEquals(1, ShadowLog.getLogs().stream().filter(log -> log.msg.contains("?auth=")).count());
    }

    /** What ActivityManager reports as running (the app's own services, as on API 26+). */
    private void running(Class<?>... services) {
        // Each class becomes a RunningServiceInfo with only its component set.
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service);
            infos.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    @Test
    public void aCallStopsTheLockScreenAndKeepsItAway() {
        ShadowSettings.setCanDrawOverlays(true);
        storeWeather("Oslo, Norway", 59.9139, 10.7522);
        realmHelper.changeStatusLockScreen(true);
        // Granted before MainActivity starts, so the phone-state broadcast below can reach the
        // lock screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(LockScreenService.class, start).create();
        // Clears the recorded starts so the next started service read in showLockScreen is the
        // lock screen's.
        shadowOf(app).clearStartedServices();

        showLockScreen();
        running(LockScreen.class);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // A ringing call must stop LockScreen.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // While the phone rings the screen going off brings no lock screen; after the call it does.
        screenOff();
        // While ringing, screen-off starts no lock screen; once the call state is idle, the next
        // screen-off starts it again.
        assertNull(shadowOf(app).getNextStartedService());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        ServiceController<LockScreen> lock = showLockScreen();
        // The app icon opens the main screen and ends the lock screen.
        windows().get(windows().size() - 1).findViewById(R.id.iv_application_lock_home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
    }

    @Test
    public void screenOffShowsItOnlyWhenOnAndReadyAndTheWindowNeedsOverlayPermission() {
        storeWeather("Oslo, Norway", 59.9139, 10.7522);
        // A created LockScreenService with the flag off starts nothing on screen-off; with the
        // flag on but DateFormatter not initialised, it still starts nothing.
        Robolectric.buildService(LockScreenService.class).create();
        screenOff();
        assertNull(shadowOf(app).getNextStartedService());
        realmHelper.changeStatusLockScreen(true);
        screenOff();
        assertNull(shadowOf(app).getNextStartedService());

        DateFormatter.init(app);
        screenOff();
        Intent show = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LockScreen.class, show).create();
        // Without the overlay permission the lock screen opens the overlay settings and adds no
        // window.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(windows().isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // The last broadcast the app sent after screen-on must be the refresh request.
        Intent refresh = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("RECEIVER_LOCK_SCREEN", refresh.getAction());
        assertEquals("REFRESH_WEATHER_ENTITY", refresh.getStringExtra("action"));
    }
}

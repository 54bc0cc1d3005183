/*
 * Robolectric tests for the first-run settings screen. The first test clicks unit buttons and
 * toggles and checks the AppSettings record in Realm. It counts the record's change events to show
 * that clicking the unit already stored writes nothing. Done then starts the ongoing service,
 * opens MainActivity, finishes and clears the FIRST_SETTINGS preference, so a later launch of the
 * screen goes straight to MainActivity. The second test shows Done arms the two daily alarms only
 * with the daily toggle on, and that firing the morning alarm posts the saved address's weather.
 */
package com.obralix.weather.livepro.ui.firstmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.TestSupport;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.services.notifications.daily.DailyNotificationService;
import com.obralix.weather.livepro.services.notifications.ongoing.OngoingNotificationService;
import com.obralix.weather.livepro.ui.main.MainActivity;
import com.obralix.weather.livepro.util.WeatherUtils;
import com.utility.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import io.realm.RealmChangeListener;

@RunWith(RobolectricTestRunner.class)
public class FirstMenuSettingActivityTest {

    @Test
    public void setupSavesTheChoicesStartsOngoingAndOpensMainOnlyTheFirstTime() {
        // The settings check below expects the lock-screen flag on after its toggle is clicked,
        // with this permission reported as granted.
        ShadowSettings.setCanDrawOverlays(true);
        Activity setup = Robolectric.buildActivity(FirstMenuSettingActivity.class).setup().get();
        setup.findViewById(R.id.tv_temperature_c_setting).performClick();
        setup.findViewById(R.id.tv_wind_kmh_setting).performClick();
        setup.findViewById(R.id.tg_lock_settings).performClick();
        setup.findViewById(R.id.tg_daily_notification_settings).performClick();
        setup.findViewById(R.id.tg_ongoing_settings).performClick();
        // Runs queued main-looper work so the writes from the clicks are in place before the
        // settings are read.
        shadowOf(Looper.getMainLooper()).idle();

        AppSettings settings = DataManager.getInstance().getRealmHelper().getAppSettings();
        assertEquals("C", settings.realmGet$temperature());
        assertEquals("Kmh", settings.realmGet$windSpeed());
        assertTrue(settings.isLockScreen() && settings.realmGet$isDailyNotification() && settings.isOngoingNotification());

        // A click on the unit already stored writes nothing; the other unit is written.
        final int[] changes = {0};
        // The counter is a one-element array because the lambda can only capture effectively final
        // variables; each committed change to the record adds one.
        settings.addChangeListener((RealmChangeListener<AppSettings>) s -> changes[0]++);
        setup.findViewById(R.id.tv_wind_kmh_setting).performClick();
        setup.findViewById(R.id.tv_temperature_c_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, changes[0]);
        setup.findViewById(R.id.tv_wind_mph_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes[0]);
        assertEquals("Mph", settings.realmGet$windSpeed());

        setup.findViewById(R.id.tv_done_setting).performClick();
        List<String> services = new ArrayList<>();
        // Drains every service start the app recorded; the loop ends at the first null.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            services.add(i.getComponent().getClassName());
        }
        assertTrue(services.contains(OngoingNotificationService.class.getName()));
        assertEquals(MainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setup.isFinishing());
        // Done stored false under FIRST_SETTINGS (read with default true), which is why the second
        // screen below finishes at once and forwards to MainActivity.
        assertFalse(PrefUtils.getBooleanPref(setup, "FIRST_SETTINGS", true));

        Activity again = Robolectric.buildActivity(FirstMenuSettingActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doneArmsBothDailyAlarmsOnlyWithTheToggleOnAndTheMorningOnePostsTheWeather() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A fresh screen's Done with the daily toggle left off must schedule no alarm.
        Robolectric.buildActivity(FirstMenuSettingActivity.class).setup().get().findViewById(R.id.tv_done_setting).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        TestSupport.gateway();
        DataManager.getInstance().getRealmHelper().saveNewAddress(WeatherUtils.createAddress("Oslo, Norway", "Oslo, Norway", 59.91, 10.75));
        DataManager.getInstance().getLocalSource().saveFirstSettings(true);
        TimeZone zone = TimeZone.getDefault();
        // Same offset trick as the daily notification test: local time now reads 8:00, the default
        // morning time, so the check that every alarm lies after now covers an alarm whose time of
        // day has just been reached.
        TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(8 * 3600000L - System.currentTimeMillis(), 86400000L), "T"));
        try {
            Activity setup = Robolectric.buildActivity(FirstMenuSettingActivity.class).setup().get();
            setup.findViewById(R.id.tg_daily_notification_settings).performClick();
            setup.findViewById(R.id.tv_done_setting).performClick();
            Map<Integer, ShadowAlarmManager.ScheduledAlarm> byCode = new HashMap<>();
            List<String> times = new ArrayList<>();
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                byCode.put(shadowOf(alarm.operation).getRequestCode(), alarm);
                assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(alarm.triggerAtTime);
                times.add(shadowOf(alarm.operation).getRequestCode() + "@" + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
            }
            // Sorting the "code@hour:minute" strings gives a fixed order whatever order the alarms
            // were set in; minutes are not zero-padded, so 8:00 reads "8:0".
            Collections.sort(times);
            assertEquals(Arrays.asList("1122@8:0", "1133@18:0"), times);

            // Firing the morning alarm only records a start of DailyNotificationService; the test
            // builds and starts the service from that intent itself.
            alarms.fireAlarm(byCode.get(1122));
            Intent fired = shadowOf(app).getNextStartedService();
            assertEquals(DailyNotificationService.class.getName(), fired.getComponent().getClassName());
            Robolectric.buildService(DailyNotificationService.class, fired).create().startCommand(0, 1);
            ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
            // One notification, id 1, because only one address is saved.
            TestSupport.idleUntil(() -> notifications.size() == 1);
            assertEquals("Oslo, Norway", notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        } finally {
            // Restored in finally so the 8:00 zone never leaks into other tests.
            TimeZone.setDefault(zone);
        }
    }
}

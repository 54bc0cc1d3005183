/*
 * Robolectric tests for the daily-notification settings screen and DailyNotificationService. The
 * screen tests drive the time pickers and location dialogs through small helpers. They then read
 * back the daily alarms, found by request code, and the stored locations for each slot; the
 * asserts show 1122 as the morning alarm and 1133 as the afternoon one. The service tests move the
 * default time zone so the clock reads 9:00, matching the morning slot, run the service, and
 * compare each posted notification with the weather stored for its address. The default zone is
 * JVM-wide shared state, so restoreZone puts it back after each test.
 */
package com.obralix.weather.livepro.ui.dailynotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.TestSupport;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.services.notifications.daily.DailyNotificationService;
import com.obralix.weather.livepro.ui.main.MainActivity;
import com.obralix.weather.livepro.util.WeatherUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DailyNotificationTest {
    /**
     * Captured when the test instance is built, before any test changes it, so restoreZone can put
     * back the zone the run started with.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's notification manager: tests switch whether notifications are allowed,
     * and read posted notifications by id from it.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Runs after each test because morningAtNine replaces the JVM-wide default zone, which would
     * otherwise shift every Calendar reading in later tests.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * The address is also saved through RealmHelper, so the location dialogs list it as a row and
     * the service can look up its weather by id.
     */
    private static Address address(String name, double lat, double lng) {
        Address address = WeatherUtils.createAddress(name, name, lat, lng);
        DataManager.getInstance().getRealmHelper().saveNewAddress(address);
        return address;
    }

    /**
     * Opens the slot's time dialog, sets the hour and minute and confirms; the idle call follows
     * so later asserts see what the confirm click led to, whether a saved time and new alarm or an
     * error dialog.
     */
    private static void pickTime(SettingDailyNotificationActivity screen, int button, int hour, int minute) {
        screen.findViewById(button).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> true);
    }

    /** Opens a slot's location dialog; ticks the given row when row >= 0 and presses Set. */
    private static CheckBox pickLocation(SettingDailyNotificationActivity screen, int button, int row) {
        screen.findViewById(button).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        TestSupport.idleUntil(() -> true);
        // The row is taken by child index of the dialog's RecyclerView, so it must already be laid
        // out; the idle call above comes first for that reason.
        RecyclerView list = dialog.getCustomView().findViewById(R.id.rv_select_locations);
        // Math.max maps the row -1 to row 0, so with -1 the first row's box is returned unclicked
        // and the dialog stays open for the caller to read its checked state.
        CheckBox box = list.getChildAt(Math.max(row, 0)).findViewById(R.id.cb_select);
        if (row >= 0) {
            box.performClick();
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
        }
        return box;
    }

    private static String text(SettingDailyNotificationActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Scans every scheduled alarm for the PendingIntent with this request code and checks on the
     * way that it starts DailyNotificationService; null when none matches, which makes
     * assertAlarmAt fail on the null.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm(int requestCode) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                assertEquals(DailyNotificationService.class.getName(),
                        shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
                return alarm;
            }
        }
        return null;
    }

    /**
     * Compares hour and minute as unpadded text in the default zone, for example "7:15", and
     * checks the alarm repeats once a day.
     */
    private static void assertAlarmAt(int requestCode, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm(requestCode).triggerAtTime);
        assertEquals(hour + ":" + minute, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm(requestCode).interval);
    }

    @Test
    public void screenSchedulesBothSlotsAndKeepsTimesAndLocations() {
        Address oslo = address("Oslo, Norway", 59.91, 10.75);
        Address lima = address("Lima, Peru", -12.05, -77.04);
        SettingDailyNotificationActivity screen = Robolectric.buildActivity(SettingDailyNotificationActivity.class).setup().get();

        // With notifications allowed, turning the switch on saves the flag at once and relabels
        // the button.
        screen.findViewById(R.id.btn_daily_notification_enable).performClick();
        TestSupport.idleUntil(() -> true);
        assertTrue(DataManager.getInstance().getRealmHelper().getAppSettings().realmGet$isDailyNotification());
        assertEquals(screen.getString(R.string.lbl_on), text(screen, R.id.btn_daily_notification_enable));

        pickTime(screen, R.id.btn_setting_morning_time, 7, 15);
        pickTime(screen, R.id.btn_setting_afternoon_time, 12, 30);
        // The asserts below show row 0 as Oslo and row 1 as Lima, so the morning slot gets Oslo
        // and the afternoon slot gets Lima.
        pickLocation(screen, R.id.btn_morning_location, 0);
        pickLocation(screen, R.id.btn_afternoon_location, 1);

        assertAlarmAt(1122, 7, 15);
        assertAlarmAt(1133, 12, 30);
        assertEquals(Arrays.asList(oslo.realmGet$id()), DataManager.getInstance().getLocalSource().getMorningLocations());
        assertEquals(Arrays.asList(lima.realmGet$id()), DataManager.getInstance().getLocalSource().getAfternoonLocations());

        // A second, fresh screen must read the stored times back as 12-hour text and show the
        // stored morning choice as a checked box.
        SettingDailyNotificationActivity again = Robolectric.buildActivity(SettingDailyNotificationActivity.class).setup().get();
        assertEquals("07:15 AM", text(again, R.id.tv_morning_time));
        assertEquals("12:30 PM", text(again, R.id.tv_afternoon_time));
        assertTrue(pickLocation(again, R.id.btn_morning_location, -1).isChecked());
    }

    @Test
    public void timesOutsideTheirSlotAndBlockedNotificationsAreRefused() {
        // With notifications blocked, enabling shows a dialog whose positive button opens the
        // app's notification settings for a result; the flag stays off until that result comes
        // back with notifications allowed.
        notifications.setNotificationsEnabled(false);
        SettingDailyNotificationActivity screen = Robolectric.buildActivity(SettingDailyNotificationActivity.class).setup().get();
        screen.findViewById(R.id.btn_daily_notification_enable).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, asked.getAction());
        assertFalse(DataManager.getInstance().getRealmHelper().getAppSettings().realmGet$isDailyNotification());
        notifications.setNotificationsEnabled(true);
        shadowOf(screen).receiveResult(asked, 0, null);
        TestSupport.idleUntil(() -> true);
        assertTrue(DataManager.getInstance().getRealmHelper().getAppSettings().realmGet$isDailyNotification());
        // No time was picked in this test, so the alarms use the times the app starts with, 8:00
        // and 18:00.
        assertAlarmAt(1122, 8, 0);
        assertAlarmAt(1133, 18, 0);

        // 12:00 is outside the morning range and 11:59 outside the afternoon one; each is refused
        // with a dialog, and the shown times, the morning alarm and the stored afternoon hour all
        // stay as before.
        pickTime(screen, R.id.btn_setting_morning_time, 12, 0);
        assertEquals("The morning time must be between 00:00 AM and 11:59 AM.",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        pickTime(screen, R.id.btn_setting_afternoon_time, 11, 59);
        assertEquals("The afternoon time must be between 12:00 PM and 11:59 PM.",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertEquals("08:00 AM", text(screen, R.id.tv_morning_time));
        assertEquals("06:00 PM", text(screen, R.id.tv_afternoon_time));
        assertAlarmAt(1122, 8, 0);
        assertEquals(18, DataManager.getInstance().getLocalSource().getAfternoonNotification().hours);
    }

    /** Puts the device clock at 9:00 local time and sets the morning slot there for both places. */
    private static ArrayList<String> morningAtNine(Address... places) {
        // The offset makes local time read 9:00 right now: floorMod(9 h minus now, 24 h) is what
        // must be added to the current UTC time of day to reach 9:00, for example 6 h when it is
        // 03:00 UTC; the result is below 86400000, so the int cast is lossless.
        TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(9 * 3600000L - System.currentTimeMillis(), 86400000L), "T"));
        DataManager.getInstance().getRealmHelper().getAppSettings();
        DataManager.getInstance().getRealmHelper().changeStatusDailyNotification(true);
        // The morning slot gets the same 9:00 the clock now shows, so a service run at this moment
        // falls at the morning time.
        DataManager.getInstance().getLocalSource().setMorningNotificationTime(9, 0);
        ArrayList<String> ids = new ArrayList<>();
        for (Address place : places) {
            ids.add(place.realmGet$id());
        }
        DataManager.getInstance().getLocalSource().saveMorningLocations(ids);
        return ids;
    }

    /**
     * Starts the service once and waits until two notifications are posted, one for each address
     * passed to morningAtNine; the controller is returned so a caller can destroy it.
     */
    private ServiceController<DailyNotificationService> runService() {
        ServiceController<DailyNotificationService> service = Robolectric.buildService(DailyNotificationService.class).create().startCommand(0, 1);
        TestSupport.idleUntil(() -> notifications.size() == 2);
        return service;
    }

    /**
     * The title must be the stored formatted address and the text the rounded Fahrenheit
     * temperature with the condition text, so 40.4 stored gives "40°F (" followed by that text and
     * ")".
     */
    private void assertPosted(int id, String addressId) {
        WeatherEntity weather = DataManager.getInstance().getRealmHelper().getWeatherEntity(addressId);
        Notification posted = notifications.getNotification(id);
        assertEquals(weather.realmGet$addressFormatted(), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Math.round(weather.realmGet$currently().realmGet$temperature()) + "\u00B0F ("
                        + WeatherUtils.getConditionText(weather.realmGet$currently().realmGet$summary(), app) + ")",
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void serviceAtTheMorningTimePostsTheWeatherOfEachChosenAddress() {
        TestSupport.gateway();
        ArrayList<String> ids = morningAtNine(address("Oslo, Norway", 59.91, 10.75), address("Lima, Peru", -12.05, -77.04));

        runService();

        // Notification ids 1 and 2 follow the order of the ids saved for the morning slot.
        assertPosted(1, ids.get(0));
        assertPosted(2, ids.get(1));
        // Tapping a notification must open MainActivity.
        Intent tap = shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void failedFetchPostsTheStoredWeatherOfTheAddressThatFailed() {
        // The first run fetches and stores weather for both addresses; the second points the
        // gateway property at a path that does not answer, so what it posts can only come from the
        // stored weather.
        String url = TestSupport.gateway().gatewayUrl();
        ArrayList<String> ids = morningAtNine(address("Oslo, Norway", 59.91, 10.75), address("Lima, Peru", -12.05, -77.04));
        runService().destroy();
        System.setProperty("gateway.url", url.replace("/public/api.php", "/missing"));
        try {
            runService();
        } finally {
            // Restored in finally so a failure in the second run doesn't leave later tests with
            // the broken path.
            System.setProperty("gateway.url", url);
        }
        assertPosted(1, ids.get(0));
        assertPosted(2, ids.get(1));
    }
}

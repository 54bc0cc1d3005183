/*
 * Robolectric tests for the hourly forecast screen, plus public helpers that other screen tests
 * can reuse. storeForecast saves an address and a Gson-parsed forecast through RealmHelper. open
 * starts a screen with the address id and time zone extras and advances the main looper past its
 * load delay. row forces a measure and layout so a RecyclerView row exists to read. The tests
 * check the formatted row values, unit and clock settings, live updates from Realm, an empty list,
 * and that leaving right after a resume leaves nothing running.
 */
package com.obralix.weather.livepro.ui.hourly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.local.realm.RealmHelper;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HourlyActivityTest {
    /** A forecast as the gateway stand-in sends it: three hours and two days from local midnight (UTC+1). */
    public static final String FORECAST = "{\"latitude\":59.91,\"longitude\":10.75,\"timezone\":\"Etc/GMT-1\",\"offset\":1,"
            + "\"currently\":{\"time\":1700000000,\"icon\":\"rain\",\"temperature\":40},"
            + "\"hourly\":{\"icon\":\"rain\",\"data\":["
            + "{\"time\":1700002800,\"icon\":\"rain\",\"temperature\":71.6,\"apparentTemperature\":50,\"dewPoint\":32,"
            + "\"humidity\":0.63,\"pressure\":1013.4,\"windSpeed\":10,\"windBearing\":100,\"cloudCover\":0.5,\"precipIntensity\":0.1},"
            + "{\"time\":1700006400,\"icon\":\"snow\",\"temperature\":14,\"cloudCover\":0.99},"
            + "{\"time\":1700046000,\"icon\":\"fog\",\"temperature\":50,\"cloudCover\":0.1}]},"
            + "\"daily\":{\"icon\":\"rain\",\"data\":["
            + "{\"time\":1700002800,\"icon\":\"rain\",\"temperatureMin\":32,\"temperatureMax\":71.6,\"apparentTemperatureMax\":68,"
            + "\"dewPoint\":41,\"humidity\":0.634,\"pressure\":1012.6,\"windSpeed\":10,\"windBearing\":100,\"cloudCover\":0.375,\"precipIntensity\":0.1},"
            + "{\"time\":1700089200,\"icon\":\"snow\",\"cloudCover\":0.99,\"precipIntensity\":0.2}]}}";

    /** Stores an address and, through the app's own save, the forecast above for it. */
    public static String storeForecast(String json) {
        RealmHelper helper = DataManager.getInstance().getRealmHelper();
        Address address = WeatherUtils.createAddress("Oslo, Norway", "Norway", 59.91, 10.75);
        helper.saveNewAddress(address);
        // Goes through the app's own update, so listeners on the stored weather fire as they do in
        // use; later calls with the same id replace that address's forecast.
        helper.updateWeatherDataForAddress(address.getId(), new Gson().fromJson(json, WeatherEntity.class));
        return address.getId();
    }

    /** Starts the screen as a page's button does and lets its delayed load run. */
    public static <T extends android.app.Activity> ActivityController<T> open(Class<T> screen, String addressId) {
        // "Etc/GMT-1" is UTC+1 (the Etc zone names invert the sign), matching the forecast's
        // offset of 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("address_id", addressId).putExtra("time_zone", "Etc/GMT-1");
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // 300 ms of looper time covers the 200 ms delayed load, so the list is filled when open
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return controller;
    }

    /** Resumes the screen again, then leaves it within its 200 ms load delay; a later stored change must reach nothing. */
    public static void leaveSoonAfterResumes(Class<? extends android.app.Activity> screen) {
        String id = storeForecast(FORECAST);
        ActivityController<?> controller = open(screen, id);
        // The first pause and resume re-runs the delayed load, which is allowed to finish; the
        // second cycle leaves within the delay and destroys the screen before the looper moves on.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        controller.pause().resume().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A stored change after destroy must reach no leftover listener or load; the test passes
        // when this and the idle after it throw nothing.
        DataManager.getInstance().getRealmHelper().updateWeatherDataForAddress(id, new Gson().fromJson(FORECAST, WeatherEntity.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row the list lays out for an adapter position. */
    public static View row(RecyclerView list, int position) {
        // Scrolls to the position and lays the list out in a fixed 480 by 4000 box so the row is
        // bound; without this, findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static int imageRes(View view, int id) {
        // Reads, through the Robolectric shadow, the resource id the drawable was made from, so it
        // can be compared with R.drawable ids.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheStoredHoursWithAnAdSlotAfterEveryTwo() {
        HourlyActivity activity = open(HourlyActivity.class, storeForecast(FORECAST)).get();
        RecyclerView list = activity.findViewById(R.id.rv_hourly);

        // Three hours plus one ad slot after the first two make 4 items; the ad takes position 2,
        // so the third hour sits at position 3.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(R.drawable.bg_rain, imageRes(activity.getWindow().getDecorView(), R.id.iv_background));
        View first = row(list, 0);
        assertEquals(R.drawable.rain_detail, imageRes(first, R.id.ivWeather));
        assertEquals("12:00 AM", text(first, R.id.tvTimeHour));
        // The default unit is Fahrenheit: 71.6 shows as "72 °", humidity 0.63 as "63 %", cloud
        // cover 0.5 as "50%", bearing 100 as "E".
        assertEquals("72 °", text(first, R.id.tvTemperature));
        assertEquals("50", text(first, R.id.tvWillChill));
        assertEquals("32", text(first, R.id.tvDewPoint));
        assertEquals("63 %", text(first, R.id.tvHumidity));
        assertEquals("50%", text(first, R.id.tvCloudCover));
        assertEquals("1013 mbar", text(first, R.id.tvPressure));
        assertEquals("10.0 mph", text(first, R.id.tvWidSpeed));
        assertEquals("0.1 in", text(first, R.id.tvPrecipitation));
        assertEquals("E", text(first, R.id.tvWindDrect));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvTemperature).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.llMinMaxTemperature).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.tvDay).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.ll_weather_info).getVisibility());
        assertEquals("12:00 PM", text(row(list, 3), R.id.tvTimeHour));

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unitsAndClockFollowTheSettingsAndStoredChangesReachTheList() {
        String id = storeForecast(FORECAST);
        RealmHelper helper = DataManager.getInstance().getRealmHelper();
        helper.getAppSettings();
        helper.changeTemperature("C");
        helper.changeWindSpeed("Kmh");
        helper.changeTimeFormat("24h");
        HourlyActivity activity = open(HourlyActivity.class, id).get();
        RecyclerView list = activity.findViewById(R.id.rv_hourly);

        View first = row(list, 0);
        assertEquals("00:00", text(first, R.id.tvTimeHour));
        // Converted to Celsius: 71.6 °F is 22, 50 is 10 and 32 is 0; 10 mph gives 16.1 km/h and
        // 0.1 in gives 2.540 mm.
        assertEquals("22 °", text(first, R.id.tvTemperature));
        assertEquals("10", text(first, R.id.tvWillChill));
        assertEquals("0", text(first, R.id.tvDewPoint));
        assertEquals("16.1 km/h", text(first, R.id.tvWidSpeed));
        assertEquals("2.540 mm", text(first, R.id.tvPrecipitation));

        // A new forecast for the address replaces the rows through the list's Realm listener.
        helper.updateWeatherDataForAddress(id, new Gson().fromJson(
                FORECAST.replace("\"temperature\":71.6", "\"temperature\":212"), WeatherEntity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100 °", text(row(list, 0), R.id.tvTemperature));
    }

    @Test
    public void anAddressWithoutWeatherShowsAnEmptyList() {
        // No forecast is stored for this address, so the list must stay empty.
        Address address = WeatherUtils.createAddress("Nowhere", "", 1, 1);
        DataManager.getInstance().getRealmHelper().saveNewAddress(address);
        HourlyActivity activity = open(HourlyActivity.class, address.getId()).get();

        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_hourly)).getAdapter().getItemCount());
    }

    @Test
    public void leavingSoonAfterResumesLeavesNoLoadOrListenerBehind() {
        leaveSoonAfterResumes(HourlyActivity.class);
    }
}

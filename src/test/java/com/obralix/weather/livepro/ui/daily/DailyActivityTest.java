/*
 * Tests the daily forecast screen using helpers from HourlyActivityTest. storeForecast saves the
 * FORECAST JSON and returns its id, open starts the activity for that id, and row and text read
 * views from the list. The checks cover rendering, unit switches applied on resume, stored changes
 * reaching the list, and leaving right after resume.
 */
package com.obralix.weather.livepro.ui.daily;

import static com.obralix.weather.livepro.ui.hourly.HourlyActivityTest.FORECAST;
import static com.obralix.weather.livepro.ui.hourly.HourlyActivityTest.imageRes;
import static com.obralix.weather.livepro.ui.hourly.HourlyActivityTest.leaveSoonAfterResumes;
import static com.obralix.weather.livepro.ui.hourly.HourlyActivityTest.open;
import static com.obralix.weather.livepro.ui.hourly.HourlyActivityTest.row;
import static com.obralix.weather.livepro.ui.hourly.HourlyActivityTest.storeForecast;
import static com.obralix.weather.livepro.ui.hourly.HourlyActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.local.realm.RealmHelper;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DailyActivityTest {

    @Test
    public void showsTheStoredDaysAsDayRows() {
        DailyActivity activity = open(DailyActivity.class, storeForecast(FORECAST)).get();
        // The daily list reuses the rv_hourly view id.
        RecyclerView list = activity.findViewById(R.id.rv_hourly);

        assertEquals("Daily weather", text(activity.getWindow().getDecorView(), R.id.tv_title));
        // Three rows, of which the third shows no info block.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(R.drawable.bg_rain, imageRes(activity.getWindow().getDecorView(), R.id.iv_background));
        View first = row(list, 0);
        assertEquals(R.drawable.rain_detail, imageRes(first, R.id.ivWeather));
        assertEquals(" - Wednesday", text(first, R.id.tvDay));
        assertEquals("11/15", text(first, R.id.tvTimeHour));
        // Values are in the stored units (F, mph, inches), e.g. a temperatureMax of 71.6 rounds to
        // "72 °".
        assertEquals("72 °", text(first, R.id.tvMaxTemperature));
        assertEquals("32 °", text(first, R.id.tvMinTemperature));
        assertEquals("F", text(first, R.id.tvTypeTemperature));
        assertEquals("68", text(first, R.id.tvWillChill));
        assertEquals("41", text(first, R.id.tvDewPoint));
        assertEquals("63 %", text(first, R.id.tvHumidity));
        assertEquals("1013 mbar", text(first, R.id.tvPressure));
        assertEquals("10.0 mph", text(first, R.id.tvWidSpeed));
        assertEquals("0.1 in", text(first, R.id.tvPrecipitation));
        assertEquals("37%", text(first, R.id.tvCloudCover));
        // Daily rows show the min/max pair and hide the single temperature block.
        assertEquals(View.VISIBLE, first.findViewById(R.id.llMinMaxTemperature).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.llTemperature).getVisibility());
        assertEquals(" - Thursday", text(row(list, 1), R.id.tvDay));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.ll_weather_info).getVisibility());
    }

    @Test
    public void unitsSwitchOnResumeAndStoredChangesReachTheList() {
        String id = storeForecast(FORECAST);
        ActivityController<DailyActivity> controller = open(DailyActivity.class, id);
        RecyclerView list = controller.get().findViewById(R.id.rv_hourly);
        RealmHelper helper = DataManager.getInstance().getRealmHelper();

        // Settings change while paused and only take effect on resume; idling 300 ms lets the
        // redraw run.
        controller.pause();
        helper.changeTemperature("C");
        helper.changeWindSpeed("Kmh");
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View first = row(list, 0);
        // Converted values: (71.6 - 32) * 5 / 9 = 22 and 32 °F = 0; 10 mph is about 16.09, shown
        // as 16.1 km/h; 0.1 in * 25.4 = 2.540 mm.
        assertEquals("22 °", text(first, R.id.tvMaxTemperature));
        assertEquals("0 °", text(first, R.id.tvMinTemperature));
        assertEquals("C", text(first, R.id.tvTypeTemperature));
        assertEquals("20", text(first, R.id.tvWillChill));
        assertEquals("5", text(first, R.id.tvDewPoint));
        assertEquals("16.1 km/h", text(first, R.id.tvWidSpeed));
        assertEquals("2.540 mm", text(first, R.id.tvPrecipitation));

        // 212 °F is 100 °C, and the list must show it after a plain Realm write and an idle, with
        // no further resume.
        helper.updateWeatherDataForAddress(id, new Gson().fromJson(
                FORECAST.replace("\"temperatureMax\":71.6", "\"temperatureMax\":212"), WeatherEntity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100 °", text(row(list, 0), R.id.tvMaxTemperature));
    }

    @Test
    public void leavingSoonAfterResumesLeavesNoLoadOrListenerBehind() {
        // Runs the check shared from HourlyActivityTest against this screen.
        leaveSoonAfterResumes(DailyActivity.class);
    }
}

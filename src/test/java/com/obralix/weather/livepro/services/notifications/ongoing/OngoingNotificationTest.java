/*
 * Tests the ongoing weather notification service: the layout it posts, unit changes, switching it
 * off, and its half-hourly refresh. Setup stores Oslo's forecast from the gateway server through
 * WeatherFetcher with null callbacks, turns the setting on and starts the service. Each test
 * therefore begins with a notification already posted. text() inflates the posted RemoteViews and
 * reads one TextView, so the checks see the rendered content rather than the model.
 */
package com.obralix.weather.livepro.services.notifications.ongoing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.TestSupport;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.local.realm.RealmHelper;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.data.remote.task.WeatherFetcher;
import com.obralix.weather.livepro.ui.main.MainActivity;
import com.obralix.weather.livepro.util.NotificationHelper;
import com.obralix.weather.livepro.util.WeatherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OngoingNotificationTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final RealmHelper realm = DataManager.getInstance().getRealmHelper();
    private WeatherEntity weather;
    private ServiceController<OngoingNotificationService> service;

    /** Stores Oslo's forecast from the gateway stand-in, turns the setting on and starts the service. */
    @Before
    public void startWithStoredForecast() {
        TestSupport.gateway();
        Address oslo = WeatherUtils.createAddress("Oslo, Norway", "Norway", 59.91, 10.75);
        realm.saveNewAddress(oslo);
        // The callbacks are null, so the wait below polls the stored entity instead.
        new WeatherFetcher(null, null).loadWeather(oslo.realmGet$id(), 59.91, 10.75);
        TestSupport.idleUntil(() -> realm.getWeatherEntity(oslo.realmGet$id()) != null);
        weather = realm.getWeatherEntity(oslo.realmGet$id());
        realm.getAppSettings();
        realm.changeStatusOngoingNotification(true);
        service = Robolectric.buildService(OngoingNotificationService.class).create().startCommand(0, 1);
    }

    private String text(int id) {
        // Reads whatever is posted now under the ongoing id, so each call sees the latest repost.
        Notification posted = shadowOf(manager).getNotification(NotificationHelper.ongoingNotificationId);
        // Applies the RemoteViews in the application context with no parent to get real views.
        View views = posted.contentView.apply(app, null);
        return ((TextView) views.findViewById(id)).getText().toString();
    }

    @Test
    public void postsTheFirstAddressWeatherAndFollowsTheUnits() {
        // The stored temperature is in Fahrenheit, and the shown value is it rounded, e.g. 71.6
        // shows as 72.
        double fahrenheit = weather.realmGet$currently().realmGet$temperature();
        assertEquals("Oslo, Norway", text(R.id.tv_notification_address_name));
        assertEquals(String.valueOf(Math.round(fahrenheit)), text(R.id.tv_notification_temperature));
        assertEquals("F", text(R.id.tv_notification_temperature_type));
        assertEquals(WeatherUtils.getConditionText(weather.realmGet$currently().realmGet$summary(), app),
                text(R.id.tv_notification_weather_summary));
        Intent tap = shadowOf(shadowOf(manager).getNotification(NotificationHelper.ongoingNotificationId).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        realm.changeTemperature("C");
        // The service redraws on the settings change. Once the label reads C, the temperature must
        // be the converted, rounded value.
        TestSupport.idleUntil(() -> "C".equals(text(R.id.tv_notification_temperature_type)));
        assertEquals(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(fahrenheit))), text(R.id.tv_notification_temperature));
    }

    @Test
    public void turningTheSettingOffCancelsAndStops() {
        realm.changeStatusOngoingNotification(false);
        // The service stops itself once the looper delivers the change, and its notification is
        // gone by then.
        TestSupport.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(manager).getNotification(NotificationHelper.ongoingNotificationId));
    }

    @Test
    public void theHalfHourlyRefreshRepostsAndRearms() {
        // With the screen off the refresh redisplays the stored weather.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Each round cancels the notification, finds it still absent at 29 minutes and back after
        // the 30th. The refresh thus fires at 30 minutes and re-arms for the next round.
        for (int i = 0; i < 2; i++) {
            manager.cancel(NotificationHelper.ongoingNotificationId);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
            assertNull(shadowOf(manager).getNotification(NotificationHelper.ongoingNotificationId));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            assertTrue(text(R.id.tv_notification_address_name).startsWith("Oslo"));
        }
    }
}

/*
 * Android service that hosts the daily presenter. Each start command picks the morning or
 * afternoon slot by the current hour, and the presenter posts notifications back through
 * scheduleNotification. Every posted notification gets a new id from an increasing counter, and
 * each id is remembered so stop and onDestroy can cancel them all. The presenter calls stop when
 * the daily setting is switched off.
 */
package com.obralix.weather.livepro.services.notifications.daily;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;

import com.utility.DateFormatter;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.util.NotificationHelper;

import java.util.ArrayList;

public class DailyNotificationService extends Service implements DailyNotificationCallback {

    private Context context;
    private DailyNotificationPresenter presenter;
    /**
     * Ids of the notifications posted by this instance; cancelNotifications walks this list.
     */
    private ArrayList<Integer> notificationIds = new ArrayList<>();
    /**
     * Last id handed out; the first notification uses 1.
     */
    private int notificationCount = 0;

    public DailyNotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = DailyNotificationService.this;
        presenter = new DailyNotificationPresenter();
        // The presenter registers its settings listener in its constructor and is attached at
        // once, so its callbacks have a view.
        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        cancelNotifications();
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(presenter.isDailyNotificationEnabled()) {
            int currentHour = Integer.parseInt(DateFormatter.format(System.currentTimeMillis(), "HH"));
            // Hours 0-11 run the morning check and 12-23 the afternoon check; for example, 11
            // gives morning and 12 gives afternoon. The presenter still decides whether the slot
            // is due.
            if(currentHour < 12) {
                presenter.scheduleMorning();
            }else {
                presenter.scheduleAfternoon();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void cancelNotifications() {
        if(notificationIds != null) {
            for(int i = 0; i < notificationIds.size(); i++) {
                // An exception from cancelling one id is ignored, so the remaining ids are still
                // cancelled.
                try { NotificationManagerCompat.from(this).cancel(notificationIds.get(i)); }catch (Exception e){}
            }
        }
    }

    @Override
    public void stop() {
        cancelNotifications();
        presenter.detachView();
        stopSelf();
    }

    @Override
    public void scheduleNotification(AppSettings appSettings, WeatherEntity weatherEntity) {
        if(notificationIds == null) {
            notificationIds = new ArrayList<>();
        }

        // Null settings still post; only settings with the daily flag off cancel instead.
        if(appSettings != null && !appSettings.realmGet$isDailyNotification()) {
            cancelNotifications();
        }else {
            notificationCount++;
            notificationIds.add(notificationCount);

            NotificationHelper.showDailyNotification(context, notificationCount, appSettings, weatherEntity);
        }
    }


}

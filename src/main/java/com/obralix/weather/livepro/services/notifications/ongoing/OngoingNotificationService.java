/*
 * Android service that hosts the ongoing notification presenter and drives its periodic refresh.
 * onCreate makes sure the data layer is initialised, attaches the presenter, loads addresses and
 * starts listening for screen on and off. A Handler message fires every 30 minutes. Each firing
 * reposts itself first, then fetches fresh data when the network is up and the screen is on, or
 * redraws from stored weather otherwise. Turning the screen on while a network is available also
 * fetches and restarts the 30-minute wait.
 */
package com.obralix.weather.livepro.services.notifications.ongoing;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;

import com.utility.DateFormatter;
import com.utility.Logger;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.services.LocationService;
import com.obralix.weather.livepro.util.ConfigManager;
import com.obralix.weather.livepro.util.NotificationHelper;
import com.obralix.weather.livepro.util.WeatherUtils;

public class OngoingNotificationService extends Service implements Handler.Callback, OngoingNotificationCallback {

    private Context context;
    /**
     * The Handler message code of the pending update, so it can be found and removed.
     */
    private final int updateMessage = 1412;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms between updates.
     */
    private final int updateIntervalMillis = 30 * 60 * 1000;
    private Handler handler;
    /**
     * Set by the screen receiver; while true, periodic updates skip network fetches.
     */
    private boolean screenOff = false;
    private OngoingNotificationPresenter presenter;
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen off only sets the flag; the pending update stays queued.
                screenOff = true;
            }
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                screenOff = false;
                if (DateFormatter.isNetworkAvailable(OngoingNotificationService.this.context)) {
                    // Fetches now and pushes the next periodic update a full interval out.
                    presenter.fetchCurrentLocation();
                    scheduleUpdate();
                }
            }
        }
    };

    private void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.setPriority(999);

        registerReceiver(screenReceiver, intentFilter);
    }

    private void unregisterScreenReceiver() {
        // Unregistering can throw if the receiver is not registered; the error is logged and
        // shutdown continues.
        try { unregisterReceiver(screenReceiver); }catch (Exception e){ Logger.error(e); }
    }

    public OngoingNotificationService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = OngoingNotificationService.this;
        // Initialises the data layer when the service starts without it, because the presenter
        // reads storage straight away.
        if (DataManager.getInstance().getContext() == null) {
            DataManager.getInstance().init(context);
        }
        presenter = new OngoingNotificationPresenter();
        // Order matters: the view must be attached before loadAddresses, which calls
        // scheduleUpdate and showNotification on it.
        presenter.attachView(this);
        presenter.loadAddresses();
        registerScreenReceiver();
    }

    @Override
    public void onDestroy() {
        // Pending updates are removed before the presenter detaches, so none runs against a
        // detached presenter.
        cancelUpdate();
        unregisterScreenReceiver();
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void cancelNotification() {
        // Cancels by the fixed ongoing id, so only that notification is affected.
        NotificationManagerCompat.from(this).cancel(NotificationHelper.ongoingNotificationId);
    }

    @Override
    public void showNotification(AppSettings appSettings, String addressName, WeatherEntity weatherEntity) {
        NotificationHelper.showOngoingNotification(context, addressName, appSettings, weatherEntity);
    }

    @Override
    public void stopNotification() {
        cancelNotification();
        stopSelf();
    }

    @Override
    public void scheduleUpdate() {
        // The handler is created on first use and delivers its messages to handleMessage.
        if (handler == null) {
            handler = new Handler(this);
        }

        if (handler != null) {
            // Removing any queued update first leaves exactly one pending afterwards, so repeated
            // calls restart the wait instead of stacking.
            handler.removeMessages(updateMessage);
        }

        Message message = new Message();
        message.what = updateMessage;
        handler.sendMessageDelayed(message, updateIntervalMillis);
    }

    @Override
    public void startLocationService() {
        if (ConfigManager.getInstance().hasLocationPermission(context)) {
            if (WeatherUtils.isGpsEnabled(context)) {
                context.startService(new Intent(context, LocationService.class));
            }
        }
    }

    public void cancelUpdate() {
        if (handler != null) {
            handler.removeMessages(updateMessage);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case updateMessage:
                // Rescheduled before the work, so the loop continues even when the update path
                // does nothing.
                scheduleUpdate();

                // A fetch needs both a network and a screen that is on; otherwise only stored
                // weather is redrawn.
                if (DateFormatter.isNetworkAvailable(context) && !screenOff) {
                    presenter.fetchCurrentLocation();
                } else {
                    presenter.reloadWeather();
                }
                break;
        }
        // Returns false for every message.
        return false;
    }
}

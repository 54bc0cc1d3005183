/*
 * Restarts background work after the device finishes booting. It makes sure the shared DataManager
 * has a context, starts LocationService, and then reads the saved app settings to decide whether
 * to start the ongoing-notification service and the lock screen.
 */
package com.obralix.weather.livepro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.services.LocationService;
import com.obralix.weather.livepro.services.notifications.ongoing.OngoingNotificationService;
import com.obralix.weather.livepro.util.LockScreenController;

public class BootUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The null check comes first because equalsIgnoreCase is called on the action, and any
        // action other than boot-completed is ignored.
        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {

            // DataManager is initialised only when it has no context yet. The settings reads below
            // depend on getRealmHelper, so this step must run before them.
            if (DataManager.getInstance().getContext() == null) {
                DataManager.getInstance().init(context);
            }

            // Location tracking starts on every boot, whatever the settings hold.
            context.startService(new Intent(context, LocationService.class));

            // The two flags come from the stored app settings and are checked independently, so
            // either, both or neither service may start.
            if (DataManager.getInstance().getRealmHelper().getAppSettings().realmGet$isOngoingNotification())
                context.startService(new Intent(context, OngoingNotificationService.class));
            if (DataManager.getInstance().getRealmHelper().getAppSettings().realmGet$isLockScreen())
                LockScreenController.startLockScreen(context);
        }
    }
}

package com.obralix.weather.livepro.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks and the system screens that grant them. Requests started from an
 * activity come back to it as: 1002 overlay, 1004 location, 1005 location settings, 1009
 * notification settings, 1010 phone state.
 */
public class ConfigManager {
    private static ConfigManager instance;

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Starts for a result when the context is an activity; otherwise starts in a new task and no
     * result comes back.
     */
    static void startForResult(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // Only an activity can ask; from any other context this does nothing.
    private void request(Context context, String[] permissions, int requestCode) {
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        }
    }

    public boolean hasLocationPermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void requestLocationPermission(Context context) {
        request(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 1004);
    }

    public void openLocationSettings(Context context) {
        startForResult(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1005);
    }

    public boolean hasPhoneStatePermission(Context context) {
        return isGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    public void requestPhoneStatePermission(Context context) {
        request(context, new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);
    }

    public boolean canDrawOverlays(Context context) {
        return OverlayPermission.getInstance().hasOverlayPermission(context);
    }

    /**
     * Opens the overlay permission screen that the lock screen needs (request 1002).
     */
    public void openOverlaySettings(Context context) {
        OverlayPermission.getInstance().requestOverlayPermission(context);
    }

    public boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * The app's notification settings from API 26, its details screen before that.
     */
    public void openNotificationSettings(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
        }
        startForResult(context, intent, 1009);
    }
}

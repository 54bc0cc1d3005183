/*
 * Starts and stops LockScreenService and also clears lock-screen state through WeatherUtils.
 */
package com.obralix.weather.livepro.util;

import android.content.Context;
import android.content.Intent;

import com.utility.Logger;
import com.obralix.weather.livepro.services.LockScreenService;

public class LockScreenController {


    public static void startLockScreen(Context context) {
        // Stopping first means each start call launches a fresh service rather than reusing a
        // running one.
        stopLockScreen(context);
        context.startService(new Intent(context, LockScreenService.class));
    }


    public static void stopLockScreen(Context context) {
        try {
            if (WeatherUtils.isServiceRunning(context, LockScreenService.class)) {
                context.stopService(new Intent(context, LockScreenService.class));
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        // Runs even when the service check or stop throws, because that exception is caught above.
        WeatherUtils.stopLockScreen(context);
    }
}

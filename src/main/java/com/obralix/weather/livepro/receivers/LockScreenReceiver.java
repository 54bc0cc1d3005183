/*
 * Reacts to screen and boot broadcasts to start, refresh or stop the weather lock screen. When
 * phone-state permission is granted, it first polls the current call state into two flags. It then
 * stops the lock screen if the setting is off. Otherwise it shows the lock screen only when
 * DateFormatter allows it and no call is ringing or active. The flags live on the receiver
 * instance, so they carry over only while the same instance keeps receiving broadcasts.
 */
package com.obralix.weather.livepro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.utility.DateFormatter;
import com.utility.Logger;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.ui.lockscreen.LockScreen;
import com.obralix.weather.livepro.util.ConfigManager;
import com.obralix.weather.livepro.util.LockScreenController;
import com.obralix.weather.livepro.util.WeatherUtils;

//Intercept Android system messages and Handle messages
public class LockScreenReceiver extends BroadcastReceiver {
    /**
     * Written in onReceive and read in the same call to block the lock screen during a call. They
     * are volatile and persist on this object between broadcasts.
     */
    public volatile boolean isRinging = false;
    public volatile boolean isCallOffHook = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without the permission the call state is not read, and both flags keep whatever values
        // an earlier broadcast left.
        if (ConfigManager.getInstance().hasPhoneStatePermission(context)) {
            // detect incoming call state
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int state = manager.getCallState();
            switch (state) {
                // IDLE is the only state that clears both flags.
                case TelephonyManager.CALL_STATE_IDLE: {
                    Logger.logMessage("CALL_STATE_IDLE");
                    isRinging = false;
                    isCallOffHook = false;
                    break;
                }
                // RINGING sets isRinging but leaves isCallOffHook as it was.
                case TelephonyManager.CALL_STATE_RINGING: {
                    Logger.logMessage("CALL_STATE_RINGING");
                    isRinging = true;
                    break;
                }
                // Answering moves the call from ringing to off-hook, so isRinging is cleared here
                // and isCallOffHook set.
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    Logger.logMessage("CALL_STATE_OFFHOOK");
                    isCallOffHook = true;
                    isRinging = false;
                    break;
                }
                default:
                    break;
            }
        }

        String action = intent.getAction();
        if (!DataManager.getInstance().getRealmHelper().getAppSettings().realmGet$isLockScreen()) {
            //Stop the lockscreen
            LockScreenController.stopLockScreen(context);
        } else {
            // The lock screen is started or refreshed only if DateFormatter permits it and neither
            // call flag is set. Any failure here routes to WeatherUtils.stopLockScreen instead.
            if (DateFormatter.canShowLockScreen(context) && !isCallOffHook && !isRinging) {
                // A new lock screen is requested only on screen-off or boot. On screen-on this
                // branch does nothing and only the refresh broadcast below goes out.
                if (action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                    //start new lock screen
                    Intent i = new Intent(context, LockScreen.class);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startService(i);
                }
                // if screen is on, ask the lock screen to refresh its weather
                if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    // The refresh request travels as a broadcast with action RECEIVER_LOCK_SCREEN
                    // and the extra action=REFRESH_WEATHER_ENTITY, so the receiving side must
                    // match both strings.
                    Intent intentToRefresh = new Intent("RECEIVER_LOCK_SCREEN");
                    intentToRefresh.putExtra("action", "REFRESH_WEATHER_ENTITY");
                    context.sendBroadcast(intentToRefresh);
                }
            } else {
                //Stop the lockscreen
                WeatherUtils.stopLockScreen(context);
            }
        }
    }
}

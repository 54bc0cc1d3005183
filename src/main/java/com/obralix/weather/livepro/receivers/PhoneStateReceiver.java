/*
 * Stops the lock screen as soon as a call rings or goes off-hook. It reads the call state from
 * TelephonyManager on each broadcast and only logs when the state is idle.
 */
package com.obralix.weather.livepro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.utility.Logger;
import com.obralix.weather.livepro.util.WeatherUtils;

//Intercept Android system messages and Handle messages
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // detect incoming call state
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The state is polled from TelephonyManager rather than read from the intent's extras, so
        // it reflects the state at the moment this runs.
        int state = manager.getCallState();
        switch (state) {
            // Idle only logs, so the lock screen is not restarted when a call ends.
            case TelephonyManager.CALL_STATE_IDLE: {
                Logger.logMessage("CALL_STATE_IDLE");
                break;
            }
            // Both call states take the same path through WeatherUtils.stopLockScreen.
            case TelephonyManager.CALL_STATE_RINGING: {
                Logger.logMessage("CALL_STATE_RINGING");
                //Stop the lockscreen
                WeatherUtils.stopLockScreen(context);
                break;
            }
            case TelephonyManager.CALL_STATE_OFFHOOK: {
                Logger.logMessage("CALL_STATE_OFFHOOK");
                //Stop the lockscreen
                WeatherUtils.stopLockScreen(context);
                break;
            }
            default:
        }
    }
}

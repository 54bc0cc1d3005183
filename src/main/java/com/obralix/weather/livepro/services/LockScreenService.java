/*
 * The service keeps itself alive with START_STICKY. It holds a KeyguardLock that stays disabled
 * from creation to destruction. Over the same lifetime it keeps one dynamically registered
 * LockScreenReceiver, so that receiver's call-state flags persist between broadcasts.
 */
package com.obralix.weather.livepro.services;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.obralix.weather.livepro.receivers.LockScreenReceiver;

/**
 * Background service that disables the keyguard and registers the lock screen receiver.
 */
public class LockScreenService extends Service {
    private LockScreenReceiver receiver;
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which also
        // re-runs onCreate and its registration.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        // The lock is created under the tag "IN", and disableKeyguard takes effect immediately.
        // reenableKeyguard in onDestroy restores the keyguard.
        keyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("IN");
        keyguardLock.disableKeyguard();

        // set our broadcast receiver
        IntentFilter filter = new IntentFilter();
        // Screen on/off broadcasts reach only receivers registered in code, which is why the
        // receiver is registered here.
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.BOOT_COMPLETED");
        // Priority affects only the order in which ordered broadcasts are delivered to matching
        // receivers.
        filter.setPriority(989);
        receiver = new LockScreenReceiver();
        registerReceiver(receiver, filter);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        keyguardLock.reenableKeyguard();
        // If unregistering fails, for example because the receiver was never registered, the
        // exception is swallowed so that super.onDestroy still runs.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}

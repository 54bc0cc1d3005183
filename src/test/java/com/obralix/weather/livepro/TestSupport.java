package com.obralix.weather.livepro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.obralix.weather.livepro.services.FetchAddressIntentService;

import gateway.GatewayServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the gateway stand-in once and points the app at it; runs the main looper until the
 * app's asynchronous work (Volley, AsyncTask, Realm notifications) has done what a test waits for;
 * hands the location service a fix and records the app's own broadcasts.
 */
public final class TestSupport {
    private static GatewayServer gateway;

    private TestSupport() {
    }

    public static synchronized GatewayServer gateway() {
        if (gateway == null) {
            try {
                gateway = GatewayServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("gateway.url", gateway.gatewayUrl());
            System.setProperty("ipfind.url", gateway.ipFindUrl());
        }
        return gateway;
    }

    /** Idles the main looper until done is true, failing after ten seconds. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Hands a started LocationService a fix and runs the address service the app starts for it. */
    public static void fixAndResolve(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // One IntentService takes every request in turn (a restart first re-resolves the last fix).
        ServiceController<FetchAddressIntentService> fetch = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(FetchAddressIntentService.class.getName(), intent.getComponent().getClassName());
            fetch = fetch != null ? fetch.withIntent(intent) : Robolectric.buildService(FetchAddressIntentService.class, intent).create();
            fetch.startCommand(0, 1);
        }
    }

    /** Records the "action" of every RECEIVER_APPLICATION broadcast the app sends from now on. */
    public static List<String> appActions() {
        List<String> actions = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getStringExtra("action"));
            }
        }, new IntentFilter("RECEIVER_APPLICATION"));
        return actions;
    }
}

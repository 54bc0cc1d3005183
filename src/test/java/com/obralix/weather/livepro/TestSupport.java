package com.obralix.weather.livepro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import gateway.GatewayServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Starts the gateway stand-in once and points the app at it; runs the main looper until the
 * app's asynchronous work (Volley, AsyncTask, Realm notifications) has done what a test waits for.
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
}

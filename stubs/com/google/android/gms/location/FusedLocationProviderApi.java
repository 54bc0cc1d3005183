// Stand-in for Google Play services' fused location provider: hands requests on to Android's
// LocationManager (every enabled provider; GPS only at high accuracy) and forwards its fixes.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    /**
     * Returns nothing in this stub, whereas the real method returns a PendingResult for the
     * request.
     */
    public void requestLocationUpdates(GoogleApiClient client, final LocationRequest request, final LocationListener listener) {
        final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        final android.location.LocationListener forward = new android.location.LocationListener() {
            private int delivered;
            private long lastTime;

            @Override
            public void onLocationChanged(Location location) {
                long now = SystemClock.elapsedRealtime();
                if (delivered > 0 && now - lastTime < request.fastestInterval) return;
                lastTime = now;
                if (++delivered >= request.numUpdates) manager.removeUpdates(this);
                listener.onLocationChanged(location);
            }
        };
        for (String provider : manager.getProviders(true)) {
            if (provider.equals(LocationManager.PASSIVE_PROVIDER)
                    || provider.equals(LocationManager.GPS_PROVIDER) && request.priority != LocationRequest.PRIORITY_HIGH_ACCURACY) {
                continue;
            }
            manager.requestLocationUpdates(provider, request.interval, 0, forward, Looper.getMainLooper());
        }
        client.onDisconnect(new Runnable() {
            @Override
            public void run() {
                manager.removeUpdates(forward);
            }
        });
    }
}

/*
 * Foreground-independent service that gets a single location fix from Google Play services' fused
 * provider and turns it into an address for the app. Each start reconnects the API client, and
 * onConnected requests one high-accuracy update. onLocationChanged saves the fix to preferences,
 * then hands it to FetchAddressIntentService when Geocoder exists, or to AddressResolver
 * otherwise. Results arrive on LocationResultReceiver or the LocationCallback methods, which write
 * the address through the RealmHelper or fall back to AddressResolver. A provider-change receiver
 * reconnects when GPS turns on and re-resolves the last or saved location when it turns off.
 */
package com.obralix.weather.livepro.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.utility.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.local.prefs.AppPreferences;
import com.obralix.weather.livepro.data.remote.LocationCallback;
import com.obralix.weather.livepro.data.remote.task.AddressResolver;
import com.obralix.weather.livepro.util.ConfigManager;
import com.obralix.weather.livepro.util.WeatherUtils;

public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, LocationSource.OnLocationChangedListener, LocationCallback {
    private Context context;
    private GoogleApiClient apiClient;
    private LocationResultReceiver resultReceiver;

    protected long lastUpdateTime = 0;
    /**
     * The most recent fix. It stays null until the first onLocationChanged, and startAddressFetch
     * does nothing until it is set.
     */
    protected Location lastLocation;
    /**
     * Set by a DETECT_CURRENT_LOCATION start. It makes closeProgress send one CLOSE_PROGRESS
     * broadcast, after which it resets.
     */
    protected boolean detectCurrentLocation = false;
    /**
     * Set when an address is wanted and cleared by any result callback. onConnected uses it to
     * retry a fetch requested before a fix existed.
     */
    protected boolean waitingForAddress = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        if (DataManager.getInstance().getContext() == null) {
            DataManager.getInstance().init(this);
        }
        // The Handler is created in onCreate, which runs on the main thread, so onReceiveResult is
        // called on that thread.
        resultReceiver = new LocationResultReceiver(new Handler());
        buildApiClient();
        registerReceiver(providersChangedReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        registerReceiver(serviceReceiver, new IntentFilter("RECEIVER_SERVICE"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(providersChangedReceiver);
        unregisterReceiver(serviceReceiver);
        disconnectGoogleApiClient();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkDetectAction(intent);
        connectGoogleApiClient();
        startAddressFetch();
        return super.onStartCommand(intent, flags, startId);
    }

    BroadcastReceiver providersChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With GPS on, a new fix is requested. With GPS off, the address is resolved from the
            // last fix, or from the saved coordinates when there has been no fix in this process.
            if (WeatherUtils.isGpsEnabled(context)) {
                connectGoogleApiClient();
            } else {
                resolveAddress();
            }
        }
    };

    BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @SuppressWarnings("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {
        // One update is requested (setNumUpdates(1)) at high accuracy, with intervals of 10000 ms
        // and 1000 ms. Each reconnect therefore yields at most one new fix. Without location
        // permission no fix is requested, but a pending address fetch still runs on the last fix.
        if (ConfigManager.getInstance().hasLocationPermission(this)) {
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setNumUpdates(1);
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } else {
            Logger.logMessage("Location permission not granted");
        }
        if (waitingForAddress) {
            startAddressFetch();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.logMessage("Connection suspended");
        // The client reconnects right away, and that leads back to onConnected and a new location
        // request.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.logMessage("Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
        disconnectGoogleApiClient();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            lastLocation = location;
            StringBuilder sb = new StringBuilder();
            sb.append("onLocationChanged:");
            sb.append("\nLatitude: ").append(location.getLatitude());
            sb.append("\nLongitude: ").append(location.getLongitude());
            Logger.logInfo(sb.toString().trim());

            lastUpdateTime = System.currentTimeMillis();

            //Save last latlng
            cacheLocation(location.getLatitude(), location.getLongitude());

            // Geocoder.isPresent reports whether the platform has a geocoding backend. Without
            // one, lookup goes straight to AddressResolver, which reports back through
            // onAddressFound or onAddressError.
            if (Geocoder.isPresent()) {
                startAddressFetch();
            } else {
                //resolve the address without the Geocoder
                fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
        }
    }

    private void fetchAddress(double latitude, double longitude) {
        Logger.logMessage("getAddressFromLatLng");
        AddressResolver addressResolver = new AddressResolver(this);
        addressResolver.resolveAddress(context, latitude, longitude);
    }

    /**
     * A sticky restart can pass a null intent, and the catch absorbs the resulting exception so
     * the detect flag is left unchanged.
     */
    private void checkDetectAction(Intent intent) {
        try {
            if ((intent.getAction() != null
                    && intent.getAction().equals("DETECT_CURRENT_LOCATION"))) {
                detectCurrentLocation = true;
            }
        } catch (Exception e) {

        }
    }

    /**
     * A preferences-backed local source is created on demand, so a write here works even if
     * DataManager was set up without one.
     */
    private void cacheLocation(double latitude, double longitude) {
        if (DataManager.getInstance().getLocalSource() == null) {
            DataManager.getInstance().setLocalSource(new AppPreferences(context));
        }
        DataManager.getInstance().getLocalSource().saveCurrentLatLng(latitude, longitude);
    }

    private void connectGoogleApiClient() {
        Logger.logDebug("connectGoogleApiClient");
        // Any live connection is dropped first so that connect() always produces a fresh
        // onConnected and a new one-shot request.
        disconnectGoogleApiClient();
        if (apiClient == null) {
            buildApiClient();
        }
        apiClient.connect();
    }

    private void disconnectGoogleApiClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    private void closeProgress() {
        if (detectCurrentLocation) {
            Intent myLocation = new Intent();
            myLocation.setAction("RECEIVER_APPLICATION");
            myLocation.putExtra("action", "CLOSE_PROGRESS");
            sendBroadcast(myLocation);
            detectCurrentLocation = false;
        }
    }

    private void resolveAddress() {
        // The saved pair is read as [latitude, longitude], the same order cacheLocation writes it.
        // A live fix in lastLocation takes priority over it.
        double latlng[] = DataManager.getInstance().getLocalSource().getCurrentLatLng();

        if (lastLocation != null) {
            startAddressFetch();
        } else if (latlng != null && latlng.length > 0) {
            //resolve the address of the saved location
            fetchAddress(latlng[0], latlng[1]);
        }
    }

    /**
     * Synchronized, so that two callers cannot build clients at the same time and overwrite
     * apiClient halfway through.
     */
    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onAddressFound(String address) {
        waitingForAddress = false;
        closeProgress();
    }

    /**
     * The flag is set even when no fix exists yet, so that onConnected can retry once one arrives.
     */
    public void startAddressFetch() {
        waitingForAddress = true;
        if (lastLocation != null) {
            startFetchAddressService();
        }
    }

    @Override
    public void onAddressError(String errorMessage) {
        Logger.logMessage("onError: " + errorMessage);
        waitingForAddress = false;
        closeProgress();
    }

    /**
     * The extra keys must match the ones FetchAddressIntentService reads.
     */
    protected void startFetchAddressService() {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.obralix.weather.livepro.RECEIVER", resultReceiver);
        intent.putExtra("com.obralix.weather.livepro.LOCATION_DATA_EXTRA", lastLocation);
        startService(intent);
    }

    class LocationResultReceiver extends ResultReceiver {

        public LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            waitingForAddress = false;
            String addressOutput = resultData.getString("com.obralix.weather.livepro.RESULT_DATA_KEY");

            if (resultCode == 0) {
                if (addressOutput != null && !addressOutput.isEmpty()) {
                    DataManager.getInstance().getRealmHelper().updateCurrentAddressInfo(
                            addressOutput, "",
                            lastLocation.getLatitude(), lastLocation.getLongitude(),
                            true);
                    closeProgress();
                } else fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
            } else {
                Logger.logMessage("ERROR: " + addressOutput);
                //Fall back to the address resolver
                fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
        }
    }
}

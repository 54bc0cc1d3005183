/*
 * Shows the address's location on an embedded Google map in hybrid mode and lets a zoom button
 * hand the full address to the listener. The constructor inflates the layout and runs initViews.
 * initViews forwards onCreate and onResume to the MapView and requests the map asynchronously.
 * onMapReady then stores the map and centres it when weather is known. setWeatherEntity updates
 * the address id and, once the map exists, clears it and centres it on the new coordinates;
 * releaseResources destroys the MapView.
 */
package com.obralix.weather.livepro.ui.main.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.utility.Logger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.ui.base.BaseCustomView;
import com.obralix.weather.livepro.ui.main.weather.AddressFragmentListener;

public class AddressMapView extends BaseCustomView implements View.OnClickListener, OnMapReadyCallback {
    private View view;
    private Context context;
    private ImageView zoomButton;

    private WeatherEntity weather;
    private AddressFragmentListener listener;
    private MapView mapView;
    private GoogleMap googleMap;

    /**
     * Stays empty until a weather record supplies an id; while it is empty or null, the zoom
     * button does nothing.
     */
    private String addressId = "";

    /**
     * context is stored before initView because inflation reads it, so this order must be kept.
     */
    public AddressMapView(Context context, AddressFragmentListener listener, WeatherEntity weather) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.weather = weather;
        initView();
    }

    @Override
    public void onViewReady() {

    }

    @Override
    public void onViewHidden() {

    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        mapView.onDestroy();
    }

    @Override
    protected void initViews() {
        zoomButton = view.findViewById(R.id.iv_zoom_map_address);
        if (weather != null)
            this.addressId = weather.realmGet$address_id();
        mapView = view.findViewById(R.id.map_view_address);
        // The MapView needs its lifecycle calls forwarded; the activity's intent extras are passed
        // as its creation bundle.
        mapView.onCreate(getBaseActivity().getIntent().getExtras());
        mapView.onResume();
        try {
            // A failure here is only printed, and getMapAsync still runs after it.
            MapsInitializer.initialize(getBaseActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView.getMapAsync(this);
    }

    public void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.subview_map_address, null);
        addView(view);
        initViews();

        zoomButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_zoom_map_address:
                // The address is looked up by id at click time, so the listener gets the record as
                // the realm helper returns it then.
                if (listener != null && addressId != null && !addressId.isEmpty())
                    listener.onAddressSelected(DataManager.getInstance().getRealmHelper().getAddressById(addressId));
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored even while weather is null, so a later setWeatherEntity can centre the map.
        this.googleMap = googleMap;
        if (weather != null) {
            // Updates the location and zoom of the MapView
            LatLng latLng = new LatLng(weather.realmGet$latitude(), weather.realmGet$longitude());
            // Zoom 13 is tried first; if animating throws, the catch falls back to a wider zoom of
            // 8 and logs the error.
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            try {
                this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
            } catch (Exception e) {
                this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 8));
                Logger.log(e);
            }
        }
    }

    /**
     * If the map is not ready yet, only the fields change, and onMapReady centres the map later
     * from the stored weather.
     */
    public void setWeatherEntity(WeatherEntity weather) {
        this.weather = weather;
        if (weather != null)
            this.addressId = weather.realmGet$address_id();
        if (googleMap != null) {
            // clear removes anything drawn on the map earlier before the camera moves to the new
            // place.
            googleMap.clear();
            // Updates the location and zoom of the MapView
            LatLng latLng = new LatLng(weather.realmGet$latitude(), weather.realmGet$longitude());
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            try {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
            } catch (Exception e) {
                Logger.log(e);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 8));
            }
        }
    }
}

/*
 * Full-screen map that marks one location passed in the launching Intent. onCreate reads the
 * latitude, longitude and a name, then requests the map asynchronously. onMapReady drops a titled
 * marker, moves the camera there at zoom 8 and switches to hybrid imagery. The close button ends
 * the activity.
 */
package com.obralix.weather.livepro.ui.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.ui.base.BaseActivity;

public class MapActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    private ImageView closeButton;

    private double latitude = 0;
    private double longitude = 0;
    private String addressName;

    private void initMap() {
        // Google Map
        closeButton = (ImageView) findViewById(R.id.iv_close_map);
        // If the fragment lookup or cast throws, the exception is dropped and onMapReady never
        // runs.
        try {
            ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_view))
                    .getMapAsync(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_map:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        Intent i = getIntent();
        // Missing extras default to 0, which puts the marker at latitude 0, longitude 0.
        latitude = i.getDoubleExtra("latitude", 0);
        longitude = i.getDoubleExtra("longitude", 0);
        addressName = i.getStringExtra("address_name");

        // Must follow setContentView, since it looks up views from that layout. It must also come
        // before the listener call below, which needs closeButton.
        initMap();

        closeButton.setOnClickListener(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng position = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(position).title(addressName));

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 8));
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    }
}

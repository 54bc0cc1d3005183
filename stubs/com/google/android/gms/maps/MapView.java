// Stand-in for Google Maps' MapView: no tiles; draws its GoogleMap plainly (background by map
// type, the camera's coordinates and zoom, a dot and title per marker).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    // Nothing to start, resume or release: there is no renderer behind this view.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean dark = map.getMapType() == GoogleMap.MAP_TYPE_HYBRID;
        float density = getResources().getDisplayMetrics().density;
        canvas.drawColor(dark ? 0xFF3B5240 : 0xFFEDE9DF);
        CameraPosition camera = map.getCameraPosition();
        paint.setTextSize(14 * density);
        paint.setColor(dark ? Color.WHITE : Color.BLACK);
        canvas.drawText(String.format(Locale.US, "%.4f, %.4f  zoom %.0f", camera.target.latitude,
                camera.target.longitude, camera.zoom), 8 * density, 20 * density, paint);
        // Degrees to pixels as on a 256 dp world tile scaled by the zoom level.
        float scale = 256 * density * (float) Math.pow(2, camera.zoom) / 360;
        for (MarkerOptions marker : map.getMarkers()) {
            float x = getWidth() / 2f + (float) (marker.getPosition().longitude - camera.target.longitude) * scale;
            float y = getHeight() / 2f - (float) (marker.getPosition().latitude - camera.target.latitude) * scale;
            paint.setColor(Color.RED);
            canvas.drawCircle(x, y, 6 * density, paint);
            if (marker.getTitle() != null) {
                paint.setColor(dark ? Color.WHITE : Color.BLACK);
                canvas.drawText(marker.getTitle(), x + 10 * density, y + 5 * density, paint);
            }
        }
    }
}

package com.obralix.weather.livepro.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {
    /**
     * @return 0 if context is null or else current screen height
     */
    public static int getScreenHeight(Context context) {
        // Returns a value in pixels.
        if (context == null)
            return 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * @return 0 if context is null or else current screen density
     */
    public static float getScreenDensity(Context context) {
        // The density is a scale factor, 1.0 at 160 dpi. Callers that divide by it must handle the
        // 0 returned here.
        if (context == null)
            return 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

}

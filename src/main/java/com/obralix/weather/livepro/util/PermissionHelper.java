package com.obralix.weather.livepro.util;

import android.content.Context;

public class PermissionHelper {
    private static PermissionHelper instance;

    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * The lock screen is a window over other apps, so it needs the overlay permission.
     */
    public boolean hasLockScreenPermission(Context context) {
        return OverlayPermission.getInstance().hasOverlayPermission(context);
    }
}

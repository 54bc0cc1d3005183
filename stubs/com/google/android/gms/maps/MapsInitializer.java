// Stand-in for Google Maps' MapsInitializer: the plain stand-in map has nothing to load.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
    public static void initialize(Context context) {
    }
}

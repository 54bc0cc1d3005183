/*
 * Shared constants: a fade from full to 20% opacity, and a fog drawable resource URI.
 */
package com.obralix.weather.livepro.util;

import android.net.Uri;
import android.view.animation.AlphaAnimation;

public interface ResourceConstants {

    AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0.2f);
    Uri fogBackgroundUri = Uri.parse("android.resource://com.obralix.weather.live/drawable/bg_fog__min");
}

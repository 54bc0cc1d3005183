// Stand-in for Google Mobile Ads' InterstitialAd: no ad service here, so it never holds a loaded ad.
package com.google.android.gms.ads;

public class InterstitialAd {
    public boolean isLoaded() {
        return false;
    }

    /** Nothing loaded, nothing to show. */
    public void show() {
    }
}

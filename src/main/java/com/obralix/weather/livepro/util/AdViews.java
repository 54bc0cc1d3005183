/*
 * Static holders for ad views and ad state, shared across the app. Every field starts null or 0
 * until something assigns it.
 */
package com.obralix.weather.livepro.util;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdViews {


    /**
     * Read and advanced only by AdManager.getNextNativeAd, which keeps it between 0 and 5.
     */
    public static int rotationIndex = 0;


    public static AdView bannerAd1;
    public static AdView bannerAd2;
    public static AdView bannerAd3;

    public static NativeExpressAdView nativeAd1;
    public static NativeExpressAdView nativeAd2;
    public static NativeExpressAdView nativeAd3;
    public static NativeExpressAdView nativeAd4;
    public static NativeExpressAdView nativeAd5;
    public static NativeExpressAdView nativeAd6, nativeAd7, nativeAd8, nativeAd9, nativeAd10; //Rotated by AdManager.getNextNativeAd

    public static InterstitialAd interstitialAd;
}

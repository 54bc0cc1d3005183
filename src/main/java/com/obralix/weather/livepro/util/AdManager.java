/*
 * Static helpers for ads. They share a request built once with test devices, and the ad views
 * stored in AdViews. getNextNativeAd hands out nativeAd6 through nativeAd10 in turn by reading and
 * advancing AdViews.rotationIndex. showInterstitialAd either shows a loaded interstitial or passes
 * a listener to loadInterstitialAd that shows the ad once it loads.
 */
package com.obralix.weather.livepro.util;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdManager {
    /**
     * One request is shared by every caller and built once when the class loads. It registers
     * eight test device ids.
     */
    public static final AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice("4FDB5B48DCAC0650A803FE0F12894DD1")
            .addTestDevice("A73418EC99B8200FD12537AF50BD7F88")
            .addTestDevice("C63F3D4D7FD80A8CBE15033D62A8E383")
            .addTestDevice("DC449C725759726257B18CA789436CC4")
            .addTestDevice("62B79824DD775EBAD419D6A1473E7FF7")
            .addTestDevice("B45FB824AD514A388D3DEEDE0EB552C5")
            .addTestDevice("AA10A7A12EFCBF6D395F85F8C206FF92")
            .addTestDevice("1A9DE9BCC8BF2129EDD9C8C913E6C9CC")
            .build();

    public static NativeExpressAdView getNextNativeAd() {
        // The wrap keeps the index within 0..4 before it is read. Indexes 0..4 map to
        // nativeAd6..nativeAd10. After five calls the index is 5, so the sixth call resets it to 0
        // and returns nativeAd6 again. The result is null if that field was never set.
        if (AdViews.rotationIndex == 5) AdViews.rotationIndex = 0;

        NativeExpressAdView nativeAdView = null;
        if (AdViews.rotationIndex == 0)
            nativeAdView = AdViews.nativeAd6;
        if (AdViews.rotationIndex == 1)
            nativeAdView = AdViews.nativeAd7;
        if (AdViews.rotationIndex == 2)
            nativeAdView = AdViews.nativeAd8;
        if (AdViews.rotationIndex == 3)
            nativeAdView = AdViews.nativeAd9;
        if (AdViews.rotationIndex == 4)
            nativeAdView = AdViews.nativeAd10;
        AdViews.rotationIndex++;

        return nativeAdView;
    }

    public static void showInterstitialAd(Context context) {
        // The null check comes first, so a missing interstitial goes down the load path instead of
        // throwing.
        if (AdViews.interstitialAd != null && AdViews.interstitialAd.isLoaded()) {
            AdViews.interstitialAd.show();
        } else {
            loadInterstitialAd(context, new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AdViews.interstitialAd.show();
                }
            });
        }
    }

    public static void loadInterstitialAd(Context context, final AdListener adListener) {
    }

    public static void attachNativeAd(ViewGroup adFrameLayout, NativeExpressAdView nativeAd) {
    }

    public static void attachBannerAd(ViewGroup adFrameLayout, AdView bannerAd) {
    }

}

// Stand-in for Google Mobile Ads' NativeExpressAdView: an empty view; no ad service here, so it
// never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}

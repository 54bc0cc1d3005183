// Stand-in for Google Mobile Ads' banner AdView: an empty view; no ad service here, so it never
// shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }
}

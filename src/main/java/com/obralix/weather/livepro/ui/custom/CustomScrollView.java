package com.obralix.weather.livepro.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scrolling to a ScrollListener: every change, reaching the top or
 * the bottom, and the scroll coming to rest.
 */
public class CustomScrollView extends ScrollView {

    /**
     * Every method has an empty default, so a listener overrides only what it needs.
     */
    public interface ScrollListener {
        default void onScrolled(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        }

        default void onScrollChanged(int l, int t, int oldl, int oldt) {
        }

        default void onScrollStopped() {
        }

        default void onTopReached() {
        }

        default void onBottomReached() {
        }
    }

    // No change for this long counts as stopped.
    private static final int STOP_DELAY_MS = 100;

    private ScrollListener listener;

    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onScrollStopped();
            }
        }
    };

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) return;
        listener.onScrolled(l, t, oldl, oldt);
        listener.onScrollChanged(l, t, oldl, oldt);
        if (t <= 0) {
            listener.onTopReached();
        }
        View child = getChildAt(0);
        if (child != null && t + getHeight() >= child.getBottom() + getPaddingBottom()) {
            listener.onBottomReached();
        }
        removeCallbacks(stopCheck);
        postDelayed(stopCheck, STOP_DELAY_MS);
    }
}

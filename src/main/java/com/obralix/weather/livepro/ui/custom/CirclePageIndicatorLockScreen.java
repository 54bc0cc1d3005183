package com.obralix.weather.livepro.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Dots for the lock screen pager, which has no edge copies: one dot per page.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getDotCount(int pageCount) {
        return pageCount;
    }

    @Override
    protected int getDotIndex(int page, int pageCount) {
        return page;
    }
}

/*
 * Marks ViewPager page-change callbacks under this package's own interface name.
 */
package com.obralix.weather.livepro.ui.custom;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {
	
}

/*
 * Marker for BaseView implementations that bind to a hosting BaseActivity.
 */
package com.obralix.weather.livepro.ui.base;

public interface ActivityAwareView extends BaseView {
}

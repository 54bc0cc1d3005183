/*
 * Callbacks through which the navigation menu reports clicks to its host.
 */
package com.obralix.weather.livepro.ui.navigation;

public interface NavigationMenuListener {

    public void onLocationDisabled();

    public void onHomeMenuClicked();

    public void onMenuClosed();

}

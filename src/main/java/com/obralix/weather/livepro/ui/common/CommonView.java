package com.obralix.weather.livepro.ui.common;

import com.obralix.weather.livepro.ui.navigation.NavigationMenuListener;

/**
 * Screens that host the navigation menu take its callbacks through this view contract.
 */
public interface CommonView extends NavigationMenuListener {
}

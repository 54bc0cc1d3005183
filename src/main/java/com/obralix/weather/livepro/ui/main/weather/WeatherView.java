/*
 * Callbacks WeatherPresenter uses to update one address page with weather, wallpaper, address,
 * settings and location state; setNextRefreshDelay gets milliseconds, 1800000 after a fetch or
 * what remains of 30 minutes since the last update.
 */
package com.obralix.weather.livepro.ui.main.weather;

import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.ui.base.BaseView;

public interface WeatherView extends BaseView {

    void setWeatherEntity( WeatherEntity weatherEntity );

    void setBackground( String url );

    void setAddress( Address address );

    void showLocationDetecting();

    void hideRefreshIndicator();

    void setLocationEnabled( boolean active );

    void applySettings( AppSettings appSettings );

    void setNextRefreshDelay( long delay );
}

/*
 * Each bind of the widget's flipper gets a new factory, built with the application context and the
 * binding intent, which carries the widget id.
 */
package com.obralix.weather.livepro.ui.widget.view;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.obralix.weather.livepro.ui.widget.factory.WidgetRemoteViewsFactory;

/**
 * Supplies the widget's flipper with the views of WidgetRemoteViewsFactory.
 */
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetRemoteViewsFactory(getApplicationContext(), intent);
    }
}

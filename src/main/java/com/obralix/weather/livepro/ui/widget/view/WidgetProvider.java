package com.obralix.weather.livepro.ui.widget.view;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.ui.main.MainActivity;

/**
 * Home screen widget. Its flipper shows the items of WidgetService; tapping an item opens
 * MainActivity at that item's address, and the arrow and refresh buttons send the broadcasts that
 * WidgetRemoteViewsFactory listens for.
 */
public class WidgetProvider extends AppWidgetProvider {
    /**
     * Sent by the factory when the number of addresses changes.
     */
    public static final String ACTION_UPDATE_BUTTONS = "intent.action.WIDGET_UPDATE_BUTTONS";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (ACTION_UPDATE_BUTTONS.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_provider);
            setArrowsVisibility(views);
            manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)), views);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_provider);

            Intent service = new Intent(context, WidgetService.class);
            service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The data makes each widget's intent distinct, so each gets its own factory.
            service.setData(Uri.parse(service.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.adapter_view_flipper, service);

            // Mutable, so the item's fill-in intent can add its "address_name" extra.
            PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setPendingIntentTemplate(R.id.adapter_view_flipper, open);

            views.setOnClickPendingIntent(R.id.btn_next_widget, broadcast(context, "WIDGET_NEXT"));
            views.setOnClickPendingIntent(R.id.btn_previous_widget, broadcast(context, "WIDGET_PREVIOUS"));
            views.setOnClickPendingIntent(R.id.btn_refresh_widget, broadcast(context, "WIDGET_REFRESH"));
            setArrowsVisibility(views);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private PendingIntent broadcast(Context context, String action) {
        return PendingIntent.getBroadcast(context, 0, new Intent(action),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // The arrow buttons only make sense with more than one address to flip through; the factory
    // shows or hides the arrow icons under them by the same rule.
    private void setArrowsVisibility(RemoteViews views) {
        int visibility = DataManager.getInstance().getRealmHelper().getAllAddressWithOutAds().size() > 1
                ? View.VISIBLE : View.GONE;
        views.setViewVisibility(R.id.btn_next_widget, visibility);
        views.setViewVisibility(R.id.btn_previous_widget, visibility);
    }
}

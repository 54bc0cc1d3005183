/*
 * Supplies the items of a widget's adapter view flipper and serves as the WidgetPresenter's view.
 * Presenter callbacks write display state into fields and call notifyDataChanged, which makes the
 * host ask for items again; getViewAt then builds each item from those fields. onCreate registers
 * receivers for the next, previous and refresh actions, screen on and off, and the minute tick. A
 * Handler message repeats the weather fetch every 30 minutes while the screen is on and the
 * network connected. onDestroy cancels the reload, unregisters the receivers and detaches the
 * presenter.
 */
package com.obralix.weather.livepro.ui.widget.factory;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bumptech.glide.request.target.SimpleTarget;
import com.utility.DateFormatter;
import com.utility.Logger;
import com.obralix.weather.livepro.BaseApplication;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.util.BackgroundResolver;
import com.obralix.weather.livepro.util.ConfigManager;
import com.obralix.weather.livepro.util.WeatherUtils;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.services.LocationService;
import com.obralix.weather.livepro.ui.widget.WidgetPresenter;
import com.obralix.weather.livepro.ui.widget.WidgetView;
import com.obralix.weather.livepro.ui.widget.view.WidgetProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Built from the widget's intent. Acts as the presenter's view and renders a new RemoteViews
 * for every item.
 */
public class WidgetRemoteViewsFactory implements Handler.Callback, RemoteViewsService.RemoteViewsFactory, WidgetView {
    private Context context;
    /**
     * While true, iv_refresh_second is shown in place of the refresh button; the presenter's
     * callbacks reset it to false.
     */
    private boolean refreshing;
    /**
     * Index of the shown address in addresses. setPosition, selectCurrentAddress and the next and
     * previous receivers change it, and it is then passed to showAddressAt.
     */
    private int position = 0;
    private String addressName = "";
    private String weatherIcon = "";
    private String summary = "";
    /**
     * Only "C" converts the stored temperature; any other value shows it unconverted with an F
     * label.
     */
    private String temperatureUnit = "";

    /**
     * URL last requested for the wallpaper; setBackgroundUrl skips a repeat of it and drops a
     * finished load for any other URL.
     */
    private String backgroundUrl = "";
    private boolean use24Hour = false;
    private boolean liveWallpaper = true;
    /**
     * Set by screenReceiver; while it is true, the periodic reload skips its fetch.
     */
    private boolean screenOff;

    /**
     * Treated as Fahrenheit: updateViews converts it only for a Celsius setting.
     */
    private double temperature;
    private Bitmap background;
    private int appWidgetId;
    private RemoteViews remoteViews;
    private Handler handler;
    /**
     * Message code of the pending reload; delayReload removes earlier ones so at most one is
     * queued.
     */
    private final int reloadMessageId = 22;

    private WidgetPresenter presenter;
    /**
     * Own copy of the presenter's list; it holds a single null entry as the placeholder item when
     * there is no address.
     */
    private ArrayList<Address> addresses;

    public WidgetRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        // Must exist before presenter.start, which calls setAddressList and applyWeather on this
        // object during construction.
        addresses = new ArrayList<>();
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        presenter = new WidgetPresenter();
        presenter.attachView(this);
        presenter.start();
    }

    /**
     * Notifies every id of WidgetProvider, not only appWidgetId, so each flipper asks for its
     * items again and getViewAt re-renders from the current fields.
     */
    private void notifyDataChanged() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.notifyAppWidgetViewDataChanged(
                appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)),
                R.id.adapter_view_flipper);
    }

    private void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(screenReceiver, intentFilter);
    }

    private void unregisterScreenReceiver() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the error is only logged.
        try {
            context.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Matches by formatted address. With duplicate names the last match wins, and with no match
     * position keeps its old value, which showAddressAt clamps later.
     */
    private void selectCurrentAddress() {
        if (!addressName.isEmpty()) {
            for (int i = 0; i < addresses.size(); i++) {
                if (addresses.get(i).realmGet$formattedAddress().equals(addressName)) {
                    position = i;
                }
            }
        }
    }

    private void startLocationService() {
        Intent intent = new Intent(context, LocationService.class);
        intent.setAction("DETECT_CURRENT_LOCATION");
        context.startService(intent);
    }

    @Override
    public void detectLocation() {
        // The location service starts only with GPS on and location permission granted; otherwise
        // nothing starts here.
        if (WeatherUtils.isGpsEnabled(context) && ConfigManager.getInstance().hasLocationPermission(context)) {
            startLocationService();
        }
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void delayReload(long delay) {
        // The Handler is created on first use and bound to the looper of the calling thread.
        if (handler == null) {
            handler = new Handler(this);
        }
        Logger.debug("Widget startDelayReloadData");
        // Earlier reloads are dropped first: two calls a minute apart leave one message, due 30
        // minutes after the second when delay is 1800000.
        handler.removeMessages(reloadMessageId);
        Message message = new Message();
        message.what = reloadMessageId;
        handler.sendMessageDelayed(message, delay);
    }

    @Override
    public void setAddress(Address address) {
        // Clearing the URL lets the next setBackgroundUrl load the wallpaper even when the new
        // address has the same URL.
        backgroundUrl = "";
        addressName = address.realmGet$formattedAddress();
        notifyDataChanged();
    }

    @Override
    public void applySettings(AppSettings appSettings) {
        if (appSettings != null) {
            temperatureUnit = appSettings.realmGet$temperature();
            liveWallpaper = appSettings.realmGet$isLiveWallpaper();
            // Only the exact value "24h" selects the 24-hour clock; any other format gives the
            // 12-hour one.
            use24Hour = appSettings.realmGet$timeFormat().equals("24h");
            setBackgroundUrl(backgroundUrl);
            notifyDataChanged();
        }
    }

    @Override
    public void applyWeather(WeatherEntity weatherEntity) {
        if (weatherEntity != null) {
            addressName = weatherEntity.realmGet$addressFormatted();
            // Temperature, summary and icon all come from the entity's current conditions;
            // WeatherUtils.getConditionText turns the summary into display text.
            temperature = weatherEntity.realmGet$currently().realmGet$temperature();
            summary = WeatherUtils.getConditionText(weatherEntity.realmGet$currently().realmGet$summary(), context);
            weatherIcon = weatherEntity.realmGet$currently().realmGet$icon();
            setBackgroundUrl(weatherEntity.realmGet$wallpaper_url());
            notifyDataChanged();
        } else {
            // One placeholder item when there is no address; an address without weather keeps
            // its own item.
            if (addresses.isEmpty()) {
                addresses.add(null);
            }
            background = null;
            addressName = context.getString(R.string.lbl_location_not_found);
            temperature = 0f;
            // The "--" summary marks the no-weather state, which updateViews also uses to blank
            // the temperature.
            summary = "--";
            weatherIcon = "--";
            notifyDataChanged();
        }
    }

    @Override
    public void setBackgroundUrl(String url) {
        // A null URL is ignored and the same URL is not loaded twice; loading is asynchronous.
        if (url != null) {
            if (!backgroundUrl.equals(url)) {
                backgroundUrl = url;
                WeatherUtils.loadImageTarget(context, url, R.drawable.background1, new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation animation) {
                        // A result is used only if its URL is still the latest request: when A and
                        // then B are requested and A finishes last, A is dropped.
                        if (url.equals(backgroundUrl)) {
                            background = bitmap;
                            notifyDataChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setAddressList(ArrayList<Address> list) {
        // Copies the entries into this factory's own list; selectCurrentAddress then keeps the
        // shown address by name across list changes.
        addresses.clear();
        addresses.addAll(list);
        selectCurrentAddress();
        if (addresses.isEmpty()) {
            position = 0;
            applyWeather(null);
        } else {
            // showAddressAt clamps the position and calls back setPosition, setAddress,
            // applyWeather or detectLocation.
            presenter.showAddressAt(position);
        }
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        refreshing = isRefreshing;
        notifyDataChanged();
    }

    @Override
    public void updateButtons() {
        // Asks WidgetProvider, through a broadcast with ACTION_UPDATE_BUTTONS, to update the
        // widget's buttons after the address count changed.
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(WidgetProvider.ACTION_UPDATE_BUTTONS);
        context.sendBroadcast(intent);
    }

    /**
     * Writes the current fields into remoteViews, which getViewAt has just created. Time and date
     * are read at call time, so the minute tick only needs notifyDataChanged to keep the clock
     * current.
     */
    public void updateViews() {
        String clockTime = DateFormatter.format(System.currentTimeMillis(), "hh:mm a");
        if (use24Hour) {
            clockTime = DateFormatter.format(System.currentTimeMillis(), "HH:mm");
        }
        String currentDateTimeString = new SimpleDateFormat("EEE, dd MMMM").format(Calendar.getInstance()
                .getTime());
        if (addresses.size() > 0) {
            // A random default background is picked once, while WeatherUtils.backgroundRes is
            // still 0.
            if (WeatherUtils.backgroundRes == 0) {
                WeatherUtils.chooseRandomBackground();
            }

            if (refreshing) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_second, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_second, View.GONE);
            }

            remoteViews.setTextViewText(R.id.tv_date_time, clockTime);
            remoteViews.setTextViewText(R.id.tv_day_widgets, currentDateTimeString);
            remoteViews.setTextViewText(R.id.tv_address_widgets, addressName);
            remoteViews.setTextViewText(R.id.tv_summary_widget, summary);

            if (temperatureUnit.equals("C")) {
                // For Celsius the stored value is rounded, converted with
                // WeatherUtils.fahrenheitToCelsius and rounded again before display.
                remoteViews.setTextViewText(R.id.tv_temperature_widgets, "" + Math.round(WeatherUtils.fahrenheitToCelsius(
                        Math.round(temperature))));
                remoteViews.setTextViewText(R.id.tv_temperature_type, "O C");
            } else {
                remoteViews.setTextViewText(R.id.tv_temperature_widgets, "" + Math.round(temperature));
                remoteViews.setTextViewText(R.id.tv_temperature_type, "O F");
            }

            // Written after the unit branch so the placeholder's "--" overrides the number.
            if (summary.equals("--")) {
                remoteViews.setTextViewText(R.id.tv_temperature_widgets, "--");
            }
            remoteViews.setImageViewResource(R.id.iv_default_background_widgets, BackgroundResolver.getWidgetBackgroundRes(weatherIcon));

            // With live wallpaper off the bitmap is cleared, leaving only the background resource
            // set from weatherIcon.
            if (liveWallpaper) {
                remoteViews.setImageViewBitmap(R.id.iv_background_widgets, background);
            } else {
                remoteViews.setImageViewBitmap(R.id.iv_background_widgets, null);
            }
            remoteViews.setImageViewResource(R.id.iv_weather_status_widgets, WeatherUtils.getWeatherIconRes(weatherIcon, false));
            Intent fillInIntent = new Intent();
            // Clicks on the item carry the shown address name as the address_name extra.
            fillInIntent.putExtra("address_name", addressName);
            remoteViews.setOnClickFillInIntent(R.id.ll_widgets, fillInIntent);
        } else {
            // With no items, only the clock and date are written.
            remoteViews.setTextViewText(R.id.tv_date_time, clockTime);
            remoteViews.setTextViewText(R.id.tv_day_widgets, currentDateTimeString);
        }

        // The arrows need at least two addresses, and refresh needs at least one and no refresh
        // running.
        if (WeatherUtils.addressCountWithoutAds > 1) {
            remoteViews.setViewVisibility(R.id.iv_right_item_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_left_item_widget, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_right_item_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_left_item_widget, View.GONE);
        }

        if (WeatherUtils.addressCountWithoutAds >= 1 && !refreshing) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
        }
    }

    public void cancelReload() {
        if (handler != null) {
            handler.removeMessages(reloadMessageId);
        }
    }

    // factory events
    @Override
    public int getCount() {
        // One item per address, or one for the null placeholder.
        return addresses.size();
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, which hasStableIds declares stable.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // The loading view is the last item built, or a blank one before the first.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.subview_widgets);
        }
        return remoteViews;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // position is ignored, so every item renders the presenter's current address. Each call
        // starts a new RemoteViews, since every setter adds an action to the one it is given.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.subview_widgets);
        updateViews();
        return remoteViews;
    }

    @Override
    public int getViewTypeCount() {
        return addresses.size();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case reloadMessageId:
                // The next reload is scheduled only inside this branch, so a message arriving with
                // the screen off or no network ends the 30-minute cycle until screenReceiver or
                // another delayReload starts it again.
                if (!screenOff) {
                    if (DateFormatter.isNetworkConnected(context)) {
                        presenter.updateWeather();
                        delayReload(1800000L);
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {
        // Fetches once on creation. The receivers share one try, so a failing registration skips
        // the ones after it.
        presenter.updateWeather();
        try {
            registerScreenReceiver();
            context.registerReceiver(nextReceiver, new IntentFilter("WIDGET_NEXT"));
            context.registerReceiver(previousReceiver, new IntentFilter("WIDGET_PREVIOUS"));
            context.registerReceiver(refreshReceiver, new IntentFilter("WIDGET_REFRESH"));
            context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Nothing to reload here: presenter callbacks keep the fields current, and getViewAt reads
     * them directly.
     */
    @Override
    public void onDataSetChanged() {

    }

    @Override
    public void onDestroy() {
        Logger.debug("");
        // The pending reload is cancelled before the presenter is detached, so no queued message
        // calls updateWeather afterwards.
        cancelReload();
        unregisterScreenReceiver();
        context.unregisterReceiver(nextReceiver);
        context.unregisterReceiver(previousReceiver);
        context.unregisterReceiver(refreshReceiver);
        context.unregisterReceiver(timeTickReceiver);
        presenter.detachView();
    }

    private BroadcastReceiver nextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The old wallpaper is cleared so it is not drawn over the next address.
            background = null;
            Logger.debug("old position: " + position);
            // Wraps forward over the addresses: with 3 it goes 0, 1, 2, then back to 0. The address
            // only changes when there are at least two.
            if (position < WeatherUtils.addressCountWithoutAds - 1) {
                position = position + 1;
            } else if (position == WeatherUtils.addressCountWithoutAds - 1) {
                position = 0;
            }
            Logger.debug("new position: " + position);
            if (WeatherUtils.addressCountWithoutAds > 1) {
                presenter.showAddressAt(position);
                // After switching, fresh weather is requested for the new address in addition to
                // the cached weather showAddressAt displays.
                presenter.updateWeather();
            }
        }
    };

    private BroadcastReceiver previousReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            Logger.debug("old position: " + position);
            background = null;
            // Wraps backwards: with 3 addresses it goes 2, 1, 0, then back to 2.
            if (position > 0) {
                position = position - 1;
            } else if (position == 0) {
                position = WeatherUtils.addressCountWithoutAds - 1;
            }
            Logger.debug("new position: " + position);
            if (WeatherUtils.addressCountWithoutAds > 1) {
                presenter.showAddressAt(position);
                presenter.updateWeather();
            }
        }
    };

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Offline, only a toast is shown; otherwise the refresh icons swap until the
            // presenter's callbacks call setRefreshing(false).
            if (!DateFormatter.isNetworkConnected(c)) {
                WeatherUtils.showToast(c, c.getString(R.string.lbl_alert_not_connect));
            } else {
                setRefreshing(true);
                presenter.updateWeather();
            }
        }
    };

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Screen off only sets the flag; screen on fetches at once and restarts the 30-minute
            // cycle.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                screenOff = true;
            }
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                screenOff = false;
                if (DateFormatter.isNetworkConnected(BaseApplication.appContext)) {
                    presenter.updateWeather();
                    delayReload(1800000L);
                }
            }
        }
    };

    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // ACTION_TIME_TICK arrives each minute, and rebuilding the items updates the clock.
            notifyDataChanged();
        }
    };
}

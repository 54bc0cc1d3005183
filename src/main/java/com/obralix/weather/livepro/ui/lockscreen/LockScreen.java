/*
 * Shows a weather lock screen as system overlay windows from a Service, fed by
 * LockScreenPresenter. onCreate checks the stored settings, then attaches the presenter, registers
 * a broadcast receiver, inflates the layout and builds the pager before loading data, because
 * presenter callbacks land in onWeatherChanged and onSettingsChanged, which rebuild or update the
 * pager adapter. The windows are added only when overlay permission is already held or not needed;
 * otherwise the system permission screen is opened. Every stop goes through stopSelf, and
 * onDestroy detaches the presenter and removes the receiver and windows, tolerating parts that
 * were never set up.
 */
package com.obralix.weather.livepro.ui.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.utility.DateFormatter;
import com.utility.Logger;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.services.notifications.ongoing.OngoingNotificationService;
import com.obralix.weather.livepro.ui.custom.CirclePageIndicatorLockScreen;
import com.obralix.weather.livepro.ui.lockscreen.adapter.LockScreenPagerAdapter;
import com.obralix.weather.livepro.ui.main.MainActivity;
import com.obralix.weather.livepro.util.AlarmScheduler;
import com.obralix.weather.livepro.util.DisplayUtils;
import com.obralix.weather.livepro.util.LockScreenController;
import com.obralix.weather.livepro.util.WeatherUtils;

public class LockScreen extends Service implements LockScreenCallback, LockScreenView {

    /**
     * Adds and removes the full-screen lock screen window; it stays null when onCreate stops
     * early, which onDestroy checks.
     */
    private WindowManager windowManager;
    private Context context;
    private View rootView;
    private ViewPager viewPager;
    private ImageView backgroundView;
    private View overlayView;
    private SwipeRefreshLayout refreshLayout;
    private LockScreenPagerAdapter pagerAdapter;
    private CirclePageIndicatorLockScreen pageIndicator;

    /**
     * Latest weather from the presenter; the pager is rebuilt only once this is non-null.
     */
    private WeatherEntity weatherEntity;
    /**
     * Starts as a default instance and is replaced by the stored settings in onSettingsChanged.
     */
    private AppSettings settings = new AppSettings();
    private String location = "";
    private LockScreenPresenter presenter;
    /**
     * Forwards the "action" extra of RECEIVER_LOCK_SCREEN broadcasts to the presenter; broadcasts
     * without that extra, or arriving while there is no presenter, are ignored.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null && intent.getExtras().containsKey("action")
                    && presenter != null) {
                String action = intent.getExtras().getString("action");
                presenter.handleAction(action);
            }
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The data layer may not be set up when the service starts on its own, so it is
        // initialised here before settings are read.
        if (DataManager.getInstance().getRealmHelper() == null) {
            DataManager.getInstance().init(this);
        }
        // With the lock screen switched off in settings, the controller is stopped as well, and
        // the service stops itself without creating any views.
        if (!DataManager.getInstance().getRealmHelper().getAppSettings().isLockScreen) {
            LockScreenController.stopLockScreen(context);
            onNoAddress();
        } else if (!DateFormatter.isReady(context)) {
            onNoAddress();
        } else {

            // Created before the windows so that showOverlay and onDestroy always have this view
            // to add or remove.
            overlayView = new View(this);
            presenter = new LockScreenPresenter();
            // Must come before loadInitialData, which calls the view without a null check.
            presenter.attachView(this);
            registerReceiver(actionReceiver, new IntentFilter("RECEIVER_LOCK_SCREEN"));
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            rootView = LayoutInflater.from(context).inflate(R.layout.activity_lock_screen, null);
            // Views and the pager adapter must exist before loading, because the first weather and
            // settings callbacks update them.
            initViews();
            presenter.loadInitialData();

            // Adds the windows now, or opens the settings screen when permission is missing; in
            // that case nothing is shown during this start.
            requestOverlayPermission();
            int currentapiVersion = Build.VERSION.SDK_INT;
            // API 11 to 13 can only dim the system bars; from API 14 the layout is drawn full
            // screen with navigation hidden.
            if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB && currentapiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }

            checkStatus();
            DataManager.getInstance().getLocalSource().saveScreenHeight(DisplayUtils.getScreenHeight(context));
        }
    }

    private void initViews() {

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_lock_screen);
        backgroundView = (ImageView) rootView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = (CirclePageIndicatorLockScreen) rootView.findViewById(R.id.indicator_lock);
        // 5 dp indicator radius converted to pixels, so 10 px at density 2.0.
        pageIndicator.setRadius(5.0F * DisplayUtils.getScreenDensity(context));
        refreshLayout.setEnabled(false);

        // 0 means no background is chosen yet. The chosen one is kept in a static
        // field, so later lock screens reuse it.
        if (WeatherUtils.backgroundRes == 0) {
            WeatherUtils.chooseRandomBackground();
        }

        backgroundView.setImageResource(WeatherUtils.backgroundRes);
        setupPager();
    }

    private void checkStatus() {
        boolean ready = DateFormatter.isReady(context);
    }

    /**
     * Builds a new adapter each time from the current weather, settings and location title, then
     * rebinds the pager and indicator; failures are logged so the service keeps running.
     */
    private void setupPager() {
        try {
            pagerAdapter = new LockScreenPagerAdapter(this, weatherEntity, this, settings);
            pagerAdapter.title = location;
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
            pagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Does nothing until weather exists; after that it rebuilds the adapter and pushes the current
     * settings and weather into it.
     */
    private void refreshPager() {
        if (weatherEntity != null) {
            setupPager();
            pagerAdapter.updateData(settings, weatherEntity);
        }
    }

    /**
     * From API 23, drawing over other apps needs a runtime grant; below that no runtime check is
     * made and the windows are added straight away.
     */
    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // NEW_TASK is required to start an activity from a Service context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                showOverlay();
            }
        } else {
            showOverlay();
        }
    }

    @SuppressWarnings("deprecation")
    public void showOverlay() {
        // zero-sized helper view placed before the lock screen layout
        WindowManager.LayoutParams params =
                new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
        WindowManager windows = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windows.addView(overlayView, params);

        // Full-screen window holding the lock screen layout; NOT_TOUCH_MODAL lets touches outside
        // its bounds go to the windows behind it.
        WindowManager.LayoutParams rootParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        windowManager.addView(rootView, rootParams);
    }

    @Override
    public void onWeatherChanged(WeatherEntity entity) {
        // Null updates are dropped so the last weather shown stays on screen.
        if (entity != null) {
            weatherEntity = entity;
            refreshPager();
        }
    }

    @Override
    public void onSettingsChanged(AppSettings appSettings) {
        settings = appSettings;
        if (pagerAdapter != null)
            pagerAdapter.setSettings(settings);

    }

    @Override
    public void onNoAddress() {
        stopSelf();
    }

    @Override
    public void onAddressChanged(Address address) {
        // Only asks the adapter to redraw; the address itself is not passed on.
        if (address != null) {
            if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void disallowPagerIntercept() {
        // Stops the pager from taking over the current touch gesture, so a child view can handle
        // it.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onDismiss() {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Detaching first keeps presenter callbacks from reaching views that are being torn down.
        if (presenter != null) presenter.detachView();

        if (pagerAdapter != null) {
            pagerAdapter.destroyViews();
            pagerAdapter = null;
        }
        // The receiver is registered only in the full setup path of onCreate, so unregistering can
        // throw, and the exception is ignored.
        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception ignored) {
        }
        // Removing a window that was never added throws, for example when the permission screen
        // was opened instead; the exception is ignored so super.onDestroy still runs.
        try {
            if (windowManager != null) windowManager.removeView(overlayView);
            if (rootView != null && windowManager != null)
                windowManager.removeView(rootView);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_done_lock:
                // Done stops the service only when the lock screen setting is off; with the
                // setting on, the tap does nothing here.
                if (!settings.isLockScreen) {
                    stopSelf();
                    LockScreenController.stopLockScreen(context);
                }
                break;
            case R.id.iv_application_lock_home:
                // Home closes the lock screen and opens the main screen in a fresh task; NEW_TASK
                // is required when starting from a Service.
                stopSelf();
                Intent homeIntent = new Intent(context, MainActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(homeIntent);
                break;
        }
    }

    @Override
    public void setLockScreenEnabled(boolean enabled) {
        presenter.setLockScreenEnabled(enabled);
    }

    @Override
    public void setDailyNotificationEnabled(boolean enabled) {
        presenter.setDailyNotificationEnabled(enabled);
        // Alarms are cancelled in both cases, so enabling reschedules from a clean state instead
        // of adding to old alarms; scheduleNotifications calls back into scheduleAlarm.
        if (enabled) {
            cancelDailyAlarms();
            presenter.scheduleNotifications();
        } else {
            cancelDailyAlarms();
        }
    }

    @Override
    public void setOngoingNotificationEnabled(boolean enabled) {
        presenter.setOngoingNotificationEnabled(enabled);
        // Enabling starts the notification service; disabling only stores the flag here.
        if (enabled) {
            startService(new Intent(context, OngoingNotificationService.class));

        }
    }



    public void cancelDailyAlarms() {
        AlarmScheduler.cancelDailyNotification(context);
    }

    @Override
    public void scheduleAlarm(int id, int hour, int minute) {
        AlarmScheduler.scheduleDailyNotification(context, id, hour, minute );
    }
}

/*
 * Shows the weather page for one address. It inflates the layout, wires the click handlers and a
 * clock receiver that fires each minute, then waits for a WeatherPresenter to push an Address, a
 * WeatherEntity and AppSettings through the WeatherView callbacks. An entity with a newer updated
 * stamp fills the header, background, forecast, details and wind/pressure cards, and scroll events
 * add the map, precipitation and sun/moon cards later. A delayed Handler message re-arms itself
 * after each refresh, and releaseResources detaches the presenter, removes that message, frees the
 * child cards and unregisters the receiver. Several methods dereference presenter, so loadAddress
 * must run before them.
 */
package com.obralix.weather.livepro.ui.main.weather;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.services.notifications.ongoing.OngoingNotificationService;
import com.obralix.weather.livepro.ui.base.BaseCustomView;
import com.obralix.weather.livepro.ui.custom.CustomScrollView;
import com.obralix.weather.livepro.ui.main.address.AddressMapView;
import com.obralix.weather.livepro.ui.main.address.DetailsView;
import com.obralix.weather.livepro.ui.main.address.ForecastView;
import com.obralix.weather.livepro.ui.main.address.PrecipitationView;
import com.obralix.weather.livepro.ui.main.address.SunMoonAddressView;
import com.obralix.weather.livepro.ui.main.address.WindPressureAddressView;
import com.obralix.weather.livepro.util.AdManager;
import com.obralix.weather.livepro.util.AdViews;
import com.obralix.weather.livepro.util.BackgroundResolver;
import com.obralix.weather.livepro.util.LockScreenController;
import com.obralix.weather.livepro.util.PermissionHelper;
import com.obralix.weather.livepro.util.WeatherUtils;
import com.utility.DateFormatter;
import com.utility.Logger;

/**
 * One weather page for a single address. presenter.isAds switches it between an ad page and the
 * weather details page. It receives data through the WeatherView callbacks and refreshes itself
 * every 30 minutes through refreshHandler.
 */
public class WeatherDetailsView extends BaseCustomView implements Handler.Callback, View.OnClickListener, WeatherView {

    private ImageView backgroundImage;
    private ImageView backgroundCloneImage;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout hourlyDailyFrame;
    private FrameLayout detailsFrame;
    private FrameLayout mapFrame;
    private FrameLayout precipitationFrame;
    private FrameLayout windPressureFrame;
    private FrameLayout sunMoonFrame;

    private TextView paddingTopView;
    private TextView paddingBottomView;

    private TextView addressTitle;

    private ViewGroup admobContainer;
    private ViewGroup detailsContainer;

    private TextView hourTime;

    private TextView summary;
    private TextView maxTemperature;
    private TextView minTemperature;
    private TextView temperature;

    private LinearLayout navigationMenu;
    private ImageView thumbnailImage;

    private LinearLayout currentLocationButton;
    private LinearLayout giftButton;

    private ViewGroup nativePageContainer;
    private ViewGroup nativeContainer;

    private ViewGroup menuContainer;
    private ViewGroup optionContainer;

    private ImageView lockIcon;
    private TextView lockAddressText;

    private LinearLayout titleContainer;
    private LinearLayout lockContainer;
    private LinearLayout clickLocationContainer;

    private CustomScrollView scrollView;

    /**
     * Updated stamp of the last entity drawn. An entity that is not newer only touches the title,
     * and the field is reset to 0 when a null entity arrives so the next entity is always drawn in
     * full.
     */
    private long lastUpdated = 0;

    /**
     * Set only by addDetailViews once weather exists. After that, setWeatherEntity refreshes the
     * map, precipitation and sun/moon cards directly instead of waiting for scrolling.
     */
    private boolean detailsLoaded = false;
    /**
     * Screen height read in init. It is both the scroll threshold for the lazy cards and the base
     * of the top spacer height.
     */
    private int mapOffset = 0;

    private AddressFragmentListener pageListener;

    /**
     * Starts as a fresh instance so reads made before applySettings do not hit null. Each
     * applySettings call replaces it.
     */
    private AppSettings appSettings = new AppSettings();

    /**
     * Message code for the periodic refresh. It is a compile-time constant, so it can be a case
     * label in handleMessage.
     */
    private final int refreshWhat = 22;
    private Handler refreshHandler;
    /**
     * Assigned only in setWeatherEntity when a newer entity arrives. The unit redraw and the
     * lazily built cards read this field, not a parameter.
     */
    private WeatherEntity weatherEntity;
    private String address_id;
    private int position;

    /**
     * The units last drawn, which applySettings compares to skip redundant redraws. wallPaperUrl
     * is the last URL given to setBackground, reused when settings turn live wallpaper on.
     */
    private String temperatureUnit, windSpeedUnit, wallPaperUrl;

    private ForecastView hourlyDailyView;
    private DetailsView detailsSummaryView;
    private AddressMapView mapView;
    private PrecipitationView precipitationView;
    private WindPressureAddressView windPressureView;
    private SunMoonAddressView sunMoonView;
    private WeatherPresenter presenter;
    private View rootView;
    private Context context;

    public WeatherDetailsView(Context context, AddressFragmentListener pageListener) {
        super(context);
        // Empty unit strings differ from any real unit, so the first applySettings call sees a
        // change and redraws temperatures once weather exists.
        this.temperatureUnit = "";
        this.windSpeedUnit = "";
        this.wallPaperUrl = "";

        this.context = context;
        this.pageListener = pageListener;

        // init inflates with context and wires pageListener-based handlers, so both fields must be
        // set before this call.
        init();
    }

    /**
     * Makes the top spacer fill what remains of the screen. padTop = mapOffset - titleHeight -
     * (menu height + option height + banner height), so a 1920 screen, 405 title, 150 menu, 200
     * option and 150 banner give 1920 - 405 - 500 = 1015. The bottom spacer takes the banner
     * height so content can scroll clear of it. Any exception is swallowed, leaving both spacers
     * as they were.
     */
    private void setPaddingHeights(int height) {
        try {
            int  titleHeight = context.getResources().getDimensionPixelSize(R.dimen._135sdp);
            int padTop = mapOffset - titleHeight - (menuContainer.getLayoutParams().height + optionContainer.getLayoutParams().height + height);

            paddingTopView.setHeight(padTop);
            paddingBottomView.setHeight(height);
        } catch (Exception e) {
        }
    }

    private void updateLockIcon(AppSettings appSettings) {
        // A null settings object leaves the icon as it is.
        if (appSettings != null) {
            if (!appSettings.realmGet$isLockScreen()) {
                lockIcon.setImageResource(R.drawable.ic_unlock);
            } else {
                lockIcon.setImageResource(R.drawable.ic_lock);
            }
        }
    }

    /**
     * ACTION_TIME_TICK is delivered once a minute, so the clock text stays current for the
     * address's time zone without a timer.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateHourTime();
        }
    };

    private void registerTimeTickReceiver() {
        try {
            if (context != null) {
                try {
                    // Unregistering first means a repeated call keeps a single registration. The
                    // exception thrown when the receiver was not registered is ignored.
                    context.unregisterReceiver(timeTickReceiver);//remove exist receiver
                } catch (Exception e) {
                }
                IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
                context.registerReceiver(timeTickReceiver, filter);
            }
        } catch (Exception e) {
        }
    }

    private void updateBottomMargin() {
        // A visible shared banner lifts the refresh layout by its height and resizes the spacers
        // to match. Otherwise the margin is 1 pixel and the bottom spacer is 0.
        if (AdViews.bannerAd1 != null && AdViews.bannerAd1.getVisibility() == View.VISIBLE) {
            setMarginBottomLayout(AdViews.bannerAd1.getHeight());
            setPaddingHeights(AdViews.bannerAd1.getHeight());
        } else {
            setMarginBottomLayout(1);
            setPaddingHeights(0);
        }
    }

    private void updateHourTime() {
        if (appSettings != null && weatherEntity != null) {
            // The 24-hour form is written first and then replaced by "hh:mm a" when the setting
            // reads "12h", so 14:05 becomes 02:05 PM.
            hourTime.setText(WeatherUtils.formatDate(weatherEntity.realmGet$timezone(), "HH:mm"));
            if (appSettings != null && appSettings.realmGet$timeFormat().equals("12h")) {
                hourTime.setText(WeatherUtils.formatDate(weatherEntity.realmGet$timezone(), "hh:mm a"));
            }
        }
    }

    /**
     * The map, precipitation and sun/moon cards are built only once the map frame's top scrolls
     * above the screen height. detailsLoaded becomes true only when weather exists. Until then,
     * every scroll event retries and calls loadAllDetailViews again.
     */
    private void loadDetailsIfVisible() {
        try {
            int[] mapLocation = {0, 0};
            // getLocationOnScreen fills {x, y} in screen coordinates, so index 1 is the frame's
            // top edge.
            mapFrame.getLocationOnScreen(mapLocation);
            if (mapLocation[1] < mapOffset && !detailsLoaded) {
                addDetailViews();
                pageListener.loadAllDetailViews();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void showLockScreenDialog() {
        // Only the positive button acts. Because the dialog is not cancelable, back or an outside
        // touch cannot dismiss it and the user must pick Turn off or Keep.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.lbl_confirm_turn_off_lock_screen);
        builder.setPositiveButton(context.getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                turnOffLockScreen();
            }
        });
        builder.setNegativeButton(context.getString(R.string.txt_keep), null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Turning the lock screen off stores the setting through the presenter. turnOnLockScreen stores it on.
     */
    private void turnOffLockScreen() {
        presenter.setLockScreen(false);
        LockScreenController.stopLockScreen(context);
    }

    /**
     * A null address changes nothing, and the progress bar stays visible. In ad mode the title
     * shows the add-location label and the weather details stay hidden.
     */
    private void setDataAddress(Address entity) {
        if (entity != null) {
            progressBar.setVisibility(View.GONE);
            addressTitle.setVisibility(View.VISIBLE);

            if (presenter.isAds) {
                hourTime.setVisibility(View.GONE);
                admobContainer.setVisibility(View.VISIBLE);
                detailsContainer.setVisibility(View.GONE);
                addressTitle.setText(context.getString(R.string.lbl_add_location));
            } else {
                hourTime.setVisibility(View.VISIBLE);
                admobContainer.setVisibility(View.GONE);
                detailsContainer.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
                // The title is rewritten only when the trimmed texts differ, which avoids
                // resetting identical text.
                if (!addressTitle.getText().toString().trim().equals(entity.realmGet$formattedAddress().trim())) {
                    addressTitle.setText(entity.realmGet$formattedAddress());
                }
                if (hourlyDailyView != null) {
                    // The forecast card exists only after the first weather draw. If the address
                    // arrives earlier, this step is skipped.
                    hourlyDailyView.setAddress(entity.realmGet$id(), entity.realmGet$timezone());
                }
            }
        }
    }

    /**
     * Needs weatherEntity to be non-null and at least one daily entry, because today's max and min
     * come from index 0. Only the "C" branch converts, so stored temperatures are treated as
     * Fahrenheit, and any other unit string shows them unconverted.
     */
    private void setDataTemperatureAndWindSpeed(AppSettings appSettings) {
        if (weatherEntity != null && appSettings != null) {
            // The units are recorded before drawing so that applySettings' change test compares
            // against what is on screen.
            temperatureUnit = appSettings.realmGet$temperature();
            windSpeedUnit = appSettings.realmGet$windSpeed();

            if (detailsSummaryView != null) {
                detailsSummaryView.setAppSettings(appSettings);
            }
            // Unlike the map, precipitation and sun/moon cards, the wind/pressure card is built on
            // the first weather draw, not on scroll.
            if (windPressureView == null) {
                windPressureView = new WindPressureAddressView(context, weatherEntity, appSettings);
                windPressureFrame.addView(windPressureView);
            } else {
                windPressureView.setAppSettings(appSettings);
                windPressureView.setWeatherEntity(weatherEntity);
            }
            if (appSettings.realmGet$temperature().equals("C")) {
                // Math.round rounds halves upward, so 20.5 shows as 21 and -20.5 shows as -20.
                long currentTemp = Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.realmGet$currently().realmGet$temperature()));
                long maxTemp = Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.realmGet$daily().realmGet$data().get(0).realmGet$temperatureMax()));
                long minTemp = Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.realmGet$daily().realmGet$data().get(0).realmGet$temperatureMin()));

                maxTemperature.setText(WeatherUtils.padNumber(maxTemp) + "°");
                minTemperature.setText(WeatherUtils.padNumber(minTemp) + "°");
                temperature.setText(WeatherUtils.padNumber(currentTemp) + "°");
            } else {
                long currentTemp = Math.round(weatherEntity.realmGet$currently().realmGet$temperature());
                long maxTemp = Math.round(weatherEntity.realmGet$daily().realmGet$data().get(0).realmGet$temperatureMax());
                long minTemp = Math.round(weatherEntity.realmGet$daily().realmGet$data().get(0).realmGet$temperatureMin());

                maxTemperature.setText(WeatherUtils.padNumber(maxTemp) + "°");
                minTemperature.setText(WeatherUtils.padNumber(minTemp) + "°");
                temperature.setText(WeatherUtils.padNumber(currentTemp) + "°");
            }
        }
    }

    private void setMarginBottomLayout(int margin) {
        // The cast requires the refresh layout's parent to be a RelativeLayout. Any other parent
        // type throws ClassCastException here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
        params.bottomMargin = margin;
        refreshLayout.setLayoutParams(params);
    }

    /**
     * Fills the header and the first cards from one entity. Everything runs inside one try, so an
     * exception part way through is logged and leaves the page partly updated.
     */
    private void setWeatherData(WeatherEntity entity) {
        Logger.debug("[" + position + "]: setWeatherData");
        if (entity != null) {
            try {
                // The ongoing-notification service is started on each newer entity while that
                // setting is on.
                if (appSettings.realmGet$isOngoingNotification()) {
                    context.startService(new Intent(context, OngoingNotificationService.class));
                }
                if (!addressTitle.getText().toString().trim().equals(entity.realmGet$addressFormatted().trim())) {
                    addressTitle.setText(entity.realmGet$addressFormatted());
                }

                updateHourTime();

                summary.setText(WeatherUtils.getConditionText(entity.realmGet$currently().realmGet$summary(), context));
                thumbnailImage.setImageResource(WeatherUtils.getWeatherIconRes(entity.realmGet$currently().realmGet$icon(), false));

                // Without live wallpaper, the clone image gets a bundled background chosen from
                // the current icon and the top image is cleared. Otherwise the entity's wallpaper
                // URL is loaded.
                if (!appSettings.realmGet$isLiveWallpaper()) {
                    WeatherUtils.loadImageRes(context, BackgroundResolver.getBackgroundRes(entity.realmGet$currently().realmGet$icon()), backgroundCloneImage);
                    backgroundImage.setImageDrawable(null);
                } else {
                    setBackground(entity.realmGet$wallpaper_url());
                }

                // Each card is created and added to its frame once, and later entities are passed
                // to the existing instance so the frame never holds two copies.
                if (hourlyDailyView == null) {
                    hourlyDailyView = new ForecastView(context, pageListener, entity, appSettings);
                    hourlyDailyFrame.addView(hourlyDailyView);
                } else {
                    hourlyDailyView.setWeatherEntity(entity);
                }

                if (detailsSummaryView == null) {
                    detailsSummaryView = new DetailsView(context, entity, appSettings);
                    detailsFrame.addView(detailsSummaryView);
                } else {
                    detailsSummaryView.setWeatherEntity(entity);
                }

                hideLoading();
                // setDataTemperatureAndWindSpeed reads the weatherEntity field, so
                // setWeatherEntity must assign that field before calling this method.
                setDataTemperatureAndWindSpeed(appSettings);
                updateLockIcon(appSettings);

                scrollView.setVisibility(View.VISIBLE);

                // Animate the sun/moon card at the bottom and load the detail cards while scrolling
                scrollView.setScrollListener(new CustomScrollView.ScrollListener() {
                    @Override
                    public void onBottomReached() {
                        // The animation restarts from 0 only when the card reports itself idle and
                        // has already been built.
                        if (sunMoonView != null && sunMoonView.isIdle()) {
                            sunMoonView.animateProgress(0);
                        }
                    }

                    @Override
                    public void onScrolled(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        loadDetailsIfVisible();
                    }

                    @Override
                    public void onScrollStopped() {

                    }
                });
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    private void turnOnLockScreen() {
        presenter.setLockScreen(true);
        LockScreenController.startLockScreen(context);
    }

    /**
     * Only cards that were built are non-null, so cards never built are skipped. The fields keep
     * their references after release.
     */
    private void cancelChildTasks() {
        if (hourlyDailyView != null) {
            hourlyDailyView.releaseResources();
        }
        if (detailsSummaryView != null) {
            detailsSummaryView.releaseResources();
        }
        if (mapView != null) {
            mapView.releaseResources();
        }
        if (precipitationView != null) {
            precipitationView.releaseResources();
        }
        if (windPressureView != null) {
            windPressureView.releaseResources();
        }
        if (sunMoonView != null) {
            sunMoonView.releaseResources();
        }
    }

    @Override
    public void onViewReady() {
        if (windPressureView != null) {
            windPressureView.onViewReady();
        }
        setNextRefreshDelay(1_800_000);
    }

    /**
     * The presenter is created and attached only once and reused for later addresses.
     * refreshAddressView reads presenter, so it must run after the presenter exists.
     */
    public void loadAddress(int position, String addressId) {
        // The position is passed to the presenter only here. setPosition later changes just the
        // value used in log lines.
        this.position = position;
        this.address_id = addressId;

        if (presenter == null) {
            presenter = new WeatherPresenter();
            presenter.attachView(this);
        }
        presenter.setAddressId(addressId);
        presenter.setPosition(position);
        // loadData starts the presenter's callbacks. refreshAddressView then attaches the native
        // ad for the current isAds mode.
        presenter.loadData();
        refreshAddressView();

    }

    // Schedules the next weather refresh
    @Override
    public void setNextRefreshDelay(long ms) {
        if (refreshHandler == null) {
            refreshHandler = new Handler(this);
        }
        // Removing any queued refresh first keeps at most one pending refresh message.
        refreshHandler.removeMessages(refreshWhat);

        Message msg = new Message();
        msg.what = refreshWhat;
        refreshHandler.sendMessageDelayed(msg, ms);
    }

    /**
     * Requires loadAddress to have run, since presenter is dereferenced. Unit-dependent text is
     * redrawn only when a unit differs from the last one drawn and the page is not in ad mode.
     */
    @Override
    public void applySettings(AppSettings appSettings) {
        this.appSettings = appSettings;
        if (!presenter.isAds) {
            updateHourTime();
            if (hourlyDailyView != null) {
                hourlyDailyView.setAppSettings(appSettings);
            }
            if (sunMoonView != null) {
                sunMoonView.setAppSettings(appSettings);
            }
        }
        // Temperatures are redrawn only if either unit changed since the last draw. Switching from
        // F to C redraws, while the same units skip the work.
        if (!appSettings.realmGet$temperature().equals(temperatureUnit) || !appSettings.realmGet$windSpeed().equals(windSpeedUnit)) {
            if (!presenter.isAds) {
                setDataTemperatureAndWindSpeed(appSettings);
            }
        }
        // With live wallpaper off, the bundled background is chosen only if weather exists, and
        // the top image is always cleared. With it on, the stored wallPaperUrl is reloaded, which
        // stays empty until setBackground has been called.
        if (!appSettings.realmGet$isLiveWallpaper()) {
            if (weatherEntity != null) {
                WeatherUtils.loadImageRes(context, BackgroundResolver.getBackgroundRes(weatherEntity.realmGet$currently().realmGet$icon()), backgroundCloneImage);
            }
            backgroundImage.setImageDrawable(null);
        } else {
            setBackground(wallPaperUrl);
        }
        updateLockIcon(appSettings);
    }

    @Override
    public void setLocationEnabled(boolean isEnable) {
        // INVISIBLE keeps the button's space in the layout, while GONE would let the neighbouring
        // views move.
        if (isEnable) {
            currentLocationButton.setVisibility(View.VISIBLE);
        } else {
            currentLocationButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            // After a refresh, a new message is queued while context is set. This gives a
            // repeating 30-minute cycle until onViewHidden, stopRefreshTimer or releaseResources
            // removes it.
            case refreshWhat:
                refreshWeather();
                if (context != null) {
                    setNextRefreshDelay(1_800_000);
                }
                // Returning false lets the Handler fall through to its own handleMessage, which
                // does nothing for a plain Handler.
                return false;
        }
        return false;
    }


    @Override
    public void onViewHidden() {
        // Only the refresh timer stops here. The minute clock receiver stays registered until
        // releaseResources.
        if (refreshHandler != null) {
            refreshHandler.removeMessages(refreshWhat);
        }
    }

    // Hides the 'lock to screen' label when true, shows it otherwise
    public void setLockAddressHidden(boolean hidden) {
        if (hidden) {
            lockAddressText.setVisibility(View.GONE);
        } else {
            lockAddressText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void releaseResources() {
        if (presenter != null) {
            presenter.detachView();
        }
        // stopRefreshTimer also cancels any sun/moon animation before the cards release their
        // resources.
        stopRefreshTimer();
        cancelChildTasks();
        try {
            // The receiver may already be unregistered, and the resulting exception is ignored.
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
        }

        super.releaseResources();
    }

    @Override
    public void showLoading() {
        WeatherUtils.showProgress(context, context.getString(R.string.lbl_loading_weather_data));
    }

    @Override
    public void hideRefreshIndicator() {
        // Clears only an active swipe spinner. A null layout or an idle spinner is left alone.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void initViews() {
        backgroundImage = rootView.findViewById(R.id.iv_background);
        backgroundCloneImage = rootView.findViewById(R.id.iv_background_clone);
        progressBar = rootView.findViewById(R.id.progress_bar);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_weather);
        hourlyDailyFrame = rootView.findViewById(R.id.fr_hourly_daily);
        detailsFrame = rootView.findViewById(R.id.fr_details);
        mapFrame = rootView.findViewById(R.id.fr_map);
        precipitationFrame = rootView.findViewById(R.id.fr_precipitation);
        windPressureFrame = rootView.findViewById(R.id.fr_wind_pressure);
        sunMoonFrame = rootView.findViewById(R.id.fr_sun_moon);

        lockIcon = rootView.findViewById(R.id.iv_lock_address);
        lockAddressText = rootView.findViewById(R.id.tv_lock_address);

        paddingTopView = rootView.findViewById(R.id.tv_padding_top);
        paddingBottomView = rootView.findViewById(R.id.tv_padding_bottom);

        addressTitle = rootView.findViewById(R.id.tv_title_address);

        admobContainer = rootView.findViewById(R.id.rl_admob_address);
        detailsContainer = rootView.findViewById(R.id.rl_details_address);

        hourTime = rootView.findViewById(R.id.tv_hour_time_address);

        summary = rootView.findViewById(R.id.tv_summary_address);
        maxTemperature = rootView.findViewById(R.id.tv_max_temperature_address);
        minTemperature = rootView.findViewById(R.id.tv_min_temperature_address);
        temperature = rootView.findViewById(R.id.tv_temperature_address);
        navigationMenu = rootView.findViewById(R.id.ll_navigation_menu);
        thumbnailImage = rootView.findViewById(R.id.iv_thumbnail_address);
        currentLocationButton = rootView.findViewById(R.id.btn_current_location);
        giftButton = rootView.findViewById(R.id.btn_gift_address);

        nativePageContainer = rootView.findViewById(R.id.ll_native_page_address);
        nativeContainer = rootView.findViewById(R.id.ll_native_address);

        menuContainer = rootView.findViewById(R.id.rl_menu_address);
        optionContainer = rootView.findViewById(R.id.rl_option_address);

        titleContainer = rootView.findViewById(R.id.ll_title_address);
        lockContainer = rootView.findViewById(R.id.ll_lock_address);
        clickLocationContainer = rootView.findViewById(R.id.ll_click_location_address);

        scrollView = rootView.findViewById(R.id.scroll_weather);
        // Selecting the title lets it run a marquee if its layout uses that ellipsize mode.
        addressTitle.setSelected(true);
        // The scroll view and both containers start hidden. setDataAddress and setWeatherData
        // reveal the ones that match the page mode.
        scrollView.setVisibility(View.GONE);

        admobContainer.setVisibility(View.GONE);
        detailsContainer.setVisibility(View.GONE);

        // The gift button appears only when the shared interstitial has already loaded.
        // setStateButtonGift can change this later.
        if (AdViews.interstitialAd != null && AdViews.interstitialAd.isLoaded()) {
            giftButton.setVisibility(View.VISIBLE);
        } else {
            giftButton.setVisibility(View.GONE);
        }


        WeatherUtils.loadImageRes(context, WeatherUtils.backgroundRes, backgroundCloneImage);

        // The lock-to-screen label is hidden once there are 4 or more non-ad addresses.
        setLockAddressHidden(WeatherUtils.addressCountWithoutAds >= 4);
        // mapOffset is already set by init at this point. updateBottomMargin then recomputes the
        // spacers with the banner height if a banner is showing.
        setPaddingHeights(0);
        updateBottomMargin();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.info("isNetworkConnect: " + DateFormatter.isNetworkConnected(context));
                // Without a network, the spinner is stopped and the listener is told through
                // onLocationDisabled instead of a refresh being tried.
                if (DateFormatter.isNetworkConnected(context)) {
                    refreshWeather();
                } else {
                    hideRefreshIndicator();
                    pageListener.onLocationDisabled();
                }
            }
        });
    }

    public String getAddress_id() {
        return address_id;
    }


    @Override
    public void setAddress(Address entity) {
        setDataAddress(entity);
    }

    @Override
    public void showLocationDetecting() {
        if (WeatherUtils.isGpsEnabled(context)) {
            this.pageListener.onCurrentLocationRequested();
        }
    }

    @SuppressLint("InflateParams")
    public void init() {
        Logger.info("onCreate");
        rootView = LayoutInflater.from(context).inflate(R.layout.view_weather_details, null);
        addView(rootView);

        // Read before initViews because setPaddingHeights inside initViews uses mapOffset.
        mapOffset = DataManager.getInstance().getLocalSource().getScreenHeight();
        initViews();

        currentLocationButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        navigationMenu.setOnClickListener(this);
        lockContainer.setOnClickListener(this);
        titleContainer.setOnClickListener(this);
        clickLocationContainer.setOnClickListener(this);

        registerTimeTickReceiver();
    }

    @Override
    public void setBackground(String url) {
        // The URL is kept even while live wallpaper is off, so applySettings can reload it later.
        wallPaperUrl = url;

        if (appSettings.realmGet$isLiveWallpaper()) {
            // The image loads into the top view with the bundled background as fallback. Only on
            // success is the same URL loaded into the clone view.
            WeatherUtils.loadImageWithCallback(context, wallPaperUrl, WeatherUtils.backgroundRes, backgroundImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // Settings can change while the download runs, so the flag is checked again
                    // before the clone is touched.
                    if (!appSettings.realmGet$isLiveWallpaper()) {
                        return;
                    }
                    WeatherUtils.loadImageWithCallback(context, wallPaperUrl, WeatherUtils.backgroundRes, backgroundCloneImage, null);
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    // Attach the native ad matching the current page mode
    public void refreshAddressView() {
        // Requires a non-null presenter. Only details mode adjusts the bottom margin for the banner.
        if (presenter.isAds) {
            AdManager.attachNativeAd(nativePageContainer, AdViews.nativeAd4);
        } else {
            AdManager.attachNativeAd(nativeContainer, AdViews.nativeAd1);
            updateBottomMargin();
        }
    }

    public void addDetailViews() {
        // Without weather nothing is added and detailsLoaded stays false, so the next scroll event
        // tries again. Each card is created once and updated after that.
        if (weatherEntity != null) {
            detailsLoaded = true;
            Logger.debug("Position: " + position);
            if (mapView == null) {
                mapView = new AddressMapView(context, pageListener, weatherEntity);
                mapFrame.addView(mapView);
            } else {
                mapView.setWeatherEntity(weatherEntity);
            }
            if (precipitationView == null) {
                precipitationView = new PrecipitationView(context, weatherEntity);
                precipitationFrame.addView(precipitationView);
            } else {
                precipitationView.setWeatherEntity(weatherEntity);
            }
            if (sunMoonView == null) {
                sunMoonView = new SunMoonAddressView(context, weatherEntity, appSettings);
                sunMoonFrame.addView(sunMoonView);
            } else {
                sunMoonView.setWeatherEntity(weatherEntity);
            }
        }
    }

    @Override
    public void setWeatherEntity(WeatherEntity entity) {
        // A null entity clears lastUpdated and hides the content. The presenter is then asked for
        // the stored entity, and a network refresh starts.
        if (entity == null) {
            lastUpdated = 0;
            scrollView.setVisibility(View.GONE);
            presenter.loadWeatherEntity();
            refreshWeather();
        } else {
            Logger.info("[" + position + "]: setWeatherEntity");

            // The background is updated for every non-null entity, even one that is not newer.
            setBackground(entity.realmGet$wallpaper_url());
            // Only a strictly newer stamp redraws. With lastUpdated at 1000, an entity stamped
            // 1000 changes only the title, while one stamped 1200 redraws the page and moves
            // lastUpdated to 1200.
            if (lastUpdated < entity.realmGet$updated()) {
                lastUpdated = entity.realmGet$updated();
                weatherEntity = entity;
                setWeatherData(entity);
                hideLoading();
                // Cards that were already added are refreshed here, since no scroll event may
                // follow this update.
                if (detailsLoaded) {
                    addDetailViews();
                }
            } else {
                if (entity.realmGet$addressFormatted() != null && !entity.realmGet$addressFormatted().equals(addressTitle.getText().toString().trim())) {
                    addressTitle.setText(entity.realmGet$addressFormatted());
                }
            }
        }
    }

    public void refreshWeather() {
        // address_id must be non-null, which loadAddress ensures. An empty id or no network just
        // stops the swipe spinner.
        if (!address_id.isEmpty() && WeatherUtils.isNetworkConnected(context)) {
            if (presenter != null) {
                presenter.refreshWeather();
            }
        } else {
            hideRefreshIndicator();
        }
    }

    public void stopRefreshTimer() {
        if (sunMoonView != null) {
            sunMoonView.cancelAnimation();
        }
        if (refreshHandler != null) {
            refreshHandler.removeMessages(refreshWhat);
        }
    }

    @Override
    public void onClick(View view) {
        // The title and the location row both open my locations.
        switch (view.getId()) {
            case R.id.ll_click_location_address:
                if (pageListener != null) {
                    pageListener.openMyLocations();
                }
                break;
            case R.id.ll_navigation_menu:
                if (pageListener != null) {
                    pageListener.openNavigationMenu();
                }
                break;
            case R.id.ll_title_address:
                if (pageListener != null) {
                    pageListener.openMyLocations();
                }
                break;
            case R.id.btn_current_location:
                if (pageListener != null) {
                    pageListener.onCurrentLocationRequested();
                }
                break;
            case R.id.ll_lock_address:
                if (appSettings != null) {
                    // With lock screen on, the user must confirm before it turns off. With it off,
                    // a missing overlay permission is sent to the listener, and otherwise the lock
                    // screen turns on with a toast.
                    if (appSettings.realmGet$isLockScreen()) {
                        showLockScreenDialog();
                    } else {
                        // Unlike the other branches, this one calls pageListener without a null
                        // check.
                        if (!PermissionHelper.getInstance().hasLockScreenPermission(context)) {
                            this.pageListener.onOverlayPermissionRequested();
                        } else {
                            Toast.makeText(context, context.getString(R.string.msg_lock_screen_on), Toast.LENGTH_LONG).show();
                            turnOnLockScreen();
                        }
                    }
                }
                break;
            case R.id.btn_gift_address:
                if (pageListener != null) {
                    pageListener.onGiftClicked();
                }
                break;
        }
    }

    /**
     * Updates only the position shown in log lines. The presenter keeps the position given in
     * loadAddress.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setStateButtonGift(boolean visible) {
       // Any exception while setting visibility is ignored.
       try {
           if (visible) {
               giftButton.setVisibility(View.VISIBLE);
           } else {
               giftButton.setVisibility(View.GONE);
           }
       } catch (Exception e) {
       }
    }

    public void setFragmentListener(AddressFragmentListener pageListener){
       // Cards built before this call got the earlier listener in their constructors. Only later
       // calls made through this field use the new one.
       this.pageListener = pageListener;
    }
}

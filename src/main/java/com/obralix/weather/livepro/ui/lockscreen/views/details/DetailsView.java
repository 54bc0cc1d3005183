/*
 * Fills the lock screen's scrolling details page from an already inflated root view. The
 * constructor runs init, which first reads the screen height and then looks up every child view,
 * hides the scroll content and the ad containers, and sizes the top spacer. bindWeather shows the
 * scroll content and fills the header and five subviews. It creates each subview on the first call
 * and feeds new weather to it on later calls. setDataTemperatureAndWindSpeed renders the three
 * temperature texts in the chosen unit. releaseResources empties the containers, releases the
 * subviews and clears context and weather, after which bindWeather and the temperature rendering
 * do nothing.
 */
package com.obralix.weather.livepro.ui.lockscreen.views.details;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.utility.DateFormatter;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.ui.base.BaseCustomView;
import com.obralix.weather.livepro.ui.custom.CustomScrollView;
import com.obralix.weather.livepro.ui.lockscreen.LockScreenCallback;
import com.obralix.weather.livepro.ui.main.address.ForecastView;
import com.obralix.weather.livepro.ui.main.address.PrecipitationView;
import com.obralix.weather.livepro.ui.main.address.SunMoonAddressView;
import com.obralix.weather.livepro.ui.main.address.WindPressureAddressView;
import com.obralix.weather.livepro.util.AdManager;
import com.obralix.weather.livepro.util.AdViews;
import com.obralix.weather.livepro.util.BackgroundResolver;
import com.obralix.weather.livepro.util.DisplayUtils;
import com.obralix.weather.livepro.util.WeatherUtils;

public class DetailsView extends BaseCustomView {
    /**
     * Screen height in pixels, read in init before initViews. adjustScrollHeight subtracts the
     * header and banner heights from it.
     */
    private int screenHeight = 0;
    /* LOAD VIEW */
    private View rootView;
    private Context context;

    /* LOAD DATA */
    private WeatherEntity weather;
    private LockScreenCallback listener;
    /**
     * Pixel height added to the spacer. loadNavBarHeight fills it during initViews.
     */
    private int navigationBarHeight = 0;

    /* INIT VIEW */
    private FrameLayout hourlyDailyContainer;
    private FrameLayout detailsContainer;
    private FrameLayout precipitationContainer;
    private FrameLayout windPressureContainer;
    private FrameLayout sunMoonContainer;
    private TextView titleText, summaryText;
    private ImageView backgroundImage, thumbnailImage;
    /**
     * Stays GONE until a bindWeather call with non-null weather makes it visible.
     */
    public CustomScrollView scrollView;
    private TextView temperatureText;
    private TextView maxTempText;
    private TextView minTempText;
    private TextView paddingTopText;
    private ViewGroup nativeAdContainer;
    private ViewGroup bannerContainer;

    /**
     * Each subview is null until the first successful bindWeather creates it and adds it to its
     * container. Later binds only push new data, so each container receives at most one subview.
     */
    private ForecastView hourlyView;
    /**
     * Written with its full package name because this class has the same simple name, DetailsView.
     */
    private com.obralix.weather.livepro.ui.main.address.DetailsView detailsView;
    private PrecipitationView precipitationView;
    private WindPressureAddressView windPressureView;
    private SunMoonAddressView sunMoonView;


    public DetailsView(Context context, View rootView, LockScreenCallback listener) {
        super(context);
        this.context = context;
        this.rootView = rootView;
        this.listener = listener;
        // init has to run here because every view field used by the other methods is assigned
        // during it.
        init();
    }

    /**
     * Top padding pushes the scroll content below the visible header. Height = screen - (60sdp +
     * banner + 135sdp) + navigationBarHeight. For example, a 1920px screen with 180px, 150px,
     * 405px and a 126px bar gives 1920 - 735 + 126 = 1311px.
     */
    private void adjustScrollHeight(int bannerHeight) {
        int sumHeight = getContext().getResources().getDimensionPixelSize(R.dimen._60sdp) + bannerHeight + getContext().getResources().getDimensionPixelSize(R.dimen._135sdp);
        paddingTopText.setHeight((screenHeight - sumHeight) + navigationBarHeight);
    }

    private void updateBanner() {
        // The banner is attached and counted as 50dp only when it exists and is visible. Otherwise
        // the spacer is sized as if there were no banner.
        if (AdViews.bannerAd3 != null && AdViews.bannerAd3.getVisibility() == View.VISIBLE) {
            AdManager.attachBannerAd(bannerContainer, AdViews.bannerAd3);
            adjustScrollHeight(DateFormatter.dpToPx(context, 50));
        } else {
            adjustScrollHeight(0);
        }
    }

    /**
     * navigationBarHeight stays 0 when the device reports no navigation bar, so it adds nothing to
     * the padding.
     */
    private void loadNavBarHeight() {
        if (WeatherUtils.hasNavigationBar(context.getResources())) {
            navigationBarHeight = WeatherUtils.getNavigationBarHeight(context);
        }
    }

    @Override
    public void onViewReady() {

    }

    public void bindWeather(AppSettings settings, WeatherEntity weather) {
        // Stored before setDataTemperatureAndWindSpeed runs, which returns early while weather is
        // null.
        this.weather = weather;
        // Nothing is drawn when weather is null, or when releaseResources has already cleared
        // context.
        if (weather != null && context != null) {
            // Attaches the shared native ad from AdViews.nativeAd3 into this page's container on
            // every bind.
            hideNativeAd();
            scrollView.setVisibility(View.VISIBLE);
            titleText.setText(weather.realmGet$addressFormatted());
            if (hourlyView == null) {
                hourlyView = new ForecastView(context, null, weather, settings);
                hourlyView.hideArrows();
                hourlyDailyContainer.addView(hourlyView);
            } else {
                hourlyView.setWeatherEntity(weather);
            }
            if (detailsView == null) {
                detailsView = new com.obralix.weather.livepro.ui.main.address.DetailsView(context, weather, settings);
                detailsContainer.addView(detailsView);
            } else {
                detailsView.setWeatherEntity(weather);
            }
            if (precipitationView == null) {
                precipitationView = new PrecipitationView(context, weather);
                precipitationContainer.addView(precipitationView);
            } else {
                precipitationView.setWeatherEntity(weather);
            }
            if (windPressureView == null) {
                windPressureView = new WindPressureAddressView(context, weather, settings);
                windPressureContainer.addView(windPressureView);
            } else {
                // When the subviews are reused, only the wind/pressure subview receives the new
                // settings. The hourly and details subviews keep the settings they were created
                // with.
                windPressureView.setAppSettings(settings);
                windPressureView.setWeatherEntity(weather);
            }
            if (sunMoonView == null) {
                sunMoonView = new SunMoonAddressView(context, weather, settings);
                sunMoonContainer.addView(sunMoonView);
            } else {
                sunMoonView.setWeatherEntity(weather);
            }
            // Reads the current conditions, so weather.currently must be non-null at this point.
            summaryText.setText(WeatherUtils.getConditionText(weather.realmGet$currently().realmGet$summary(), context));
            thumbnailImage.setImageResource(WeatherUtils.getWeatherIconRes(
                    weather.realmGet$currently().realmGet$icon(), false
            ));
            // Each bind replaces the previous listener. Reaching the bottom starts the sun/moon
            // progress animation from 0, but only while that view reports that it is idle.
            scrollView.setScrollListener(new CustomScrollView.ScrollListener() {
                @Override
                public void onScrollChanged(int l, int t, int oldl, int oldt) {

                }

                @Override
                public void onBottomReached() {
                    if (sunMoonView != null && sunMoonView.isIdle()) {
                        sunMoonView.animateProgress(0);
                    }
                }

                @Override
                public void onTopReached() {

                }
            });
            // Runs after the subviews exist and fills the three temperature texts from the weather
            // stored above.
            setDataTemperatureAndWindSpeed(settings);
            // In live-wallpaper mode, the wallpaper URL is loaded with the icon-based background
            // resource passed alongside it. Otherwise, including when settings is null, only that
            // resource is loaded.
            if (settings != null && settings.realmGet$isLiveWallpaper()) {
                WeatherUtils.loadImage(context, backgroundImage,
                        weather.realmGet$wallpaper_url(), BackgroundResolver.getBackgroundRes(weather.realmGet$currently().realmGet$icon()));
            } else {
                WeatherUtils.loadImageRes(context, BackgroundResolver.getBackgroundRes(weather.realmGet$currently().realmGet$icon()), backgroundImage);
            }
        }
    }

    @Override
    public void onViewHidden() {

    }

    @Override
    public void releaseResources() {
        // The ad views come from static AdViews fields, so removing them here detaches them from
        // this page's view hierarchy.
        nativeAdContainer.removeAllViews();
        bannerContainer.removeAllViews();
        destroySubviews();
        context = null;
        weather = null;
        super.releaseResources();
    }

    @Override
    protected void initViews() {
        hourlyDailyContainer = (FrameLayout) rootView.findViewById(R.id.fr_hourly_daily_lock_screen);
        detailsContainer = (FrameLayout) rootView.findViewById(R.id.fr_details_lock_screen);
        precipitationContainer = (FrameLayout) rootView.findViewById(R.id.fr_precipitation_lock_screen);
        windPressureContainer = (FrameLayout) rootView.findViewById(R.id.fr_wind_pressure_lock_screen);
        sunMoonContainer = (FrameLayout) rootView.findViewById(R.id.fr_sun_moon_lock_screen);
        nativeAdContainer = (ViewGroup) rootView.findViewById(R.id.ll_native_details_lock);
        bannerContainer = (ViewGroup) rootView.findViewById(R.id.ll_view_banner_bottom);
        titleText = (TextView) rootView.findViewById(R.id.tv_title_details_lock);
        // Selecting the title lets it scroll when its layout uses marquee ellipsizing.
        titleText.setSelected(true);
        backgroundImage = (ImageView) rootView.findViewById(R.id.iv_background);
        thumbnailImage = (ImageView) rootView.findViewById(R.id.iv_thumbnail_address);
        paddingTopText = (TextView) rootView.findViewById(R.id.tv_padding_top_lock);
        summaryText = (TextView) rootView.findViewById(R.id.tv_summary_address);
        maxTempText = (TextView) rootView.findViewById(R.id.tv_max_temperature_address);
        minTempText = (TextView) rootView.findViewById(R.id.tv_min_temperature_address);
        temperatureText = (TextView) rootView.findViewById(R.id.tv_temperature_address);
        scrollView = (CustomScrollView) rootView.findViewById(R.id.scroll_weather);
        // All page content starts hidden. bindWeather is what makes the scroll view visible.
        scrollView.setVisibility(View.GONE);
        bannerContainer.setVisibility(View.GONE);
        nativeAdContainer.setVisibility(View.GONE);
        // Must run before adjustScrollHeight, which adds navigationBarHeight to the padding.
        loadNavBarHeight();
        // Sizes the spacer with no banner first. updateBanner then resizes it, using the banner
        // height when a visible banner is attached.
        adjustScrollHeight(0);
        updateBanner();
    }

    public void init() {
        // The screen height must be read before initViews, because its adjustScrollHeight calls
        // use it. If it were read later, the spacer would be computed from 0.
        screenHeight = DisplayUtils.getScreenHeight(context);
        initViews();
    }

    public void hideNativeAd() {
        AdManager.attachNativeAd(nativeAdContainer, AdViews.nativeAd3);
    }

    /**
     * Releases each existing subview but leaves the fields set.
     */
    private void destroySubviews() {
        if (hourlyView != null)
            hourlyView.releaseResources();
        if (detailsView != null)
            detailsView.releaseResources();
        if (precipitationView != null)
            precipitationView.releaseResources();
        if (windPressureView != null)
            windPressureView.releaseResources();
        if (sunMoonView != null)
            sunMoonView.releaseResources();
    }

    /**
     * Temperatures in the entity are treated as Fahrenheit: the C branch converts them with
     * fahrenheitToCelsius before rounding, and the F branch only rounds them. Any other unit
     * string leaves the texts unchanged. Today's max and min come from daily entry 0, so that list
     * must be non-empty. Math.round rounds halves upward, so 71.5 gives 72 and -3.5 gives -3.
     */
    public void setDataTemperatureAndWindSpeed(AppSettings settings) {
        if (weather == null || settings == null)
            return;
        if (settings.realmGet$temperature().equals("C")) {
            long temp = Math.round(WeatherUtils.fahrenheitToCelsius(
                    weather.realmGet$currently().realmGet$temperature()
            ));
            long tMax = Math.round(
                    WeatherUtils.fahrenheitToCelsius(weather.realmGet$daily().realmGet$data().get(0).realmGet$temperatureMax())
            );

            long tMin = Math.round(
                    WeatherUtils.fahrenheitToCelsius(weather.realmGet$daily().realmGet$data().get(0).realmGet$temperatureMin())
            );

            maxTempText.setText(WeatherUtils.padNumber(tMax) + "°");
            minTempText.setText(WeatherUtils.padNumber(tMin) + "°");
            temperatureText.setText(WeatherUtils.padNumber(temp) + "°");
        }
        if (settings.realmGet$temperature().equals("F")) {
            long temp = Math.round(weather.realmGet$currently().realmGet$temperature());
            long tMax = Math.round(weather.realmGet$daily().realmGet$data().get(0).realmGet$temperatureMax());
            long tMin = Math.round(weather.realmGet$daily().realmGet$data().get(0).realmGet$temperatureMin());

            maxTempText.setText(WeatherUtils.padNumber(tMax) + "°");
            minTempText.setText(WeatherUtils.padNumber(tMin) + "°");
            temperatureText.setText(WeatherUtils.padNumber(temp) + "°");
        }
    }
}

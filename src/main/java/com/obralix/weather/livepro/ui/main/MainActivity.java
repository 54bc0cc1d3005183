/*
 * Runs the app's main screen: a drawer holding a NavigationView, and a swipeable pager with one
 * WeatherDetailsView per saved address. MainPresenter loads the addresses and hands them to
 * showAddresses. That method refills the list, keeps the cached views whose ids are still listed,
 * rebuilds the AddressPagerAdapter and then creates the remaining views one at a time in 200 ms
 * steps. With several addresses the pager has an extra page at each end, so address i sits at page
 * i+1, and landing on an end page jumps back to a real page, which gives wrap-around paging. The
 * stopped and destroyed flags gate preloading and the deferred address reload. locationChecking
 * and locationPending carry a location request across dialogs, permission results, settings
 * screens and connectivity broadcasts.
 */
package com.obralix.weather.livepro.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.DateFormatter;
import com.utility.Logger;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.receivers.PhoneStateReceiver;
import com.obralix.weather.livepro.services.LocationService;
import com.obralix.weather.livepro.services.notifications.ongoing.OngoingNotificationService;
import com.obralix.weather.livepro.ui.base.BaseActivity;
import com.obralix.weather.livepro.ui.navigation.NavigationView;
import com.obralix.weather.livepro.ui.custom.CirclePageIndicator;
import com.obralix.weather.livepro.ui.custom.CustomViewPager;
import com.obralix.weather.livepro.ui.daily.DailyActivity;
import com.obralix.weather.livepro.ui.hourly.HourlyActivity;
import com.obralix.weather.livepro.ui.main.adapter.AddressPagerAdapter;
import com.obralix.weather.livepro.ui.main.weather.AddressFragmentListener;
import com.obralix.weather.livepro.ui.main.weather.WeatherDetailsView;
import com.obralix.weather.livepro.ui.map.MapActivity;
import com.obralix.weather.livepro.ui.mylocation.MyLocationActivity;
import com.obralix.weather.livepro.util.AdManager;
import com.obralix.weather.livepro.util.AdViews;
import com.obralix.weather.livepro.util.ConfigManager;
import com.obralix.weather.livepro.util.DisplayUtils;
import com.obralix.weather.livepro.util.LockScreenController;
import com.obralix.weather.livepro.util.WeatherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the presenter's MainView and as the listener handed to the navigation view, the pager
 * adapter and every WeatherDetailsView, so their callbacks arrive in the overridden methods below.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, MainView {

    private Context context;
    private DrawerLayout drawerLayout;
    private CustomViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private FrameLayout splashLayout;
    private FrameLayout navigationContainer;
    private LinearLayout adContainer;

    private AddressPagerAdapter pagerAdapter;
    private NavigationView navigationView;
    private MainPresenter presenter;
    private Handler handler;
    private Runnable reloadRunnable;

    /**
     * Real pages are cached under their plain address id and the two end copies under "first_" or
     * "last_" plus an id. The adapter receives this map at construction and again through
     * setWeatherFragments, and mergeWeatherFragments replaces the whole map object.
     */
    private Map<String, WeatherDetailsView> weatherFragments = new HashMap<>();
    /**
     * Refilled in place by showAddresses, never reassigned, and passed to each new
     * AddressPagerAdapter.
     */
    private ArrayList<Address> addresses = new ArrayList<>();

    /**
     * Set by onStop and releaseResources and cleared only in onRestart. While it is set,
     * showAddresses defers its work and the preload steps do nothing.
     */
    private volatile boolean stopped = false;
    /**
     * Set only by releaseResources and never cleared. It stops new preload chains and the delayed
     * address reload posted from onResume.
     */
    private volatile boolean destroyed = false;
    /**
     * True from onCurrentLocationRequested until hideLoading, a dialog's cancel button or a return
     * from location settings with GPS still off clears it. While it is true, page reloads are
     * skipped and a regained connection restarts detection.
     */
    private boolean locationChecking = false;
    /**
     * Set by showLocationError so that the permission result and connectivity changes can continue
     * the failed location request. It is cleared on permission denial, on either dialog's cancel
     * button, or when GPS is still off after returning from settings.
     */
    private boolean locationPending = false;
    /**
     * Records that addresses arrived while the screen was stopped. onResume then asks the
     * presenter to reload them instead of using the discarded list.
     */
    private boolean pendingAddressUpdate = false;
    /**
     * Stays -1 until onPageSelected runs for the first time, and is then the pager index, end
     * pages included.
     */
    private int currentPage = -1;
    /**
     * The address name that a navigation broadcast asked for while an address update was deferred.
     * restorePendingNavigation consumes it after the pager is rebuilt, and the empty string means
     * nothing is waiting.
     */
    private String pendingAddressName = "";

    /**
     * Kept so that onLocationDisabled can skip building a second dialog while one is showing, and
     * so that connectivityReceiver can dismiss it once the network returns.
     */
    private MaterialDialog networkDialog;
    /**
     * Kept so that showLocationDialog does not stack a second location prompt on one that is still
     * showing.
     */
    private MaterialDialog locationDialog;

    /**
     * Set to null by exitRunnable after a confirmed exit, which is why onDestroy checks it before
     * removing callbacks.
     */
    private Handler exitHandler = new Handler();
    /**
     * Polls every 100 ms until ExitHelper reports the exit as confirmed, then resets that flag and
     * finishes. Until then it keeps rescheduling itself, unless onDestroy removes it. Afterwards
     * both exitRunnable and exitHandler are null.
     */
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            if (com.obralix.lib.ExitHelper.isExitConfirmed()) {
                com.obralix.lib.ExitHelper.setExitConfirmed(false);
                exitHandler.removeCallbacks(exitRunnable);
                exitRunnable = null;
                exitHandler = null;
                finish();
            } else {
                exitHandler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;
        presenter = new MainPresenter();
        // The presenter must be attached before refreshLocationState, which calls
        // presenter.loadAddresses.
        presenter.attachView(this);
        DateFormatter.init(context);

        // initViews must run first, because initNavigationView writes to splashLayout and
        // navigationContainer.
        initViews();
        initNavigationView();
        refreshLocationState();
        // Any address name passed in the launch intent is applied 150 ms later. If no addresses
        // have been loaded by then, navigateToAddress finds no match and the page stays where it
        // is.
        handleIntentExtras();
        WeatherUtils.chooseRandomBackground();
        sendWidgetRefresh();

        try {
            // navigationReceiver takes "RECEIVER_APPLICATION" broadcasts carrying an action extra,
            // and connectivityReceiver takes network changes. A failure to register is swallowed,
            // and onDestroy unregisters both inside its own try block.
            registerReceiver(navigationReceiver, new IntentFilter("RECEIVER_APPLICATION"));
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception ex) {

        }

        registerPhoneStateReceiver();
        startService(new Intent(context, LocationService.class));
        initLibrary();
        DataManager.getInstance().getLocalSource().saveScreenHeight(DisplayUtils.getScreenHeight(context));
    }

    /**
     * Does anything only when phone-state permission is held. Exceptions from the unregister
     * attempt and from the registration are swallowed separately, so a failed unregister never
     * blocks the registration that follows.
     */
    private void registerPhoneStateReceiver() {
        if (ConfigManager.getInstance().hasPhoneStatePermission(context)) {
            try {
                PhoneStateReceiver receiver = new PhoneStateReceiver();
                unregisterReceiver(receiver);
            } catch (Exception ex) {

            }

            try {
                PhoneStateReceiver receiver = new PhoneStateReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action.PHONE_STATE");
                registerReceiver(receiver, intentFilter);
            } catch (Exception ex) {

            }
        }
    }

    private void sendWidgetRefresh() {
        Intent updateIntent = new Intent("WIDGET_REFRESH");
        context.sendBroadcast(updateIntent);
    }

    /**
     * A failure inside LibInitializer is logged and not rethrown, so onCreate still saves the
     * screen height afterwards.
     */
    private void initLibrary() {
        try {
            com.obralix.lib.LibInitializer.init(this);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // main view
        viewPager = (CustomViewPager) findViewById(R.id.view_pager_addresses);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.circle_page_indicator);
        splashLayout = (FrameLayout) findViewById(R.id.fr_splash);
        navigationContainer = (FrameLayout) findViewById(R.id.fr_navigation_menu);
        adContainer = (LinearLayout) findViewById(R.id.ll_adview_banner);
    }

    /**
     * Builds the exit confirmation with a native ad slot and a "never show again" checkbox.
     * onBackPressed skips this dialog and finishes directly once the EXIT_APP_SEL preference is
     * true.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);
        View view = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
        LinearLayout adLayout = (LinearLayout) view.findViewById(R.id.ll_ads_container_exit);
        AdManager.attachNativeAd(adLayout, AdViews.nativeAd5);
        CheckBox chkNeverShow = (CheckBox) view.findViewById(R.id.cb_never_show_again);
        chkNeverShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is written on every toggle, even if the user then answers No, so
                // a checked box already suppresses the dialog on later back presses.
                SharedPreferences preferences = getSharedPreferences("EXIT_APP_PREF", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("EXIT_APP_SEL", isChecked);
                editor.apply();
            }
        });

        builder.setView(view);
        builder.setPositiveButton(R.string.msg_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Resources are released first, and finish runs 150 ms later on a new Handler.
                // onDestroy calls releaseResources again, which then finds the map empty and the
                // presenter and navigation view already null.
                releaseResources();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 150);
            }
        });
        builder.setNegativeButton(R.string.msg_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        try {
            // A failure to show the dialog is logged rather than propagated out of the back press.
            builder.show();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Does nothing when the presenter reports location as disabled. Otherwise it shows the
     * "detecting location" loader, which stays up until hideLoading, and asks LocationService to
     * run its DETECT_CURRENT_LOCATION action.
     */
    private void startLocationService() {
        if (presenter.isLocationEnabled()) {
            showDetectingLocation();
            Intent service = new Intent(context, LocationService.class);
            service.setAction("DETECT_CURRENT_LOCATION");
            startService(service);
        }
    }

    /**
     * With two or more addresses it moves to page 1, the first real address, and then applies any
     * waiting name. The name is cleared even when no address matches it, so a stale request is not
     * retried. With zero or one address nothing moves and the name is kept.
     */
    private void restorePendingNavigation() {
        if (viewPager != null && addresses.size() > 1) {
            try {
                setCurrentPage(1, false);

                if (!pendingAddressName.isEmpty()) {
                    Logger.debug("address_navigate: " + pendingAddressName);
                    navigateToAddress(pendingAddressName);
                    refreshCurrentAddress();
                    pendingAddressName = "";
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    private void setupPageListener() {
        // The listener is set on the indicator, which has been bound to the pager in setupPager.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageSelected(final int position) {
                // currentPage is updated before the delayed work is posted, so scheduleReload can
                // later tell whether the user has already moved on.
                currentPage = position;
                final int pageCount = viewPager.getAdapter().getCount();
                final int lastIndex = pageCount - 1;

                // jump from the edge copies back to the real pages
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example with 3 addresses and 5 pages (lastIndex 4): landing on page 0
                        // jumps to page 3, the last real address, and landing on page 4 jumps to
                        // page 1. Both jumps are non-smooth and run after 300 ms.
                        if (position == 0 && addresses.size() > 1) {
                            setCurrentPage(lastIndex - 1, false);
                        } else if (position == lastIndex && addresses.size() > 1) {
                            setCurrentPage(1, false);
                        }
                    }
                }, 300);

                scheduleReload(position, lastIndex);
                refreshCurrentAddress();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
        });
    }

    /**
     * Called from showAddresses and checkLanguageChange. Each call builds a fresh adapter from the
     * current list and map, rebinds the indicator and listener, restores any pending navigation
     * and starts a new preload chain. Any exception in these steps is swallowed.
     */
    private void setupPager() {
        try {
            pagerAdapter = new AddressPagerAdapter(getSupportFragmentManager(), context, addresses, weatherFragments, this);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
            // The radius is 3 dp converted to pixels, for example 6 px at density 2.0 or 9 px at
            // density 3.0.
            pageIndicator.setRadius(3 * getResources().getDisplayMetrics().density);
            pageIndicator.setClickable(false);
            setupPageListener();
            restorePendingNavigation();
            // The chain starts at list index 1 and runs one step every 200 ms; see
            // preloadFragments.
            preloadFragments(1);
        } catch (Exception ex) {

        }
    }

    /**
     * Moves each view whose plain id is still listed into a new map and removes it from the old
     * one. That removal keeps releaseWeatherFragments from releasing views that remain in use.
     * Example: old keys {A, B, first_A}, new list [A] gives a new map {A}, while B and first_A are
     * released. The prefixed end copies are rebuilt later by ensureEdgeFragments.
     */
    private void mergeWeatherFragments() {
        // Merge all old existing key-values with new addresses list
        Map<String, WeatherDetailsView> updatedMap = new HashMap<>();
        for (int i = 0; i < addresses.size(); i++) {
            if (weatherFragments.containsKey(addresses.get(i).realmGet$id())) {
                updatedMap.put(addresses.get(i).realmGet$id(), weatherFragments.get(addresses.get(i).realmGet$id()));
                weatherFragments.remove(addresses.get(i).realmGet$id());
            }
        }
        releaseWeatherFragments();
        weatherFragments = updatedMap;
    }

    /**
     * Releases every view still left in the current map but does not clear it.
     * mergeWeatherFragments replaces the map right afterwards.
     */
    private void releaseWeatherFragments() {
        // release all WeatherDetailsViews
        for (Map.Entry<String, WeatherDetailsView> entry : weatherFragments.entrySet()) {
            WeatherDetailsView view = weatherFragments.get(entry.getKey());
            view.releaseResources();
            Logger.log("Key: " + entry.getKey());
        }
    }

    /**
     * Creates the two end-page views only when the adapter has more than one page and the screen
     * is not stopped. Each is keyed by a prefix plus the id the adapter reports for that page, so
     * repeated calls from every preload step build each copy once. The lock label is hidden when
     * addressCountWithoutAds is 4 or more and shown at 3 or fewer.
     */
    private void ensureEdgeFragments() {
        // load left and right fragments
        if (!stopped && pagerAdapter.getCount() > 1) {
            final String firstAddress = "first_" + pagerAdapter.getAddressId(0);
            if (!weatherFragments.containsKey(firstAddress)) {
                WeatherDetailsView firstView = new WeatherDetailsView(context, this);
                firstView.loadAddress(0, pagerAdapter.getAddressId(0));
                if (WeatherUtils.addressCountWithoutAds >= 4) {
                    firstView.setLockAddressHidden(true);
                } else {
                    firstView.setLockAddressHidden(false);
                }
                weatherFragments.put(firstAddress, firstView);
                Logger.debug(firstAddress);
            }

            int lastPageNumber = pagerAdapter.getCount() - 1;
            final String lastAddress = "last_" + pagerAdapter.getAddressId(lastPageNumber);
            if (!weatherFragments.containsKey(lastAddress)) {
                WeatherDetailsView lastView = new WeatherDetailsView(context, this);
                lastView.loadAddress(pagerAdapter.getCount() - 1, pagerAdapter.getAddressId(pagerAdapter.getCount() - 1));
                if (WeatherUtils.addressCountWithoutAds >= 4) {
                    lastView.setLockAddressHidden(true);
                } else {
                    lastView.setLockAddressHidden(false);
                }
                weatherFragments.put(lastAddress, lastView);
                Logger.debug(lastAddress);
            }
        }
    }

    /**
     * Starts polling for the exit prompt's confirmation after 100 ms; exitRunnable then keeps
     * checking on its own schedule.
     */
    private void scheduleExit() {
        exitHandler.postDelayed(exitRunnable, 100);
    }

    /**
     * WeatherUtils.lastDisplayLanguage holds the display language seen on the last resume. Empty
     * means none yet, so the first resume never rebuilds. onResume stores the current language
     * after this check.
     */
    private void checkLanguageChange() {
        // check if language settings have changed
        if (!WeatherUtils.lastDisplayLanguage.isEmpty() && !(Locale.getDefault().getDisplayLanguage().equals(WeatherUtils.lastDisplayLanguage))) {
            setupPager();
            WeatherUtils.lastDisplayLanguage = Locale.getDefault().getDisplayLanguage();
        }
    }

    /**
     * Both flags are set first, so a preload step or the delayed reload from onResume that fires
     * later does nothing and never reaches the presenter after it has been set to null. A repeat
     * call only runs DataManager.release again, because the map is then empty and the other fields
     * are null.
     */
    private void releaseResources() {
        destroyed = true;
        stopped = true;

        if (weatherFragments != null && !weatherFragments.isEmpty()) {
            for (String s : weatherFragments.keySet()) {
                WeatherDetailsView detailsView = weatherFragments.get(s);
                detailsView.releaseResources();
            }
            weatherFragments.clear();
        }

        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }

        if (navigationView != null) {
            navigationView.releaseResources();
            navigationView = null;
        }

        DataManager.getInstance().release();
    }

    /**
     * One step per 200 ms: ensure the end views, load list index position if it exists, then
     * schedule position + 1. Example with 3 addresses starting at 1: steps 1 and 2 each load a
     * view, step 3 finds 3 > 2 and ends the chain. Nothing is scheduled with an empty list or
     * after destruction, and a step that fires while stopped ends the chain.
     */
    private void preloadFragments(final int position) {
        if (addresses.size() >= 1 && !destroyed) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!stopped) {
                        ensureEdgeFragments();
                        if (position <= addresses.size() - 1) {
                            loadFragment(position);
                        }
                        if (position <= addresses.size() - 1) {
                            preloadFragments(position + 1);
                        }
                    }
                }
            }, 200);
        }
    }

    /**
     * Debounces reloads. Each call cancels the still-pending runnable and posts a new one for 1 s
     * later. That runnable reloads only if the page is still the current one, is not an end page
     * and no location check is running. Example: swiping through pages 1, 2 and 3 within a second
     * reloads only page 3.
     */
    private void scheduleReload(final int position, final int lastPageIndex) {
        if (handler == null) {
            handler = new Handler();
        }
        if (reloadRunnable != null) {
            handler.removeCallbacks(reloadRunnable);
        }
        reloadRunnable = new Runnable() {
            @Override
            public void run() {
                if (pagerAdapter != null) {
                    try {
                        if (position != 0 && position != lastPageIndex && !locationChecking) {
                            if (position == currentPage) {
                                pagerAdapter.reloadData(position);
                            }
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            }
        };
        handler.postDelayed(reloadRunnable, 1000);
    }

    /**
     * Builds a view for the address at list index position only if its id has no cached view yet,
     * then hands the updated map to the adapter. An index out of range throws inside the try and
     * is only logged.
     */
    private void loadFragment(int position) {
        try {
            if (!stopped && !weatherFragments.containsKey(addresses.get(position).realmGet$id())) {
                Logger.debug("AddressID: " + addresses.get(position).realmGet$id());
                WeatherDetailsView addressView = new WeatherDetailsView(context, this);
                addressView.loadAddress(position, addresses.get(position).realmGet$id());
                // Same threshold as the edge views.
                if (WeatherUtils.addressCountWithoutAds >= 4) {
                    addressView.setLockAddressHidden(true);
                } else {
                    addressView.setLockAddressHidden(false);
                }
                weatherFragments.put(addresses.get(position).realmGet$id(), addressView);
                pagerAdapter.setWeatherFragments(weatherFragments);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Applies to every cached view, end copies included. Views created later still take the
     * addressCountWithoutAds threshold instead.
     */
    private void setAllLockAddressHidden(boolean hidden) {
        for (Map.Entry<String, WeatherDetailsView> entry : weatherFragments.entrySet()) {
            if (weatherFragments.get(entry.getKey()) != null) {
                weatherFragments.get(entry.getKey()).setLockAddressHidden(hidden);
            }
        }
    }

    /**
     * Matches formattedAddress exactly and stops at the first hit. Example: list [X, Y, Z] with
     * name Y gives i = 1 and page 2, and a single address gives page 0. With no match or a null
     * name nothing moves, and an exception on one entry is logged before the loop moves on to the
     * next.
     */
    private void navigateToAddress(String address) {
        for (int i = 0, size = addresses.size(); i < size; i++) {
            try {
                if (addresses.get(i).realmGet$formattedAddress().equals(address)) {
                    if (addresses.size() > 1) { // size = 1 - no need to adjust position
                        setCurrentPage(i + 1, false);
                    } else {
                        setCurrentPage(i, false);
                    }
                    pendingAddressName = "";
                    return;
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    @Override
    public void onGiftClicked() {
        // onLocationDisabled shows the network-connection dialog, so an offline tap prompts for
        // connectivity instead of loading an ad.
        if (WeatherUtils.isNetworkConnected(getContext())) {
            AdManager.showInterstitialAd(getContext());
        } else {
            onLocationDisabled();
        }
    }

    @Override
    public void onOverlayPermissionRequested() {
        ConfigManager.getInstance().openOverlaySettings(context);
    }

    @Override
    public void onCurrentLocationRequested() {
        // The flag guards against re-entry, so further taps are ignored until hideLoading or a
        // dialog's cancel button clears it. Branch order: offline gives the network dialog,
        // permission with GPS off gives the location dialog, permission with GPS on starts
        // detection, and no permission goes to the presenter.
        if (!locationChecking) {
            locationChecking = true;
            // Moves back to the first real page before detection begins.
            restorePendingNavigation();

            if (!DateFormatter.isNetworkConnected(context)) {
                onLocationDisabled();
            } else if (ConfigManager.getInstance().hasLocationPermission(context) && !WeatherUtils.isGpsEnabled(context)) {
                showLocationDialog();
            } else if (ConfigManager.getInstance().hasLocationPermission(context) && WeatherUtils.isGpsEnabled(context)) {
                startLocationService();
            } else {
                presenter.requestLocationUpdate();
            }
        }
    }

    @Override
    public void showLocationError() {
        // The flag is set before any branch, so onRequestPermissionsResult's 1004 branch and
        // connectivityReceiver resume this request once permission, network or GPS become
        // available.
        locationPending = true;

        if (!ConfigManager.getInstance().hasLocationPermission(context)) {
            DataManager.getInstance().getLocalSource().setPermissionAsked(true);
            ConfigManager.getInstance().requestLocationPermission(context);
        } else if (!DateFormatter.isNetworkConnected(context)) {
            onLocationDisabled();
        } else if (WeatherUtils.isGpsEnabled(context)) {
            startLocationService();
        } else {
            showLocationDialog();
        }
    }

    public void setCurrentPage(int position, boolean smoothScroll) {
        // Positions outside 0 to count - 1 are ignored, for example position 5 when the adapter
        // has 5 pages. An exception from the pager is swallowed.
        if (position >= 0 && position <= pagerAdapter.getCount() - 1) {
            try {
                viewPager.setCurrentItem(position, smoothScroll);
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void onAddressSelected(Address address) {
        Intent map = new Intent(context, MapActivity.class);
        map.putExtra("latitude", address.realmGet$latitude());
        map.putExtra("longitude", address.realmGet$longitude());
        map.putExtra("address_name", address.realmGet$formattedAddress());
        startActivity(map);
    }

    /**
     * Lets a view created elsewhere join the cache, and re-sends the whole map to the adapter so
     * both stay in step.
     */
    public void putWeatherFragment(String addressID, WeatherDetailsView fragment) {
        weatherFragments.put(addressID, fragment);
        pagerAdapter.setWeatherFragments(weatherFragments);
    }

    @Override
    public void openHourlyForecast(String addressID, String timeZone) {
        // display hourly activity
        Intent hourly = new Intent(context, HourlyActivity.class);
        hourly.putExtra("address_id", addressID);
        hourly.putExtra("time_zone", timeZone);
        startActivity(hourly);
    }

    @Override
    public void showAddresses(ArrayList<Address> newAddresses) {
        // While stopped, the incoming list is dropped and only the flag is set, so onResume
        // triggers a fresh reload instead.
        if (stopped) {
            pendingAddressUpdate = true;
        } else {
            addresses.clear();
            addresses.addAll(newAddresses);

            // The merge must run before setupPager, so that the new adapter receives the pruned
            // map rather than views that have just been released.
            mergeWeatherFragments();
            setupPager();
            hideLoading();
        }
    }

    @Override
    public void setLockLabelsHidden(boolean hidden) {
        setAllLockAddressHidden(hidden);
    }

    @Override
    public void openDailyForecast(String addressID, String timeZone) {
        // display daily activity
        Intent daily = new Intent(context, DailyActivity.class);
        daily.putExtra("address_id", addressID);
        daily.putExtra("time_zone", timeZone);
        startActivity(daily);
    }

    @Override
    public void showErrorMessage(String message) {
        // Only one message dialog is shown at a time, and messages arriving while one is open are
        // dropped.
        if (!isMessageDialogShowing()) {
            showMessageDialog(message);
        }
    }

    @Override
    public void hideLoading() {
        // The end of loading also ends a location check, which returns the pager to page 1 and
        // applies any waiting address name.
        if (locationChecking) {
            locationChecking = false;
            restorePendingNavigation();
        }

        dismissMessageDialog();
        super.hideLoading();
    }

    @Override
    public void onCloseProgress() {
        if (pagerAdapter != null) {
            // Before any page has been selected, currentPage is still -1 and is passed on as it
            // is.
            pagerAdapter.reloadData(currentPage);
        }
    }

    @Override
    public void hideSplash() {
        splashLayout.setVisibility(View.GONE);
    }

    @Override
    public void showDetectingLocation() {
        showLoading(context.getString(R.string.lbl_detecting_location));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * An intent with extras but no "address_name" yields null, which never matches in
     * navigateToAddress.
     */
    public void handleIntentExtras() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            final String addressName = intent.getExtras().getString("address_name");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateToAddress(addressName);
                }
            }, 150);
        }
    }

    /**
     * The permission branch runs only while the network is connected.
     */
    public void refreshLocationState() {
        // Addresses are requested on every call, whatever the network state.
        presenter.loadAddresses();

        if (isNetworkConnected()) {
            onNetworkChanged();
            if (!ConfigManager.getInstance().hasLocationPermission(context)) {
                DataManager.getInstance().getLocalSource().setPermissionAsked(true);
                ConfigManager.getInstance().requestLocationPermission(context);
            } else if (presenter.isPermissionAsked() && !WeatherUtils.isGpsEnabled(context)) {
                showLocationDialog();
                presenter.resetPermissionAsked();
            }

            // check lock screen enable
            if (presenter.isLockScreenEnabled() && !ConfigManager.getInstance().hasPhoneStatePermission(context)) {
                ConfigManager.getInstance().requestPhoneStatePermission(context);
            }
        }
    }

    public void initNavigationView() {
        // The splash stays visible until the presenter calls hideSplash.
        splashLayout.setVisibility(View.VISIBLE);
        navigationView = new NavigationView(context);
        navigationView.setNavigationMenuListener(this);
        navigationContainer.addView(navigationView);
    }

    public void onNetworkChanged() {
    }

    public void refreshCurrentAddress() {
        try {
            // The view is looked up by the id the adapter reports for the current page. Any
            // exception from the lookup, for example for a page index the adapter rejects, is
            // logged.
            if (pagerAdapter != null && weatherFragments.get(pagerAdapter.getAddressId(currentPage)) != null) {
                weatherFragments.get(pagerAdapter.getAddressId(currentPage)).refreshAddressView();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Returns the live map object. mergeWeatherFragments swaps in a new map, so a reference held
     * across an address update no longer matches the one in use.
     */
    public Map<String, WeatherDetailsView> getWeatherFragments() {
        return weatherFragments;
    }

    public AddressFragmentListener getFragmentListener() {
        return this;
    }

    @Override
    public void onHomeMenuClicked() {
        // Goes to the first real address when end pages exist; with one address the pager is left
        // alone. The drawer closes in either case.
        if (viewPager != null && addresses.size() > 1) {
            setCurrentPage(1, false);
        }
        onMenuClosed();
    }

    @Override
    public void onMenuClosed() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Activity methods
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On 1005 GPS is checked again. If it is on, detection starts; if it is off, both location
        // flags are cleared so that a later request can begin afresh.
        if (requestCode == 1005) {
            if (WeatherUtils.isGpsEnabled(context)) {
                startLocationService();
            } else {
                locationChecking = false;
                locationPending = false;
            }
        }

        if (requestCode == 1002) {
            // On 1002, with overlay permission granted, the lock screen is enabled and started,
            // and phone-state permission is requested if it is still missing. Without the
            // permission only a toast is shown.
            if (ConfigManager.getInstance().canDrawOverlays(context)) {
                presenter.setLockScreen(true);
                LockScreenController.startLockScreen(context);
                if (!ConfigManager.getInstance().hasPhoneStatePermission(context)) {
                    ConfigManager.getInstance().requestPhoneStatePermission(context);
                }
            } else {
                WeatherUtils.showToast(context, context.getString(R.string.lbl_alert_overlay_permission_denied));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes priority over every exit path.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (com.obralix.lib.ExitHelper.showPromptOnExit(this, 1, "feedback@app.example", getString(R.string.app_name))) {
            scheduleExit();
        } else {
            SharedPreferences preferences = getSharedPreferences("EXIT_APP_PREF", MODE_PRIVATE);
            boolean exited = preferences.getBoolean("EXIT_APP_SEL", false);
            if (!exited) {
                showExitDialog();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The poll is removed before anything else, so it cannot call finish on an activity that
        // is already being torn down.
        if (exitHandler != null)
            exitHandler.removeCallbacks(exitRunnable);
        releaseResources();
        try {
            unregisterReceiver(navigationReceiver);
            unregisterReceiver(connectivityReceiver);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("requestCode: " + requestCode);
        // An empty grantResults array counts as a denial in every branch.
        switch (requestCode) {
            case 1003:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    refreshLocationState();
                } else {
                    // Permission Denied
                    WeatherUtils.showToast(context, getApplicationContext().getString(R.string.lbl_alert_storage_permission_denied));
                    finish();
                }
                break;
            case 1004:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    if (presenter.isPermissionAsked() && !WeatherUtils.isGpsEnabled(context)) {
                        showLocationDialog();
                        presenter.resetPermissionAsked();
                    }

                    if (WeatherUtils.isGpsEnabled(context) && !locationPending) {
                        startLocationService();
                    }

                    if (locationPending) {
                        if (WeatherUtils.isGpsEnabled(context)) {
                            startLocationService();
                        } else {
                            showLocationDialog();
                        }
                    }
                } else {
                    // Permission Denied
                    locationPending = false;
                }
                break;
            case 1010:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                } else {
                    // Permission Denied
                    WeatherUtils.showToast(context, getApplicationContext().getString(R.string.lbl_alert_phone_state_permission_denied));
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // stopped is cleared here rather than in onStart. It starts out false for the first launch
        // and is true only between onStop and the next restart.
        stopped = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingAddressUpdate) {
            pendingAddressUpdate = false;
            // The reload runs 100 ms later and is skipped if the activity has been destroyed in
            // the meantime. The resulting showAddresses then calls hideLoading.
            showLoading(context.getString(R.string.lbl_please_wait));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed)
                        presenter.reloadAddresses();
                }
            }, 100);
        }

        // The check has to run before the current language is stored, or it would always compare
        // the language with itself.
        checkLanguageChange();
        WeatherUtils.lastDisplayLanguage = Locale.getDefault().getDisplayLanguage();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Receivers
     */

    BroadcastReceiver navigationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            if (i.getExtras() != null) {
                String action = i.getExtras().getString("action");
                if (action.equals("NAVIGATE_PAGE")) {
                    final String addressName = i.getExtras().getString("address_name");
                    Logger.debug("address_navigate: " + pendingAddressName);
                    if (pendingAddressUpdate) {
                        pendingAddressName = addressName;
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                navigateToAddress(addressName);
                            }
                        }, 150);
                    }
                } else {
                    presenter.onAction(action);
                }
            }
        }
    };

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            try {
                if (DateFormatter.isNetworkConnected(c)) {
                    // network is available, dismiss network dialog
                    if (networkDialog != null && networkDialog.isShowing()) {
                        networkDialog.dismiss();
                    }

                    onNetworkChanged();
                    // With exactly one address and no running check, the presenter is asked for an
                    // update, and detection also starts when permission and GPS allow it.
                    if (addresses != null && addresses.size() == 1 && !locationChecking) {
                        Logger.debug("getLocationFromNetwork");
                        presenter.requestLocationUpdate();
                        if (ConfigManager.getInstance().hasLocationPermission(c) && WeatherUtils.isGpsEnabled(c)) {
                            startLocationService();
                        }
                    }

                    if (locationChecking) {
                        if (ConfigManager.getInstance().hasLocationPermission(c)) {
                            startLocationService();
                        } else {
                            presenter.requestLocationUpdate();
                        }
                    }

                    if (locationPending) {
                        if (!WeatherUtils.isGpsEnabled(c)) {
                            showLocationDialog();
                        } else {
                            startLocationService();
                        }
                    }

                    if (pagerAdapter != null) {
                        pagerAdapter.reloadData(currentPage);
                    }
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    };

    /**
     * Cancelable with back but not by touching outside. Its cancel button clears both location
     * flags, and "turn on" opens location settings.
     */
    public void showLocationDialog() {
        if (locationDialog == null || !locationDialog.isShowing()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                    .content(context.getString(R.string.lbl_require_location_service))
                    .cancelable(true)
                    .canceledOnTouchOutside(false)
                    .negativeText(context.getString(R.string.lbl_cancel))
                    .positiveText(context.getString(R.string.lbl_turn_on))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            locationChecking = false;
                            locationPending = false;
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            ConfigManager.getInstance().openLocationSettings(context);
                        }
                    });

            locationDialog = builder.build();
            locationDialog.show();
        }
    }

    @Override
    public void onLocationDisabled() {
        // Despite its name, shows the network-connection prompt. The wording depends on whether
        // permission has been asked. The dialog cannot be dismissed except through its buttons.
        // Cancel clears both location flags, "turn on" opens Wi-Fi settings with request 800, and
        // connectivityReceiver dismisses the dialog once the network is back.
        if (networkDialog == null || !networkDialog.isShowing()) {
            String content = context.getString(R.string.lbl_require_network_connect);
            if (!presenter.isPermissionAsked()) {
                content = context.getString(R.string.lbl_alert_not_connect);
            }

            MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                    .content(content)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .negativeText(context.getString(R.string.lbl_cancel))
                    .positiveText(context.getString(R.string.lbl_turn_on))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            locationChecking = false;
                            locationPending = false;
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivityForResult(intent, 800);
                        }
                    });
            networkDialog = builder.build();
            try {
                networkDialog.show();
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    @Override
    public boolean isNetworkConnected() {
        return DateFormatter.isNetworkConnected(context);
    }

    @Override
    public void showOngoingNotification() {
        startService(new Intent(context, OngoingNotificationService.class));
    }

    @Override
    public void openMyLocations() {
        // The locations screen opens only when online; otherwise the network dialog is shown.
        if (DateFormatter.isNetworkConnected(context)) {
            startActivity(new Intent(context, MyLocationActivity.class));
        } else {
            onLocationDisabled();
        }
    }

    @Override
    public void loadAllDetailViews() {
        // The try surrounds the whole loop, so the first failing view stops detail loading for
        // every view after it. End copies are included.
        try {
            for (Map.Entry<String, WeatherDetailsView> entry : weatherFragments.entrySet()) {
                weatherFragments.get(entry.getKey()).addDetailViews();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    public void openNavigationMenu() {
        drawerLayout.openDrawer(Gravity.START);
    }

    @Override
    public void disallowPagerIntercept() {
        // Asks the pager's parents, the DrawerLayout among them, not to intercept the current
        // touch gesture.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }
}

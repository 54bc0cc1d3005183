/*
 * Decides whether the morning or afternoon daily notification is due and, if it is, works through
 * a queue of address ids, fetching weather for each and asking the view to post one notification
 * per address. A scheduling call fills pendingAddressIds and calls loadNextAddress, which takes
 * the head and starts a fetch. The WeatherCallback methods then post the result and take the next
 * id, so the chain handles one address at a time. currentAddressId, the coordinates and retryCount
 * describe the address in progress. morningTime and afternoonTime hold the last pushed time key,
 * so a second call inside the same window does nothing.
 */
package com.obralix.weather.livepro.services.notifications.daily;

import com.utility.DateFormatter;
import com.utility.Logger;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.DailyNotification;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.data.remote.WeatherCallback;
import com.obralix.weather.livepro.data.remote.task.WeatherFetcher;
import com.obralix.weather.livepro.ui.base.BasePresenter;
import com.obralix.weather.livepro.util.WeatherUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Daily notification presenter
 *
 */
public class DailyNotificationPresenter extends BasePresenter<DailyNotificationCallback> implements WeatherCallback {

    /**
     * First-in, first-out queue of address ids still to notify for the current slot;
     * loadNextAddress removes ids from the front.
     */
    private ArrayList<String> pendingAddressIds = new ArrayList<>();
    /**
     * Id of the address whose weather is being fetched; both weather callbacks post the stored
     * entity for this id.
     */
    private String currentAddressId              = "";
    /**
     * Coordinates of the current address, kept so onWeatherFailed can repeat the same request.
     */
    private double latitude                     = 0;
    private double longitude                    = 0;
    /**
     * Failed reloads for the current address; reset to 0 each time loadNextAddress takes a new id.
     */
    private int retryCount      = 0;
    /**
     * Last pushed time key for each slot, as built by updateTimeString. It starts empty and every
     * key has a date in it, so the first due check always counts as not yet pushed.
     */
    private String morningTime  = "";
    private String afternoonTime = "";

    /**
     * Watches the stored settings and stops the view once the daily notification flag is turned
     * off.
     */
    private RealmChangeListener settingsListener = new RealmChangeListener<AppSettings>() {
        @Override
        public void onChange(AppSettings settings) {
            onSettingsChanged(settings);
        }

        public void onSettingsChanged(AppSettings appSettings) {
            if(appSettings != null && !appSettings.realmGet$isDailyNotification()) {
                getView().stop();
            }
        }
    };

    /**
     * Settings object the listener is attached to; when none is stored this is null and no
     * listener is registered.
     */
    private AppSettings appSettings;
    private WeatherFetcher weatherFetcher;

    /**
     * Settings are read once and the listener is registered here, so detachView must be called to
     * remove it.
     */
    public DailyNotificationPresenter() {
        appSettings = DataManager.getInstance().getRealmHelper().getAppSettings();
        weatherFetcher = new WeatherFetcher(this, null);
        if(appSettings != null) {
            appSettings.addChangeListener(settingsListener);
        }
    }

    /**
     * Milliseconds since midnight for a clock time, computed in int. For hours 0-23 the largest
     * value, 23:59, is 86,340,000 and fits. Example: 7:30 gives 25,200,000 + 1,800,000 =
     * 27,000,000.
     */
    private long toMillis(int hour, int minute) {
        return hour * 60 * 60 * 1000 + minute * 60 * 1000;
    }

    /**
     * Records the slot's time key as pushed: today's date, a space, then the stored hours and
     * minutes joined by a colon, for example the date followed by " 7:30". isTimeToNotify builds
     * the same string so the two can be compared.
     */
    private void updateTimeString(boolean isMorning) {
        DailyNotification dailyNotification;
        if(isMorning) {
            dailyNotification = DataManager.getInstance().getLocalSource().getMorningNotification();
        }else {
            dailyNotification = DataManager.getInstance().getLocalSource().getAfternoonNotification();
        }

        StringBuilder timeString = new StringBuilder();
        timeString.append(DateFormatter.format(System.currentTimeMillis(), "yyyy-MM-dd"));
        timeString.append(" ").append(dailyNotification.hours).append(":").append(dailyNotification.minutes);
        if(isMorning) {
            morningTime = timeString.toString().trim();
        }else {
            afternoonTime = timeString.toString().trim();
        }
    }

    private boolean isTimeToNotify(boolean isMorning) {
        DailyNotification dailyNotification;
        if(isMorning) {
            dailyNotification = DataManager.getInstance().getLocalSource().getMorningNotification();
        }else {
            dailyNotification = DataManager.getInstance().getLocalSource().getAfternoonNotification();
        }

        // The current hour and minute are formatted as strings and parsed back to ints.
        int currentHour   = Integer.parseInt(DateFormatter.format(System.currentTimeMillis(), "HH"));
        int currentMinute = Integer.parseInt(DateFormatter.format(System.currentTimeMillis(), "mm"));
        // Distance in ms between the configured time and now, ignoring which comes first, so the
        // window covers minutes before and after. Example: configured 7:30, now 7:33 gives
        // 27,000,000 - 27,180,000 = -180,000, absolute 180,000.
        long difference = toMillis(dailyNotification.hours, dailyNotification.minutes) - toMillis(currentHour, currentMinute);
        difference = Math.abs(difference);
        Logger.debug("difference: " + difference);
        StringBuilder timeString = new StringBuilder();
        timeString.append(DateFormatter.format(System.currentTimeMillis(), "yyyy-MM-dd"));
        timeString.append(" ").append(dailyNotification.hours).append(":").append(dailyNotification.minutes);
        // True when today's key for the configured time differs from the last pushed key, so a new
        // day or a changed time counts as not pushed.
        boolean notPushedYet = false;
        if(isMorning) {
            Logger.debug("pushTime: " + timeString.toString().trim());
            Logger.debug("pushMorningTime: " + morningTime);
            notPushedYet = !morningTime.equals(timeString.toString().trim());
        }else {
            Logger.debug("pushTime: " + timeString.toString().trim());
            Logger.debug("pushAfternoonTime: " + afternoonTime);
            notPushedYet = !afternoonTime.equals(timeString.toString().trim());
        }
        // Due when within 4 minutes (240,000 ms) of the configured time and not yet pushed. The
        // 7:33 example passes; 7:35 (300,000) does not.
        return difference >= 0 && difference <= 4 * 60 * 1000 && notPushedYet;
    }

    /**
     * The notification is built from whatever weather is stored for the id at the moment of the
     * call.
     */
    public WeatherEntity getWeatherEntity(String addressId) {
        return DataManager.getInstance().getRealmHelper().getWeatherEntity(addressId);
    }

    @Override
    public void detachView() {
        if(appSettings != null) {
            appSettings.removeChangeListener(settingsListener);
        }
        super.detachView();
    }

    public boolean isDailyNotificationEnabled() {
        // Assumes settings were found in the constructor; appSettings is not null-checked here.
        return appSettings.realmGet$isDailyNotification();
    }

    /** Pushes the morning notification when its time has come */
    public void scheduleMorning() {
        if(isTimeToNotify(true)) {
            // The key is recorded before any fetch starts, so a repeated call in the same window
            // is ignored while the queue is still being worked, even if the fetches later fail.
            updateTimeString(true);
            // reUpdate data
            pendingAddressIds.clear();
            pendingAddressIds.addAll(DataManager.getInstance().getLocalSource().getMorningLocations());
            // With no configured locations, the first address in sorted order is used. If there
            // are no addresses at all, the queue stays empty and loadNextAddress does nothing.
            if(pendingAddressIds.isEmpty()) {
                addCurrentAddress();
            }
            loadNextAddress();
        }
    }

    /** Pushes the afternoon notification when its time has come */
    public void scheduleAfternoon() {
        // Same sequence as scheduleMorning, using the afternoon time and locations.
        if(isTimeToNotify(false)) {
            updateTimeString(false);
            // reUpdate data
            pendingAddressIds.clear();
            pendingAddressIds.addAll(DataManager.getInstance().getLocalSource().getAfternoonLocations());
            if(pendingAddressIds.isEmpty()) {
                addCurrentAddress();
            }
            loadNextAddress();
        }
    }

    @Override
    public void onWeatherLoaded(String addressId) {
        // With no view attached, the chain stops here: nothing is posted and the rest of the queue
        // is not processed.
        if(getView() != null) {
            // Posts for currentAddressId and then moves to the next address, so each successful
            // load yields one notification.
            getView().scheduleNotification(appSettings, getWeatherEntity(currentAddressId));
            loadNextAddress();
        }
    }

    /**
     * Queues the id of the first address from getAllAddressWithOutAds after sorting with
     * WeatherUtils.toSortedList. Adds nothing when the result is null or empty.
     */
    public void addCurrentAddress() {
        Logger.debug("");
        RealmResults<Address> addresses = DataManager.getInstance().getRealmHelper().getAllAddressWithOutAds();
        if(addresses != null && !addresses.isEmpty()) {
            List<Address> addressList = WeatherUtils.toSortedList(addresses);
            Address address = addressList.get(0);
            Logger.debug("address: " + address.realmGet$formattedAddress());
            pendingAddressIds.add(address.realmGet$id());
        }
    }

    @Override
    public void onWeatherFailed(String error) {
        // Reloads the same address up to 5 times. After that it posts with whatever weather is
        // already stored for it and moves on.
        if(retryCount < 5) {
            retryCount++;
            // Repeats the fetch with the saved id and coordinates. With the limit of 5, an address
            // gets at most six fetch attempts.
            weatherFetcher.loadWeatherMaybeCached(currentAddressId, latitude, longitude, false);
        }else {
            // After the limit, a notification is posted only when a view is attached, but the
            // queue advances either way.
            if(getView() != null) {
                getView().scheduleNotification(appSettings, getWeatherEntity(currentAddressId));
            }
            loadNextAddress();
        }
    }

    /**
     * Takes and removes the head of the queue. Ids whose address no longer exists or has no position
     * yet are skipped by recursing to the next one.
     */
    public void loadNextAddress() {
        // An empty queue ends the chain.
        if(!pendingAddressIds.isEmpty()) {
            // Each address starts with a fresh retry budget.
            retryCount = 0;
            currentAddressId = pendingAddressIds.get(0);
            Address address = DataManager.getInstance().getRealmHelper().getAddressById(currentAddressId);
            // The id is removed before the fetch, so later calls never pick it up again.
            pendingAddressIds.remove(0);
            if(address != null) {
                latitude  = address.realmGet$latitude();
                longitude = address.realmGet$longitude();
                // An address is skipped when either coordinate is exactly 0.
                if(latitude != 0 && longitude != 0) {
                    weatherFetcher.loadWeatherMaybeCached(currentAddressId, latitude, longitude, false);
                }else {
                    // Each skipped id in a row adds one level of recursion.
                    loadNextAddress();
                }
            }else {
                // address not exist
                loadNextAddress();
            }
        }
    }
}

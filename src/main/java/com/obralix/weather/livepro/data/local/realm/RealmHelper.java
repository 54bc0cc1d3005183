/*
 * Reads and writes one Realm database holding saved addresses, one weather entity per address, app
 * settings and location settings. Query methods run `realm.where` on the calling thread. The
 * settings getters and `getAllAddress` create a default row when none exists, then query again.
 * Most writes are synchronous `executeTransaction` calls. `removeCurrentAddress` and
 * `insertDefaultCurrentLocation` use `executeTransactionAsync`, so their effect shows up later.
 * Weather entities point to addresses through `address_id`, and `updateCurrentAddressInfo` copies
 * the current address's name and coordinates into that entity after writing the address.
 */
package com.obralix.weather.livepro.data.local.realm;

import android.content.Context;

import com.utility.Logger;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.util.WeatherUtils;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.LocationSettings;
import com.obralix.weather.livepro.data.models.weather.DataDay;
import com.obralix.weather.livepro.data.models.weather.DataHour;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

public class RealmHelper {
    //region ====================== INIT ===========================
    private static final String TAG = "RealmHelper";

    /**
     * Every query and synchronous transaction here uses this instance. A Realm is confined to the
     * thread that opened it, so the helper must be called on that thread. Async transactions
     * receive their own background Realm as the `execute` argument instead.
     */
    private final Realm realm;
    /**
     * Used to read the localized placeholder name for the current-location row, and null-checked
     * before any current-address update.
     */
    private final Context context;

    /**
     * Stores both references without opening or closing anything; no method here closes the Realm,
     * so its lifecycle stays with the caller.
     */
    public RealmHelper(Context context, Realm realm) {
        this.context = context;
        this.realm = realm;
    }
    /**
     * Writes one placeholder address, active, flagged with `setAds(true)` and at priority 3. This
     * keeps `getAllAddress` from returning empty, and the ads flag keeps it out of the two
     * filtered address lists.
     */
    private void insertDefaultAddress() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Address address = new Address();
                address.setId(WeatherUtils.generateUniqueId());
                address.setCreated(System.currentTimeMillis());
                address.setActive(true);
                address.setPriority(3);
                address.setAds(true);
                realm.copyToRealmOrUpdate(address);
            }
        });
    }
    /**
     * Each call generates a fresh id, so a second call would add a second settings row.
     * `getAppSettings` calls it only after finding none. Defaults are Fahrenheit, mph, 12-hour
     * time, with every toggle off.
     */
    private void insertDefaultAppSettings() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                AppSettings settings = new AppSettings();
                settings.setId(WeatherUtils.generateUniqueId());
                settings.setTemperature("F");
                settings.setWindSpeed("Mph");
                settings.setTimeFormat("12h");
                settings.setLockScreen(false);
                settings.setLiveWallpaper(false);
                settings.setOngoingNotification(false);
                settings.setDailyNotification(false);
                realm.copyToRealmOrUpdate(settings);
            }
        });
    }
    /**
     * Same one-row-per-call rule as the app settings; the current-location feature starts enabled.
     */
    private void saveDefaultCurrentLocationSettings() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LocationSettings settings = new LocationSettings();
                settings.setId(WeatherUtils.generateUniqueId());
                settings.setEnable(true);
                realm.copyToRealmOrUpdate(settings);
            }
        });
    }
    //endregion
    //region ====================== QUERY DATABASE ===========================

    public WeatherEntity getWeatherEntity(String addressId) {
        // `findFirst` returns null when no entity carries this address id; otherwise it returns a
        // managed object tied to this Realm.
        return realm.where(WeatherEntity.class).equalTo("address_id", addressId).findFirst();
    }
    public Address getAddressById(String id) {
        return realm.where(Address.class).equalTo("id", id).findFirst();
    }
    public Address getAddressByAddressName(String addressName) {
        return realm.where(Address.class).equalTo("formattedAddress", addressName).findFirst();
    }
    public Address getCurrentAddress() {
        // The current-location row is the one with `isCurrentAddress` set. The insert paths check
        // for an existing one first, so `findFirst` normally has only one candidate.
        return realm.where(Address.class).equalTo("isCurrentAddress", true).findFirst();
    }
    /**
     * Returns the live list inside the entity's hourly block when the entity exists. Otherwise it
     * returns a new unmanaged empty list, so callers can iterate without a null check.
     */
    public RealmList<DataHour> getDataHourByAddressId(String addressId) {
        RealmList<DataHour> hourlyData = new RealmList<>();
        WeatherEntity entity = realm.where(WeatherEntity.class).equalTo("address_id", addressId).findFirst();
        if (entity != null) {
            return entity.getHourly().getData();
        }
        return hourlyData;
    }
    /**
     * Same fallback as the hourly lookup, reading the daily block instead.
     */
    public RealmList<DataDay> getDataDayByAddressId(String addressId) {
        RealmList<DataDay> dailyData = new RealmList<>();
        WeatherEntity entity = realm.where(WeatherEntity.class).equalTo("address_id", addressId).findFirst();
        if (entity != null) {
            return entity.getDaily().getData();
        }
        return dailyData;
    }
    /**
     * Lazily creates the single settings row on first access. Later change methods rely on it
     * existing, because they use `findFirst` without a check.
     */
    public AppSettings getAppSettings(){
        AppSettings settings = realm.where(AppSettings.class).findFirst();
        if (settings == null) {
            insertDefaultAppSettings();
            settings = realm.where(AppSettings.class).findFirst();
        }
        return settings;
    }
    /**
     * Same lazy creation for location settings, which the current-address methods read to decide
     * whether to act at all.
     */
    public LocationSettings getCurrentLocationSettings() {
        LocationSettings settings = realm.where(LocationSettings.class).findFirst();
        if (settings == null) {
            saveDefaultCurrentLocationSettings();
            settings = realm.where(LocationSettings.class).findFirst();
        }
        return settings;
    }
    /**
     * Sorting by ascending priority places the current-location row (priority 1) ahead of the
     * placeholder (priority 3). When nothing is stored, a placeholder is inserted and the query
     * repeated.
     */
    public RealmResults<Address> getAllAddress() {
        RealmResults<Address> addresses = realm.where(Address.class)
                .findAllSorted("priority", Sort.ASCENDING);

        if (addresses == null || addresses.isEmpty()) {
            insertDefaultAddress();
            addresses = realm.where(Address.class)
                    .findAllSorted("priority", Sort.ASCENDING);
        }
        return addresses;
    }
    public RealmResults<Address> getAllAddressWithOutMyLocation() {
        // Leaves out the current-location row and ad rows, ordered oldest-created first.
        return realm.where(Address.class)
                .equalTo("isCurrentAddress", false)
                .equalTo("isAds", false)
                .findAllSorted("created", Sort.ASCENDING);
    }
    public RealmResults<Address> getAllAddressWithOutAds() {
        // Keeps the current-location row but still drops ad rows, ordered by creation time.
        return realm.where(Address.class)
                .equalTo("isAds", false)
                .findAllSorted("created", Sort.ASCENDING);
    }
    //endregion
    //region ====================== UPDATE DATABASE ===========================
    public void updateWeatherDataForAddress(String address_id, WeatherEntity newWeatherEntity) {
        // Writes nothing when the address id is unknown. When an entity already exists, its id,
        // `address_id` and wallpaper URL are copied onto the caller's object, so
        // `copyToRealmOrUpdate` overwrites that row instead of adding a second one. Otherwise a
        // new id is assigned. The passed object is modified either way.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // `getAddressById` queries the field Realm, which is the same instance this
                // synchronous transaction runs on, so it sees the uncommitted state.
                Address address = getAddressById(address_id);
                if (address != null) {
                    WeatherEntity oldWeatherEntity = realm.where(WeatherEntity.class)
                            .equalTo("address_id", address_id)
                            .findFirst();
                    if (oldWeatherEntity != null) {
                        newWeatherEntity.setUpdated(System.currentTimeMillis());
                        newWeatherEntity.setId(oldWeatherEntity.getId());
                        newWeatherEntity.setAddress_id(oldWeatherEntity.getAddress_id());
                        newWeatherEntity.setAddressFormatted(address.getFormattedAddress());
                        // Without this, the overwrite would replace the stored wallpaper URL with
                        // whatever the new entity holds.
                        newWeatherEntity.setWallpaper_url(oldWeatherEntity.getWallpaper_url());
                        realm.copyToRealmOrUpdate(newWeatherEntity);
                    } else {
                        newWeatherEntity.setId(WeatherUtils.generateUniqueId());
                        newWeatherEntity.setAddress_id(address_id);
                        newWeatherEntity.setUpdated(System.currentTimeMillis());
                        newWeatherEntity.setAddressFormatted(address.getFormattedAddress());
                        realm.copyToRealmOrUpdate(newWeatherEntity);
                    }
                }
            }
        });
    }
    /**
     * Runs on a background thread, so the row is still present when this method returns. A failure
     * is logged and not rethrown.
     */
    public void removeCurrentAddress() {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                try {
                    Address address = realm.where(Address.class)
                            .equalTo("isCurrentAddress", true)
                            .findFirst();
                    if (address != null) {
                        address.deleteFromRealm();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }
    public void insertDefaultCurrentLocation() {
        // The check runs on the calling thread, but the insert runs later on a background thread,
        // so the row is not yet visible when this method returns. The insert checks again, so a
        // second call before it commits adds no second row.
        if (getCurrentAddress() == null && getCurrentLocationSettings().isEnable()) {
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    if (realm.where(Address.class).equalTo("isCurrentAddress", true).findFirst() != null) {
                        return;
                    }
                    Address newAddress = new Address();
                    newAddress.setId(WeatherUtils.generateUniqueId());
                    // Priority 1 sorts this row first. The 0.0 coordinates mark "no position yet",
                    // which lets a later non-location-service update in `updateCurrentAddressInfo`
                    // fill it in.
                    newAddress.setPriority(1);
                    newAddress.setCurrentAddress(true);
                    newAddress.setUpdated(System.currentTimeMillis());
                    newAddress.setCreated(System.currentTimeMillis());
                    newAddress.setFormattedAddress(context.getString(R.string.lbl_current_location));
                    newAddress.setLatitude(0.0);
                    newAddress.setLongitude(0.0);
                    realm.copyToRealmOrUpdate(newAddress);
                }
            });
        }
    }
    /**
     * Does nothing when the current-location setting is off or there is no context. An update
     * applies only when the new name is non-empty and differs from the stored one. Example: the
     * stored "Current location" at 0,0 takes a non-service update "Paris" at 48.85,2.35. A later
     * non-service "Lyon" is then ignored because the coordinates are no longer zero, while a
     * location-service update still replaces it.
     */
    public void updateCurrentAddressInfo(String new_formatted_address, String countryCode, double new_lat, double new_lng, boolean isLocationService) {
        if (!getCurrentLocationSettings().isEnable() || context == null) {
            return;
        }
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Address currentAddress = realm.where(Address.class)
                        .equalTo("isCurrentAddress", true)
                        .findFirst();
                // Creates the row when none exists, for instance when the async insert has not
                // committed yet.
                if (currentAddress == null) {
                    Address newAddress = new Address();
                    newAddress.setId(WeatherUtils.generateUniqueId());
                    newAddress.setPriority(1);
                    newAddress.setCurrentAddress(true);
                    newAddress.setUpdated(System.currentTimeMillis());
                    newAddress.setCreated(System.currentTimeMillis());
                    newAddress.setFormattedAddress(new_formatted_address);
                    newAddress.setLatitude(new_lat);
                    newAddress.setLongitude(new_lng);
                    newAddress.setFromLocationService(isLocationService);
                    // An empty code keeps any stored country rather than clearing it.
                    if (!countryCode.isEmpty()) {
                        newAddress.setCountry(countryCode);
                    }
                    realm.copyToRealmOrUpdate(newAddress);
                } else {
                    // Because the comparison is on the name, a move to new coordinates under the
                    // same name leaves the row untouched.
                    if (!new_formatted_address.isEmpty() && !currentAddress.getFormattedAddress().equals(new_formatted_address)) {
                        //Update from location service
                        if (isLocationService) {
                            currentAddress.setFormattedAddress(new_formatted_address);
                            currentAddress.setLatitude(new_lat);
                            currentAddress.setLongitude(new_lng);
                            currentAddress.setFromLocationService(isLocationService);
                            currentAddress.setUpdated(System.currentTimeMillis());
                            if (!countryCode.isEmpty()) {
                                currentAddress.setCountry(countryCode);
                            }
                            realm.copyToRealmOrUpdate(currentAddress);
                        } else {
                            //Otherwise update only while the current address has no coordinates yet
                            if (currentAddress.getLatitude() == 0.0 && currentAddress.getLongitude() == 0.0) {
                                currentAddress.setFormattedAddress(new_formatted_address);
                                currentAddress.setLatitude(new_lat);
                                currentAddress.setLongitude(new_lng);
                                currentAddress.setFromLocationService(isLocationService);
                                currentAddress.setUpdated(System.currentTimeMillis());
                                if (!countryCode.isEmpty()) {
                                    currentAddress.setCountry(countryCode);
                                }
                                realm.copyToRealmOrUpdate(currentAddress);
                            }
                        }
                    }
                }
            }
        });
        // Runs after the synchronous transaction has committed, so it sees the row just created or
        // changed. It then syncs the weather entity in a second transaction, even when nothing
        // changed.
        Address newAddress = realm.where(Address.class).equalTo("isCurrentAddress", true).findFirst();
        if (newAddress != null) {
            updateAddressDataForWeatherEntity(newAddress.getId(), newAddress.getFormattedAddress(), newAddress.getLatitude(), newAddress.getLongitude());
        }
    }
    public void updateWallpaperForAddress(String addressId, String wallpaperUrl) {
        // No-op when the address has no weather entity yet; the URL is not kept anywhere else.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                WeatherEntity weatherEntity = realm.where(WeatherEntity.class)
                        .equalTo("address_id", addressId)
                        .findFirst();
                if (weatherEntity != null) {
                    weatherEntity.setWallpaper_url(wallpaperUrl);
                    realm.copyToRealmOrUpdate(weatherEntity);
                }
            }
        });
    }
    public void updateAddressDataForWeatherEntity(final String id, final String formatted_address, final double lat, final double lng) {
        // The name is always copied. Coordinates are copied only when both are non-zero. Example:
        // lat 0.0 with lng 2.35 fails the check, so only the name changes and freshness is
        // untouched.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Uses the field Realm, the same instance as this synchronous transaction.
                WeatherEntity weatherEntity = getWeatherEntity(id);
                if (weatherEntity != null) {
                    weatherEntity.setAddressFormatted(formatted_address);
                    if (lat != 0.0 && lng != 0.0) {
                        // A forecast moved to other coordinates no longer belongs to them, so it
                        // stops counting as fresh and the next refresh fetches the new place.
                        if (weatherEntity.getLatitude() != lat || weatherEntity.getLongitude() != lng) {
                            weatherEntity.setUpdated(0);
                        }
                        weatherEntity.setLatitude(lat);
                        weatherEntity.setLongitude(lng);
                    }
                    realm.copyToRealmOrUpdate(weatherEntity);
                }
            }
        });
    }
    //endregion
    //region ====================== INSERT/DELETE DATABASE ===========================
    public void deleteAddress(final Address address) {
        // The address must be a managed object of this Realm. Listeners are removed before the
        // delete, and the weather entity sharing its `address_id` is left in place.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                address.removeAllChangeListeners();
                address.deleteFromRealm();
            }
        });
    }
    public void saveNewAddress(final Address address) {
        // Keeps an existing id and generates one only when missing. The creation time is reset on
        // every call, so re-saving an address moves it to the end of the creation-ordered lists.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (address.getId() == null || address.getId().isEmpty()) {
                    address.setId(WeatherUtils.generateUniqueId());
                }
                address.setCreated(System.currentTimeMillis());
                realm.copyToRealmOrUpdate(address);
            }
        });
    }
    public void changeStateCurrentLocationSettings(final boolean enable) {
        // The location settings row must already exist, as `getCurrentLocationSettings` ensures.
        // Turning it off makes `updateCurrentAddressInfo` return early.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LocationSettings settings = realm.where(LocationSettings.class).findFirst();
                settings.setEnable(enable);
                realm.copyToRealmOrUpdate(settings);
            }
        });
    }
    public void changeTemperature(final String temperature) {
        // Like every setter below, it edits the single app settings row, which must exist before
        // the call. The temperature unit string is stored as given, in the form of the "F"
        // default.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                AppSettings settings = realm.where(AppSettings.class).findFirst();
                settings.setTemperature(temperature);
                realm.copyToRealmOrUpdate(settings);
            }
        });
    }
    public void changeWindSpeed(final String windSpeed) {
        // Stores the wind-speed unit string in the same row; the default is "Mph".
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                AppSettings settings = realm.where(AppSettings.class).findFirst();
                settings.setWindSpeed(windSpeed);
                realm.copyToRealmOrUpdate(settings);
            }
        });
    }
    public void changeTimeFormat(final String timeFormat) {
        // Stores the time-format string; the default is "12h".
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                AppSettings settings = realm.where(AppSettings.class).findFirst();
                settings.setTimeFormat(timeFormat);
                realm.copyToRealmOrUpdate(settings);
            }
        });
    }
    public void changeStatusLockScreen(final boolean isLockScreen) {
        // Flips the lock-screen flag on the shared settings row.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                AppSettings settings = realm.where(AppSettings.class).findFirst();
                settings.setLockScreen(isLockScreen);
                realm.copyToRealmOrUpdate(settings);
            }
        });
    }
    public void changeStatusLiveWallpaper(final boolean isLiveWallpaper) {
        // Flips the live-wallpaper flag, which starts off.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                AppSettings settings = realm.where(AppSettings.class).findFirst();
                settings.setLiveWallpaper(isLiveWallpaper);
                realm.copyToRealmOrUpdate(settings);
            }
        });
    }
    public void changeStatusOngoingNotification(final boolean isOngoingNotification) {
        // Flips the ongoing-notification flag, which starts off.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                AppSettings settings = realm.where(AppSettings.class).findFirst();
                settings.setOngoingNotification(isOngoingNotification);
                realm.copyToRealmOrUpdate(settings);
            }
        });
    }
    public void changeStatusDailyNotification(final boolean isDailyNotification) {
        // Flips the daily-notification flag; like the others, the write is committed before the
        // method returns.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                AppSettings settings = realm.where(AppSettings.class).findFirst();
                settings.setDailyNotification(isDailyNotification);
                realm.copyToRealmOrUpdate(settings);
            }
        });
    }

    //endregion
}

// Stand-in for the accessor interface Realm generates for WeatherEntity (in-memory Realm
// stand-in).
package io.realm;

import com.obralix.weather.livepro.data.models.weather.Currently;
import com.obralix.weather.livepro.data.models.weather.Daily;
import com.obralix.weather.livepro.data.models.weather.Hourly;

public interface WeatherEntityRealmProxyInterface {
    String realmGet$addressFormatted();
    String realmGet$address_id();
    Currently realmGet$currently();
    Daily realmGet$daily();
    Hourly realmGet$hourly();
    String realmGet$id();
    double realmGet$latitude();
    double realmGet$longitude();
    String realmGet$offset();
    String realmGet$timezone();
    long realmGet$updated();
    String realmGet$wallpaper_url();
    void realmSet$addressFormatted(String addressFormatted);
    void realmSet$address_id(String address_id);
    void realmSet$currently(Currently currently);
    void realmSet$daily(Daily daily);
    void realmSet$hourly(Hourly hourly);
    void realmSet$id(String id);
    void realmSet$latitude(double latitude);
    void realmSet$longitude(double longitude);
    void realmSet$offset(String offset);
    void realmSet$timezone(String timezone);
    void realmSet$updated(long updated);
    void realmSet$wallpaper_url(String wallpaper_url);
}

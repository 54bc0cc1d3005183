// Stand-in for the accessor interface Realm generates for DataHour (in-memory Realm stand-in).
package io.realm;

public interface DataHourRealmProxyInterface {
    double realmGet$apparentTemperature();
    String realmGet$cloudCover();
    double realmGet$dewPoint();
    double realmGet$humidity();
    String realmGet$icon();
    String realmGet$ozone();
    double realmGet$precipIntensity();
    String realmGet$precipProbability();
    String realmGet$precipType();
    double realmGet$pressure();
    String realmGet$summary();
    double realmGet$temperature();
    long realmGet$time();
    double realmGet$visibility();
    double realmGet$windBearing();
    double realmGet$windSpeed();
    void realmSet$apparentTemperature(double apparentTemperature);
    void realmSet$cloudCover(String cloudCover);
    void realmSet$dewPoint(double dewPoint);
    void realmSet$humidity(double humidity);
    void realmSet$icon(String icon);
    void realmSet$ozone(String ozone);
    void realmSet$precipIntensity(double precipIntensity);
    void realmSet$precipProbability(String precipProbability);
    void realmSet$precipType(String precipType);
    void realmSet$pressure(double pressure);
    void realmSet$summary(String summary);
    void realmSet$temperature(double temperature);
    void realmSet$time(long time);
    void realmSet$visibility(double visibility);
    void realmSet$windBearing(double windBearing);
    void realmSet$windSpeed(double windSpeed);
}

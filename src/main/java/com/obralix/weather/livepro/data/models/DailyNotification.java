/*
 * A notification time of day, defaulting to 6 hours and 0 minutes.
 */
package com.obralix.weather.livepro.data.models;

public class DailyNotification {
    public int hours = 6;
    public int minutes = 0;
}

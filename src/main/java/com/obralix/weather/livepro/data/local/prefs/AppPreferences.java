/*
 * Wraps the app's default SharedPreferences so callers read and write settings through typed
 * methods instead of raw keys. Simple values such as screen height, the API key and the first-use
 * and permission flags are stored directly. Structured values are stored as JSON strings: one
 * location list per notification slot, the last saved coordinates, and a single settings object
 * that holds both the morning and afternoon times. Every writer commits synchronously. The
 * notification-time getters and setters create the default settings object the first time they
 * run, so both slots always exist to read or update. JSON errors are caught inside each method and
 * are not passed on to callers.
 */
package com.obralix.weather.livepro.data.local.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.utility.Logger;
import com.obralix.weather.livepro.data.models.DailyNotification;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppPreferences {

    /**
     * The context's default preferences. Every key in this class lives in this single store, so
     * key strings must be unique across all the methods.
     */
    private SharedPreferences preferences;
    private Context context;

    public AppPreferences(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Rewrites the JSON string array under keyList, keeping each entry that is not equal to
     * address in its original order; every matching entry is dropped, e.g. ["A","B","A"] minus "A"
     * becomes ["B"]. A missing key reads as "[]" and is written back as an empty array.
     */
    private void removeLocationFromList(String address, String keyList) {
        try {
            String savedLocations = preferences.getString(keyList, "[]");
            JSONArray jsonArray = new JSONArray(savedLocations);
            JSONArray newJsonArray = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                if (!jsonArray.getString(i).equals(address)) {
                    newJsonArray.put(jsonArray.getString(i));
                }
            }

            // The array is written back even when nothing matched, so the key exists after this
            // call.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(keyList, newJsonArray.toString());
            editor.commit();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Stores the defaults 08:00 for morning and 18:00 for afternoon as
     * {"morning":{"hours":8,"minutes":0},"afternoon":{"hours":18,"minutes":0}}. Any existing
     * settings are overwritten, so callers run this only when the key is empty.
     */
    private void initDefaultNotificationSettings() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject morning = new JSONObject();
            JSONObject afternoon = new JSONObject();

            morning.put("hours", 8);
            morning.put("minutes", 0);
            afternoon.put("hours", 18);
            afternoon.put("minutes", 0);

            jsonObject.put("morning", morning);
            jsonObject.put("afternoon", afternoon);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("DAILY_NOTIFICATION_SETTINGS", jsonObject.toString());
            editor.commit();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns 0 until saveScreenHeight has stored a value.
     */
    public int getScreenHeight() {
        return preferences.getInt("SCREEN_HEIGHT", 0);
    }

    public void saveCurrentLatLng(double lat, double lng) {
        try {
            SharedPreferences.Editor editor = preferences.edit();
            JSONObject latLngObj = new JSONObject();
            // Milliseconds at save time, stored next to the coordinates in one JSON object.
            latLngObj.put("updated", System.currentTimeMillis());
            latLngObj.put("lat", lat);
            latLngObj.put("lng", lng);
            editor.putString("CURRENT_LAT_LNG", latLngObj.toString());
            editor.commit();
        } catch (Exception e) {
        }
    }

    public void saveScreenHeight(int height) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("SCREEN_HEIGHT", height);
        editor.commit();
    }

    /**
     * Reads the settings object, creating the defaults first if it is absent, replaces only the
     * morning slot, and writes the whole object back so the afternoon time is kept. For example,
     * on a fresh install setMorningNotificationTime(7, 30) leaves morning at 7:30 and afternoon at
     * 18:00.
     */
    public void setMorningNotificationTime(int hour, int minute) {
        try {
            String savedSettings = preferences.getString("DAILY_NOTIFICATION_SETTINGS", "");
            if (savedSettings.isEmpty()) {
                initDefaultNotificationSettings();
                // Read again because the init method writes straight to preferences and does not
                // return the JSON.
                savedSettings = preferences.getString("DAILY_NOTIFICATION_SETTINGS", "");
            }
            JSONObject jsonObject = new JSONObject(savedSettings);
            JSONObject morning = jsonObject.getJSONObject("morning");

            morning.put("hours", hour);
            morning.put("minutes", minute);

            jsonObject.put("morning", morning);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("DAILY_NOTIFICATION_SETTINGS", jsonObject.toString());
            editor.commit();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void saveApiKey(String keyApi) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("API_KEY", keyApi);
        editor.commit();
    }

    /**
     * Replaces the whole morning list and keeps its order and any duplicates; an empty list is
     * stored as "[]".
     */
    public void saveMorningLocations(ArrayList<String> locations) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < locations.size(); i++) {
                jsonArray.put(locations.get(i));
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("MORNING_NOTIFICATION_LOCATIONS", jsonArray.toString());
            editor.commit();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    public void saveFirstTimeUseApp(boolean firstTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FIRST_TIME_USE_APP", firstTime);
        editor.commit();
    }

    /**
     * Afternoon counterpart of setMorningNotificationTime: creates the defaults if needed, then
     * overwrites only the afternoon slot and keeps the morning time.
     */
    public void setAfternoonNotificationTime(int hour, int minute) {
        try {

            String savedSettings = preferences.getString("DAILY_NOTIFICATION_SETTINGS", "");
            if (savedSettings.isEmpty()) {
                initDefaultNotificationSettings();
                savedSettings = preferences.getString("DAILY_NOTIFICATION_SETTINGS", "");
            }
            JSONObject jsonObject = new JSONObject(savedSettings);
            JSONObject afternoon = jsonObject.getJSONObject("afternoon");

            afternoon.put("hours", hour);
            afternoon.put("minutes", minute);

            jsonObject.put("afternoon", afternoon);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("DAILY_NOTIFICATION_SETTINGS", jsonObject.toString());
            editor.commit();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Drops the address from both notification lists. The afternoon key ends with a space,
     * matching the key used by saveAfternoonLocations and getAfternoonLocations.
     */
    public void removeLocation(String address) {
        removeLocationFromList(address, "MORNING_NOTIFICATION_LOCATIONS");
        removeLocationFromList(address, "AFTERNOON_NOTIFICATION_LOCATIONS ");
    }

    public void saveAfternoonLocations(ArrayList<String> locations) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < locations.size(); i++) {
                jsonArray.put(locations.get(i));
            }

            SharedPreferences.Editor editor = preferences.edit();
            // This key ends with a space. It must stay byte-identical in getAfternoonLocations and
            // removeLocation, or they would read or prune a different entry.
            editor.putString("AFTERNOON_NOTIFICATION_LOCATIONS ", jsonArray.toString());
            editor.commit();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void saveFirstSettings(boolean firstSettings) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FIRST_SETTINGS", firstSettings);
        editor.commit();
    }

    public void setPermissionAsked(boolean asked) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("PERMISSION_ASKED", asked);
        editor.commit();
    }

    public boolean isPermissionAsked() {
        return preferences.getBoolean("PERMISSION_ASKED", false);
    }

    public boolean isFirstTimeUseApp() {
        // Defaults to true, so a fresh install counts as first use until
        // saveFirstTimeUseApp(false) is called.
        return preferences.getBoolean("FIRST_TIME_USE_APP", true);
    }

    public String getApiKey() {
        // Returns an empty string when no key has been saved.
        return preferences.getString("API_KEY", "");
    }

    /**
     * Returns {lat, lng}, or null if nothing was saved, if the stored object lacks either field,
     * or if the stored text cannot be parsed. Callers must check for null.
     */
    public double[] getCurrentLatLng() {
        try {
            String latLngStr = preferences.getString("CURRENT_LAT_LNG", "{}");
            JSONObject latLngObj = new JSONObject(latLngStr);
            if (latLngObj.has("lat") && latLngObj.has("lng")) {
                return new double[]{latLngObj.getDouble("lat"), latLngObj.getDouble("lng")};
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fills a new DailyNotification from the morning slot. If parsing fails, the object is still
     * returned, with hours and minutes left as its constructor set them.
     */
    public DailyNotification getMorningNotification() {
        DailyNotification notificationTime = new DailyNotification();
        try {
            // Uses the same lazy setup as the setters, so on a fresh install this read also saves
            // the defaults and returns 8:00.
            String savedSettings = preferences.getString("DAILY_NOTIFICATION_SETTINGS", "");
            if (savedSettings.isEmpty()) {
                initDefaultNotificationSettings();
                savedSettings = preferences.getString("DAILY_NOTIFICATION_SETTINGS", "");
            }
            JSONObject jsonObject = new JSONObject(savedSettings);
            JSONObject morning = jsonObject.getJSONObject("morning");

            notificationTime.hours = morning.getInt("hours");
            notificationTime.minutes = morning.getInt("minutes");
        } catch (Exception e) {
            Logger.logException(e);
        }

        return notificationTime;
    }

    /**
     * Afternoon counterpart of getMorningNotification; on a fresh install it saves the defaults
     * and returns 18:00.
     */
    public DailyNotification getAfternoonNotification() {
        DailyNotification notificationTime = new DailyNotification();
        try {
            String savedSettings = preferences.getString("DAILY_NOTIFICATION_SETTINGS", "");
            if (savedSettings.isEmpty()) {
                initDefaultNotificationSettings();
                savedSettings = preferences.getString("DAILY_NOTIFICATION_SETTINGS", "");
            }

            JSONObject jsonObject = new JSONObject(savedSettings);
            JSONObject afternoon = jsonObject.getJSONObject("afternoon");

            notificationTime.hours = afternoon.getInt("hours");
            notificationTime.minutes = afternoon.getInt("minutes");
        } catch (Exception e) {
            Logger.logException(e);
        }

        return notificationTime;
    }

    /**
     * Builds a new list on each call; a missing key gives an empty list. If a parse error occurs
     * partway through, the entries added before it are still returned.
     */
    public ArrayList<String> getMorningLocations() {
        ArrayList<String> morningLocs = new ArrayList<>();

        try {
            String locations = preferences.getString("MORNING_NOTIFICATION_LOCATIONS", "[]");
            JSONArray jsonArray = new JSONArray(locations);
            for (int i = 0; i < jsonArray.length(); i++) {
                morningLocs.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return morningLocs;
    }

    /**
     * Reads the afternoon list under its space-terminated key and returns a new list, which is
     * empty when nothing has been saved.
     */
    public ArrayList<String> getAfternoonLocations() {
        ArrayList<String> afternoonLocations = new ArrayList<>();

        try {
            String locations = preferences.getString("AFTERNOON_NOTIFICATION_LOCATIONS ", "[]");
            JSONArray jsonArray = new JSONArray(locations);
            for (int i = 0; i < jsonArray.length(); i++) {
                afternoonLocations.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return afternoonLocations;
    }
}

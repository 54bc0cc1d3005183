// Stand-in for the maker's preference utility, which can't be had: reads and writes the default
// SharedPreferences, the file AppPreferences writes.
package com.utility;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefUtils {
    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}

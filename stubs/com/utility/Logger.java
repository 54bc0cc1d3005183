// Stand-in for the maker's logging utility (also imported as com.utils, com.common, com.logging
// and com.e.a_2), which can't be had: writes to android.util.Log, debug lines only while
// isDebug is set.
package com.utility;

import android.util.Log;

public class Logger {
    private static final String TAG = "Weather";
    public static boolean isDebug;

    public static void debug(Object message) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void logDebug(String message) {
        debug(message);
    }

    public static void info(Object message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logInfo(String message) {
        info(message);
    }

    public static void log(Object message) {
        info(message);
    }

    public static void logMessage(String message) {
        info(message);
    }

    public static void error(Object error) {
        if (error instanceof Throwable) {
            Log.e(TAG, "", (Throwable) error);
        } else {
            Log.e(TAG, String.valueOf(error));
        }
    }

    public static void logException(Throwable error) {
        error(error);
    }
}

// Stand-in for the maker's library ExitHelper: it has no exit prompt of its own, so the app's
// exit dialog runs; keeps the exit-confirmed flag the app polls.
package com.obralix.lib;

import android.app.Activity;

public class ExitHelper {
    private static boolean exitConfirmed;

    /** Returns whether a prompt was shown; the stand-in never shows one. */
    public static boolean showPromptOnExit(Activity activity, int promptType, String feedbackEmail, String appName) {
        return false;
    }

    public static boolean isExitConfirmed() {
        return exitConfirmed;
    }

    public static void setExitConfirmed(boolean confirmed) {
        exitConfirmed = confirmed;
    }
}

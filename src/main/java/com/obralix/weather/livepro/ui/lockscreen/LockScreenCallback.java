/*
 * Actions the lock screen pages send back to their host; LockScreen implements it and passes
 * itself to its pager adapter.
 */
package com.obralix.weather.livepro.ui.lockscreen;

import android.view.View;

public interface LockScreenCallback {

    void onClick(View view);
    void setLockScreenEnabled(boolean enabled);
    void setDailyNotificationEnabled(boolean enabled);
    void setOngoingNotificationEnabled(boolean enabled);
    void disallowPagerIntercept();
    void onDismiss();
}

/*
 * Schedules and cancels daily repeating alarms that start DailyNotificationService. Each alarm is
 * keyed by a PendingIntent request code, so the same code must be used to replace or cancel it.
 */
package com.obralix.weather.livepro.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.utility.Logger;
import com.obralix.weather.livepro.services.notifications.daily.DailyNotificationService;

import java.util.Calendar;

public class AlarmScheduler {

    public static void cancelDailyNotification(Context context) {
        Intent intent = new Intent(context, DailyNotificationService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling matches on both request code and intent. Only alarms scheduled with ids 1122
        // or 1133 are removed.
        PendingIntent pendingIntent = PendingIntent.getService(context, 1122, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);

        pendingIntent = PendingIntent.getService(context, 1133, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    public static void scheduleDailyNotification(Context context, int notificationId, int hour, int minute) {

        Logger.debug(hour + ":" + minute);
        Intent intent = new Intent(context, DailyNotificationService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The notification id doubles as the request code. Calling again with the same id gives
        // the same PendingIntent, so the new alarm replaces the old one.
        PendingIntent pendingIntent = PendingIntent.getService(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);//set to start of minute
        // A time already past today moves to tomorrow. Example: now 20:00 with hour 8, minute 0
        // fires first at 08:00 the next day.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Repeats every day starting at the next hour:minute, today or else tomorrow. Milliseconds
        // are left at the current value.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

}

package com.m2.m2frame.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Alarms of the local notifications: each is a broadcast PendingIntent whose request code is the
 * notification id.
 */
public class NotificationHelper {
    private static final String TAG = "NotificationHelper";
    /**
     * Appended to the package name, e.g. "com.m2.m2frame.NOTIFICATION_ALARM".
     */
    private static final String ALARM_ACTION = ".NOTIFICATION_ALARM";

    /**
     * Cancels the alarm of that notification id; with none scheduled it does nothing.
     */
    public static void cancelAlarm(Context context, int nId) {
        Intent intent = new Intent(context.getPackageName() + ALARM_ACTION).setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, nId, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent == null) {
            Log.d(TAG, "cancelAlarm: no alarm for " + nId);
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        Log.d(TAG, "cancelAlarm " + nId);
    }
}

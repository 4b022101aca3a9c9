/*
 * Schedules a repeating wake-up alarm that sends a broadcast to the alarm receiver. Before
 * scheduling, it checks whether a matching pending broadcast already exists, so repeated calls do
 * not register a second alarm.
 */
package com.gallavel.anime.widget.core.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.gallavel.anime.widget.util.LogDebug;

public class AlarmUtil {
    private final String TAG = getClass().getName();
    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static AlarmUtil instance;
    private int ALARM_CODE = 1;

    public static AlarmUtil getInstance() {
        if (instance == null) {
            instance = new AlarmUtil();
        }
        return instance;
    }

    public void startAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);

        int flags = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE;
        // With FLAG_NO_CREATE the call creates nothing and returns null when no pending broadcast
        // with this request code and an equal intent exists, so a non-null result means the alarm
        // is already set.
        boolean isWorking = PendingIntent.getBroadcast(context, ALARM_CODE, intent, flags) != null;

        if (!isWorking) {
            LogDebug.i(TAG, "alarm not activated");
            int createFlags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_CODE, intent, createFlags);
            // Fires right away, measured on the elapsed-realtime clock and waking the device, then
            // every 60 * 1000 = 60000 ms, which is one minute.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 60 * 1000, pendingIntent);
        } else {
            LogDebug.i(TAG, "alarm activated");
        }
    }
}

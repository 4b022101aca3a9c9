package com.gallavel.anime.widget.core.battery;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.util.LogDebug;
import com.gallavel.anime.widget.view.activity.splash.SplashActivity;

/**
 * Background service that keeps two receivers registered for as long as it lives: one for battery
 * level changes and one for power plug and unplug events. On Android O and above it first posts a
 * low-importance notification and goes to the foreground, which startForegroundService in
 * ServiceUtil requires. The receivers are registered in onCreate and unregistered in onDestroy;
 * onStartCommand only asks to be restarted.
 */
public class MainService extends Service {
    private final String TAG = getClass().getSimpleName();

    BatteryLevelReceiver batteryLevelReceiver = null;
    PowerConnectionReceiver powerConnectionReceiver = null;

    @Override
    public void onCreate() {
        super.onCreate();
        LogDebug.d(TAG, "onCreate");
        // The notification id is the current time in milliseconds modulo 10000, so it lies in
        // 0..9999; for example ...123456 gives 3456.
        int id = (int) (System.currentTimeMillis() % 10000);
        // Below Android O no channel or notification is made and the service runs as a plain
        // started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "update-channel-id";
            // The channel is created on every onCreate; creating one again with the same id does
            // not add a duplicate.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "update-date-channel",
                    NotificationManager.IMPORTANCE_LOW);

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            Intent intent = new Intent(this, SplashActivity.class);

            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            // Tapping the notification opens the splash screen. FLAG_IMMUTABLE keeps the intent
            // from being changed by whoever fires it.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                    R.mipmap.ic_launcher))
                            .setContentTitle(getString(R.string.noti_title))
                            .setContentText(getString(R.string.noti_msg))
                            .setAutoCancel(false)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            // From TIRAMISU on, the special-use foreground type is passed; older versions use the
            // two-argument call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                startForeground(id, notificationBuilder.build());
            } else {
                startForeground(id, notificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            }
        }

        // The null checks keep one instance from registering the same receiver twice if onCreate
        // runs again on it.
        if (batteryLevelReceiver == null) {
            batteryLevelReceiver = new BatteryLevelReceiver();
            IntentFilter filterLevel = new IntentFilter();
            filterLevel.addAction(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is delivered only to receivers registered at runtime, so this
            // service must stay alive for battery updates to arrive.
            registerReceiver(batteryLevelReceiver, filterLevel);
        }

        if (powerConnectionReceiver == null) {
            powerConnectionReceiver = new PowerConnectionReceiver();
            IntentFilter filterPower = new IntentFilter();
            filterPower.addAction(Intent.ACTION_POWER_CONNECTED);
            filterPower.addAction(Intent.ACTION_POWER_DISCONNECTED);
            registerReceiver(powerConnectionReceiver, filterPower);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogDebug.d(TAG, "onStartCommand");

        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, and this method does not read it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws for a receiver that is not registered, so failures are caught
        // and logged and do not crash the teardown.
        try {
            if (batteryLevelReceiver != null) {
                unregisterReceiver(batteryLevelReceiver);
            }

            if (powerConnectionReceiver != null) {
                unregisterReceiver(powerConnectionReceiver);
            }
        } catch (Exception e) {
            LogDebug.e(TAG, "Failed to unregister " + e);
        }
    }
}

/*
 * Opens the charging screen whenever the power cable is connected and ignores every other action,
 * including disconnection.
 */
package com.gallavel.anime.widget.core.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallavel.anime.widget.util.LogDebug;
import com.gallavel.anime.widget.view.activity.charging.ChargingScreen;

public class PowerConnectionReceiver extends BroadcastReceiver {
    private final String TAG = getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogDebug.d(TAG, "onReceive: " + intent.getAction());
        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            Intent chargingIntent = new Intent(context, ChargingScreen.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an activity,
            // and starting an activity from it without a task throws.
            chargingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chargingIntent);
        }
    }
}

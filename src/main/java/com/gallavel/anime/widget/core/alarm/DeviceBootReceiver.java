/*
 * After each broadcast it receives, it arms the repeating alarm, starts the update service and
 * forces a refresh of both widget providers.
 */
package com.gallavel.anime.widget.core.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallavel.anime.widget.core.battery.ServiceUtil;

public class DeviceBootReceiver extends BroadcastReceiver {
    private final String TAG = getClass().getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Re-arms the alarm. The existence check in startAlarm makes this do nothing if the alarm
        // is already set.
        AlarmUtil.getInstance().startAlarm(context);

        ServiceUtil.startUpdateService(context);
        ServiceUtil.forceUpdateWidget(context);
    }
}

/*
 * Handles each alarm broadcast by starting the update service and then asking both widget
 * providers to refresh.
 */
package com.gallavel.anime.widget.core.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallavel.anime.widget.core.battery.ServiceUtil;
import com.gallavel.anime.widget.util.LogDebug;

public class AlarmReceiver extends BroadcastReceiver {
    private final String TAG = getClass().getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogDebug.i(TAG, "AlarmReceiver");

        // The service is started before the refresh broadcasts are sent, so it is already being
        // launched when the widgets redraw.
        ServiceUtil.startUpdateService(context);
        ServiceUtil.forceUpdateWidget(context);
    }
}

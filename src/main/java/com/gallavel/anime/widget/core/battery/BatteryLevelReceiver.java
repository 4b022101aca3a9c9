package com.gallavel.anime.widget.core.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MainService for ACTION_BATTERY_CHANGED; redraws both widget kinds.
 */
public class BatteryLevelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceUtil.forceUpdateWidget(context);
    }
}

/*
 * Static helpers that start the update service in a way each Android version allows, and that push
 * a forced refresh to both widget providers.
 */
package com.gallavel.anime.widget.core.battery;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.gallavel.anime.widget.core.widget.MySmallWidgetProvider;
import com.gallavel.anime.widget.core.widget.MyWidgetProvider;
import com.gallavel.anime.widget.util.Constants;
import com.gallavel.anime.widget.util.LogDebug;

public class ServiceUtil {
    private static final String TAG = "ServiceUtil";

    public static void startUpdateService(Context context){
        // From Android O on, a started background service must use startForegroundService, and the
        // service must then call startForeground, which MainService does in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Intent updateIntent = new Intent(context, MainService.class);
            context.startForegroundService(updateIntent);
        }else{
            Intent updateIntent = new Intent(context, MainService.class);
            context.startService(updateIntent);
        }
    }

    /**
     * Sends two explicit broadcasts carrying the same custom action, one to each provider class,
     * so only those providers receive them. The log text is the same whatever the caller.
     */
    public static void forceUpdateWidget(Context context){
        LogDebug.d(TAG, "ACTION_BATTERY_CHANGED");
        Intent widgetUpdateIntent = new Intent(context, MyWidgetProvider.class);
        widgetUpdateIntent.setAction(Constants.FORCE_UPDATE_WIDGET_ACTION);
        context.sendBroadcast(widgetUpdateIntent);

        widgetUpdateIntent = new Intent(context, MySmallWidgetProvider.class);
        widgetUpdateIntent.setAction(Constants.FORCE_UPDATE_WIDGET_ACTION);
        context.sendBroadcast(widgetUpdateIntent);
    }
}

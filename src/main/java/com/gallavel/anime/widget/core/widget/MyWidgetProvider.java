/*
 * Keeps the normal-size home-screen battery widgets drawn and keeps their placed ids in
 * preferences under the normal-widget key. Each update stores any unknown id together with the
 * currently active database widget design, redraws every stored widget and starts the alarm.
 * Deletions remove their ids from the stored list. updateAll reconciles the stored list with the
 * ids the system reports for this provider. updateAppWidget chooses an image by battery level and
 * draws it asynchronously through Glide.
 */
package com.gallavel.anime.widget.core.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.core.alarm.AlarmUtil;
import com.gallavel.anime.widget.core.database.DBHelper;
import com.gallavel.anime.widget.core.model.ActiveWidget;
import com.gallavel.anime.widget.core.model.BatteryModel;
import com.gallavel.anime.widget.core.model.MyWidget;
import com.gallavel.anime.widget.util.BitmapUtil;
import com.gallavel.anime.widget.util.Constants;
import com.gallavel.anime.widget.util.LogDebug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyWidgetProvider extends AppWidgetProvider{

    private static final String TAG = "MyWidgetProvider";

    /**
     * Removes each deleted id from the normal list and saves the result. The break right after the
     * remove keeps the for-each from continuing over the changed list. Failures are only logged.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        try{
            ArrayList<ActiveWidget> widgets = WidgetUtil.getListActiveNormalWidget();
            for(int id : appWidgetIds){
                for(ActiveWidget widget : widgets){
                    if(widget.id == id){
                        widgets.remove(widget);
                        break;
                    }
                }
            }
            WidgetUtil.saveListActiveNormalWidget(widgets);
        }catch (Exception e){
            LogDebug.d(TAG,e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Besides the standard widget broadcasts handled by super, the force action redraws all
        // stored normal widgets.
        if (Constants.FORCE_UPDATE_WIDGET_ACTION.equals(intent.getAction())) {
            updateAll(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int id : appWidgetIds) {
            LogDebug.i(TAG, "onUpdate_ids: " + id);
            // Only ids that are not stored yet are added, each with the database widget design
            // active at this moment. Repeated updates therefore never change the design of an
            // existing widget.
            if(!WidgetUtil.checkNormalWidgetExist(id)){
                ActiveWidget activeWidget = new ActiveWidget();
                activeWidget.setId(id);
                activeWidget.setDbWidgetID(WidgetUtil.getDBActiveWidgetID());
                LogDebug.i(TAG,"addNormalActiveWidget: "+id);
                WidgetUtil.addNormalActiveWidget(activeWidget);
            }
        }
        updateAll(context);

        AlarmUtil.getInstance().startAlarm(context);
    }

    /**
     * With at least as many live system ids as stored entries, all stored entries are drawn. With
     * fewer, the stored list is filtered to the live ids, then drawn and saved back. Example:
     * stored ids 3 and 4 with live id 4 keep only 4. An empty stored list returns at once.
     */
    public static void updateAll(Context context){
        try{
            ArrayList<ActiveWidget> widgets = WidgetUtil.getListActiveNormalWidget();
            if(widgets.size() == 0) return;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName provider = new ComponentName(context, MyWidgetProvider.class);
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(provider);
            if(allWidgetIds.length >= widgets.size()){
                actionUpdate(context,widgets);
            }else{
                ArrayList<ActiveWidget> trueWidget = new ArrayList<>();
                for(int id : allWidgetIds){
                    for(ActiveWidget widget : widgets){
                        if(widget.id == id){
                            trueWidget.add(widget);
                            break;
                        }
                    }
                }
                actionUpdate(context,trueWidget);
                WidgetUtil.saveListActiveNormalWidget(trueWidget);
            }
        }catch (Exception e){
            LogDebug.d(TAG,e.getMessage());
        }
    }

    /**
     * Each entry gets its own try, so one widget whose drawing throws does not stop the others.
     */
    private static void actionUpdate(Context context, ArrayList<ActiveWidget> widgets){
        for (int i = 0; i< widgets.size(); i++) {
            try{
                updateAppWidget(context, widgets.get(i).id, widgets.get(i).dbWidgetID);
            }catch (Exception e){
                LogDebug.d(TAG,"actionUpdate "+widgets.get(i).id+": "+e.getMessage());
            }

        }
    }

    /**
     * The sticky battery broadcast is read without registering a receiver. The level is rescaled
     * to percent when scale is not 100: level 30 with scale 60 gives 50. An invalid scale falls
     * back to dividing by 100.
     */
    public static void updateAppWidget(Context context, int appWidgetID, int dbActiveWidgetID){
        LogDebug.d(TAG,"buildUpdate");
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (scale != 100) {
            level = level * 100 / (scale > 0 ? scale : 100);
        }

        String percent = level == 100 ? "100%" : level + "%";
        String log_level = level == 0 ? " 0%" : percent;
        LogDebug.d(TAG,"log_level: "+log_level);

        // Create an instance of RemoteViews for the widget layout
        RemoteViews extWidget = new RemoteViews(context.getPackageName(), R.layout.item_widget);
        MyWidget myWidget = DBHelper.getInstance().getWidgetById(dbActiveWidgetID);

        ArrayList<BatteryModel> widgets = myWidget.getWidgets();

        // Sort the widget models in descending order as needed
        Collections.sort(widgets, new Comparator<BatteryModel>() {
            @Override
            public int compare(BatteryModel w1, BatteryModel w2) {
                // Reversed comparison: the highest threshold level is sorted first.
                return Integer.compare(w2.level, w1.level);
            }
        });

        // Iterate through the sorted list, load the image, draw it on the widget, and exit the loop after drawing one
        for (int i = 0; i < widgets.size(); i++) {
            BatteryModel item = widgets.get(i);

            // Takes the first entry whose threshold is strictly below the level. With thresholds
            // 90, 40 and 10, level 41 picks 40 and level 40 picks 10. If no threshold lies below
            // the level, nothing is loaded.
            if (level > item.level) {
                // A final copy is needed because level is reassigned above and the anonymous
                // target captures it.
                int finalLevel = level;
                Glide.with(context)
                        .asBitmap()
                        .load(item.image)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // The bitmap is drawn from the image, the battery level and the
                                // entry's colour, then pushed for this widget id.
                                Bitmap drawWidgetView = BitmapUtil.getInstance(context).drawWidgetView(resource, finalLevel, item.color);
                                extWidget.setImageViewBitmap(R.id.image, drawWidgetView);
                                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetID, extWidget);
                            }
                        });

                break; // Exit the loop after drawing one battery widget
            }
        }

        // Instruct the widget manager to update the widget
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetID, extWidget);
    }

}

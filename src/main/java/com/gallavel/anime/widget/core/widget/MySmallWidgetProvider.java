/*
 * Keeps the small home-screen battery widgets drawn and keeps the list of placed small widget ids
 * in preferences. When the system sends an update, any new id is stored together with the database
 * widget design that is active at that moment. Every widget is then redrawn and the alarm is
 * started. When widgets are deleted, their ids are dropped from the stored list. updateAll trims
 * the stored list to the ids the system still reports and passes each entry to updateAppWidget.
 * updateAppWidget reads the battery level, picks the image entry whose threshold lies just below
 * that level, and pushes a drawn bitmap once Glide delivers the image.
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

public class MySmallWidgetProvider extends AppWidgetProvider {


    private static final String TAG = "MySmallWidgetProvider";

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        LogDebug.d(TAG,"onEnabled");
    }

    /**
     * Each deleted id is removed from the stored small list. The inner break stops the for-each
     * right after the remove, so it never steps on through the changed list. Ids that are not in
     * the list are skipped. Any exception is only logged.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        try{
            ArrayList<ActiveWidget> widgets = WidgetUtil.getListActiveSmallWidget();
            for(int id : appWidgetIds){
                for(ActiveWidget widget : widgets){
                    if(widget.id == id){
                        widgets.remove(widget);
                        break;
                    }
                }
            }
            WidgetUtil.saveListActiveSmallWidget(widgets);
        }catch (Exception e){
            LogDebug.d(TAG,e.getMessage());
        }
    }

    /**
     * super.onReceive still routes the standard widget broadcasts to onUpdate and onDeleted. The
     * custom force action additionally redraws every stored small widget.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Constants.FORCE_UPDATE_WIDGET_ACTION.equals(intent.getAction())) {
            updateAll(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // An id that is not stored yet gets the database widget that getDBActiveWidgetID returns
        // now. A newly placed widget therefore shows the design that was active when it was
        // placed, while ids that already exist keep their own design.
        for (int id : appWidgetIds) {
            LogDebug.i(TAG, "onUpdate_ids: " + id);
            if(!WidgetUtil.checkSmallWidgetExist(id)){
                ActiveWidget activeWidget = new ActiveWidget();
                activeWidget.setId(id);
                activeWidget.setDbWidgetID(WidgetUtil.getDBActiveWidgetID());
                LogDebug.i(TAG,"addSmallActiveWidget: "+id);
                WidgetUtil.addSmallActiveWidget(activeWidget);
            }
        }
        updateAll(context);

        AlarmUtil.getInstance().startAlarm(context);
    }

    /**
     * If the system reports at least as many ids as are stored, the stored list is drawn as it is.
     * If it reports fewer, only the stored entries whose id is still live are kept, in the
     * system's id order, then drawn and saved back. Example: stored ids 5, 7 and 9 with live ids 7
     * and 9 give trueWidget 7, 9, and entry 5 leaves the preferences. An empty stored list returns
     * before the widget manager is used.
     */
    public static void updateAll(Context context){
        LogDebug.d(TAG,"updateAll");
        try{
            ArrayList<ActiveWidget> widgets = WidgetUtil.getListActiveSmallWidget();
            LogDebug.d(TAG,"updateAll "+widgets.size());
            if(widgets.size() == 0) return;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName provider = new ComponentName(context, MySmallWidgetProvider.class);
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(provider);
            LogDebug.d(TAG,"updateAll "+allWidgetIds.length);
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
                WidgetUtil.saveListActiveSmallWidget(trueWidget);
            }

        }catch (Exception e){
            LogDebug.d(TAG,e.getMessage());
        }
    }

    /**
     * Each widget is drawn inside its own try, so an entry whose drawing throws is logged and the
     * remaining widgets are still updated.
     */
    private static void actionUpdate(Context context, ArrayList<ActiveWidget> widgets){
        LogDebug.d(TAG,"actionUpdate"+widgets.size());
        for (int i = 0; i< widgets.size(); i++) {
            try{
                updateAppWidget(context, widgets.get(i).id, widgets.get(i).dbWidgetID);
            }catch (Exception e){
                LogDebug.d(TAG,"actionUpdate "+widgets.get(i).id+": "+e.getMessage());
            }

        }
    }

    /**
     * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its last
     * intent without subscribing to it. When scale is not 100, level is turned into a percentage:
     * level 150 with scale 200 gives 150*100/200 = 75. A scale of -1 or 0 falls back to dividing
     * by 100, which leaves level unchanged.
     */
    public static void updateAppWidget(Context context, int appWidgetID, int dbActiveWidgetID){
        LogDebug.d(TAG,"updateAppWidget");
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (scale != 100) {
            level = level * 100 / (scale > 0 ? scale : 100);
        }

        // percent and log_level feed only the log line below.
        String percent = level == 100 ? "100%" : level + "%";
        String log_level = level == 0 ? " 0%" : percent;
        LogDebug.d(TAG,"log_level: "+log_level);

        // Create an instance of RemoteViews for the widget layout
        RemoteViews extWidget = new RemoteViews(context.getPackageName(), R.layout.item_widget);
        MyWidget myWidget = DBHelper.getInstance().getWidgetById(dbActiveWidgetID);
        LogDebug.d(TAG,"widget: "+myWidget.getName());

        ArrayList<BatteryModel> widgets = myWidget.getWidgets();

        // Sort the widget models in descending order as needed
        Collections.sort(widgets, new Comparator<BatteryModel>() {
            @Override
            public int compare(BatteryModel w1, BatteryModel w2) {
                // The arguments are compared in reverse order, so the entry with the highest
                // threshold level comes first.
                return Integer.compare(w2.level, w1.level);
            }
        });

        // Iterate through the sorted list, load the image, draw it on the widget, and exit the loop after drawing one
        for (int i = 0; i < widgets.size(); i++) {
            BatteryModel item = widgets.get(i);

            // The first entry whose threshold is strictly below the battery level is chosen.
            // Example: thresholds 80, 50, 20 and 0 with level 65 pick 50. Level 80 also picks 50,
            // because equal does not match. Level 0 matches nothing, so no image is loaded and the
            // layout stays as it is.
            if (level > item.level) {
                // level is assigned twice above, so the anonymous target needs this separate final
                // copy.
                int finalLevel = level;
                Glide.with(context)
                        .asBitmap()
                        .load(item.image)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                LogDebug.d(TAG,"onResourceReady");
                                // The drawn bitmap combines the loaded image, the battery level
                                // and the entry's colour. The same RemoteViews object is then
                                // pushed again for this widget id.
                                Bitmap drawWidgetView = BitmapUtil.getInstance(context).drawWidgetView(resource, finalLevel, item.color);
                                extWidget.setImageViewBitmap(R.id.image, drawWidgetView);
                                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetID, extWidget);
                            }
                        });

                break; // Exit the loop after drawing one battery widget
            }
        }

        // Instruct the widget manager to update the widget
        LogDebug.d(TAG,"mng update app widget " + appWidgetID);
        // The layout is pushed right away. When Glide delivers the image, the callback pushes the
        // same views again with the bitmap set.
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetID, extWidget);
    }

}

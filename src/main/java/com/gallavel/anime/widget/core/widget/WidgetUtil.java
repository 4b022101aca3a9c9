/*
 * Helpers shared by both widget providers. They ask the launcher to pin a new widget and keep in
 * SharedPreferences which database widget design is active and which widget ids are placed for
 * each size. The placed-widget lists are stored as Gson JSON under separate keys for small and
 * normal widgets. Each add or check reads the whole list, and each change is written back as a
 * whole.
 */
package com.gallavel.anime.widget.core.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallavel.anime.widget.core.model.ActiveWidget;
import com.gallavel.anime.widget.util.Constants;
import com.gallavel.anime.widget.util.LogDebug;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class WidgetUtil {

    static final String TAG = "WidgetUtil";

    /**
     * Does nothing when the launcher does not support pin requests. Otherwise the system shows its
     * pin dialog, and the PendingIntent delivers an ACTION_ADD_WIDGET broadcast that stays inside
     * this package.
     */
    public static void addSmallWidget(Context context){
        LogDebug.d(TAG,"addSmallWidget");

        AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);
        ComponentName componentName =new ComponentName(context, MySmallWidgetProvider.class);
        if(appWidgetManager.isRequestPinAppWidgetSupported()){
            Intent intent = new Intent();
            intent.setAction(Constants.ACTION_ADD_WIDGET);
            // The widget type tells the receiver of ACTION_ADD_WIDGET which size was added.
            intent.putExtra(Constants.EXTRA_WIDGET_TYPE, Constants.SMALL_WIDGET);
            intent.setPackage(context.getPackageName());
            // FLAG_MUTABLE lets the system add the new widget id to the callback intent. The small
            // and normal add use request codes 0 and 1, so each keeps its own PendingIntent and
            // widget type.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            appWidgetManager.requestPinAppWidget(componentName,null,pendingIntent);
        }
    }

    /**
     * Same request as the small add, but for the normal provider. It uses its own widget type and
     * request code 1.
     */
    public static void addNormalWidget(Context context){
        LogDebug.d(TAG,"addNormalWidget");

        AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);
        ComponentName componentName =new ComponentName(context, MyWidgetProvider.class);
        if(appWidgetManager.isRequestPinAppWidgetSupported()){
            Intent intent = new Intent();
            intent.setAction(Constants.ACTION_ADD_WIDGET);
            intent.putExtra(Constants.EXTRA_WIDGET_TYPE, Constants.NORMAL_WIDGET);
            intent.setPackage(context.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    1,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            appWidgetManager.requestPinAppWidget(componentName,null,pendingIntent);
        }
    }

    /**
     * Defaults to 1 when no value has been stored. The providers copy this id into each widget
     * they newly record.
     */
    public static int getDBActiveWidgetID(){
        return SharedPreferenceUtil.getInstance().getInt("active_widget",1);
    }

    public static void setDBActiveWidgetID(int id){
        SharedPreferenceUtil.getInstance().putInt("active_widget", id);
    }



    /**
     * An empty string or JSON null gives a new empty list, so callers never receive null. Each
     * call parses the stored text again, so changes to the returned list last only once
     * saveListActiveSmallWidget is called.
     */
    public static ArrayList<ActiveWidget> getListActiveSmallWidget(){
        String gsonString = SharedPreferenceUtil.getInstance().getString("active_small_widgets", "");
        if(!gsonString.isEmpty()){
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ActiveWidget>>() {}.getType();
            ArrayList<ActiveWidget> widgets = gson.fromJson(gsonString, type);
            return widgets != null ? widgets : new ArrayList<ActiveWidget>();
        }else{
            return new ArrayList<ActiveWidget>();
        }
    }

    public static void saveListActiveSmallWidget(ArrayList<ActiveWidget> arrayList){
        SharedPreferenceUtil.getInstance().putString("active_small_widgets",new Gson().toJson(arrayList));
    }

    /**
     * Appends without checking for duplicates. onUpdate calls checkSmallWidgetExist first to avoid
     * storing an id twice.
     */
    public static void addSmallActiveWidget(ActiveWidget activeWidget){
        ArrayList<ActiveWidget> list = getListActiveSmallWidget();
        list.add(activeWidget);
        saveListActiveSmallWidget(list);
    }

    /**
     * Linear search by id over a freshly parsed copy of the stored small list.
     */
    public static boolean checkSmallWidgetExist(int id){
        for (ActiveWidget widget: getListActiveSmallWidget()){
            if(widget.id == id){
                return true;
            }
        }
        return false;
    }




    /**
     * Same parsing as the small list, but under the normal-widget key. Empty or null JSON gives an
     * empty list.
     */
    public static ArrayList<ActiveWidget> getListActiveNormalWidget(){
        String gsonString = SharedPreferenceUtil.getInstance().getString("active_normal_widgets", "");
        if(!gsonString.isEmpty()){
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ActiveWidget>>() {}.getType();
            ArrayList<ActiveWidget> widgets = gson.fromJson(gsonString, type);
            return widgets != null ? widgets : new ArrayList<ActiveWidget>();
        }else{
            return new ArrayList<ActiveWidget>();
        }
    }

    public static void saveListActiveNormalWidget(ArrayList<ActiveWidget> arrayList){
        SharedPreferenceUtil.getInstance().putString("active_normal_widgets",new Gson().toJson(arrayList));
    }

    /**
     * Read, append and save. No duplicate check is made here, so callers check with
     * checkNormalWidgetExist first.
     */
    public static void addNormalActiveWidget(ActiveWidget activeWidget){
        ArrayList<ActiveWidget> list = getListActiveNormalWidget();
        list.add(activeWidget);
        saveListActiveNormalWidget(list);
    }

    /**
     * Returns true on the first stored normal entry whose id matches, and false for an empty list.
     */
    public static boolean checkNormalWidgetExist(int id){
        for (ActiveWidget widget: getListActiveNormalWidget()){
            if(widget.id == id){
                return true;
            }
        }
        return false;
    }
}

/*
 * Collects shared keys and values: preference keys, intent extras and actions, local file and
 * database names, and integer codes.
 */
package com.gallavel.anime.widget.util;

public class Constants {

    public static final String EXTRA_WIDGET_TYPE = "extra_widget_type";
    /**
     * SimpleDateFormat pattern. SharedPreferenceUtil uses today's date in this form as the key for
     * the daily ad-watch count.
     */
    public static final String FORMAT_DATE = "yyyy-MM-dd";
    public static final String DB_PATH = "/data/data/com.gallavel.anime.widget/databases/";
    public static final String DB_NAME = "data.db";
    public static final String PREF_START_INDEX = "start_index";
    public static final String PREF_SORT_TYPE = "sort_type";
    public static final String LIVE_CACHE_FILE = "live.mp4";
    /**
     * Name of the file in the app's files directory that ItemSellFetcher downloads into.
     */
    public static final String SHOP_LOCAL_FILE = "item_sell.json";
    public static final String PREF_SHOW_GUIDE = "show_guide";
    public static final String PREF_CLOSE_GUIDE = "close_guide";
    public static final String PREF_UPDATE_APP_NOTI = "update_app_noti";
    /**
     * The four PREF_VAL_ codes are the distinct values 0 to 3; a new code must not reuse any of
     * them.
     */
    public static final int PREF_VAL_LOCK = 3;
    public static final int PREF_VAL_OLDEST = 1;
    public static final int PREF_VAL_RANDOM = 2;
    public static final int PREF_VAL_NEWEST = 0;
    public static final int INIT_BONUS_COINS = 10;
    public static final int SMALL_WIDGET = 0;
    public static final int NORMAL_WIDGET = 1;
    public static final String ACTION_ADD_WIDGET = "com.action.add.widget";
    public static final String FORCE_UPDATE_WIDGET_ACTION = "com.gallavel.anime.widget.action.UPDATE_WIDGET";
    public static final String INTENT_EXTRA_PHOTO = "extra_photo";
    public static final String INTENT_EXTRA_PREVIEW = "preview";
    public static final String PREF_ACTIVE_CHARGING_SCREEN = "charging_wallpaper";

}

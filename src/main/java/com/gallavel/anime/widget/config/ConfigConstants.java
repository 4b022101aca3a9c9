/*
 * Holds the SharedPreferences keys under which ConfigManager stores each fetched config section as
 * JSON text, plus the key for the app-open counter.
 */
package com.gallavel.anime.widget.config;

public class ConfigConstants {

    public static final String PREF_CONFIG_FANPAGE = "config_fanpage";
    public static final String PREF_CONFIG_YOUTUBE = "config_youtube";
    public static final String PREF_CONFIG_SHOP = "config_shop";
    public static final String PREF_CONFIG_MORE_APP = "config_more_app";
    public static final String PREF_CONFIG_UPDATE_APP = "config_update";
    public static final String PREF_CONFIG_REDIRECT = "config_redirect";
    /**
     * Stored as a plain int, not as JSON.
     */
    public static final String PREF_OPEN_COUNT = "open_count";



}

package com.gallavel.anime.widget;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.gallavel.anime.widget";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 6;
    public static final String VERSION_NAME = "1.6";
}

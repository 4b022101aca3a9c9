/*
 * Logging helpers with empty bodies, so every call does nothing, though callers still build the
 * message strings.
 */
package com.gallavel.anime.widget.util;

public class LogDebug {
    private static final String TAG = "Gallavel@";

    public static void i(String tag, String msg) {
    }

    public static void v(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }
}

package com.jalnelin.lib;

import android.util.Log;

/**
 * The theme's and the base library's logger: a wrapper of android.util.Log. Calls without a tag
 * log under the default tag.
 */
public final class VtnLog {

    private static final String TAG = "Vtn";

    private VtnLog() {
    }

    public static void trace(String message) {
        trace(TAG, message);
    }

    public static void trace(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void logger(String message) {
        logger(TAG, message);
    }

    public static void logger(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}

/*
 * Sends app and library messages to Android's log, each helper picking a level and, when given no
 * tag, the fixed default tag. The many named helpers are aliases: debug, log, logDebug and
 * debugUntagged log at debug; info, logInfo, infoWithTag and infoUntagged at info; error and
 * logError at error; verbose, trace and traceUntagged at verbose; w has no alias. Each call goes
 * straight to android.util.Log, with no filtering and no state beyond the tag.
 */
package com.jalnelin.core.util;

import android.util.Log;

/**
 * The player's and the DLNA stack's logger: a wrapper of android.util.Log. Untagged calls log under
 * the default tag.
 */
public final class AppLog {

    /**
     * Tag for every overload without a tag argument; changing it changes where untagged output
     * appears in logcat filters.
     */
    private static final String TAG = "Jalnelin";

    private AppLog() {
    }

    public static void d(String message) {
        // String.valueOf turns a null message into the text "null", so every helper passes Log a
        // non-null message.
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * Routes through d, so debug output and d output always share the same level and tag handling.
     */
    public static void debug(String message) {
        d(message);
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void info(String message) {
        i(message);
    }

    public static void info(String tag, String message) {
        i(tag, message);
    }

    public static void error(String message) {
        e(message);
    }

    public static void error(String tag, String message) {
        e(tag, message);
    }

    public static void verbose(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void trace(String message) {
        verbose(message);
    }

    public static void trace(String tag, String message) {
        verbose(tag, message);
    }

    public static void log(String message) {
        d(message);
    }

    public static void log(String tag, String message) {
        d(tag, message);
    }

    public static void logDebug(String tag, String message) {
        d(tag, message);
    }

    public static void logInfo(String tag, String message) {
        i(tag, message);
    }

    public static void logError(String tag, String message) {
        e(tag, message);
    }

    public static void infoWithTag(String tag, String message) {
        i(tag, message);
    }

    public static void debugUntagged(String message) {
        d(message);
    }

    public static void infoUntagged(String message) {
        i(message);
    }

    public static void traceUntagged(String message) {
        verbose(message);
    }
}

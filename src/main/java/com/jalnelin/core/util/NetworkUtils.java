package com.jalnelin.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.Locale;

/**
 * The player's network helpers: connectivity, tracking pings through the shared Volley queue
 * (init gives them the context), and the text the controls show.
 */
public final class NetworkUtils {

    private static Context appContext;

    private NetworkUtils() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * GETs a tracking URL and drops the answer; does nothing for an empty URL or before init.
     */
    public static void pingUrl(String url) {
        if (TextUtils.isEmpty(url) || appContext == null) {
            return;
        }
        AppLog.trace("NetworkUtils", "ping: " + url);
        RequestQueueProvider.getInstance(appContext).add(
                new StringRequest(Request.Method.GET, url, response -> { }, error -> AppLog.w("NetworkUtils", "ping failed: " + url)));
    }

    public static void load(String url) {
        pingUrl(url);
    }

    /**
     * Seconds as m:ss, or h:mm:ss from an hour on.
     */
    public static String formatTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    public static CharSequence fromHtml(String html) {
        return html == null ? "" : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}

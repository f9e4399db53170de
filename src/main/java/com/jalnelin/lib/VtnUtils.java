package com.jalnelin.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

/**
 * Helpers the pages share: connectivity, HTML text made into what a TextView shows, and where a
 * touch lies.
 */
public final class VtnUtils {

    private VtnUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * HTML text as one trimmed piece of text, for titles and labels; null and "" give "".
     */
    public static CharSequence formatHTML(String text) {
        CharSequence html = formatHTMLRaw(text);
        int end = html.length();
        while (end > 0 && Character.isWhitespace(html.charAt(end - 1))) {
            end--;
        }
        return html.subSequence(0, end);
    }

    /**
     * HTML text with its paragraphs and line breaks as they are, for descriptions; null and "" give "".
     */
    public static CharSequence formatHTMLRaw(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Whether a touch lies on the view, so that lifting the finger there completes a tap, and
     * lifting it after sliding off cancels it.
     */
    public static boolean isTouchInside(View view, MotionEvent event) {
        return event.getX() >= 0 && event.getY() >= 0 && event.getX() < view.getWidth() && event.getY() < view.getHeight();
    }
}

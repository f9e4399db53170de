package com.jalnelin.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.TextUtils;

/**
 * Helpers the pages share: connectivity, and HTML text made into what a TextView shows.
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
}

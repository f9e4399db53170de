/*
 * Builder that URL-encodes each metadata value as UTF-8 into the inherited params map and returns
 * itself for chaining.
 */
package com.jalnelin.utils;

import com.jalnelin.core.util.AppLog;

import com.jalnelin.player.meta.VtnBaseMeta;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class VtnMeta extends VtnBaseMeta {
    private String logTag = VtnMeta.class.getSimpleName();

    private String urlEncode(String value) {
        String encValue = value;
        if (encValue==null) {
            return encValue;
        }

        try {
            encValue = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppLog.error(logTag, e.getLocalizedMessage());
            encValue = null;
        }

        return encValue;
    }

    public VtnMeta meta(String key, Object o) {
        if (key != null) {
            // Concatenating with "" turns any object into text, so a null value is stored as
            // encoded "null" rather than skipped.
            params.put(key, urlEncode("" + o));
        }
        return this;
    }
}

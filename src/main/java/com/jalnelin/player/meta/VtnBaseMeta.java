package com.jalnelin.player.meta;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra parameters of a playlist request; subclasses store them in params, their values URL-encoded.
 */
public abstract class VtnBaseMeta {

    protected final HashMap<String, String> params = new HashMap<>();

    /** The parameters as a query string: key=value pairs joined by '&'. */
    public String toQueryString() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return query.toString();
    }
}

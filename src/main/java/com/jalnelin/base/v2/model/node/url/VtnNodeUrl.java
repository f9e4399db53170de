/*
 * Interprets a URL object by its "type". getNavURL returns the "url" only when the type is exactly
 * "NavURL", and "" otherwise.
 */
package com.jalnelin.base.v2.model.node.url;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeUrl extends VtnBaseNode {

    public VtnNodeUrl(final JSONObject obj) {
        super(obj);
    }

    public String getType() { return getObj().optString("type", ""); }

    public boolean isNavUrl() {

        return ("NavURL".equals(getType()));
    }

    public String getNavURL() {

        return (isNavUrl()) ? getObj().optString("url", "") : "";
    }

    public boolean hasRoute() {

        return (getObj().has("route"));
    }

    /**
     * hasRoute is true for any "route" key, but a value that is not an object makes getRoute pass
     * null.
     */
    public VtnNodeRoute getRoute() { return new VtnNodeRoute(getObj().optJSONObject("route")); }
}

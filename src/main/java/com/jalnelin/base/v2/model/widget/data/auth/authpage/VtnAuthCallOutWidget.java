/*
 * Reads the callout widget's JSON: each of the three link getters wraps one data item object in a
 * VtnNodeUrl, and the explore flag comes from meta, not data.
 */
package com.jalnelin.base.v2.model.widget.data.auth.authpage;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

/**
 * The sign-in callout: login, register and explore links.
 */
public class VtnAuthCallOutWidget extends VtnBaseWidget {

    public VtnAuthCallOutWidget(JSONObject widgetJSONObject) {
        super(widgetJSONObject);
    }

    /**
     * A new VtnNodeUrl is built on every call, so repeated calls share no wrapper object.
     */
    public VtnNodeUrl getLoginURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("loginURL"));
    }

    public VtnNodeUrl getRegisterURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("registerURL"));
    }

    public VtnNodeUrl getExploreURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("exploreURL"));
    }

    /**
     * Read from meta; false when absent.
     */
    public boolean showExploreLinkYN() {
        return getMeta().optBoolean("showExploreLinkYN", false);
    }
}

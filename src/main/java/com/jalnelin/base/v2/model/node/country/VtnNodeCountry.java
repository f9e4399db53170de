/*
 * Reads one country entry's fields from its node JSON, each with a default when the key is
 * missing: "" for dial code and name, false for active.
 */
package com.jalnelin.base.v2.model.node.country;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

/**
 * One entry of a form's country list.
 */
public class VtnNodeCountry extends VtnBaseNode {

    public VtnNodeCountry(final JSONObject obj) {
        super(obj);
    }

    public String getDialCode() {
        return getObj().optString("dial_code", "");
    }

    public String getCountryName() {
        return getObj().optString("country_name", "");
    }

    public boolean isActive() {
        return getObj().optBoolean("active", false);
    }
}

/*
 * Reads a schedule object with a "now" entry and a "next" entry. Each getter looks up its entry
 * again on every call, so it reflects the current contents of the wrapped object. Only "now" has a
 * url getter.
 */
package com.jalnelin.base.v2.model.node.epg;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeEpgSchedule extends VtnBaseNode {

    public VtnNodeEpgSchedule(final JSONObject obj) {
        super(obj);
    }

    /**
     * Each getter returns an empty string when its field, or the whole "now" or "next" object, is
     * missing.
     */
    public JSONObject getNowObj() { return getJSONObject(getObj(), "now"); }

    /**
     * Returns a new empty object, never null, when "next" is absent or not an object, so the
     * next-getters can call optString on it directly.
     */
    public JSONObject getNextObj() {
        return getJSONObject(getObj(), "next");
    }

    public String getNowName() {

        return getNowObj().optString("name", "");
    }

    public String getNowStart() {

        return getNowObj().optString("start", "");
    }

    public String getNowDescription() {

        return getNowObj().optString("description", "");
    }

    public String getNowUrl() {

        return getNowObj().optString("url", "");
    }

    public String getNextName() {

        return getNextObj().optString("name", "");
    }

    public String getNextStart() {

        return getNextObj().optString("start", "");
    }

    public String getNextDescription() {

        return getNextObj().optString("description", "");
    }
}

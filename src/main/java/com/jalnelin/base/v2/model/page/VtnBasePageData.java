/*
 * Wraps a page response. Its "type" marks success or error, and its "data" object holds the title
 * and items such as widgets. getData returns a new empty object when "data" is missing, and every
 * item lookup goes through it.
 */
package com.jalnelin.base.v2.model.page;

import com.jalnelin.base.v2.model.utils.VtnApiKey;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VtnBasePageData extends VtnApiKey {

    private final JSONObject mObj;

    public VtnBasePageData(final JSONObject obj) {

        this.mObj = (obj != null) ? obj : new JSONObject();
    }

    public String getType() {

        return (mObj != null) ? mObj.optString("type", "") : "";
    }

    public JSONObject getData() {

        JSONObject data = (mObj != null) ? mObj.optJSONObject("data") : new JSONObject();

        return (data != null) ? data : new JSONObject();
    }

    /**
     * Only a null obj triggers the empty fallback, and getData never passes null. A missing key,
     * or a value of another type, therefore gives null here, so getWidgets and getWidget can
     * return null.
     */
    private JSONArray getJSONArray(JSONObject obj, String key) {

        JSONArray data = null;

        if(obj == null) data = new JSONArray();

        if(key != null) data = obj.optJSONArray(key);

        return (obj != null) ? data : new JSONArray();
    }

    private JSONObject getJSONObject(JSONObject obj, String key) {

        JSONObject data = null;

        if(obj == null) data = new JSONObject();

        if(key != null) data = obj.optJSONObject(key);

        return (obj != null) ? data : new JSONObject();
    }

    public JSONArray getJSONArrayDataItem(String key) {

        return getJSONArray(getData(), key);
    }

    public JSONObject getJSONObjectDataItem(String key) {

        return getJSONObject(getData(), key);
    }

    /**
     * The match ignores case, so "success" and "SUCCESS" both count. A missing type reads as "",
     * which makes both checks false.
     */
    public boolean isSuccessResponse() {

        return ("Success".equalsIgnoreCase(getType()));
    }

    public boolean isErrorResponse() {

        return ("Error".equalsIgnoreCase(getType()));
    }

    public JSONArray getWidgets() {

        return getJSONArrayDataItem("widgets");
    }

    public JSONObject getWidget() {

        return getJSONObjectDataItem("widget");
    }

    public String getTitle() {

        return getData().optString("title", "");
    }
}

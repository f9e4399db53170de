/*
 * Wraps a widget's JSON object and gives typed access to its top-level type and layout, and to the
 * "data" and "meta" sections. Most getters go through getData, which returns the widget's own data
 * object when it exists and a new empty one otherwise, so callers get an empty object or array
 * instead of null. URL lookups compare a nested "type" field before returning the "url". The label
 * wrapper is created once and then cached.
 */
package com.jalnelin.base.v2.model.widget;

import com.jalnelin.base.v2.model.node.label.VtnNodeLabel;
import com.jalnelin.base.v2.model.utils.VtnApiKey;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VtnBaseWidget extends VtnApiKey {

    private final JSONObject mWidget;
    private VtnNodeLabel mLabelInstance = null;

    public VtnBaseWidget(JSONObject objWidget) {
        mWidget = objWidget;
    }

    public final JSONObject getWidgetJSONObject() {
        return mWidget;
    }


    public String getType() {
        String json_key = "type";
        String type = "";
        if(mWidget!=null) {
            type = mWidget.optString(json_key, "");
        }
        return type;
    }

    /**
     * A "data" object that is present is returned as the widget's own instance, so changes to it
     * show up in the widget. When it is missing, a new detached object is returned, and changes to
     * that are not kept.
     */
    public JSONObject getData() {
        String json_key = "data";
        JSONObject obj = null;
        if(mWidget!=null) {
            obj = mWidget.optJSONObject(json_key);
        } else {
            obj = new JSONObject();
        }
        if(obj==null) {
            obj = new JSONObject();
        }
        return obj;
    }

    protected JSONObject getMeta() {
        String json_key = "meta";
        JSONObject obj = null;
        if(mWidget!=null) {
            obj = mWidget.optJSONObject(json_key);
        } else {
            obj = new JSONObject();
        }
        if(obj==null) {
            obj = new JSONObject();
        }
        return obj;
    }

    public int getLayout() {
        String json_key = "layout";
        int layoutid = 0;
        if(mWidget!=null) {
            layoutid = mWidget.optInt(json_key, 0);
        }
        return layoutid;
    }

    /**
     * Returns null when the key is null or the value is not an array. getJSONArrayDataItem turns
     * that null into an empty array.
     */
    private JSONArray getJSONArray(JSONObject jobj, String key) {
        JSONObject data = null;
        if(jobj==null) {
            data = new JSONObject();
        }
        JSONArray list = null;
        if(key != null) {
            list = jobj.optJSONArray(key);
        }
        if(jobj==null) {
            list = new JSONArray();
        }
        return list;
    }

    private JSONObject getJSONObject(JSONObject jobj, String key) {
        JSONObject data = null;
        if(jobj==null) {
            data = new JSONObject();
        }
        JSONObject list = null;
        if(key != null) {
            list = jobj.optJSONObject(key);
        }
        if(jobj==null) {
            list = new JSONObject();
        }
        return list;
    }

    public JSONArray getJSONArrayDataItem(String key) {
        JSONArray list = getJSONArray(getData(), key);
        if(list == null) {
            list = new JSONArray();
        }
        return list;
    }

    public JSONObject getJSONObjectDataItem(String key){
        JSONObject obj = getJSONObject(getData(), key);
        if(obj == null) {
            obj = new JSONObject();
        }
        return obj;
    }

    /**
     * The URL is returned only when the nested "type" matches. For example, with data
     * {"img":{"type":"DataURL","url":"u"}}, the call ("img", "DataURL", "d") gives "u", and any
     * other type gives "d".
     */
    protected String getUrlOfType(String key, String type, String defaultUrl) {
        String ret = defaultUrl;
        if(type==null) {
            return ret;
        }
        if(key==null) {
            return ret;
        }
        if(type.equals(getJSONObjectDataItem(key).optString("type"))) {
            ret = getJSONObjectDataItem(key).optString("url", defaultUrl);
        }
        return ret;
    }


    public JSONArray getCards() {
        return getJSONArrayDataItem("cards");
    }

    public JSONArray getLinks() {
        return getJSONArrayDataItem("links");
    }

    public JSONArray getTabs() {
        return getJSONArrayDataItem("tabs");
    }

    public String getTitle() {
        return getData().optString("title", "");
    }

    /**
     * Subclasses can override this key to read the next URL from a different data field.
     */
    protected String getNextUrlKey() {
        return "next_url";
    }

    private JSONObject getNextUrlObj() {
        return getJSONObjectDataItem(getNextUrlKey());
    }

    private String getNextUrlType() {
        return getNextUrlObj().optString("type", "");
    }

    public String getNextUrl() {
        String ret = "";
        // Only a next_url whose type is "DataURL" gives a URL. Any other type, or a missing entry,
        // gives "".
        if("DataURL".equals(getNextUrlType()) == true) {
            ret = getNextUrlObj().optString("url", "");
        }
        return ret;
    }

    public boolean showWidgetTitleAsLarge() {
        return getMeta().optBoolean("largeTitle", false);
    }

    public VtnNodeLabel labels() {
        // The labels are built from data on the first call only. Later changes to the "labels"
        // data are not seen by the cached instance.
        if(mLabelInstance == null)  {
            mLabelInstance = new VtnNodeLabel(getJSONObjectDataItem("labels"));
        }
        return mLabelInstance;
    }
}

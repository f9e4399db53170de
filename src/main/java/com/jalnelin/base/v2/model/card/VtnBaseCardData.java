/*
 * Base for card models built from one JSON card object, with "type" and "layout" at top level and
 * content under "data" and "meta". Each accessor treats a null card, a missing key or a value of
 * the wrong type as empty, returning "", 0 or an empty JSONObject instead of null. Subclasses pick
 * the data key that holds the title and can look up typed URLs through getUrlOfType.
 */
package com.jalnelin.base.v2.model.card;

import com.jalnelin.base.v2.model.node.label.VtnNodeLabel;
import com.jalnelin.base.v2.model.utils.VtnApiKey;

import org.json.JSONObject;

public abstract class VtnBaseCardData extends VtnApiKey {

    private final JSONObject mObj;
    /**
     * Built on the first call to labels and reused by later calls.
     */
    private VtnNodeLabel mLabelInstance;

    public VtnBaseCardData(JSONObject obj) {
        mObj = obj;
    }

    public String getType() {
        String type = "";

        if(mObj != null) {
            type = mObj.optString("type", "");
        }

        return type;
    }

    public int getLayout() {
        int layout = 0;

        if(mObj != null) {
            layout = mObj.optInt("layout", 0);
        }

        return layout;
    }

    protected JSONObject getData() {
        JSONObject obj;

        if(mObj != null) {
            obj = mObj.optJSONObject("data");
        }
        else {
            obj = new JSONObject();
        }

        if(obj == null) {
            obj = new JSONObject();
        }

        return obj;
    }

    protected JSONObject getMeta() {
        JSONObject obj;

        if(mObj != null) {
            obj = mObj.optJSONObject("meta");
        }
        else {
            obj = new JSONObject();
        }

        if(obj == null) {
            obj = new JSONObject();
        }

        return obj;
    }

    protected abstract String getTitleKey();

    public String getTitle() {
        String titleKey = getTitleKey();
        // A subclass returning null falls back to the "title" key.
        titleKey = (titleKey == null) ? "title" : titleKey;
        return getData().optString(titleKey, "");
    }

    private JSONObject getJSONObject(JSONObject obj, String key) {
        JSONObject item = null;

        if(obj == null) {
            obj = new JSONObject();
        }

        if(key != null) {
            item = obj.optJSONObject(key);
        }

        if(item == null) {
            item = new JSONObject();
        }

        return item;
    }

    public JSONObject getJSONObjectDataItem(String key) {
        JSONObject json = getJSONObject(getData(), key);
        if(json == null) {
            json = new JSONObject();
        }
        return json;
    }

    /**
     * Returns data[key].url only when data[key].type equals type; with data
     * {"share":{"type":"web","url":"u"}}, getUrlOfType("share","web","d") gives "u", type "app"
     * gives "d", and a matching entry with no url also gives "d".
     */
    protected String getUrlOfType(String key, String type, String defUrl) {
        if(type == null) {
            return defUrl;
        }

        if(key == null) {
            return defUrl;
        }

        JSONObject st = getJSONObjectDataItem(key);
        String url = st.optString("type");

        if(type.equals(url)) {
            defUrl = st.optString("url", defUrl);
        }

        return defUrl;
    }

    /**
     * Prints the raw card JSON, or "null" when the card was null.
     */
    public String toString() {
        return String.valueOf(mObj);
    }

    public VtnNodeLabel labels() {
        // Labels are read once from data.labels and cached in mLabelInstance.
        if(mLabelInstance == null) {
            mLabelInstance = new VtnNodeLabel(getJSONObjectDataItem("labels"));
        }

        return mLabelInstance;
    }
}

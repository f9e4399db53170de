/*
 * Reads a link card from JSON: the navigation node and data URL from link, plus the icon name,
 * title, text size, action intent name and an active flag from meta.
 */
package com.jalnelin.base.v2.model.data.link;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnLinkCardData extends VtnCardData {
    public VtnLinkCardData(JSONObject data) {
        super(data);
    }

    public VtnNodeUrl getNavURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("link"));
    }

    public String getIconName() {
        JSONObject iconObj = getJSONObjectDataItem("icon");
        return iconObj.optString("name", "");
    }

    @Override
    protected String getTitleKey() {
        return "title";
    }

    /**
     * An absent action_intent becomes an empty object, so getActionIntentName returns an empty
     * string rather than failing.
     */
    private JSONObject getActionIntentObj() {
        JSONObject actionIntentObj = getData().optJSONObject("action_intent");
        if(actionIntentObj == null) {
            actionIntentObj = new JSONObject();
        }
        return actionIntentObj;
    }

    public String getActionIntentName() {
        JSONObject intentObj = getActionIntentObj();
        return intentObj.optString("name", "");
    }

    /**
     * Returns text_size as given, or an empty string when it is absent.
     */
    public String getTextSize() {
        JSONObject dataObj = getData();
        return dataObj.optString("text_size", "");
    }

    public String getDataURL() {
        return getUrlOfType( "link", "DataURL", "" );
    }

    /**
     * Defaults to false when meta has no isLinkActive entry.
     */
    public boolean isLinkActive() {
        return getMeta().optBoolean("isLinkActive", false);
    }
}

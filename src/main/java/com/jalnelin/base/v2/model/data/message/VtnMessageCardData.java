/*
 * Reads a message card from JSON: subject, body and time strings, a url navigation node and an
 * unread flag from meta, each with an empty or false default.
 */
package com.jalnelin.base.v2.model.data.message;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnMessageCardData extends VtnCardData {
    public VtnMessageCardData(JSONObject data) {
        super(data);
    }

    @Override
    protected String getTitleKey() {
        return "subject";
    }

    /**
     * Reads the same subject key that the title override points to, and returns an empty string
     * when it is absent.
     */
    public String getSubject() {
        JSONObject dataObj = getData();
        return dataObj.optString("subject", "");
    }

    public String getBody() {
        JSONObject dataObj = getData();
        return dataObj.optString("body", "");
    }

    public String getTime() {
        JSONObject dataObj = getData();
        return dataObj.optString("time", "");
    }

    public VtnNodeUrl getNavURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("url"));
    }

    public boolean isMessageUnread() {
        return getMeta().optBoolean("isMessageUnread", false);
    }
}

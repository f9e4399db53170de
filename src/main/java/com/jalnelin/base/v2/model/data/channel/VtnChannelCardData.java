/*
 * Reads a channel card from JSON: the title under channel_name, the navigation node under
 * channel_url, and poster URLs from the channel_thumbnail object, keyed first by ratio and then by
 * width.
 */
package com.jalnelin.base.v2.model.data.channel;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnChannelCardData extends VtnCardData {
    public VtnChannelCardData(JSONObject data) {
        super(data);
    }

    @Override
    protected String getTitleKey() {
        return "channel_name";
    }

    public VtnNodeUrl getNavURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("channel_url"));
    }

    protected String getThumbKey() {
        return "channel_thumbnail";
    }

    /**
     * A missing or non-object thumbnail becomes an empty object, so the ratio lookup below never
     * chains on null.
     */
    private JSONObject getPosterObj() {
        JSONObject posterObj = getData().optJSONObject(getThumbKey());
        if(posterObj == null) {
            posterObj = new JSONObject();
        }
        return posterObj;
    }

    protected final JSONObject getPosterDimenObj(String dimen_tag) {
        JSONObject posterObj = getPosterObj().optJSONObject(dimen_tag);
        if(posterObj == null) {
            posterObj = new JSONObject();
        }
        return posterObj;
    }

    /**
     * Example: with channel_thumbnail {16x9: {640: url}} this returns url; if any level is missing
     * it returns an empty string.
     */
    public String getPosterURL() {
        return getPosterDimenObj("16x9").optString( "640", "");
    }

    public String getThumb16x9_w150() {
        return getPosterDimenObj("16x9").optString( "150", "");
    }
}

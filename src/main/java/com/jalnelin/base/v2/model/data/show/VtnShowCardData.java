/*
 * Reads a show card from JSON: the title under show_name, navigation under show_url,
 * show_thumbnail posters keyed by ratio and then width, the description, the video count and meta
 * title settings.
 */
package com.jalnelin.base.v2.model.data.show;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnShowCardData extends VtnCardData {
    public VtnShowCardData(JSONObject data) {
        super(data);
    }

    @Override
    protected String getTitleKey() {
        return "show_name";
    }

    public VtnNodeUrl getNavURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("show_url"));
    }

    protected String getThumbKey() {
        return "show_thumbnail";
    }

    /**
     * An absent show_thumbnail becomes an empty object, so getPosterDimenObj and the poster
     * getters return empty strings rather than failing.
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
     * Uses the 320 entry of the 16x9 object, unlike the 640 entry that channel and EPG cards read.
     */
    public String getPosterURL() {
        return getPosterDimenObj("16x9").optString( "320", "");
    }

    public String getThumb16x9_w150() {
        return getPosterDimenObj("16x9").optString( "150", "");
    }

    public String getDescription() {
        return getData().optString("show_description", "");
    }

    /**
     * Returns 0 when videos_count is missing; optInt also gives 0 for a value it cannot read as a
     * number.
     */
    public int getVideosCount() {
        return getData().optInt("videos_count", 0);
    }

    public boolean canShowTitleYN() {
        JSONObject metaObj = getMeta();
        return metaObj.optBoolean( "canShowTitleYN", true );
    }

    public int maxTitleLine() {
        JSONObject metaObj = getMeta();
        return metaObj.optInt( "maxTitleLine", 1 );
    }
}

/*
 * Reads a catch-up video card as an EPG card whose navigation target comes from video_url rather
 * than link, and whose poster uses the smaller 320 entry of the 16x9 thumbnail object.
 */
package com.jalnelin.base.v2.model.data.catchup;

import com.jalnelin.base.v2.model.data.epg.VtnEpgCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnCatchupVideoCardData extends VtnEpgCardData {

    public VtnCatchupVideoCardData(JSONObject data) {
        super(data);
    }

    @Override
    public VtnNodeUrl getNavURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("video_url"));
    }

    public String getDate() {
        JSONObject dataObj = getData();
        return dataObj.optString("epg_date", "");
    }

    public String getPosterURL() {
        return getPosterDimenObj("16x9").optString("320", "");
    }
}

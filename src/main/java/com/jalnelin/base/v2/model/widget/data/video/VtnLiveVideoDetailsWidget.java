/*
 * Extends the video details widget with the programme schedule read from the data section's
 * epg_details object.
 */
package com.jalnelin.base.v2.model.widget.data.video;

import com.jalnelin.base.v2.model.node.epg.VtnNodeEpgSchedule;

import org.json.JSONObject;

public class VtnLiveVideoDetailsWidget extends VtnVideoDetailsWidget {

    public VtnLiveVideoDetailsWidget(JSONObject widgetJSONObject) {
        super(widgetJSONObject);
    }

    public VtnNodeEpgSchedule getVtnEpgDetails() {
        JSONObject epgDetailsJSONObject = getData().optJSONObject("epg_details");
        // A missing epg_details is replaced by an empty JSONObject, so VtnNodeEpgSchedule always
        // receives a non-null object.
        if(epgDetailsJSONObject == null)
            epgDetailsJSONObject = new JSONObject();

        return new VtnNodeEpgSchedule(epgDetailsJSONObject);
    }

}

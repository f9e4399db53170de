package com.jalnelin.base.v2.model.data.video;

import org.json.JSONObject;

/**
 * The video card of a live page's details (type LiveVideoDetailsCard).
 */
public class VtnLiveVideoDetailsCardData extends VtnVideoData {

    public VtnLiveVideoDetailsCardData(JSONObject data) {
        super(data);
    }
}

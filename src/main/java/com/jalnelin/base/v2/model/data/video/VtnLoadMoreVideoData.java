package com.jalnelin.base.v2.model.data.video;

import org.json.JSONObject;

/**
 * The video card that stands last in a listing and leads to more (type LoadMoreVideoCard).
 */
public class VtnLoadMoreVideoData extends VtnVideoData {

    public VtnLoadMoreVideoData(JSONObject data) {
        super(data);
    }
}

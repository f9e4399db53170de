package com.jalnelin.base.v2.model.page;

import org.json.JSONObject;

/**
 * A page answer's "response" object: its message, and in its data the next part's URL and the
 * portrait background image.
 */
public class VtnPageData extends VtnBasePageData {

    private final JSONObject mResponse;

    public VtnPageData(JSONObject obj) {
        super(obj);
        mResponse = (obj != null) ? obj : new JSONObject();
    }

    public String getMessage() {
        return mResponse.optString("message", "");
    }

    /**
     * "" on the last part.
     */
    public String getPaginateNextUrl() {
        return getData().optString("next_page_url", "");
    }

    public String getPortraitBackgroundImageURL() {
        return getData().optString("background_image_portrait", "");
    }
}

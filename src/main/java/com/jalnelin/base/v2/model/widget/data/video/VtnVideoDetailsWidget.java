/*
 * Reads a video detail page from the widget JSON. The video object is wrapped as VtnVideoData and
 * the feedback link comes from the actions object. The channel logo, contact phone and website URL
 * come from a meta object fetched with getJSONObjectDataItem, and each is empty when its key is
 * absent.
 */
package com.jalnelin.base.v2.model.widget.data.video;

import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnVideoDetailsWidget extends VtnBaseWidget {

    public VtnVideoDetailsWidget(JSONObject widgetJSONObject) {
        super(widgetJSONObject);
    }

    public VtnVideoData getVtnVideoDataObj() {
        JSONObject videoJSONObject = getData().optJSONObject("video");
        // A missing video object gives an empty JSONObject rather than null, so VtnVideoData
        // always has an object to read.
        if(videoJSONObject == null)
            videoJSONObject = new JSONObject();

        return new VtnVideoData(videoJSONObject);
    }

    public VtnNodeUrl getFeedbackPageURL(){
        return new VtnNodeUrl(getJSONObjectDataItem("actions").optJSONObject("feedback"));
    }

    public String getChannelLogo() {
        return getJSONObjectDataItem("meta").optString("channel_logo", "");
    }

    public String getContactPhone() {
        return getJSONObjectDataItem("meta").optString("contact_phone", "");
    }

    public String getWebsiteUrl() {
        return getJSONObjectDataItem("meta").optString("website_url", "");
    }
}

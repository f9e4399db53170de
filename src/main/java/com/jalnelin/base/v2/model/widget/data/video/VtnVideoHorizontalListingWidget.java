package com.jalnelin.base.v2.model.widget.data.video;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

/**
 * A row of video cards; meta.imageRatio picks 16x9 (the default) or 3x4 posters.
 */
public class VtnVideoHorizontalListingWidget extends VtnBaseWidget {

    public VtnVideoHorizontalListingWidget(JSONObject widgetJSONObject) {
        super(widgetJSONObject);
    }

    public boolean isImageRatio3x4() {
        return "3x4".equals(getMeta().optString("imageRatio", "16x9"));
    }
}

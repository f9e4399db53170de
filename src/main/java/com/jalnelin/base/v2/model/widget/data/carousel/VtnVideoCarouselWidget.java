/*
 * Reads the video carousel's image ratio from meta.
 */
package com.jalnelin.base.v2.model.widget.data.carousel;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnVideoCarouselWidget extends VtnBaseWidget {

    public VtnVideoCarouselWidget(JSONObject widgetJSONObject) {
        super(widgetJSONObject);
    }

    public String imageRatio(){
        return getMeta().optString("imageRatio", "16x9");
    }

    /**
     * The match is exact and case-sensitive. A missing imageRatio reads as 16x9 and gives false,
     * as does 3X4; only 3x4 gives true.
     */
    public boolean isImageRatio3x4(){
        return "3x4".equals(imageRatio()) ? true : false;
    }
}

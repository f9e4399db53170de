/*
 * Reads a carousel video card from its JSON. It reuses VtnVideoData's poster lookup and meta
 * flags, and adds carousel poster sizes, a free-trial button node and an image-ratio choice, each
 * falling back to a default when a key is missing.
 */
package com.jalnelin.base.v2.model.data.carousel;

import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.video.VtnNodeShowFreeTrailButton;

import org.json.JSONObject;

public class VtnCarouselVideoCard extends VtnVideoData {
    public VtnCarouselVideoCard(JSONObject card_data) {
        super(card_data);
    }

    @Override
    protected String getThumbKey() {
        return "video_thumbnails";
    }

    @Override
    protected String getTitleKey() {
        return "video_name";
    }

    @Override
    protected String getUrlKey() {
        return "video_url";
    }

    /**
     * Returns the 640 entry of the 16x9 poster object, or an empty string when any level of the
     * lookup is absent.
     */
    public String getCarouselPoster16x9() {
        return getPosterDimenObj("16x9").optString( "640", "");
    }

    public String getCarouselPoster3x4() {
        return getPosterDimenObj("3x4").optString( "640", "");
    }

    public boolean showFreeTrailButtonYN() {
        JSONObject metaObj = getMeta();
        return metaObj.optBoolean( "showFreeTrailButtonYN", false );
    }

    public VtnNodeShowFreeTrailButton showFreeTrailButton() {
        return new VtnNodeShowFreeTrailButton(getData().optJSONObject("showFreeTrailButton"));
    }

    public String imageRatio() {
        JSONObject metaObj = getMeta();
        return metaObj.optString( "imageRatio", "16x9" );
    }

    /**
     * A missing imageRatio yields 16x9, so this is true only for the exact string 3x4.
     */
    public boolean isImageRatio3x4() {
        return "3x4".equals( imageRatio() );
    }
}

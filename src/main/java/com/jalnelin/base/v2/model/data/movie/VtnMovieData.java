/*
 * Reads a movie card from JSON: the title under video_name, navigation under video_url, 3x4
 * posters from the video_thumbnails object keyed by ratio and then width, and meta display flags.
 * The full poster's width key comes from a string resource, so getPosterURL needs a Context while
 * the 150-wide thumbnail does not.
 */
package com.jalnelin.base.v2.model.data.movie;

import android.content.Context;

import com.jalnelin.base.v2.R;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnMovieData extends VtnCardData {
    public VtnMovieData(JSONObject data) {
        super(data);
    }

    protected String getTitleKey() {
        return "video_name";
    }

    protected String getThumbKey() {
        return "video_thumbnails";
    }

    protected String getUrlKey() {
        return "video_url";
    }

    /**
     * Missing thumbnails become an empty object, so the poster getters return an empty string
     * instead of failing.
     */
    private JSONObject getPosterObj() {
        JSONObject posterObj = getData().optJSONObject(getThumbKey());
        if(posterObj == null) {
            posterObj = new JSONObject();
        }
        return posterObj;
    }

    private JSONObject getPosterDimenObj(String dimen_tag) {
        JSONObject posterObj = getPosterObj().optJSONObject(dimen_tag);
        if(posterObj == null) {
            posterObj = new JSONObject();
        }
        return posterObj;
    }

    /**
     * Looks up the 3x4 object and reads the entry named by the
     * thumb_vtn_dimen_key_movie_poster_3x4 resource.
     */
    public String getPosterURL(Context mCtx) {
        return getPosterDimenObj("3x4").optString(mCtx.getString(R.string.thumb_vtn_dimen_key_movie_poster_3x4), "");
    }

    public VtnNodeUrl getNavURL() {
        return new VtnNodeUrl(getJSONObjectDataItem(getUrlKey()));
    }

    public String getThumb3x4_w150() {
        return getPosterDimenObj("3x4").optString( "150", "");
    }

    public String getVideoPublishDateFormatted() {
        return getData().optString("video_publishdate_formatted", "");
    }

    public boolean isPremiumYN() {
        JSONObject metaObj = getMeta();
        return metaObj.optBoolean( "isPremiumYN", false );
    }

    /**
     * Title display defaults to on and date display to off; maxTitleLine defaults to 1 when meta
     * omits it.
     */
    public boolean canShowTitleYN() {
        JSONObject metaObj = getMeta();
        return metaObj.optBoolean( "canShowTitleYN", true );
    }

    public boolean canShowDateYN() {
        JSONObject metaObj = getMeta();
        return metaObj.optBoolean( "canShowDateYN", false );
    }

    public int maxTitleLine() {
        JSONObject metaObj = getMeta();
        return metaObj.optInt( "maxTitleLine", 1 );
    }
}

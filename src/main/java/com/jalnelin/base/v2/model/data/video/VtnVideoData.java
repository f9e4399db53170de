/*
 * Reads a video card from JSON and serves as the base for carousel cards. It exposes strings such
 * as name, description, key, publish dates and show credits, posters from a thumbnail object keyed
 * by ratio and then width, a navigation node, and meta flags for display and buttons. getNavURL
 * returns the live page node when meta sets canRedirectLivePageYN, and otherwise the node under
 * getUrlKey. The thumbnail, URL and title keys can be overridden, and the private poster lookup
 * calls getThumbKey virtually, so a subclass override changes where every poster getter reads.
 */
package com.jalnelin.base.v2.model.data.video;

import android.content.Context;

import com.jalnelin.base.v2.R;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.button.VtnNodeActionButton;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnVideoData extends VtnCardData {
    public VtnVideoData(JSONObject data) {
        super(data);
    }

    protected String getThumbKey() {
        return "video_thumbnails";
    }

    protected String getUrlKey() {
        return "video_url";
    }

    protected String getTitleKey() {
        return "video_name";
    }

    /**
     * Substitutes an empty object for a missing thumbnail object, so the ratio lookup and the
     * optString calls yield empty strings instead of a null dereference.
     */
    private JSONObject getPosterObj() {
        JSONObject posterObj = getData().optJSONObject(getThumbKey());
        if(posterObj == null) {
            posterObj = new JSONObject();
        }
        return posterObj;
    }

    protected final JSONObject getPosterDimenObj(String dimen_tag) {
        JSONObject posterObj = getPosterObj().optJSONObject(dimen_tag);
        if(posterObj == null) {
            posterObj = new JSONObject();
        }
        return posterObj;
    }

    /**
     * The width key is read from the thumb_vtn_dimen_key_video_poster_16x9 string resource, which
     * is why a Context is required; the 3x4 variant below works the same way with its own
     * resource.
     */
    public String getPosterURL(Context mCtx) {
        return getPosterDimenObj("16x9").optString(mCtx.getString(R.string.thumb_vtn_dimen_key_video_poster_16x9), "");
    }

    public String getPosterURLr3x4(Context mCtx) {
        return getPosterDimenObj("3x4").optString(mCtx.getString(R.string.thumb_vtn_dimen_key_video_poster_3x4), "");
    }

    /**
     * When meta has canRedirectLivePageYN set to true, the live_page_url node takes priority over
     * the node under getUrlKey. If the flag is absent it defaults to false, and the regular URL is
     * used.
     */
    public VtnNodeUrl getNavURL() {
        if(canRedirectLivePageYN()) {
            return getLivePageURL();
        }
        return new VtnNodeUrl(getJSONObjectDataItem(getUrlKey()));
    }

    public VtnNodeUrl getLivePageURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("live_page_url"));
    }

    public String getDescription() {
        return getData().optString("video_description", "");
    }

    public String getVideoKey() {
        return getData().optString("video_key", "");
    }

    public String getThumb16x9_w150() {
        return getPosterDimenObj("16x9").optString( "150", "");
    }

    public String getThumb3x4_w150() {
        return getPosterDimenObj("3x4").optString( "150", "");
    }

    public String getVideoPublishDate() {
        return getData().optString("video_publishdate", "");
    }

    public String getVideoPublishDateFormatted() {
        return getData().optString("video_publishdate_formatted", "");
    }

    public String getVideoShowName() {
        return getData().optString("video_show_name", "");
    }

    public String getVideoShowHost() {
        return getData().optString("video_show_host", "");
    }

    public String getVideoShowProducer() {
        return getData().optString("video_show_producer", "");
    }

    public String getVideoShowDirector() {
        return getData().optString("video_show_director", "");
    }

    public boolean isPremiumYN() {
        JSONObject metaObj = getMeta();
        return metaObj.optBoolean( "isPremiumYN", false );
    }

    public boolean canShowTitleYN() {
        JSONObject metaObj = getMeta();
        return metaObj.optBoolean( "canShowTitleYN", true );
    }

    public String imageRatio() {
        JSONObject metaObj = getMeta();
        return metaObj.optString( "imageRatio", "16x9" );
    }

    /**
     * True only for the exact, case-sensitive string 3x4; a missing imageRatio defaults to 16x9
     * and gives false.
     */
    public boolean isImageRatio3x4() {
        return "3x4".equals(imageRatio()) ;
    }

    public boolean canShowDateYN() {
        JSONObject metaObj = getMeta();
        return metaObj.optBoolean( "canShowDateYN", false );
    }

    public int maxTitleLine() {
        JSONObject metaObj = getMeta();
        return metaObj.optInt( "maxTitleLine", 1 );
    }

    private JSONObject getActionButtons() {
        JSONObject actionBtnObj = getJSONObjectDataItem("action_buttons");
        return actionBtnObj;
    }

    public boolean canShowPrimaryButtonYN() {
        JSONObject metaObj = getMeta();
        return metaObj.optBoolean( "canShowPrimaryButtonYN", false );
    }

    /**
     * Wraps the primary entry of action_buttons. The canShowPrimaryButtonYN meta flag, which
     * defaults to false, is read separately and is not consulted here.
     */
    public VtnNodeActionButton getPrimaryActionButton() {
        return new VtnNodeActionButton(getActionButtons().optJSONObject("primary"));
    }

    public boolean canRedirectLivePageYN() {
        JSONObject metaObj = getMeta();
        return metaObj.optBoolean( "canRedirectLivePageYN", false );
    }
}

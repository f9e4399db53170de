package com.jalnelin.base.v2.model.data.playlist;

import com.jalnelin.base.v2.model.data.video.VtnVideoData;

import org.json.JSONObject;

/**
 * A playlist card (type PlaylistCard): a video card that leads to a playlist.
 */
public class VtnPlaylistData extends VtnVideoData {

    public VtnPlaylistData(JSONObject data) {
        super(data);
    }
}

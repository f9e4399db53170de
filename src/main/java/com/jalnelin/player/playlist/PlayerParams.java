package com.jalnelin.player.playlist;

import org.json.JSONObject;

/**
 * How the player starts a video: whether it plays on its own, and where the first play is
 * reported.
 */
public class PlayerParams {

    private final JSONObject params;

    public PlayerParams(JSONObject params) {
        this.params = (params != null) ? params : new JSONObject();
    }

    public boolean isAutoPlay() {
        return params.optBoolean("auto_play", false);
    }

    public boolean isAutoPlayEnabled() {
        return isAutoPlay();
    }

    public String getPlayTrackingUrl() {
        return params.optString("play_tracking_url", "");
    }
}

package com.jalnelin.player.model;

import org.json.JSONObject;

/**
 * One subtitle file of a video: its language code, language name and URL.
 */
public class SubtitleTrack {

    private final String code;
    private final String language;
    private final String file;

    public SubtitleTrack(JSONObject track) {
        code = track.optString("code", "");
        language = track.optString("language", "");
        file = track.optString("file", "");
    }

    public String getCode() {
        return code;
    }

    public String getLanguage() {
        return language;
    }

    public String getFile() {
        return file;
    }

    public String getPath() {
        return file;
    }
}

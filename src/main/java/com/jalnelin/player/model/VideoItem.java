/*
 * Wraps the item's JSON object. Subtitle tracks and ad tags are read into lists once, in the
 * constructor; every other getter reads the JSON again on each call and falls back to "" or 0 when
 * a key is missing. getPlayerParams and getPlaybackConfig build a new PlayerParams from
 * player_params on each call.
 */
package com.jalnelin.player.model;

import com.jalnelin.player.playlist.PlayerParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One playlist item: the video or stream, its media, subtitles, ad tags and tracking URLs.
 */
public class VideoItem {

    private final JSONObject item;
    private final List<SubtitleTrack> subtitles = new ArrayList<>();
    private final List<String> adTags = new ArrayList<>();

    public VideoItem(JSONObject item) {
        // A null object is treated as an empty item, so every getter returns its default and both
        // lists stay empty.
        this.item = (item != null) ? item : new JSONObject();
        JSONArray tracks = this.item.optJSONArray("subtitles");
        // Testing tracks for null in the loop condition means a missing or non-array subtitles key
        // gives no tracks.
        for (int i = 0; tracks != null && i < tracks.length(); i++) {
            subtitles.add(new SubtitleTrack(tracks.optJSONObject(i)));
        }
        JSONArray ads = this.item.optJSONArray("ads");
        for (int i = 0; ads != null && i < ads.length(); i++) {
            // optString without a fallback gives "" when ad_tag is missing, so every entry adds
            // one tag, kept in playlist order.
            adTags.add(ads.optJSONObject(i).optString("ad_tag"));
        }
    }

    public String getPlaylistId() {
        return item.optString("playlist_id", "");
    }

    public String getVideoId() {
        return item.optString("video_id", "");
    }

    public String getVideoKey() {
        return item.optString("video_key", "");
    }

    public String getTitle() {
        return item.optString("title", "");
    }

    public String getDescription() {
        return item.optString("description", "");
    }

    public String getCategory() {
        return item.optString("category", "");
    }

    public String getKeywords() {
        return item.optString("keywords", "");
    }

    public String getPosterUrl() {
        return item.optString("poster_url", "");
    }

    public String getPackageName() {
        return item.optString("package_name", "");
    }

    public String getChannelName() {
        return item.optString("channel_name", "");
    }

    public String getMediaUrl() {
        return item.optString("media_url", "");
    }

    public String getMimeType() {
        return item.optString("mime_type", "");
    }

    public String getStreamType() {
        return item.optString("stream_type", "");
    }

    public String getPlaybackType() {
        return item.optString("playback_type", "");
    }

    /** Seconds; 0 for a live stream. */
    public int getDuration() {
        return item.optInt("duration", 0);
    }

    public int getTrackCount() {
        return item.optInt("track_count", 0);
    }

    public int getRatioWidth() {
        JSONObject ratio = item.optJSONObject("ratio");
        // A missing ratio object gives 0 for both width and height.
        return (ratio != null) ? ratio.optInt("width", 0) : 0;
    }

    public int getRatioHeight() {
        JSONObject ratio = item.optJSONObject("ratio");
        return (ratio != null) ? ratio.optInt("height", 0) : 0;
    }

    public boolean isRatio4x3() {
        // Comparing cross products accepts any multiple of 4:3, so 8x6 gives 24 == 24. The width
        // check rules out the 0x0 of a missing ratio, which would also pass the product test.
        return getRatioWidth() * 3 == getRatioHeight() * 4 && getRatioWidth() > 0;
    }

    public PlayerParams getPlayerParams() {
        // A new PlayerParams on each call; a null player_params still gives a usable object.
        return new PlayerParams(item.optJSONObject("player_params"));
    }

    public PlayerParams getPlaybackConfig() {
        return getPlayerParams();
    }

    public boolean isAutoPlay() {
        return getPlayerParams().isAutoPlay();
    }

    public List<SubtitleTrack> getSubtitles() {
        // Returns the list itself, so changes made by a caller show up in this item.
        return subtitles;
    }

    /** The track of the default_subtitle code, or null. */
    public SubtitleTrack getDefaultSubtitle() {
        String code = item.optString("default_subtitle", "");
        // Codes are compared case-insensitively, and when codes repeat the first matching track
        // wins.
        for (SubtitleTrack track : subtitles) {
            if (track.getCode().equalsIgnoreCase(code)) {
                return track;
            }
        }
        return null;
    }

    public List<String> getAdTags() {
        return adTags;
    }

    /** A URL of the item's tracking map, or "" when it has none of that name. */
    public String getTrackingUrl(String name) {
        JSONObject tracking = item.optJSONObject("tracking");
        // A missing tracking object and a missing name both give "".
        return (tracking != null) ? tracking.optString(name, "") : "";
    }

    public String getExtra(String name) {
        // Reads the same tracking map as getTrackingUrl.
        return getTrackingUrl(name);
    }
}

package com.jalnelin.player;

/**
 * Told what the player does: the video is ready, a player event ("video_start", "ad_skip", …),
 * playback has completed.
 */
public interface VtnPlayerListener {
    void onVtnVideoReady(VtnVideoInfo info);

    void onVtnVideoEvent(String event);

    void onVtnVideoPlaybackCompleted();
}

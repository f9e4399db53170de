/*
 * Passes a VideoView, source URL and MediaSource to BasePlayer without adding behaviour.
 */
package com.jalnelin.player.playback;

import android.widget.VideoView;

import com.jalnelin.player.hls.BasePlayer;

public class VideoViewPlayer extends BasePlayer
{
    public VideoViewPlayer(VideoView videoview, String src, MediaSource mSource)
    {
        super(videoview, src, mSource);
    }
}

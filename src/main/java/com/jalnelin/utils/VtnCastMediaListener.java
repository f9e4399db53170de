package com.jalnelin.utils;

import com.google.android.gms.cast.MediaInfo;

/**
 * Handed the media of each video the player loads, to play it on a cast receiver; true when the
 * receiver took it.
 */
public interface VtnCastMediaListener {
    boolean onVtnCastMediaReady(MediaInfo mediaInfo);
}

package com.jalnelin.audio.media.playback;

import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Told by a playback of each state it publishes and of the end of its track.
 */
public interface PlaybackCallback {
    void onPlaybackStateUpdated(PlaybackStateCompat state);

    void onTrackCompleted();
}

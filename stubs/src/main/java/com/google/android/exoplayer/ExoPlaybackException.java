package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): a playback error.
 */
public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}

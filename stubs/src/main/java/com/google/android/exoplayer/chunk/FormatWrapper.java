package com.google.android.exoplayer.chunk;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): something that has a
 * format.
 */
public interface FormatWrapper {
    Format getFormat();
}

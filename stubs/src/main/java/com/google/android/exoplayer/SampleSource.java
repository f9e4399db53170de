package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): a source of media
 * samples.
 */
public interface SampleSource {
}

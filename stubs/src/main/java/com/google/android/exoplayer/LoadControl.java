package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): what decides how much
 * media is buffered.
 */
public interface LoadControl {
}

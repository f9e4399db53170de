package com.google.android.exoplayer.upstream;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): what estimates the
 * bandwidth.
 */
public interface BandwidthMeter {

    interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }
}

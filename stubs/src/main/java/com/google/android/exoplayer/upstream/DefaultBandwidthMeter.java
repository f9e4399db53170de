package com.google.android.exoplayer.upstream;

import android.os.Handler;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): the bandwidth meter;
 * it is told of each transfer and reports a sample.
 */
public class DefaultBandwidthMeter implements BandwidthMeter {

    private final Handler eventHandler;
    private final EventListener eventListener;

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    void onTransfer(final int elapsedMs, final long bytes) {
        if (eventHandler != null && eventListener != null && elapsedMs > 0) {
            eventHandler.post(() -> eventListener.onBandwidthSample(elapsedMs, bytes, bytes * 8000 / elapsedMs));
        }
    }
}

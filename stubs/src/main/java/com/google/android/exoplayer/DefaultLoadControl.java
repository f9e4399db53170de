package com.google.android.exoplayer;

import android.os.Handler;
import com.google.android.exoplayer.upstream.DefaultAllocator;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): buffering thresholds.
 */
public class DefaultLoadControl implements LoadControl {

    public interface EventListener {
        void onLoadingChanged(boolean loading);
    }

    public DefaultLoadControl(DefaultAllocator allocator) {
    }

    public DefaultLoadControl(DefaultAllocator allocator, Handler eventHandler, EventListener eventListener,
                              int lowWatermarkMs, int highWatermarkMs, float lowBufferLoad, float highBufferLoad) {
    }
}

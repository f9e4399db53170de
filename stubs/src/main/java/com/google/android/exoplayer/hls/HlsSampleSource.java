package com.google.android.exoplayer.hls;

import android.os.Handler;

import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.chunk.Format;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): the sample source of
 * an HLS stream; it holds its chunk source.
 */
public class HlsSampleSource implements SampleSource {

    public interface EventListener {
        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs,
                           long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs,
                             long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void onLoadCanceled(int sourceId, long bytesLoaded);

        void onLoadError(int sourceId, IOException e);

        void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs);

        void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs);
    }

    private final HlsChunkSource chunkSource;

    public HlsSampleSource(HlsChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution,
                           Handler eventHandler, EventListener eventListener, int eventSourceId) {
        // The load control, handler and listener are dropped, so no EventListener method is ever
        // called here, unlike ExoPlayer, which loads chunks and reports each load.
        this.chunkSource = chunkSource;
    }

    public HlsChunkSource getChunkSource() {
        return chunkSource;
    }
}

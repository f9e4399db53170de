package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.ChunkOperationHolder;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): the chunk source of an
 * HLS stream. No segment is loaded here: it only holds the playlist and the variants chosen.
 */
public class HlsChunkSource {

    public static final int ADAPTIVE_MODE_SPLICE = 3;

    private final HlsPlaylist playlist;
    private final int[] variantIndices;

    public HlsChunkSource(DataSource dataSource, String playlistUrl, HlsPlaylist playlist, BandwidthMeter bandwidthMeter,
                          int[] variantIndices, int adaptiveMode) {
        this.playlist = playlist;
        this.variantIndices = variantIndices;
    }

    public HlsChunkSource(DataSource dataSource, String playlistUrl, HlsPlaylist playlist, BandwidthMeter bandwidthMeter,
                          int[] variantIndices, int adaptiveMode, long minBufferDurationToSwitchUpMs,
                          long maxBufferDurationToSwitchDownMs) {
        this(dataSource, playlistUrl, playlist, bandwidthMeter, variantIndices, adaptiveMode);
    }

    public void getChunkOperation(TsChunk previousTsChunk, long playbackPositionUs, long bufferedDurationUs,
                                  ChunkOperationHolder out) {
    }

    public int[] getVariantIndices() {
        return variantIndices;
    }
}

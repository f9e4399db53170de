package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.Chunk;
import com.google.android.exoplayer.upstream.DataSpec;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): a TS segment to load.
 */
public final class TsChunk extends Chunk {

    public final int chunkIndex;

    public TsChunk(DataSpec dataSpec, int trigger, int chunkIndex) {
        super(dataSpec, 1, trigger, 0);
        this.chunkIndex = chunkIndex;
    }
}

package com.google.android.exoplayer.chunk;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): the next chunk to
 * load.
 */
public final class ChunkOperationHolder {
    public Chunk chunk;
    public boolean endOfStream;
}

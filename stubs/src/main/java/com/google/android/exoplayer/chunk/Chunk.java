package com.google.android.exoplayer.chunk;

import com.google.android.exoplayer.upstream.DataSpec;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): a piece of media to
 * load.
 */
public abstract class Chunk {

    public final int type;
    public final int trigger;
    public final int parentId;
    public final DataSpec dataSpec;

    protected Chunk(DataSpec dataSpec, int type, int trigger, int parentId) {
        this.dataSpec = dataSpec;
        this.type = type;
        this.trigger = trigger;
        this.parentId = parentId;
    }
}

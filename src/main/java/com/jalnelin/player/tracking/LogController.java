package com.jalnelin.player.tracking;

/**
 * Keeps the index of the HLS chunk last loaded, for the logs.
 */
public enum LogController {
    INSTANCE;

    private volatile int chunkIndex = -1;

    public void updateChunkIndex(int index) {
        chunkIndex = index;
    }

    public int getChunkIndex() {
        return chunkIndex;
    }
}

package com.google.android.exoplayer.upstream;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): the buffer allocator.
 */
public class DefaultAllocator {

    private final int individualAllocationSize;

    public DefaultAllocator(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }

    public int getIndividualAllocationLength() {
        return individualAllocationSize;
    }
}

package com.google.android.exoplayer.hls;

import java.util.List;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): a master playlist: its
 * variants.
 */
public final class HlsMasterPlaylist extends HlsPlaylist {

    public final List<Variant> variants;

    public HlsMasterPlaylist(String baseUri, List<Variant> variants) {
        super(baseUri, TYPE_MASTER);
        this.variants = variants;
    }
}

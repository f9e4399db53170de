package com.google.android.exoplayer.hls;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): a parsed HLS playlist.
 */
public abstract class HlsPlaylist {

    public static final int TYPE_MASTER = 0;
    public static final int TYPE_MEDIA = 1;

    public final String baseUri;
    public final int type;

    protected HlsPlaylist(String baseUri, int type) {
        this.baseUri = baseUri;
        this.type = type;
    }
}

package com.google.android.exoplayer.hls;

import java.util.List;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): a media playlist: its
 * segments.
 */
public final class HlsMediaPlaylist extends HlsPlaylist {

    public final int mediaSequence;
    public final List<String> segments;

    public HlsMediaPlaylist(String baseUri, int mediaSequence, List<String> segments) {
        super(baseUri, TYPE_MEDIA);
        this.mediaSequence = mediaSequence;
        this.segments = segments;
    }
}

package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.chunk.FormatWrapper;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): one variant of a
 * master playlist: its URL and format.
 */
public final class Variant implements FormatWrapper {

    public final String url;
    public final Format format;

    public Variant(int index, String url, int bitrate, String codecs, int width, int height) {
        this.url = url;
        this.format = new Format(Integer.toString(index), "application/x-mpegURL", width, height, bitrate, codecs);
    }

    @Override
    public Format getFormat() {
        return format;
    }
}

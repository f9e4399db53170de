package com.google.android.exoplayer.chunk;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): the format of a
 * variant.
 */
public class Format {

    public final String id;
    public final String mimeType;
    public final int width;
    public final int height;
    public final int bitrate;
    public final String codecs;

    public Format(String id, String mimeType, int width, int height, int bitrate, String codecs) {
        this.id = id;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.codecs = codecs;
    }
}

package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): the format of a track.
 */
public class MediaFormat {

    public static final int NO_VALUE = -1;

    public final String mimeType;
    public final long durationUs;
    public final String language;

    private MediaFormat(String mimeType, long durationUs, String language) {
        this.mimeType = mimeType;
        this.durationUs = durationUs;
        this.language = language;
    }

    public static MediaFormat createTextFormat(int trackId, String mimeType, int bitrate, long durationUs, String language) {
        return new MediaFormat(mimeType, durationUs, language);
    }
}

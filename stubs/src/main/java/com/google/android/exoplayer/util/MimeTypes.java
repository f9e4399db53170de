package com.google.android.exoplayer.util;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): MIME types.
 */
public final class MimeTypes {

    public static final String APPLICATION_SUBRIP = "application/x-subrip";

    private MimeTypes() {
    }
}

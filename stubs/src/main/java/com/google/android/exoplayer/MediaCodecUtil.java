package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): decoder queries.
 */
public final class MediaCodecUtil {

    public static class DecoderQueryException extends Exception {
        public DecoderQueryException(String message) {
            super(message);
        }
    }

    private MediaCodecUtil() {
    }
}

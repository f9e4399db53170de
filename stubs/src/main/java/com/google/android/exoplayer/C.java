package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): constants.
 */
public final class C {
    public static final long MATCH_LONGEST_US = -2;
    public static final long UNKNOWN_TIME_US = -1;

    private C() {
    }
}

package com.google.android.exoplayer.text;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): one subtitle cue.
 */
public class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}

package com.google.android.exoplayer.text;

import java.util.List;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): what shows subtitle
 * cues.
 */
public interface TextRenderer {
    void onCues(List<Cue> cues);
}

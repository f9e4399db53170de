package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): a renderer of one
 * track. No renderer decodes here: each only holds its source.
 */
public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    protected final SampleSource source;

    protected TrackRenderer(SampleSource source) {
        this.source = source;
    }

    @Override
    public void handleMessage(int messageType, Object message) {
    }
}

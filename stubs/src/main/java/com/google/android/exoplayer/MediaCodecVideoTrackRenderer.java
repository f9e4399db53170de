package com.google.android.exoplayer;

import android.content.Context;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): the video renderer; it
 * keeps the surface it is sent.
 */
public class MediaCodecVideoTrackRenderer extends TrackRenderer {

    public static final int MSG_SET_SURFACE = 1;

    private Object surface;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, int videoScalingMode) {
        super(source);
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_SURFACE) {
            surface = message;
        }
    }

    public Object getSurface() {
        return surface;
    }
}

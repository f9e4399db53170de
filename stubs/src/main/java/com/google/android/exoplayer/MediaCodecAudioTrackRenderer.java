package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): the audio renderer; it
 * keeps the volume it is sent.
 */
public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    public static final int MSG_SET_VOLUME = 1;

    private float volume = 1;

    public MediaCodecAudioTrackRenderer(SampleSource source) {
        super(source);
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_VOLUME) {
            volume = (Float) message;
        }
    }

    public float getVolume() {
        return volume;
    }
}

package com.jalnelin.audio.media.playback;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;

/**
 * A playback of one source at a time. A play asked for while the source is still preparing starts
 * once the subclass reports the source ready.
 */
public abstract class BasePlayback {

    protected final Context context;
    private boolean ready;
    private boolean playRequested;

    public BasePlayback(Context context) {
        this.context = context;
    }

    protected abstract void play();

    protected abstract void pause();

    public abstract void stop();

    public abstract void seekTo(long position);

    public abstract void setVolume(float volume);

    public abstract boolean isPlaying();

    public abstract MediaMetadataCompat getMetadata();

    /** Loads the source of the metadata's media id. */
    public abstract void setMetadata(MediaMetadataCompat metadata);

    /** Loads a new source; it plays only once it is ready. */
    public void prepare(MediaMetadataCompat metadata) {
        ready = false;
        setMetadata(metadata);
    }

    public void requestPlay() {
        playRequested = true;
        if (ready) {
            play();
        }
    }

    public void requestPause() {
        playRequested = false;
        pause();
    }

    protected void notifyReady() {
        ready = true;
        if (playRequested) {
            play();
        }
    }
}

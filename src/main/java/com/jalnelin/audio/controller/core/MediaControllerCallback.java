/*
 * Turns media-session controller callbacks into simpler events. Each playback state change becomes
 * one playing/not-playing flag passed to the subclass hook onPlayingChanged. Each non-null
 * metadata change reads the title and artist, and fetches art for the item's media ID through
 * MusicStateHolder. Session-destroyed and queue-changed events just defer to the base class.
 */
package com.jalnelin.audio.controller.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.jalnelin.audio.media.library.MusicStateHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class MediaControllerCallback extends MediaControllerCompat.Callback {

    private Context context;

    public MediaControllerCallback(Context context) {
        this.context = context;
    }

    /**
     * Receives true only when the reported state is STATE_PLAYING; buffering, paused, a null state
     * and every other state arrive as false.
     */
    protected  abstract void onPlayingChanged(boolean isPlaying);

    @Override
    public void onSessionDestroyed() {
        super.onSessionDestroyed();
    }

    @Override
    public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) { 
          super.onQueueChanged(queue);
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat mediaMetadata) {
        // Null metadata is ignored, so no key lookups are attempted on it.
        if (mediaMetadata == null) { return; }
        setTitle(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        setArtist(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        // The art is looked up by the media ID key, not by title, so items that share a title
        // still get their own art.
        cacheArt(MusicStateHolder.getArt(context, mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)));
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        boolean isPlaying = (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING); 
        onPlayingChanged(isPlaying);
    }

    private void setTitle(String title) {
        
    }  

    private void setArtist(String artist) {
        
    }  

    private void cacheArt(Bitmap art) {
        WeakReference<Bitmap> mCachedArt = new WeakReference<>(art);

    }  

}

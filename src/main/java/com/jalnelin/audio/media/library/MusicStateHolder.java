package com.jalnelin.audio.media.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;

import com.android.volley.toolbox.ImageRequest;
import com.jalnelin.core.util.RequestQueueProvider;
import com.jalnelin.player.listener.PlaybackState;
import com.jalnelin.player.model.VideoItem;

/**
 * The station or track the music service plays: its metadata, its stream and its art, with the
 * PlaybackState that its plays are reported on.
 */
public final class MusicStateHolder {

    private static MediaMetadataCompat metadata;
    private static String source;
    private static PlaybackState current;
    private static Bitmap art;

    private MusicStateHolder() {
    }

    /**
     * Makes the item the current one, then runs onReady on the main thread; its poster is fetched
     * as its art meanwhile.
     */
    public static synchronized void prepareMusic(Context context, VideoItem item, Runnable onReady) {
        metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item.getVideoKey())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.getChannelName())
                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, item.getPosterUrl())
                .build();
        source = item.getMediaUrl();
        art = null;
        current = new PlaybackState();
        current.video = item;
        RequestQueueProvider.getInstance(context).add(new ImageRequest(item.getPosterUrl(), bitmap -> art = bitmap,
                0, 0, null, Bitmap.Config.RGB_565, error -> art = null));
        new Handler(Looper.getMainLooper()).post(onReady);
    }

    public static synchronized MediaMetadataCompat getMetadata() {
        return metadata;
    }

    /** The stream of the media id, if it is the current one. */
    public static synchronized String getSource(String mediaId) {
        return (metadata != null && mediaId != null && mediaId.equals(metadata.getDescription().getMediaId())) ? source : null;
    }

    public static synchronized PlaybackState getCurrent() {
        return current;
    }

    public static synchronized Bitmap getArt(Context context, String mediaId) {
        return (getSource(mediaId) != null) ? art : null;
    }
}

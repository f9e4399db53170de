/*
 * Runs a media browser service that owns one MediaSessionCompat and one LocalMediaPlayback.
 * onCreate builds the session, routes its callbacks to SessionCallback, and passes the playback's
 * state updates back to the session. Transport commands from connected controllers reach
 * SessionCallback, which reads the current item from MusicStateHolder and drives the playback.
 * Only onPrepare hands metadata to the playback. The browse tree is one root whose only child is
 * the current item, if any.
 */
package com.jalnelin.audio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import com.jalnelin.audio.local.LocalMediaPlayback;
import com.jalnelin.audio.media.library.MusicStateHolder;
import com.jalnelin.audio.media.playback.PlaybackCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the current station in the background: a media session whose transport controls drive a
 * LocalMediaPlayback, and whose playback state is the playback's; its queue is what the browser
 * adds. A play starts the service, so it
 * plays on while no page is bound to it; a stop ends it.
 */
public class VtnMusicService extends MediaBrowserServiceCompat {

    private static final String ROOT_ID = "root";

    private MediaSessionCompat session;
    private LocalMediaPlayback playback;
    private final List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, "VtnMusicService");
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        session.setCallback(new SessionCallback());
        // The session token lets MediaBrowserCompat clients build controllers on this session.
        setSessionToken(session.getSessionToken());
        playback = new LocalMediaPlayback(this, new PlaybackCallback() {
            @Override
            public void onPlaybackStateUpdated(PlaybackStateCompat state) {
                session.setPlaybackState(state);
            }

            // A finished track only pauses, so the session is not deactivated and the service is
            // not stopped.
            @Override
            public void onTrackCompleted() {
                playback.requestPause();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Playback stops before the session it reports to is released.
        playback.stop();
        session.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root, with no check of its package or uid.
        return new BrowserRoot(ROOT_ID, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        MediaMetadataCompat metadata = MusicStateHolder.getMetadata();
        // With no current item, the root's children list is empty.
        if (metadata != null) {
            items.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        result.sendResult(items);
    }

    private class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            // The description's hashCode serves as the queue id, so ids need not be unique; items
            // are only ever added here.
            queue.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
            session.setQueue(queue);
        }

        @Override
        public void onPrepare() {
            MediaMetadataCompat metadata = MusicStateHolder.getMetadata();
            // With nothing prepared in MusicStateHolder, prepare does nothing and the session is
            // left as it was.
            if (metadata == null) {
                return;
            }
            session.setMetadata(metadata);
            session.setActive(true);
            playback.prepare(metadata);
        }

        @Override
        public void onPlay() {
            // Starting the service keeps it alive after clients unbind; onStop's stopSelf ends it.
            startService(new Intent(VtnMusicService.this, VtnMusicService.class));
            playback.requestPlay();
        }

        @Override
        public void onPause() {
            playback.requestPause();
        }

        @Override
        public void onStop() {
            // Pause, then stop; the session is deactivated before the service stops itself.
            playback.requestPause();
            playback.stop();
            session.setActive(false);
            stopSelf();
        }

        @Override
        public void onSeekTo(long position) {
            playback.seekTo(position);
        }
    }
}

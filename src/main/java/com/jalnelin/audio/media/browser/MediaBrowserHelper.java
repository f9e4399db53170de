/*
 * Wraps the connection to a MediaBrowserServiceCompat. connect creates and connects a
 * MediaBrowserCompat once. On connection, a MediaControllerCompat is built from the session token,
 * and one internal callback is registered to fan session events out to the registered list. The
 * current metadata and state are replayed, the onConnected hook runs, and the helper subscribes to
 * the root so onChildrenLoaded is called. disconnect releases the controller and then the browser,
 * and getController and getTransportControls throw until the next connection.
 */
package com.jalnelin.audio.media.browser;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of a media browser service: connect binds to it, then a media controller on its session
 * runs the transport controls and passes the session's callbacks on to the registered ones.
 */
public abstract class MediaBrowserHelper {

    private final Context context;
    private final Class<? extends MediaBrowserServiceCompat> serviceClass;
    /**
     * Callbacks added by users of the helper; the list outlives disconnect, so they get events
     * again after a later connect.
     */
    private final List<MediaControllerCompat.Callback> callbacks = new ArrayList<>();
    private MediaBrowserCompat mediaBrowser;
    private MediaControllerCompat mediaController;

    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(android.support.v4.media.MediaMetadataCompat metadata) {
            // Each registered callback receives the event in registration order.
            for (MediaControllerCompat.Callback callback : callbacks) {
                callback.onMetadataChanged(metadata);
            }
        }

        @Override
        public void onPlaybackStateChanged(android.support.v4.media.session.PlaybackStateCompat state) {
            for (MediaControllerCompat.Callback callback : callbacks) {
                callback.onPlaybackStateChanged(state);
            }
        }

        @Override
        public void onSessionDestroyed() {
            for (MediaControllerCompat.Callback callback : callbacks) {
                callback.onSessionDestroyed();
            }
        }
    };

    private final MediaBrowserCompat.SubscriptionCallback subscriptionCallback = new MediaBrowserCompat.SubscriptionCallback() {
        @Override
        public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
        }
    };

    private final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            mediaController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
            mediaController.registerCallback(controllerCallback);
            // Replaying the present metadata and state lets callbacks registered before the
            // connection show the session's state without waiting for a change.
            controllerCallback.onMetadataChanged(mediaController.getMetadata());
            controllerCallback.onPlaybackStateChanged(mediaController.getPlaybackState());
            MediaBrowserHelper.this.onConnected(mediaController);
            // The subscription is made after onConnected has run, so the hook sees the controller
            // before any children arrive.
            mediaBrowser.subscribe(mediaBrowser.getRoot(), subscriptionCallback);
        }
    };

    public MediaBrowserHelper(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
    }

    public void connect() {
        // A second connect while a browser exists does nothing; after disconnect it builds a new
        // one.
        if (mediaBrowser == null) {
            mediaBrowser = new MediaBrowserCompat(context, new ComponentName(context, serviceClass), connectionCallback, null);
            mediaBrowser.connect();
        }
    }

    public void disconnect() {
        // Both references are cleared, so a later connect starts fresh and getController throws
        // until that connection completes.
        if (mediaController != null) {
            mediaController.unregisterCallback(controllerCallback);
            mediaController = null;
        }
        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
            mediaBrowser = null;
        }
    }

    protected void onConnected(MediaControllerCompat mediaController) {
    }

    protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
    }

    protected final MediaControllerCompat getController() {
        // Throws IllegalStateException before the connection callback has run or after disconnect.
        if (mediaController == null) {
            throw new IllegalStateException("Not connected to the media browser service");
        }
        return mediaController;
    }

    public MediaControllerCompat.TransportControls getTransportControls() {
        return getController().getTransportControls();
    }

    public void registerCallback(MediaControllerCompat.Callback callback) {
        // A null callback is ignored. When already connected, a new callback gets the current
        // metadata and state at once, as earlier callbacks did at connection.
        if (callback != null) {
            callbacks.add(callback);
            if (mediaController != null) {
                callback.onMetadataChanged(mediaController.getMetadata());
                callback.onPlaybackStateChanged(mediaController.getPlaybackState());
            }
        }
    }
}

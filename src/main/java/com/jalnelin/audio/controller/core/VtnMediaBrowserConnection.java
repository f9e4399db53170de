/*
 * Connects a media browser to VtnMusicService and reduces its lifecycle to two reactions. Each
 * successful connection is forwarded to the subclass hook onReady. Each loaded child list is
 * appended to the controller's queue, and then the session is asked to prepare.
 */
package com.jalnelin.audio.controller.core;

import com.jalnelin.core.util.AppLog;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import com.jalnelin.audio.VtnMusicService;
import com.jalnelin.audio.media.browser.MediaBrowserHelper;

import java.util.List;

public abstract class VtnMediaBrowserConnection extends MediaBrowserHelper {
    
    public VtnMediaBrowserConnection(Context context) {
        super(context, VtnMusicService.class);
        AppLog.info("VtnMediaBrowserConnection conx: " + String.valueOf(VtnMusicService.class));
    }

    /**
     * Called on every successful connection; subclasses start their own preparation here.
     */
    protected abstract void onReady();
    
    @Override
    protected void onConnected(MediaControllerCompat mediaController) {
        AppLog.info("VtnMediaBrowserConnection onConnected");
        onReady();
    }

    @Override
    protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
        super.onChildrenLoaded(parentId, children);
        MediaControllerCompat mediaController = getController();

        // Items are appended in list order; an empty list still leads to a prepare request.
        for (MediaBrowserCompat.MediaItem mediaItem : children) {
            mediaController.addQueueItem(mediaItem.getDescription());
        }

        mediaController.getTransportControls().prepare();
    }

}

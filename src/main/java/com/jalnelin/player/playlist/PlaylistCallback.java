package com.jalnelin.player.playlist;

import com.jalnelin.core.util.SdkError;
import com.jalnelin.player.model.VideoItem;

/**
 * The answer of a PlaylistFetcher, on the main thread.
 */
public interface PlaylistCallback {
    void onPlaylistFetched(VideoItem item);

    void onPlaylistError(SdkError error);
}

/*
 * Declares the playback contract a renderer offers: listener registration, loading a source,
 * lifecycle steps (resume, suspend, destroy), position and duration queries, and transport
 * controls.
 */
package com.jalnelin.player.playback;

import android.media.MediaPlayer;

import com.jalnelin.player.listener.SubtitleListener;

public interface Renderer {
    void setCompletionListener(MediaPlayer.OnCompletionListener listener);
    void setErrorListener(MediaPlayer.OnErrorListener listener);
    void setPreparedListener(MediaPlayer.OnPreparedListener listener);
    void setSubtitleListener(SubtitleListener subListener);

    /**
     * Set listeners before this call; an implementation can capture them when it builds a player.
     */
    void setDataSource(String uri, MediaSource mSource);
    boolean hasActivePlayer();
    boolean isLiveContent();
    void resume();
    void suspendPlayback();
    void destroy();

    int getBufferPercentage();
    int getCurrentPosition();
    int getDuration();
    boolean isPlaying();
    void pause();
    void seekTo(int position);
    void start();
}

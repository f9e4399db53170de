/*
 * Plays an ad's media in a VideoView and reports on it in seconds. load wires the view's prepared,
 * completion and error callbacks to whichever listeners are set when each event fires, then sets
 * the URI. start plays and tells the subtitle listener of progress 1 once. The time getters turn
 * the view's milliseconds into whole seconds, and release detaches the callbacks and stops
 * playback.
 */
package com.jalnelin.ad.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.jalnelin.player.listener.SubtitleListener;

/**
 * Stand-in for the Google IMA SDK's ad player (an ad service, not rebuilt here): it plays the ad's
 * media in the given VideoView, reports the ad's start to the subtitle listener as progress 1, and
 * hands prepared, completion and error on to the listeners. Times are in seconds.
 */
public class AdPlayer {

    private final VideoView videoView;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private SubtitleListener subtitleListener;
    private boolean started;

    /**
     * The context and ad container are not kept; only the VideoView is used.
     */
    public AdPlayer(Context context, VideoView videoView, ViewGroup adContainer) {
        this.videoView = videoView;
    }

    public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setSubtitleListener(SubtitleListener listener) {
        subtitleListener = listener;
    }

    public void load(String url) {
        // The lambdas read the listener fields when the event fires, so a listener set after load
        // still receives it.
        videoView.setOnPreparedListener(mp -> {
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
        });
        videoView.setOnCompletionListener(mp -> {
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        });
        // With no error listener this returns false, so the VideoView handles the error itself.
        videoView.setOnErrorListener((mp, what, extra) -> errorListener != null && errorListener.onError(mp, what, extra));
        videoView.setVideoURI(Uri.parse(url));
    }

    public void start() {
        videoView.start();
        // started is set only when a subtitle listener is present, so a start without one leaves
        // the progress report for a later start.
        if (!started && subtitleListener != null) {
            started = true;
            subtitleListener.onAdProgress(1);
        }
    }

    public void pause() {
        videoView.pause();
    }

    public void seekTo(int seconds) {
        // Seconds become milliseconds, e.g. 12 gives 12000.
        videoView.seekTo(seconds * 1000);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public int getCurrentPosition() {
        // Integer division truncates, e.g. 12999 ms gives 12.
        return videoView.getCurrentPosition() / 1000;
    }

    public int getDuration() {
        return videoView.getDuration() / 1000;
    }

    public int getBufferPercentage() {
        return videoView.getBufferPercentage();
    }

    public void suspend() {
        videoView.suspend();
    }

    public void release() {
        // The callbacks are detached so the VideoView no longer forwards events to this player's
        // listeners.
        videoView.setOnPreparedListener(null);
        videoView.setOnCompletionListener(null);
        videoView.setOnErrorListener(null);
        videoView.stopPlayback();
    }
}

/*
 * Wraps HlsPlayerController so that playback code calls one small set of methods; each call
 * forwards to the controller, and getBufferPercentage is the only derived value. A null source
 * builds no controller: isPlayable then reports false, and only getSourceUrl and isPlayable may be
 * called, since every other method uses the controller.
 */
package com.jalnelin.player.hls;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.jalnelin.player.listener.SubtitleListener;
import com.jalnelin.player.playback.MediaSource;

/**
 * An HLS stream on a VideoView's surface, through HlsPlayerController. Times are in seconds;
 * resume() opens the stream's settings (bitrate and subtitles).
 */
public class BasePlayer {

    private final String sourceUrl;
    private final HlsPlayerController controller;

    public BasePlayer(VideoView videoView, String src, MediaSource mSource) {
        sourceUrl = src;
        // The controller is created here, once for each BasePlayer, and both fields are final, so
        // a new source needs a new BasePlayer.
        controller = (src != null) ? new HlsPlayerController(videoView, src, mSource) : null;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public boolean isPlayable() {
        return controller != null;
    }

    public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
        controller.setOnCompletionListener(listener);
    }

    public void setErrorListener(MediaPlayer.OnErrorListener listener) {
        controller.setOnErrorListener(listener);
    }

    public void setPreparedListener(MediaPlayer.OnPreparedListener listener) {
        controller.setOnPreparedListener(listener);
    }

    public void setSubtitleListener(SubtitleListener listener) {
        controller.setSubtitleListener(listener);
    }

    /** The controller sets the volume from the play state; this has it apply it now. */
    public void setMuted(boolean muted) {
        controller.setPlayInBackground(!muted);
    }

    public void start() {
        controller.start();
    }

    public void pause() {
        controller.pause();
    }

    public void resume() {
        controller.openSettings();
    }

    public void suspend() {
        controller.stop();
    }

    public void release() {
        controller.release();
    }

    public void seekTo(int seconds) {
        controller.scheduleSeek(seconds);
    }

    public boolean isPlaying() {
        return controller.isPlaying();
    }

    public int getCurrentPosition() {
        return controller.getPosition();
    }

    public int getDuration() {
        return controller.getDuration();
    }

    public int getBufferPercentage() {
        int duration = controller.getDuration();
        // Seekable position as a share of the duration, capped at 100: a duration of 200 with a
        // seekable position of 50 gives 25, a seekable position of 250 gives 100, and a duration
        // of 0 or less gives 0 instead of dividing by zero.
        return (duration > 0) ? Math.min(100, controller.getSeekablePosition() * 100 / duration) : 0;
    }
}

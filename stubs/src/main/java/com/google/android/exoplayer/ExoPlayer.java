/*
 * A player that decodes nothing: prepare goes to PREPARING, then READY on the next main-looper
 * turn, and position follows elapsed realtime while ready and set to play.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): the player. A prepared
 * player goes PREPARING then READY on the main thread, and while it plays its position follows the
 * clock; no media is decoded. Its duration is unknown, as a live stream's is.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
    long UNKNOWN_TIME = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message);
    }

    final class Factory {
        private Factory() {
        }

        /**
         * Arguments are ignored here; the library builds a player for that many renderers.
         */
        public static ExoPlayer newInstance(int rendererCount) {
            return new Player();
        }

        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new Player();
        }
    }

    void prepare(TrackRenderer... renderers);

    void addListener(Listener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getDuration();

    long getBufferedPosition();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    void release();

    final class Player implements ExoPlayer {

        private final List<Listener> listeners = new CopyOnWriteArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int state = STATE_IDLE;
        private boolean playWhenReady;
        private long positionMs;
        private long playingSince = -1;

        @Override
        public void prepare(TrackRenderer... renderers) {
            setState(STATE_PREPARING);
            handler.post(() -> {
                if (state == STATE_PREPARING) {
                    setState(STATE_READY);
                }
            });
        }

        private void setState(int newState) {
            positionMs = getCurrentPosition();
            state = newState;
            playingSince = (playWhenReady && state == STATE_READY) ? SystemClock.elapsedRealtime() : -1;
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }

        @Override
        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        @Override
        public void setPlayWhenReady(boolean playWhenReady) {
            if (this.playWhenReady != playWhenReady) {
                this.playWhenReady = playWhenReady;
                setState(state);
                for (Listener listener : listeners) {
                    listener.onPlayWhenReadyCommitted();
                }
            }
        }

        @Override
        public boolean getPlayWhenReady() {
            return playWhenReady;
        }

        @Override
        public int getPlaybackState() {
            return state;
        }

        @Override
        public void seekTo(long positionMs) {
            this.positionMs = positionMs;
            if (playingSince >= 0) {
                playingSince = SystemClock.elapsedRealtime();
            }
        }

        @Override
        public long getCurrentPosition() {
            return positionMs + (playingSince >= 0 ? SystemClock.elapsedRealtime() - playingSince : 0);
        }

        @Override
        public long getDuration() {
            // Always unknown here; the library reports the media's length once known.
            return UNKNOWN_TIME;
        }

        @Override
        public long getBufferedPosition() {
            return getCurrentPosition();
        }

        @Override
        public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
            // Runs at once on the caller's thread; the library delivers it on its playback thread.
            target.handleMessage(messageType, message);
        }

        @Override
        public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
            target.handleMessage(messageType, message);
        }

        @Override
        public void release() {
            handler.removeCallbacksAndMessages(null);
            listeners.clear();
            state = STATE_IDLE;
            playingSince = -1;
        }
    }
}

package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Google Cast framework (not served from a registry this project reaches): the
 * receiver's media: it keeps what it was told to load, plays it from the position given, and reports
 * its progress to each listener at the listener's period.
 */
public class RemoteMediaClient {

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<ProgressListener, Runnable> progressListeners = new ConcurrentHashMap<>();
    private MediaInfo mediaInfo;
    private long positionMs;
    private long playingSince = -1;

    /**
     * Loading takes effect at once and returns nothing here, while the Cast SDK sends the request
     * to the receiver and returns a PendingResult.
     */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        this.mediaInfo = mediaInfo;
        this.positionMs = playPosition;
        this.playingSince = autoplay ? SystemClock.elapsedRealtime() : -1;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public boolean isPlaying() {
        return playingSince >= 0;
    }

    public long getApproximateStreamPosition() {
        return positionMs + (playingSince >= 0 ? SystemClock.elapsedRealtime() - playingSince : 0);
    }

    public void play() {
        if (playingSince < 0 && mediaInfo != null) {
            playingSince = SystemClock.elapsedRealtime();
        }
    }

    public void pause() {
        positionMs = getApproximateStreamPosition();
        playingSince = -1;
    }

    public void stop() {
        pause();
        mediaInfo = null;
    }

    public boolean addProgressListener(final ProgressListener listener, final long periodMs) {
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (mediaInfo != null) {
                    // The duration is always -1 in this stub, where the Cast SDK passes the
                    // stream's duration.
                    listener.onProgressUpdated(getApproximateStreamPosition(), -1);
                }
                handler.postDelayed(this, periodMs);
            }
        };
        progressListeners.put(listener, tick);
        handler.postDelayed(tick, periodMs);
        return true;
    }

    public void removeProgressListener(ProgressListener listener) {
        Runnable tick = progressListeners.remove(listener);
        if (tick != null) {
            handler.removeCallbacks(tick);
        }
    }
}

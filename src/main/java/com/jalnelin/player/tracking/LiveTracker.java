package com.jalnelin.player.tracking;

import android.os.SystemClock;

/**
 * How long a live stream has been followed, in seconds, since it was made or last reset.
 */
public class LiveTracker {

    private long startedAt = SystemClock.elapsedRealtime();

    public void reset() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public int getPosition() {
        return (int) ((SystemClock.elapsedRealtime() - startedAt) / 1000);
    }
}

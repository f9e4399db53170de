package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Google Cast framework (not served from a registry this project reaches): a session
 * with a receiver.
 */
public abstract class Session {

    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }
}

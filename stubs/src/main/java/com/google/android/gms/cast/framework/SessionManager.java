package com.google.android.gms.cast.framework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Google Cast framework (not served from a registry this project reaches): the
 * session manager: a route button starts a session with the receiver, and the listeners are told.
 */
public class SessionManager {

    private final List<SessionManagerListener> listeners = new CopyOnWriteArrayList<>();
    private CastSession currentSession;

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public void addSessionManagerListener(SessionManagerListener listener) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener listener) {
        listeners.remove(listener);
    }

    /** Starts a session with the receiver, as choosing it in the route dialog does. */
    @SuppressWarnings("unchecked")
    public void startSession() {
        if (currentSession != null) {
            return;
        }
        CastSession session = new CastSession();
        for (SessionManagerListener listener : listeners) {
            listener.onSessionStarting(session);
        }
        currentSession = session;
        session.setConnected(true);
        for (SessionManagerListener listener : listeners) {
            listener.onSessionStarted(session, "stand-in-session");
        }
    }

    @SuppressWarnings("unchecked")
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener listener : listeners) {
            listener.onSessionEnding(session);
        }
        session.setConnected(false);
        session.getRemoteMediaClient().stop();
        currentSession = null;
        for (SessionManagerListener listener : listeners) {
            listener.onSessionEnded(session, 0);
        }
    }
}

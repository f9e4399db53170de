/*
 * Makes a controller's flags, commands and transport controls reach the callback of the session
 * whose token it holds, through one static map from session token to session shadow. A session
 * enters the map when its callback is set, so that call must come before any controller call:
 * until then commands and transport calls are dropped, and getFlags returns 0. Each call is posted
 * to the session's handler, never run inline, so the test has to idle that handler's looper to see
 * the callback run.
 */
package com.jalnelin.testing;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * What Android's media session service does between a controller and its session, which
 * Robolectric leaves out: a controller's flags, commands and transport controls reach the
 * callback of the session of its token. Use with
 * {@code @Config(shadows = {MediaSessionRouting.Session.class, MediaSessionRouting.Controller.class,
 * MediaSessionRouting.Transport.class})}.
 */
public final class MediaSessionRouting {

    /**
     * Filled only in Session.setCallback; getFlags and deliver look sessions up here by the
     * controller's token.
     */
    private static final Map<MediaSession.Token, Session> SESSIONS = new ConcurrentHashMap<>();

    private MediaSessionRouting() {
    }

    /**
     * Does nothing when the token has no session or its callback was set to null; otherwise the
     * call runs later, on the session's handler, after the caller has returned.
     */
    private static void deliver(MediaSession.Token token, Consumer<MediaSession.Callback> call) {
        Session session = SESSIONS.get(token);
        if (session != null && session.callback != null) {
            session.handler.post(() -> call.accept(session.callback));
        }
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession real;
        private MediaSession.Callback callback;
        private Handler handler;
        private int flags;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            this.callback = callback;
            // A null handler falls back to the main looper, so posted calls run when a test idles
            // the main looper.
            this.handler = (handler != null) ? handler : new Handler(Looper.getMainLooper());
            // Registering here, not when the session is built, is what makes controllers reach the
            // session only once it has a callback.
            SESSIONS.put(real.getSessionToken(), this);
        }

        @Implementation
        protected void setFlags(int flags) {
            // Kept only for Controller.getFlags to read back.
            this.flags = flags;
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        private MediaController real;

        @Implementation
        protected long getFlags() {
            Session session = SESSIONS.get(real.getSessionToken());
            // 0 for a session that has not set its callback yet.
            return (session != null) ? session.flags : 0;
        }

        @Implementation
        protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
            // The command, its arguments and the result receiver reach onCommand unchanged.
            deliver(real.getSessionToken(), callback -> callback.onCommand(command, args, cb));
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Transport {
        @RealObject
        private MediaController.TransportControls real;

        /**
         * TransportControls is an inner class of MediaController, so its synthetic this$0 field
         * holds the controller it came from, and that controller's token finds the session.
         */
        private MediaSession.Token token() {
            MediaController controller = ReflectionHelpers.getField(real, "this$0");
            return controller.getSessionToken();
        }

        @Implementation
        protected void prepare() {
            // Each transport method calls the callback method of the same name, posted like
            // commands.
            deliver(token(), MediaSession.Callback::onPrepare);
        }

        @Implementation
        protected void play() {
            deliver(token(), MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            deliver(token(), MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            deliver(token(), MediaSession.Callback::onStop);
        }

        @Implementation
        protected void seekTo(long position) {
            deliver(token(), callback -> callback.onSeekTo(position));
        }
    }
}

/*
 * Tracks the current Cast session and sends media to the receiver. The owner calls onCreate to
 * fetch the shared session manager, then onResume and onPause to attach and detach the session
 * listener; onCreate must come before onPause, which uses the manager without a null check. Media
 * arrives through onVtnCastMediaReady, which remembers it and calls loadMedia. If no session is
 * connected yet, the remembered media is loaded again when the listener reports a started session.
 * loadMedia starts remote playback at the bound player's position and opens the expanded controls
 * screen.
 */
package com.jalnelin.theme.app.earth.model.cast;

import android.content.Context;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.player.VtnVideoPlayer;
import com.jalnelin.theme.app.earth.activity.BaseCastExpandedControlsActivity;
import com.jalnelin.utils.VtnCastMediaListener;

import java.lang.ref.WeakReference;

public class VtnCastHandler implements VtnCastMediaListener {

    private final String TAG = getClass().getName();

    /**
     * Used both to reach the shared CastContext and to start the expanded controls activity.
     */
    private final Context mContext;
    /**
     * Refreshed by onResume and isConnected, and cleared by onPause; null means no session is
     * known.
     */
    private CastSession mCastSession;
    private SessionManager mSessionManager;
    private final SessionManagerListener mSessionManagerListener =
            new SessionManagerListenerImpl();
    /**
     * Last media passed to onVtnCastMediaReady, kept so that a session started later can still
     * play it.
     */
    private MediaInfo mLastMediaInfo;
    /**
     * Weak, so this handler does not keep the player alive; the player may already be gone when
     * loadMedia reads it.
     */
    private WeakReference<VtnVideoPlayer> mPlayer;

    public VtnCastHandler(Context context) {
        mContext = context;
    }

    public void onCreate() {
        mSessionManager = CastContext.getSharedInstance(mContext).getSessionManager();
    }

    public void onResume() {
        if (mSessionManager != null) {
            mCastSession = mSessionManager.getCurrentCastSession();
            mSessionManager.addSessionManagerListener(mSessionManagerListener);
        }
    }

    public void onPause() {
        mSessionManager.removeSessionManagerListener(mSessionManagerListener);
        mCastSession = null;
    }

    /**
     * Forwards only the started and ended session events to the handler's hooks; every other
     * callback is ignored.
     */
    private class SessionManagerListenerImpl implements SessionManagerListener {
        @Override
        public void onSessionStarting(Session session) {}

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            onVtnCastSessionStarted();
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {}

        @Override
        public void onSessionEnded(Session session, int error) {
            onVtnCastSessionEnded();
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {}

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {}

        @Override
        public void onSessionResumeFailed(Session session, int error) {}

        @Override
        public void onSessionSuspended(Session session, int reason) {}

        @Override
        public void onSessionEnding(Session session) {}
    }

    /**
     * Re-reads the session manager and current session on every call, so the fields reflect live
     * state even before onResume; loadMedia relies on this refresh of mCastSession.
     */
    public boolean isConnected() {
        mSessionManager = CastContext.getSharedInstance(mContext.getApplicationContext()).getSessionManager();

        if (mSessionManager != null) {
            mCastSession = mSessionManager.getCurrentCastSession();
            if (mCastSession != null) {
                return mCastSession.isConnected();
            }
        }
        return false;
    }

    public void setVideoPlayerForCast(VtnVideoPlayer player) {
        mPlayer = new WeakReference<>(player);
    }

    public boolean loadMedia(MediaInfo mediaInfo) {
        // Fails when there is no connected session or no media; the session check follows
        // isConnected, which has just set it.
        if (!isConnected() || mediaInfo == null || mCastSession == null) {
            return false;
        }

        // The player's position is multiplied by 1000 for load, which takes milliseconds, so 42
        // becomes 42000 and a negative result clamps to 0; with no live player, playback starts at
        // 0.
        int startPosition = 0;
        if (mPlayer != null && mPlayer.get() != null) {
            startPosition = Math.max(0, mPlayer.get().getCurrentPosition()*1000);
        }

        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        // Autoplay is true, so the receiver starts playing at startPosition as soon as the media
        // loads.
        remoteMediaClient.load(mediaInfo, true, startPosition);
        // Logs the remote progress every 500 ms while playback runs.
        remoteMediaClient.addProgressListener(new RemoteMediaClient.ProgressListener() {
            @Override
            public void onProgressUpdated(long progress, long total) {
                VtnLog.logger(TAG, "onProgressUpdated: "+total+", "+progress);
            }
        }, 500);
        // Opens the expanded controls as soon as the load request is sent, without waiting for the
        // load to finish.
        mContext.startActivity(BaseCastExpandedControlsActivity.getVtnIntent(mContext));

        return true;
    }

    @Override
    public boolean onVtnCastMediaReady(MediaInfo mediaInfo) {
        mLastMediaInfo = mediaInfo;
        return loadMedia(mediaInfo);
    }

    /**
     * Replays the remembered media on a new session, so media chosen before any device was
     * connected still gets cast.
     */
    protected void onVtnCastSessionStarted() {
        if(mLastMediaInfo!=null){
            loadMedia(mLastMediaInfo);
        }
    }

    protected void onVtnCastSessionEnded() {
    }
}

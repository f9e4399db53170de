/*
 * Hosts video playback in a frame layout. The constructor inflates the views and builds the
 * renderer, buildPlayer sets the app key, the listener and the controls, and loadVideoByKey
 * fetches a playlist item that play hands to a new VtnStoryboardPlayer. Only one storyboard exists
 * at a time; pause, onResume, destroy and getCurrentPosition act on it, and do nothing or return 0
 * when there is none. Cast support is optional: with a cast listener set, each played item is also
 * offered as cast media. Ad events and ad errors reach this view only to be logged.
 */
package com.jalnelin.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.google.android.gms.cast.MediaInfo;
import com.jalnelin.ad.VtnAdListener;
import com.jalnelin.core.util.AppLog;
import com.jalnelin.core.util.NetworkUtils;
import com.jalnelin.core.util.SdkError;
import com.jalnelin.player.listener.PlayerControls;
import com.jalnelin.player.listener.VtnStoryboardPlayer;
import com.jalnelin.player.model.VideoItem;
import com.jalnelin.player.playback.LocalRenderer;
import com.jalnelin.player.playlist.PlaylistCallback;
import com.jalnelin.player.playlist.PlaylistFetcher;
import com.jalnelin.player.view.PlayerOverlayView;
import com.jalnelin.utils.VtnCastMediaListener;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnMeta;
import com.jalnelin.utils.VtnUiController;

/**
 * The video player view: it fetches a video's playlist item by key and plays its ads and content
 * on its own renderer, with its controls and overlay. Positions are in seconds.
 */
public class VtnVideoPlayer extends FrameLayout implements VtnAdListener {

    private static final String TAG = "VtnVideoPlayer";

    private LocalRenderer renderer;
    private PlayerControls controls;
    private VtnStoryboardPlayer storyboard;

    private String appKey;
    /**
     * Starts empty, so loadVideoByKey can add to it even if addUserParams is never called.
     */
    private VtnMeta userParams = new VtnMeta();
    private VtnPlayerListener playerListener;
    private VtnUiController uiController;
    private VtnFullscreenListener fullscreenListener;
    private VtnCastMediaListener castMediaListener;
    /**
     * Key of the latest loadVideoByKey call; playlist answers for any other key are dropped.
     */
    private String loadingKey;

    public VtnVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public VtnVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.vtn_video_player_view, this, true);
        renderer = new LocalRenderer(findViewById(R.id.vtn_player_placeholder), (VideoView) findViewById(R.id.vtn_video_view),
                findViewById(R.id.vtn_hls_view), (VideoView) findViewById(R.id.vtn_hls_video_view));
        // Gives NetworkUtils the context its tracking pings need; before this call, pingUrl does
        // nothing.
        NetworkUtils.init(context);
    }

    public void setUiController(VtnUiController uiController) {
        this.uiController = uiController;
    }

    public void setFullscreenListener(VtnFullscreenListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
    }

    public void setVtnCastMediaListener(VtnCastMediaListener castMediaListener) {
        this.castMediaListener = castMediaListener;
    }

    /**
     * Call before loadVideoByKey: the app key sent with the playlist request and the controls
     * given to each storyboard are set here.
     */
    public void buildPlayer(String appKey, VtnVideoUiView uiView, VtnVideoInfoView infoView, VtnPlayerListener listener) {
        this.appKey = appKey;
        this.playerListener = listener;
        // The flag is true when uiView is PLAYER_EMBEDDED, which is the enum's only value.
        controls = new PlayerControls((ViewGroup) findViewById(R.id.vtn_player_controls),
                (PlayerOverlayView) findViewById(R.id.vtn_player_overlay),
                uiView == VtnVideoUiView.PLAYER_EMBEDDED, (ViewGroup) findViewById(R.id.vtn_player_overlay_root));
        controls.resetViews();
    }

    /** Parameters sent with each playlist request, such as the user's id. */
    public void addUserParams(VtnMeta meta) {
        userParams = (meta != null) ? meta : new VtnMeta();
    }

    public void loadVideoByKey(final String videoKey) {
        loadingKey = videoKey;
        userParams.meta("appKey", appKey).meta("app_player_type", "VIDEOKEY");
        new PlaylistFetcher(getContext(), videoKey, userParams, new PlaylistCallback() {
            @Override
            public void onPlaylistFetched(VideoItem item) {
                // Guards against out-of-order answers: after loadVideoByKey("a") and then
                // loadVideoByKey("b"), a late answer for "a" finds loadingKey set to "b" and is
                // ignored.
                if (videoKey.equals(loadingKey)) {
                    play(item);
                }
            }

            @Override
            public void onPlaylistError(SdkError error) {
                // Failures are only logged; playerListener hears nothing.
                AppLog.error(TAG, "playlist of " + videoKey + ": " + error);
            }
        });
    }

    private void play(VideoItem item) {
        // Releases any earlier storyboard first, so only one uses the renderer.
        destroy();
        storyboard = new VtnStoryboardPlayer(getContext(), item, renderer, controls, playerListener,
                fullscreenListener, uiController, this);
        if (castMediaListener != null) {
            // Any stream type other than "live", null included, is cast as buffered.
            MediaInfo mediaInfo = new MediaInfo.Builder(item.getMediaUrl())
                    .setContentType(item.getMimeType())
                    .setStreamType("live".equals(item.getStreamType()) ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                    .build();
            // Returning true pauses the local storyboard; false leaves it as it is.
            if (castMediaListener.onVtnCastMediaReady(mediaInfo)) {
                storyboard.pause();
            }
        }
    }

    public void pause() {
        if (storyboard != null) {
            storyboard.pause();
        }
    }

    public void onResume() {
        if (storyboard != null) {
            storyboard.showUiAndAutoHide();
        }
    }

    public void onPause() {
        pause();
    }

    public void destroy() {
        if (storyboard != null) {
            // The view is torn down before the player is released; setting the field to null makes
            // later calls do nothing.
            storyboard.destroyView();
            storyboard.releasePlayer();
            storyboard = null;
        }
    }

    public int getCurrentPosition() {
        return (storyboard != null) ? storyboard.getCurrentPosition() : 0;
    }

    @Override
    public void onVtnAdEvent(String event) {
        AppLog.info(TAG, "ad event: " + event);
    }

    @Override
    public void onVtnAdError() {
        AppLog.w(TAG, "ad error");
    }
}

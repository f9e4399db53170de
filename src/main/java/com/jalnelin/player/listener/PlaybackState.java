/*
 * Holds a scene's media, flags and positions, which the storyboard reads and writes directly, and
 * drives an ad scene's loading. forContent and forAd build scenes whose callbacks are bound to the
 * storyboard. loadAd fetches the VAST tag over Volley, follows wrapper tags until it reaches an ad
 * with media or fails, and then hands that media to the storyboard's renderer. The nested classes
 * turn scene events into pings of the ad's or the item's tracking URLs, and SceneCallbacks also
 * forwards errors to the storyboard as events.
 */
package com.jalnelin.player.listener;

import android.content.Context;
import android.media.MediaPlayer;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.jalnelin.ad.model.Ad;
import com.jalnelin.ad.tracking.AdResponse;
import com.jalnelin.ad.tracking.VastNode;
import com.jalnelin.ad.tracking.VastParser;
import com.jalnelin.ad.vast.AdSettings;
import com.jalnelin.core.util.AppLog;
import com.jalnelin.core.util.NetworkUtils;
import com.jalnelin.core.util.RequestQueueProvider;
import com.jalnelin.core.util.SdkError;
import com.jalnelin.player.model.VideoItem;
import com.jalnelin.player.playback.MediaSource;
import com.jalnelin.player.playback.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * One scene of the storyboard, an ad or the content, and where it stands: whether it should play,
 * how far it got, whether it is attached to the renderer. Positions and durations are in seconds.
 * Its sceneCallbacks report the scene's events (for an ad, to the VAST tracking URLs), its
 * progressTriggers the ad's quartiles and clicks, its trackListener the audio player's plays.
 */
public class PlaybackState {

    private static final String TAG = "PlaybackState";

    public enum SceneType {
        AD,
        CONTENT
    }

    public SceneType sceneType = SceneType.CONTENT;
    public VideoItem video;

    public String mediaUrl;
    public MediaSource mediaSource;
    public String adTag;
    public Ad ad;
    public boolean pluginAd;

    public boolean shouldPlay;
    public boolean autoResume;
    public boolean started;
    public boolean paused;
    public boolean prepared;
    public boolean loading = true;
    public boolean awaitingUi = true;
    public boolean errored;
    public boolean completable = true;
    public boolean completionHandled;
    public boolean completed;
    public boolean ended;
    public boolean skippable;
    public boolean skipped;
    public boolean skipPending;
    public boolean clickable;
    public boolean hasContent = true;
    public boolean liveFallback;

    public int resumePosition;
    public int lastPlayedPosition;
    public long lastUpdateTime;
    public int contentDuration;
    public int adDuration;
    public int percent;
    public int startPosition;
    public int endPosition;
    public String trackingId;
    public int lastTrackSecond = -1;

    /**
     * These default callbacks have no storyboard, so an error is logged and pinged but not
     * dispatched; both factories replace them with callbacks bound to the storyboard.
     */
    public SceneCallbacks sceneCallbacks = new SceneCallbacks(null);
    /**
     * One per scene, so the quartile counter inside it is kept per scene and each scene sends its
     * quartiles at most once.
     */
    public final ProgressTriggers progressTriggers = new ProgressTriggers();
    public TrackListener trackListener = new TrackListener();

    private Renderer attachedPlayer;
    /**
     * Set before the first fetch, so loadAd calls made while the ad is still loading don't send a
     * second request.
     */
    private boolean adRequested;

    public PlaybackState() {
    }

    /** The content scene of an item. */
    static PlaybackState forContent(VideoItem item, StoryboardPlayer storyboard) {
        PlaybackState scene = new PlaybackState();
        scene.video = item;
        scene.sceneType = SceneType.CONTENT;
        scene.mediaUrl = item.getMediaUrl();
        scene.mediaSource = new MediaSource(item);
        scene.contentDuration = item.getDuration();
        // Live content is flagged from the media source rather than from the item's duration.
        scene.liveFallback = scene.mediaSource.isLive();
        scene.trackingId = item.getVideoKey();
        scene.sceneCallbacks = new SceneCallbacks(storyboard);
        return scene;
    }

    /** An ad scene of an item; its media is known once loadAd has read the ad tag. */
    static PlaybackState forAd(VideoItem item, String adTag, StoryboardPlayer storyboard) {
        PlaybackState scene = new PlaybackState();
        scene.video = item;
        scene.sceneType = SceneType.AD;
        scene.adTag = adTag;
        // mediaUrl and mediaSource stay null here; loadAd takes a null mediaSource to mean the tag
        // has not been read yet.
        scene.trackingId = adTag;
        scene.sceneCallbacks = new SceneCallbacks(storyboard);
        return scene;
    }

    /** Attaches the renderer to this scene and starts it. */
    public void attachPlayer(Renderer player) {
        attachedPlayer = player;
        // Attaching also starts playback, so callers attach only once the media is prepared.
        player.start();
    }

    public boolean isAttachedTo(Renderer player) {
        // A null renderer never counts as attached, even though attachedPlayer is itself null
        // until the first attach.
        return player != null && attachedPlayer == player;
    }

    /** Whether the scene's media is prepared, compared with the value asked about. */
    public boolean isReady(boolean expected) {
        // isReady(false) is true while the media is not yet prepared.
        return prepared == expected;
    }

    public boolean isReadyFor(Renderer player) {
        return prepared && isAttachedTo(player);
    }

    /** True while the scene is still loading, before its media has started. */
    public boolean isActive() {
        return loading;
    }

    /**
     * Plays a non-plugin ad: the first call reads the ad tag (following wrappers) and gives the
     * renderer the ad's media; once that media is prepared, the next call attaches and starts it.
     * An ad that can't be read fails the scene.
     */
    void loadAd(final Context context, final StoryboardPlayer storyboard) {
        // A non-null mediaSource means onAdLoaded has run. The scene starts only if its media is
        // prepared and it is still the current scene; otherwise this call does nothing and a later
        // call tries again.
        if (mediaSource != null) {
            if (prepared && storyboard.getCurrentScene() == this) {
                attachPlayer(storyboard.player);
                storyboard.onSceneStarted();
            }
            return;
        }
        if (adRequested) {
            return;
        }
        adRequested = true;
        // The list collects every wrapper on the way to the ad, so their tracking can be merged
        // once the ad arrives.
        fetchAd(context, storyboard, adTag, new ArrayList<VastNode>());
    }

    private void fetchAd(final Context context, final StoryboardPlayer storyboard, String url, final List<VastNode> wrappers) {
        final AdSettings settings = new AdSettings(5);
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            AdResponse vast;
            // A parse exception is treated as no response, which leads to onAdFailed below.
            try {
                vast = VastParser.parse(context, settings, response);
            } catch (Exception e) {
                vast = null;
            }
            // A response with a valid ad tag URI is a wrapper: it is kept and its URI is fetched
            // in turn. Once the list holds getMaxWrapperDepth wrappers, the next one is not
            // followed, and it fails the scene unless it is itself an Ad with a media URL.
            if (vast != null && vast.validateAdTagUri() && wrappers.size() < settings.getMaxWrapperDepth()) {
                wrappers.add((VastNode) vast);
                fetchAd(context, storyboard, vast.getAdTagUri(), wrappers);
            } else if (vast instanceof Ad && ((Ad) vast).getMediaUrl() != null) {
                onAdLoaded((Ad) vast, wrappers, storyboard);
            } else {
                onAdFailed(storyboard);
            }
        }, error -> onAdFailed(storyboard));
        RequestQueueProvider.getInstance(context).add(request);
    }

    private void onAdLoaded(Ad loaded, List<VastNode> wrappers, StoryboardPlayer storyboard) {
        // Merging the wrappers' tracking into the ad makes every later ping reach both the
        // wrappers' URLs and the ad's own.
        for (VastNode wrapper : wrappers) {
            loaded.addTrackingOf(wrapper);
        }
        ad = loaded;
        mediaUrl = loaded.getMediaUrl();
        mediaSource = new MediaSource(loaded);
        pluginAd = mediaSource.isGoogleIma();
        adDuration = loaded.getDuration();
        // The ad is clickable only with a click-through URL that is both present and non-empty.
        clickable = loaded.getClickThroughUrl() != null && !loaded.getClickThroughUrl().isEmpty();
        // The ad's data is stored even when this scene is no longer current, so a later loadAd
        // skips the fetch. Only the current scene touches the UI and the renderer.
        if (storyboard.getCurrentScene() != this) {
            return;
        }
        storyboard.uiLayer.populateAdViews(storyboard, this);
        // prepared is not set here, so the next loadAd call after preparation is the one that
        // attaches and starts the ad.
        storyboard.player.setDataSource(mediaUrl, mediaSource);
    }

    private void onAdFailed(StoryboardPlayer storyboard) {
        AppLog.w(TAG, "ad failed: " + adTag);
        // A failure in a scene that is not current is only logged.
        if (storyboard.getCurrentScene() == this) {
            // The failure reaches the storyboard as a generic I/O media error with no MediaPlayer.
            storyboard.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    private static void ping(List<String> urls) {
        for (String url : urls) {
            NetworkUtils.pingUrl(url);
        }
    }

    /**
     * The events of a scene. An ad's are sent to its VAST tracking URLs; the storyboard is told of
     * errors.
     */
    public static class SceneCallbacks {

        private final StoryboardPlayer storyboard;

        SceneCallbacks(StoryboardPlayer storyboard) {
            this.storyboard = storyboard;
        }

        private void track(PlaybackState scene, String event) {
            // Content scenes, and ad scenes whose ad has not loaded yet, send nothing.
            if (scene.sceneType == SceneType.AD && scene.ad != null) {
                ping(scene.ad.getTrackingUrls(event));
            }
        }

        public void notifySceneStart(PlaybackState scene) {
            if (scene.sceneType == SceneType.AD && scene.ad != null) {
                // Impressions are pinged before the start event.
                ping(scene.ad.getImpressionUrls());
            }
            track(scene, "start");
        }

        public void notifyComplete(PlaybackState scene) {
            // completed is set for every scene type, while tracking pings go only to ads.
            scene.completed = true;
            track(scene, "complete");
        }

        public void notifyPaused(PlaybackState scene) {
            track(scene, "pause");
        }

        public void notifyResumed(PlaybackState scene) {
            track(scene, "resume");
        }

        public void notifyPlay(PlaybackState scene) {
            // Play and auto-play are only logged; they ping nothing.
            AppLog.debug(TAG, "play " + scene.trackingId);
        }

        public void notifyAutoPlay(PlaybackState scene) {
            AppLog.debug(TAG, "auto play " + scene.trackingId);
        }

        public void notifySkip(PlaybackState scene) {
            track(scene, "skip");
        }

        public void notifyFullscreen(PlaybackState scene) {
            track(scene, "fullscreen");
        }

        public void notifyExitFullscreen(PlaybackState scene) {
            track(scene, "exitFullscreen");
        }

        public void notifyProgress(PlaybackState scene, Renderer player) {
            scene.lastPlayedPosition = player.getCurrentPosition();
        }

        public void notifyAdProgress(int percentComplete, PlaybackState scene, StoryboardPlayer player) {
            scene.progressTriggers.fire(percentComplete, scene, player);
        }

        public void notifyError(PlaybackState scene, SdkError error) {
            AppLog.error(TAG, "scene " + scene.trackingId + ": " + error);
            if (scene.sceneType == SceneType.AD && scene.ad != null) {
                ping(scene.ad.getErrorUrls());
            }
            // With the default callbacks, storyboard is null and no error event is dispatched.
            if (storyboard != null) {
                storyboard.dispatchEvent(EventBuilder.forScene(scene, "error"));
            }
        }
    }

    /** An ad's quartiles, each sent once, and its clicks. */
    public static class ProgressTriggers {

        private static final String[] QUARTILES = {"firstQuartile", "midpoint", "thirdQuartile"};
        /**
         * How many of QUARTILES have been passed, from 0 to 3; it only grows.
         */
        private int quartilesSent;

        public void fire(int percent, PlaybackState scene, StoryboardPlayer player) {
            // Catches up on every quartile passed, where the k-th needs percent of at least 25k. A
            // first call with 60 sends firstQuartile and midpoint together, and a later 80 sends
            // thirdQuartile; after that nothing is left, since completion goes through
            // notifyComplete.
            while (quartilesSent < QUARTILES.length && percent >= 25 * (quartilesSent + 1)) {
                // The counter moves on even when nothing is sent, so a quartile passed while ad is
                // null is never sent later.
                String event = QUARTILES[quartilesSent++];
                if (scene.sceneType == SceneType.AD && scene.ad != null) {
                    ping(scene.ad.getTrackingUrls(event));
                    player.dispatchEvent(EventBuilder.forScene(scene, event));
                }
            }
        }

        public void onClickThrough(PlaybackState scene, boolean fromPlugin) {
            // Click tracking depends only on ad being set, not on the scene type.
            if (scene.ad != null) {
                ping(scene.ad.getClickTrackingUrls());
            }
        }
    }

    /** The audio player's plays, sent to the item's tracking URLs of the same names. */
    public static class TrackListener {

        private void track(PlaybackState track, String event) {
            // These pings go to the item's tracking map rather than the ad's, so they need only
            // video to be set.
            if (track.video != null) {
                NetworkUtils.pingUrl(track.video.getTrackingUrl(event));
            }
        }

        public void onFirstPlay(PlaybackState track) {
            track(track, "first_play");
        }

        public void onPlay(PlaybackState track) {
            track(track, "play");
        }

        public void onPause(PlaybackState track) {
            track(track, "pause");
        }

        public void onRadioTrack(PlaybackState track, long startSecond, long endSecond) {
            track(track, "radio_track");
        }
    }
}

package com.jalnelin.player.listener;

import android.content.Context;

import com.jalnelin.ad.VtnAdListener;
import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.model.VideoItem;
import com.jalnelin.player.playback.Renderer;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnUiController;

/**
 * The storyboard of one playlist item: its ads, then its content. Once all have played, the
 * content is loaded again, stopped, for a replay, and the listener is told playback completed.
 */
public class VtnStoryboardPlayer extends StoryboardPlayer {

    private String subtitleCues = "";

    public VtnStoryboardPlayer(Context context, VideoItem videoItem, Renderer player, PlayerControls uiLayer,
                               VtnPlayerListener playerListener, VtnFullscreenListener fullscreenListener,
                               VtnUiController uiController, VtnAdListener adListener) {
        super(context, videoItem, player, uiLayer, playerListener, fullscreenListener, uiController, adListener);
        uiLayer.setFullscreenButtonsVisibility(fullscreenListener != null ? fullscreenListener.isVtnVideoInFullscreen() : null);
    }

    /**
     * Runs from the super constructor on the warm-up call, so it reads only the fields
     * StoryboardPlayer has set.
     */
    @Override
    protected void recreateStoryboard(boolean isWarmupCall) {
        scenes.clear();
        if (isWarmupCall) {
            for (String adTag : videoItem.getAdTags()) {
                scenes.add(PlaybackState.forAd(videoItem, adTag, this));
            }
        }
        PlaybackState content = PlaybackState.forContent(videoItem, this);
        scenes.add(content);

        if (!isWarmupCall) {
            content.ended = true;
            content.completed = true;
            completionHandled = true;
            playerListener.onVtnVideoPlaybackCompleted();
        }

        loadScene();

        if (isWarmupCall && videoItem.getPlaybackConfig().isAutoPlayEnabled()) {
            startPlayback(true, true);
        }
    }

    @Override
    public void setFullscreen(boolean inFullscreen) {
        super.setFullscreen(inFullscreen);
        uiLayer.setFullscreenButtonsVisibility(inFullscreen);
    }

    @Override
    public void onSubtitle(final String text) {
        postToUi(() -> uiLayer.setSubtitle(text));
    }

    @Override
    public void onSubtitleText(String cue) {
        if (cue == null || cue.isEmpty() || subtitleCues == null) {
            subtitleCues = "";
        } else {
            subtitleCues = subtitleCues.isEmpty() ? cue : subtitleCues + "\n" + cue;
        }
        final String text = subtitleCues;
        postToUi(() -> uiLayer.setSubtitle(text));
    }

    /** A pause as the user's own. */
    public void pause() {
        pausePlayback(true, false);
    }

    @Override
    public int getCurrentPosition() {
        return super.getCurrentPosition();
    }
}

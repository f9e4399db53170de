/*
 * Gives the audio player's code one place to change its views. The constructor looks up the play,
 * pause, controls, loader and poster views inside the player, and each setter switches one of them
 * between visible and gone. Play and pause actions are attached as touch listeners that run only
 * when the touch is released.
 */
package com.jalnelin.audio.listener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.jalnelin.audio.VtnAudioPlayer;
import com.jalnelin.core.util.RequestQueueProvider;
import com.jalnelin.player.R;
import com.jalnelin.player.model.VideoItem;

/**
 * The audio player's views: play and pause act on a touch's release, the loader shows while the
 * stream buffers or connects, and the screen stays on while it plays.
 */
public class PlayerUiController {

    private final VtnAudioPlayer player;
    private final View playButton;
    private final View pauseButton;
    private final View controls;
    private final View loader;
    private final NetworkImageView poster;

    public PlayerUiController(VtnAudioPlayer player) {
        this.player = player;
        // The lookups need the player's layout already in place; a missing id leaves the field
        // null and its setter then throws.
        playButton = player.findViewById(R.id.vtn_btn_play);
        pauseButton = player.findViewById(R.id.vtn_btn_pause);
        controls = player.findViewById(R.id.vtn_audio_controls);
        loader = player.findViewById(R.id.vtn_audio_loader);
        poster = player.findViewById(R.id.vtn_audio_poster);
    }

    public void updatePlayPauseButtons(boolean playing) {
        // Exactly one of play and pause is shown; e.g. playing true hides play and shows pause.
        playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    public void setKeepVisible(boolean keepVisible) {
        // Keep-screen-on is set on the player view, so it applies only while that view is shown.
        player.setKeepScreenOn(keepVisible);
    }

    public void setControlsVisible(boolean visible) {
        controls.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLoaderVisible(boolean visible) {
        loader.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void loadPoster(Context context, VideoItem item) {
        // The poster is loaded through the shared request queue's image loader.
        poster.setImageUrl(item.getPosterUrl(), RequestQueueProvider.getInstance(context).getImageLoader());
    }

    public void setOnPlayAction(Runnable action) {
        playButton.setOnTouchListener(onRelease(action));
    }

    public void setOnPauseAction(Runnable action) {
        pauseButton.setOnTouchListener(onRelease(action));
    }

    private static View.OnTouchListener onRelease(final Runnable action) {
        return (view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                action.run();
            }
            // Returning true consumes every event of the touch, so the view's own click handling
            // does not run; the action runs once per ACTION_UP, and a cancelled touch runs
            // nothing.
            return true;
        };
    }
}

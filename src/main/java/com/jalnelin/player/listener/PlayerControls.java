/*
 * Drives the player's on-screen controls by looking up views under two roots, the player root and
 * an overlay root, and setting their visibility, text, progress ranges and touch handlers from a
 * PlaybackState and a Renderer. The fields mInfoText, mProgressBar, mSeekBar and the timing ints
 * are scratch state shared by many methods, so each method looks up or recomputes them before use.
 * Error state is shared through mIsError: showError sets it and starts retry ticks on mHandler,
 * clearError resets it and drops pending ticks, and setLoaderVisible reads it to keep the spinner
 * hidden. Most ad methods do their work only for an AD scene with a non-null ad.
 */
package com.jalnelin.player.listener;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.jalnelin.player.R;
import com.jalnelin.player.constants.ButtonLabel;
import com.jalnelin.player.model.VideoItem;
import com.jalnelin.player.playback.Renderer;
import com.jalnelin.player.view.PlayerOverlayView;
import com.jalnelin.utils.VtnFullscreenListener;

import com.jalnelin.core.util.AppLog;
import com.jalnelin.core.util.NetworkUtils;
import com.jalnelin.core.util.RequestQueueProvider;

import java.util.ArrayList;
import java.util.List;

public class PlayerControls {

    private final String TAG = PlayerControls.class.getSimpleName();

    private SeekBar mSeekBar;
    private ProgressBar mProgressBar;
    private TextView mInfoText;

    private String mMessage;
    private int mDuration;
    private int mCurrentPosition;
    private int mBufferPercent;
    private int mTimeRemaining;

    /**
     * Holds two kinds of value: in populateAdSkipButton it is the time left before an ad can be
     * skipped, and in onProgressUpdate it is overwritten with the playback percentage.
     */
    private int mSkipOffset;

    /**
     * Read by setLoaderVisible, updateErrorState and the retry runnable posted by showError, so it
     * must be set before updateErrorState runs.
     */
    private boolean mIsError = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object. It
     * carries the delayed retry ticks, and removeCallbacksAndMessages(null) cancels all of them at
     * once.
     */
    private Handler mHandler = new Handler();

    private final ViewGroup playerRoot;
    private final PlayerOverlayView overlay;
    private final boolean mIsFullscreenAllowed;
    private final ViewGroup mOverlayRoot;

    public PlayerControls(ViewGroup playerRoot, PlayerOverlayView overlay, boolean fullscreenAllowed, ViewGroup overlayRoot) {
        this.playerRoot = playerRoot;
        this.overlay = overlay;
        mIsFullscreenAllowed = fullscreenAllowed;
        mOverlayRoot = overlayRoot;
    }

    /**
     * Clears mIsError before calling updateErrorState so that the hide-on-error holders become
     * visible again. It then empties the error bar and detaches its touch listener.
     */
    protected synchronized void clearError() {
        mIsError = false;
        updateErrorState();
        mOverlayRoot.findViewById(R.id.vtn_error_bar).setVisibility(View.INVISIBLE);
        mInfoText = (TextView) mOverlayRoot.findViewById(R.id.vtn_error_message);
        mInfoText.setText("");
        mInfoText.setOnTouchListener(null);
        // Drops any pending retry tick, so the backoff chain started by showError stops right away
        // and does not wait for its own mIsError check.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setFallbackPoster(Context context, VideoItem videoItem) {
        String poster_url = videoItem.getPosterUrl();
        AppLog.debug(TAG, "setFallbackPoster: " + poster_url);
        NetworkImageView fp = (NetworkImageView)getOverlay().findViewById(R.id.vtn_fallback_poster);
        // Loads the poster through the shared request queue's image loader for the given context.
        fp.setImageUrl(poster_url, RequestQueueProvider.getInstance(context).getImageLoader());
    }

    /**
     * Works in two passes. The first pass handles the non-skippable case and the case with no ad
     * object. The second pass applies only when an ad object exists.
     */
    protected void populateAdViews(final StoryboardPlayer player, final PlaybackState state) {

        // disable skip ad button if it's not skippable in the first place
        if ( state.sceneType == PlaybackState.SceneType.AD ) {
            if (!state.skippable) {
                mOverlayRoot.findViewById(R.id.vtn_ad_skip_ad).setVisibility(View.GONE);
            }

            // With no ad object there is nothing to click or time, so the click-through view is
            // hidden and the ad progress bar and timer text are reset to empty.
            if ( state.ad == null ) {
                playerRoot.findViewById(R.id.vtn_ad_click_through).setVisibility(View.GONE);

                mProgressBar = (ProgressBar) mOverlayRoot.findViewById(R.id.vtn_ad_progress_bar);
                mProgressBar.setProgress(0);
                mProgressBar.setMax(0);
                mProgressBar.setSecondaryProgress(0);

                mInfoText = (TextView) mOverlayRoot.findViewById(R.id.vtn_ad_timer_text);
                mInfoText.setText("");
            }
        }


        if ( state.sceneType == PlaybackState.SceneType.AD && state.ad != null ) {
            AppLog.info("populateAdViews");
            // The skip view always starts hidden here. populateAdSkipButton shows it again when
            // the ad's skip offset is positive.
            mOverlayRoot.findViewById(R.id.vtn_ad_skip_ad).setVisibility(View.GONE);
            final int skipOffset = state.ad.getSkipOffset();


            // The touch listener is installed only for ads with a positive skip offset.
            // state.skippable is checked when the touch happens, not now, so the button skips only
            // once the state has become skippable. Returning false lets the event keep
            // propagating.
            if (skipOffset > 0) {
                mOverlayRoot.findViewById(R.id.vtn_ad_skip_ad).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            AppLog.debug(TAG, "mSkipOffset: " + skipOffset);
                            if (state.skippable) {
                                player.skipAd();
                            }
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * The same exit and go fullscreen ids exist under both roots, and each of the four views gets
     * a handler. The handlers act on ACTION_DOWN: they update the player first, then the listener,
     * and then show or hide the settings icon from the fullscreen state the listener reports.
     */
    protected void setupFullscreenButtons(final StoryboardPlayer player, final VtnFullscreenListener listener) {
        setSettingsIconVisibility(listener.isVtnVideoInFullscreen());
        List<View> exit_fs_views = new ArrayList<View>();
        exit_fs_views.add( playerRoot.findViewById(R.id.vtn_btn_exit_fullscreen) );
        exit_fs_views.add( mOverlayRoot.findViewById(R.id.vtn_btn_exit_fullscreen) );
        for (View v : exit_fs_views) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        AppLog.debug(TAG, "vtn_btn_exit_fullscreen: " + view.getTag());
                        player.setFullscreen(false);
                        listener.toggleVtnFullscreen(false);
                        setSettingsIconVisibility(listener.isVtnVideoInFullscreen());
                    }
                    return false;
                }
            });
        }
        List<View> go_fs_views = new ArrayList<View>();
        go_fs_views.add( playerRoot.findViewById(R.id.vtn_btn_go_fullscreen) );
        go_fs_views.add( mOverlayRoot.findViewById(R.id.vtn_btn_go_fullscreen) );
        for (View v : go_fs_views) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        AppLog.debug(TAG, "vtn_btn_go_fullscreen: " + view.getTag());
                        player.setFullscreen(true);
                        listener.toggleVtnFullscreen(true);
                        setSettingsIconVisibility(listener.isVtnVideoInFullscreen());
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Clamps the renderer's duration, position and buffer values to zero or more, then fills
     * either the ad progress bar and timer or the content seek bar and timer. Example: duration 30
     * and position 12 give 18 remaining, and the plural unit string is chosen because 18 > 1. A
     * remaining value of 1 or 0 uses the singular string.
     */
    protected synchronized void updateProgressView(PlaybackState.SceneType sceneType, Renderer renderer) {
        if ((sceneType == null) || (renderer == null)) {
            return;
        }

        mDuration = Math.max(0, renderer.getDuration());
        mCurrentPosition = Math.max(0, renderer.getCurrentPosition());
        mBufferPercent = Math.max(0, renderer.getBufferPercentage());

        // Clamped so that a position past the duration shows 0 remaining instead of a negative
        // number.
        mTimeRemaining = Math.max(0, mDuration - mCurrentPosition);

        AppLog.info("updateProgressView: " + mDuration + ", " + mCurrentPosition + ", " + mBufferPercent + ", " + mTimeRemaining);

        if ( sceneType == PlaybackState.SceneType.AD ) {
            mProgressBar = (ProgressBar) mOverlayRoot.findViewById(R.id.vtn_ad_progress_bar);
            mProgressBar.setProgress(mCurrentPosition);
            mProgressBar.setMax(mDuration);
            mProgressBar.setSecondaryProgress(mBufferPercent);
            mInfoText = (TextView) mOverlayRoot.findViewById(R.id.vtn_ad_timer_text);
            Context context = mInfoText.getContext();
            mMessage = context.getString(R.string.vstr_ad) + ": " + mTimeRemaining + " " + ((mTimeRemaining>1)?context.getString(R.string.vstr_secs):context.getString(R.string.vstr_sec));
            mInfoText.setText(mMessage);
        } else if ( sceneType == PlaybackState.SceneType.CONTENT ) {
            mSeekBar = (SeekBar) playerRoot.findViewById(R.id.vtn_seek_bar);
            mSeekBar.setMax(mDuration);
            mSeekBar.setProgress(mCurrentPosition);
            mSeekBar.setSecondaryProgress(mBufferPercent);
            // Live content hides the seek bar and shows the live label in place of the remaining
            // time.
            mSeekBar.setVisibility( renderer.isLiveContent()?View.INVISIBLE:View.VISIBLE );
            Context context = mInfoText.getContext();
            mInfoText = (TextView) playerRoot.findViewById(R.id.vtn_content_timer_text);
            mInfoText.setText( renderer.isLiveContent()?context.getString(R.string.vstr_caps_live):NetworkUtils.formatTime(mTimeRemaining) );
        }
    }

    /**
     * Shows the skip view when the ad has a positive skip offset. It writes the skip text if the
     * ad is already skippable; otherwise it writes a countdown or an empty string. For a percent
     * skip the offset is a share of the duration: duration 30, offset 20 and position 2 give
     * (30*20)/100 = 6, then 6 - 2 = 4. For a fixed skip, offset 5 at position 2 gives 3.
     */
    protected void populateAdSkipButton(PlaybackState state, Renderer renderer) {
        synchronized (this) {
            AppLog.info("populateAdSkipButton");
            if ( state.sceneType == PlaybackState.SceneType.AD && state.ad != null ) {
                int skipOffset = state.ad.getSkipOffset();
                AppLog.info("mSkipOffset: " + skipOffset);
                mOverlayRoot.findViewById(R.id.vtn_ad_skip_ad).setVisibility((skipOffset > 0) ? View.VISIBLE : View.GONE);
                mInfoText = (TextView) mOverlayRoot.findViewById(R.id.vtn_ad_skip_ad);
                // Default text. It is left empty for a non-skippable ad unless a positive
                // countdown replaces it below.
                mMessage = (state.skippable) ? mInfoText.getContext().getString(R.string.vstr_ad_skip_text) : "";
                if (skipOffset > 0 && !state.skippable) {
                    if ( state.isReadyFor(renderer) ) {
                        mCurrentPosition = Math.max(0, renderer.getCurrentPosition());
                        // Reset first, so that if any percent-branch guard fails the countdown is
                        // 0 and no stale value is shown.
                        mSkipOffset = 0;
                        if ( state.ad.isPercentSkip() ) {
                            if ( renderer.getCurrentPosition() > 0 &&
                                    renderer.getDuration() > 0 ) {

                                double position = renderer.getCurrentPosition();
                                double duration = renderer.getDuration();
                                if ( duration > 0.0 && position < duration ) {
                                    try {
                                        // Only offsets strictly between 0 and 100 count as
                                        // percentages. Other values leave mSkipOffset at 0, so no
                                        // countdown appears.
                                        if (state.ad.getSkipOffset() > 0 &&
                                                state.ad.getSkipOffset() < 100) {
                                            mSkipOffset = (int) ((duration * state.ad.getSkipOffset()) / 100.0);
                                            mSkipOffset = Math.max(0, mSkipOffset - mCurrentPosition);
                                        }
                                    } catch (ArithmeticException ae) {
                                    }
                                }
                            }
                        } else {
                            mSkipOffset = Math.max(0, skipOffset - mCurrentPosition);
                        }

                        if (mSkipOffset > 0) {
                            Context context = mInfoText.getContext();
                            mMessage = context.getString(R.string.vstr_skip_ad_in) + " " + mSkipOffset + " " + ((mSkipOffset > 1) ? context.getString(R.string.vstr_secs) : context.getString(R.string.vstr_sec));
                        }
                    }
                }
                // The text is always written, so an empty message clears an old countdown once the
                // ad becomes skippable or the time runs out.
                mInfoText.setText(mMessage);
            }
        }
    }

    /**
     * Computes an integer percentage of position over duration and fires the progress triggers
     * with it. Example: position 45 and duration 180 give 4500/180 = 25. Zero duration, zero
     * position and a position past the end all return early, so the fired value is always between
     * 1 and 100.
     */
    public void onProgressUpdate(PlaybackState state, Renderer renderer, StoryboardPlayer player) {
        if ( !state.isReadyFor(renderer) ) {
            return;
        }

        mDuration = Math.max(0, renderer.getDuration());
        mCurrentPosition = Math.max(0, renderer.getCurrentPosition());

        if (mDuration <= 0 || mCurrentPosition <=0 || mCurrentPosition > mDuration) {
            return;
        }

        try {
            mSkipOffset = (mCurrentPosition*100)/mDuration;
            if ( mSkipOffset <= 100 ) {
                // state.percent is set before the triggers fire, so the triggers read the same
                // value they receive.
                state.percent = mSkipOffset;
                state.progressTriggers.fire(mSkipOffset, state, player);
                AppLog.info("sendProgressTriggers: " + mSkipOffset + ", " + state.startPosition + ", " + state.endPosition + ", " + state.trackingId);
            }
        } catch (ArithmeticException e) {
        }
    }

    /**
     * Delegates to showError with the network-unavailable retry message, so the same touch
     * handling and retry ticks apply.
     */
    protected synchronized void showNetworkError(final ErrorListener listener) {
        final String message = playerRoot.getContext().getString(R.string.vstr_network_unavailable_action_retry);
        showError(message, listener);
    }

    /**
     * Treats the Boolean as three states. Null hides all four buttons. True shows only the exit
     * buttons. False shows only the go-fullscreen buttons.
     */
    protected void setFullscreenButtonsVisibility(Boolean val) {
        boolean fs = (val != null && val == true);
        Boolean allowed = (val != null);
        List<View> exit_fs_views = new ArrayList<View>();
        exit_fs_views.add( playerRoot.findViewById(R.id.vtn_btn_exit_fullscreen) );
        exit_fs_views.add( mOverlayRoot.findViewById(R.id.vtn_btn_exit_fullscreen) );
        for (View v : exit_fs_views) {
            v.setVisibility( (allowed && fs)?View.VISIBLE:View.GONE );
        }
        List<View> go_fs_views = new ArrayList<View>();
        go_fs_views.add( playerRoot.findViewById(R.id.vtn_btn_go_fullscreen) );
        go_fs_views.add( mOverlayRoot.findViewById(R.id.vtn_btn_go_fullscreen) );
        for (View v : go_fs_views) {
            v.setVisibility( (allowed && !fs)?View.VISIBLE:View.GONE );
        }
    }

    /**
     * Trims the subtitle and treats blank text as none, which hides the holder. Newlines become
     * <br> because the text is rendered through fromHtml, where a plain newline would not break
     * the line.
     */
    public void setSubtitle(String subtitle) {
        if (subtitle != null) {
            subtitle = subtitle.trim();
            if ("".equals(subtitle)) {
                subtitle = null;
            }
            if (subtitle != null) {
                subtitle = subtitle.replace("\n", "<br>");
            }
        }
        mOverlayRoot.findViewById(R.id.vtn_subtitle_hld).setVisibility((subtitle!=null)?View.VISIBLE:View.GONE);
        TextView subtitle_text = mOverlayRoot.findViewById(R.id.vtn_subtitle_hld).findViewById(R.id.subtitle_text);
        CharSequence text = NetworkUtils.fromHtml(subtitle);
        subtitle_text.setText(text);
    }

    /**
     * Error views
     */
    protected synchronized void showError(final String message, final ErrorListener listener) {
        mIsError = true;
        updateErrorState();
        mOverlayRoot.findViewById(R.id.vtn_error_bar).setVisibility(View.VISIBLE);
        mInfoText = (TextView) mOverlayRoot.findViewById(R.id.vtn_error_message);
        mInfoText.setText(message);

        mInfoText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ( motionEvent.getAction() == MotionEvent.ACTION_UP ) {
                    return listener.onTouch(view, motionEvent);
                }
                return false;
            }
        });

        // Cancels any retry chain from an earlier error, so only one chain runs at a time.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            // Kept inside the runnable, so each showError call starts counting again from 0.
            public int retryCount = 0;
            @Override
            public void run() {
                // Stops the chain once clearError has reset the error flag.
                if ( !mIsError ) {
                    return;
                }
                mHandler.removeCallbacksAndMessages(null);

                try {
                    if ( (mOverlayRoot != null) &&
                            (mOverlayRoot.findViewById(R.id.vtn_error_bar) != null) ) {
                        retryCount++;
                        AppLog.infoWithTag(TAG, "onErrorBackoff(" + retryCount + ") fired for: " + message);
                        boolean do_retry = listener.onRetryTick();
                        // A tick reschedules only while the listener asks for it, with a delay of
                        // 3000 ms times the count capped at 10: count 1 waits 3 s, count 4 waits
                        // 12 s, count 10 or more waits 30 s. The count check allows at most 20
                        // onRetryTick calls.
                        if (do_retry && retryCount < 20) {
                            // linear backoff, 3 seconds per retry, capped at 30 seconds
                            mHandler.postDelayed(this, 1000 * 3 * Math.max(1, Math.min(10, retryCount)));
                        }
                    }
                } catch (IllegalStateException ise) {
                    // ignored
                }
            }
        }, 1000 * 5);
    }

    /**
     * The resource flag overrides the caller. When it is false the icon stays hidden even in
     * fullscreen.
     */
    public void setSettingsIconVisibility(boolean visible) {
        visible = playerRoot.getContext().getResources().getBoolean(R.bool.vtn_show_player_settings) && visible;
        playerRoot.findViewById(R.id.settings_icon).setVisibility( visible?View.VISIBLE:View.GONE );
    }

    protected synchronized void updateControlBars(boolean playing, PlaybackState playbackState) {
        // when playing an Ad, instead of main content, the main content's control bar is hidden
        playerRoot.findViewById(R.id.vtn_content_control_bar).setVisibility(playing ||
                (!playbackState.hasContent && playbackState.contentDuration<=0) ? View.GONE : View.VISIBLE);
        // Hides the ad bars when nothing is playing, or when there is no content and no ad
        // duration. Cases that match neither this check nor the next one leave the ad bars as they
        // are.
        if (!playing || (!playbackState.hasContent && playbackState.adDuration<=0)) {
            playerRoot.findViewById(R.id.vtn_ad_control_bar).setVisibility(View.GONE);
            mOverlayRoot.findViewById(R.id.vtn_ad_info_bar).setVisibility(View.GONE);
        }

        if (playing && playbackState.hasContent && playbackState.adDuration>0) {
            playerRoot.findViewById(R.id.vtn_ad_control_bar).setVisibility(View.VISIBLE);
            mOverlayRoot.findViewById(R.id.vtn_ad_info_bar).setVisibility(View.VISIBLE);
            // A clickable state whose media source reports Google IMA counts as an IMA ad. During
            // such an ad the skip, timer and click-through views are made invisible but still take
            // up layout space.
            boolean playingGoogleAd = (playbackState != null && playbackState.clickable &&
                    playbackState.mediaSource != null && playbackState.mediaSource.isGoogleIma());

            // our own skip, timer and click-through views are hidden while a Google IMA ad is playing
            mOverlayRoot.findViewById(R.id.vtn_ad_skip_ad).setVisibility(playingGoogleAd ? View.INVISIBLE : View.VISIBLE);
            mOverlayRoot.findViewById(R.id.vtn_ad_timer_text).setVisibility(playingGoogleAd ? View.INVISIBLE : View.VISIBLE);
            playerRoot.findViewById(R.id.vtn_ad_click_through).setVisibility(playingGoogleAd ? View.INVISIBLE : View.VISIBLE);

        }
    }


    /**
     * The spinner is never shown while mIsError is set. The logo follows the requested value in
     * either case.
     */
    protected void setLoaderVisible(boolean visible, String from) {
        getOverlay().findViewById(R.id.vtn_player_loader_view).setVisibility(visible && !mIsError ? View.VISIBLE : View.GONE);
        setLogoVisible(visible);
    }

    /**
     * Both ad bars are visible only while an ad plays in fullscreen, and hidden in every other
     * combination.
     */
    protected synchronized void setAdInfoVisibility(boolean playingAd, boolean fullscreen) {
        mOverlayRoot.findViewById(R.id.vtn_ad_info_bar).setVisibility(playingAd && fullscreen ? View.VISIBLE : View.GONE);
        playerRoot.findViewById(R.id.vtn_ad_control_bar).setVisibility(!playingAd || !fullscreen ? View.GONE : View.VISIBLE);
    }


    protected ViewGroup getOverlayRoot() {
        return mOverlayRoot;
    }

    /**
     * Shows the click-through view and opens the ad on ACTION_UP. The state is captured by
     * reference, so the handler sees the clickable flag and ad as they are at tap time.
     */
    public void setupAdClickThrough(final StoryboardPlayer player, final PlaybackState state) {
        if ( state.sceneType == PlaybackState.SceneType.AD && state.ad != null ) {
            playerRoot.findViewById(R.id.vtn_ad_click_through).setVisibility(View.VISIBLE);
            playerRoot.findViewById(R.id.vtn_ad_click_through).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        handleAdClickThrough(player, state);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Shows the poster when the state is active. It also shows it when neither of two playing
     * cases holds: content with a positive duration that is playing, or a live fallback with no
     * content, not completed, with positive duration and position. In every other case the poster
     * is made invisible.
     */
    public void toggleFallbackPoster(PlaybackState state, Renderer renderer) {
        boolean notInPlayer = false;

        if ( state.isActive() ||
                ( !( state.hasContent && renderer.getDuration() > 0 && renderer.isPlaying() ) &&
                  !( !state.hasContent && !state.completed && state.liveFallback && renderer.getDuration() > 0 && renderer.getCurrentPosition() > 0 ) ) ) {
            getOverlay().findViewById(R.id.vtn_fallback_poster).setVisibility(View.VISIBLE);
            notInPlayer = true;

        } else {
            getOverlay().findViewById(R.id.vtn_fallback_poster).setVisibility(View.INVISIBLE);
        }
        AppLog.log("toggleFallbackPoster: " + notInPlayer + ", " + state.hasContent + ", " + renderer.isPlaying() + ", " + renderer.getDuration() + ", " + renderer.getCurrentPosition());
    }

    protected synchronized void setLogoVisible(boolean visible) {
        getOverlay().findViewById(R.id.vtn_logo_jalnelin).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The play button reads REPLAY only when the state is both ended and completed. In all other
     * cases it reads CENTERPLAY.
     */
    protected synchronized void updatePlayButtons(boolean playing, PlaybackState playbackState) {
        playerRoot.findViewById(R.id.vtn_btn_play).setVisibility(playing ? View.GONE : View.VISIBLE);
        playerRoot.findViewById(R.id.vtn_btn_pause).setVisibility(playing ? View.VISIBLE : View.GONE);

        mInfoText = (TextView) playerRoot.findViewById(R.id.vtn_btn_play);
        String label = (!playbackState.ended || !playbackState.completed) ? ButtonLabel.CENTERPLAY.toString() : ButtonLabel.REPLAY.toString();
        mInfoText.setText(label);
    }

    protected ViewGroup getPlayerRoot() {
        return playerRoot;
    }

    public void setContentUserInteractions(final StoryboardPlayer player, final PlaybackState state) {

        if ( state.sceneType == PlaybackState.SceneType.CONTENT) {
            AppLog.info("setContentUserInteractions");
            mSeekBar = (SeekBar) playerRoot.findViewById(R.id.vtn_seek_bar);
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Seeks only on user drags, and checks the scene again at drag time, so
                    // programmatic progress updates from updateProgressView do not cause seeks.
                    if ( fromUser && state.sceneType == PlaybackState.SceneType.CONTENT ) {
                        AppLog.info("onProgressChanged: " + progress);
                        player.seekTo(progress);
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        }
    }

    public View getSettingsIcon() {
        return playerRoot.findViewById(R.id.settings_icon);
    }

    /**
     * Does nothing unless the state is clickable, has an ad and has a non-empty URL. It pauses
     * playback, reports the click to the progress triggers and dispatches an "interacted" ad event
     * before opening the URL with ACTION_VIEW.
     */
    protected void handleAdClickThrough(StoryboardPlayer player, PlaybackState state) {
        if (state.clickable && state.ad != null) {
            String clickThroughUrl = state.ad.getClickThroughUrl();
            AppLog.debug(TAG, "vtn_ad_click_through: " + clickThroughUrl);
            if (clickThroughUrl != null && !"".equals(clickThroughUrl)) {
                player.pausePlayback(true, false);
                state.progressTriggers.onClickThrough(state, false);
                player.dispatchEvent(EventBuilder.build(EventBuilder.EventCategory.AD, "interacted"));

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickThroughUrl));
                    player.getContext().startActivity(intent);
                } catch (NullPointerException |
                        ActivityNotFoundException e) {
                }
            }
        }
    }


    public View getOverlay() {
        return overlay;
    }

    protected boolean isFullscreenAllowed() {
        return mIsFullscreenAllowed;
    }

    /**
     * Hides both play and pause buttons and the ad bars, then resets both bars to a 0 to 100 range
     * with no progress.
     */
    public void resetViews() {
        playerRoot.findViewById(R.id.vtn_btn_play).setVisibility(View.GONE);
        playerRoot.findViewById(R.id.vtn_btn_pause).setVisibility(View.GONE);
        setAdInfoVisibility(false, false);

        mProgressBar = (ProgressBar) mOverlayRoot.findViewById(R.id.vtn_ad_progress_bar);
        mProgressBar.setProgress(0);
        mProgressBar.setMax(100);
        mProgressBar.setSecondaryProgress(0);

        // Seek Bar
        mSeekBar = (SeekBar) playerRoot.findViewById(R.id.vtn_seek_bar);
        mSeekBar.setMax(100);
        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);
    }

    /**
     * Cancels pending retry ticks without clearing mIsError, so the error views stay as they are.
     */
    public void cancelPendingCallbacks() {
        mHandler.removeCallbacksAndMessages(null);
    }

    protected synchronized void updateErrorState() {
        // these views are invisible while there's an error
        playerRoot.findViewById(R.id.vtn_hide_on_error_holder).setVisibility(mIsError ? View.INVISIBLE : View.VISIBLE);
        mOverlayRoot.findViewById(R.id.vtn_hide_on_error_holder).setVisibility(mIsError ? View.INVISIBLE : View.VISIBLE);

        // hide the spinner and the logo
        setLoaderVisible(false, "error state");
        setLogoVisible(false);
    }
}

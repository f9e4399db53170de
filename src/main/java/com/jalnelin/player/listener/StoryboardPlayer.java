/*
 * Plays a queue of ad and content scenes through one shared Renderer, where the head of `scenes`
 * is always the current scene. Player callbacks (onPrepared, onCompletion, onError), audio-focus
 * changes and the on-screen controls all go through startPlayback/pausePlayback,
 * startScene/pauseScene and advanceScene. These move the shouldPlay and autoResume flags from one
 * scene to the next, and loadScene reloads the renderer for the new head. While a scene plays, a
 * one-second loop on uiHandler (pollUiLayer) keeps the loader, progress, skip button and resume
 * position in step, and hideHandler auto-hides the controls. Subclasses fill the queue in
 * recreateStoryboard, which runs inside initialize, and can hook onLoadScene and onPlaybackTick.
 */
package com.jalnelin.player.listener;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.ad.VtnAdListener;
import com.jalnelin.player.R;
import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.VtnVideoInfo;
import com.jalnelin.player.model.VideoItem;
import com.jalnelin.player.playback.Renderer;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnUiController;

import com.jalnelin.core.util.AppLog;
import com.jalnelin.core.util.ErrorCode;
import com.jalnelin.core.util.NetworkUtils;
import com.jalnelin.core.util.SdkError;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the renderer's error, completion, prepared and subtitle listener, which initialize wires
 * up, and as the audio-focus listener passed in requestAudioFocus.
 */
public abstract class StoryboardPlayer
    implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        SubtitleListener,
        AudioManager.OnAudioFocusChangeListener {

  /**
   * Taken from the runtime class, so log lines carry the concrete subclass name.
   */
  private final String logTag = getClass().getSimpleName();

  private VtnFullscreenListener fullscreenListener;

  private VtnUiController uiController;

  protected VtnAdListener adListener;

  protected VtnPlayerListener playerListener;

  protected Renderer player;

  protected VideoItem videoItem;

  protected Context context;

  protected PlayerControls uiLayer;

  /**
   * Scene queue. Index 0 is the current scene, advanceScene removes it, and an empty queue makes
   * advanceScene call recreateStoryboard.
   */
  List<PlaybackState> scenes = new ArrayList<>();

  /**
   * Carries the one-second pollUiLayer loop. pollUiLayer, pausePlayback and destroyView clear it,
   * so at most one poll is pending. It is built without a Looper argument, so it binds to the
   * thread that constructs this object.
   */
  private Handler uiHandler = new Handler();

  /**
   * Carries only the delayed hideUi posted by showUiAndAutoHide.
   */
  private Handler hideHandler = new Handler();

  /**
   * Last renderer position the poll acted on. A poll does progress work only when the position is
   * positive and differs from this value.
   */
  private int lastSeekPosition = 0;

  /**
   * Set by startScene once a scene really starts. Together with playRequested, it limits the
   * play-tracking ping to the first play click made before anything has started.
   */
  private boolean playStarted = false;

  private boolean playRequested = false;

  /**
   * Set by every startPlayback and cleared only by a non-internal pausePlayback. advanceScene
   * starts the next scene itself only while it is true.
   */
  private boolean playWhenReady = false;

  /**
   * When the play button finds this true, it clears it and sends a "replay" video event before
   * starting.
   */
  protected boolean completionHandled = false;

  /**
   * When false, showAdStatus passes null to the subtitle view instead of the status text.
   */
  private boolean uiEnabled = true;

  public StoryboardPlayer(
      final Context context,
      final VideoItem videoItem,
      final Renderer player,
      final PlayerControls uiLayer,
      final VtnPlayerListener playerListener,
      final VtnFullscreenListener fullscreenListener,
      final VtnUiController uiController,
      final VtnAdListener adListener) {
    // All setup happens in initialize; see there for the order the steps need.
    initialize(
        context,
        videoItem,
        player,
        uiLayer,
        playerListener,
        fullscreenListener,
        uiController,
        adListener);
  }

  /**
   * Redraws the control bars and play/pause buttons from the current scene, then runs a poll and
   * updates the fallback poster. It does nothing on an empty queue. Because pollUiLayer clears and
   * re-posts its own timer, each refresh restarts the one-second cycle.
   */
  private void refreshUi() {
    final PlaybackState currentScene = getCurrentScene();

    if (null != currentScene) {
      boolean isAd = (currentScene.sceneType == PlaybackState.SceneType.AD);

      uiLayer.updateControlBars(isAd, currentScene);
      uiLayer.updatePlayButtons(currentScene.shouldPlay, currentScene);

      pollUiLayer();
      uiLayer.toggleFallbackPoster(currentScene, player);
    }
  }

  /*
  *
  *
  *
  * ---   AD SYNC   ---
  *
  *
  *
  */

  private void checkAdProgress() {
    // Marks the head ad skippable once playback passes its skip offset. It returns early on an
    // empty queue, a non-ad or already skippable scene, a missing ad, an offset of zero or less, a
    // detached renderer or a position not yet positive.
    if (scenes.size() == 0) {
      return;
    }

    final PlaybackState scene = scenes.get(0);

    if (scene == null) {
      return;
    }

    if (scene.sceneType != PlaybackState.SceneType.AD) {
      return;
    }

    if (scene.skippable) {
      return;
    }

    if (scene.ad == null) {
      return;
    }

    if (scene.ad.getSkipOffset() <= 0) {
      return;
    }

    if (!scene.isAttachedTo(player)) {
      return;
    }

    if (player.getCurrentPosition() <= 0) {
      return;
    }

    if (scene.ad.isSkipOffsetInPercent()) { // percentage format
      if (player.getCurrentPosition() <= 0 || player.getDuration() <= 0) {
        return;
      }

      double position = player.getCurrentPosition();
      double duration = player.getDuration();

      // The duration must be positive, and the position must be short of the end, so the
      // percentage stays in (0, 100).
      if (duration <= 0 || position >= duration) {
        return;
      }

      // Worked example: position 6000 and duration 30000 give 6000 * 100 / 30000 = 20, so a skip
      // offset of 20 makes the ad skippable and an offset of 25 does not yet.
      double percent = position * 100 / duration;

      if (percent <= 0 || percent > 100) {
        return;
      }

      try {
        if (percent >= scene.ad.getSkipOffset()) {
          scene.skippable = true;
        }
      } catch (ArithmeticException pe) {
      }
    } else { // absolute duration format
      // The offset is compared directly with the renderer position, so it must be in the same
      // unit. For example, an offset of 5000 with position 5200 makes the ad skippable.
      if (player.getCurrentPosition() >= scene.ad.getSkipOffset()) {
        scene.skippable = true;
      }
    }
  }

  /**
   * Sets the loader for an ad scene. A prepared plugin ad always hides it; otherwise it shows only
   * while both position and duration are still zero or below, that is before the media reports any
   * timing.
   */
  private void auditAd(final PlaybackState playbackState) {
    if (playbackState == null) {
      return;
    }

    if (player == null) {
      return;
    }

    // ----------- AD AUDIT ----------------- //

    if (playbackState.sceneType == PlaybackState.SceneType.AD) {
      if (playbackState.pluginAd && playbackState.prepared) {
        uiLayer.setLoaderVisible(false, "ad safe audit");
      } else {
        uiLayer.setLoaderVisible(
            (player.getCurrentPosition() <= 0 && player.getDuration() <= 0), "ad audit");
      }
    }
  }

  /*
  *
  *
  *
  * ---   TIMELINE SYNC   ---
  *
  *
  *
  */

  private void advanceScene(boolean isCompleted) {

    // Ends the current scene and moves to the next one. It pauses internally, may keep unfinished
    // content while offline, otherwise removes the head and reports its completion, carries the
    // play state to the new head, rebuilds the storyboard when the queue runs dry, and then loads
    // the next scene.
    AppLog.info(logTag, "nextScene requested: isCompleted: " + isCompleted);

    if (scenes.size() > 0) {
      // Internal, not complete: playWhenReady and shouldPlay are left alone and no pause event is
      // sent.
      pausePlayback(false, true);

      if (!isCompleted) {
        AppLog.trace(logTag, "nextScene: current scene not completed");

        final PlaybackState currentScene = getCurrentScene();

        // without a connection an unfinished content scene is kept and paused
        if (currentScene != null && !NetworkUtils.isNetworkAvailable(context)) {
          // Only content is kept; an unfinished ad is still dropped below. Clearing errored lets a
          // later onError for this scene be handled again, pauseScene(true) clears shouldPlay, and
          // loadScene re-prepares the same media.
          if (currentScene.sceneType == PlaybackState.SceneType.CONTENT) {
            currentScene.errored = false;
            pauseScene(true);
            loadScene();
            pausePlayback(false, true);

            if (currentScene.isAttachedTo(this.player)) {
              if (this.player.getCurrentPosition() == 0) {
                // resume from the last played position instead of the start
                if (currentScene.lastPlayedPosition > 0) {
                  // The resume point only moves forward. For example, lastPlayedPosition 42000
                  // over resumePosition 30000 gives 42000, which onPrepared then seeks to.
                  if (currentScene.lastPlayedPosition > currentScene.resumePosition) {
                    currentScene.resumePosition = currentScene.lastPlayedPosition;
                  }
                }
              }
            }
            AppLog.info(
                logTag,
                "nextScene: current content scene paused at " + currentScene.resumePosition);
            return;
          }
        }
      }

      // From here getCurrentScene returns the next scene, so any UI call below acts on it and not
      // on the removed one.
      PlaybackState currentScene = scenes.remove(0);

      // Completion is reported only for a scene that finished, is completable and did not error. A
      // skipped ad reaches here with isCompleted true from skipAd but is filtered out inside.
      if (currentScene != null
          && isCompleted
          && currentScene.completable
          && !currentScene.errored) {

        // a skipped ad is not reported as completed
        if (!(currentScene.skipped
            && currentScene.sceneType == PlaybackState.SceneType.AD)) {
          currentScene.sceneCallbacks.notifyComplete(currentScene);
          dispatchEvent(EventBuilder.forScene(currentScene, "complete"));
        }
      }

      if (null != currentScene
          && currentScene.sceneType == PlaybackState.SceneType.AD) { // scene is ad
        if (currentScene.autoResume) {
          // With auto play disabled, the scene after this ad is stopped. showUiAndAutoHide already
          // works on the new head, and it does not schedule a hide because nothing plays yet.
          if (!videoItem.getPlaybackConfig().isAutoPlayEnabled()) {
            // stop auto play after this ad; the user has to start playback
            currentScene.autoResume = false;

            AppLog.trace(logTag, "nextScene: content paused from auto play");
            currentScene.shouldPlay = false;

            showUiAndAutoHide();
          }
        }
      }

      // The removed scene's shouldPlay passes to the new head, along with autoResume when it was
      // playing. For example, an ad that ended with shouldPlay true and autoResume false leaves
      // the next content with shouldPlay true and autoResume false.
      if (null != currentScene && currentScene.shouldPlay) {
        boolean autoResume = currentScene.autoResume;
        if (scenes.size() > 0) {
          PlaybackState nextScene = scenes.get(0); // pair resume/stop rule with next scene
          if (nextScene != null) {
            AppLog.trace(logTag, "nextScene: play status transferred to next scene");
            nextScene.shouldPlay = true;
            nextScene.autoResume = autoResume;
          }
        }
      } else if (null != currentScene && !currentScene.shouldPlay) {
        AppLog.trace(
            logTag,
            "mShouldIStopNextScenePlayState: next scene will be stoped since current scene is in stopped state");
        if (scenes.size() > 0) {
          PlaybackState nextScene = scenes.get(0); // pair resume/stop rule with next scene
          if (nextScene != null) {
            AppLog.trace(logTag, "mShouldIStopNextScenePlayState: NEXT SCENE STOP FLAG ADDED");
            nextScene.shouldPlay = false;
          }
        }
      }
    }

    // Whether all scenes finished or the queue was already empty, the renderer is destroyed and
    // the subclass refills the queue. Nothing is loaded here in that case.
    if (scenes.size() == 0) {
      // all scenes have been played
      AppLog.info(logTag, "nextScene: storyboard re-created");
      if (null != player) {
        player.destroy();
      }
      recreateStoryboard(false);
      return;
    }

    // loadScene destroys the renderer and sets the new data source. The start below runs only when
    // playWhenReady is set, but onPrepared still starts any scene whose shouldPlay is true.
    loadScene();

    final PlaybackState nextScene = getCurrentScene();

    if (nextScene != null) {
      if (nextScene.shouldPlay) {
        if (playWhenReady) {
          AppLog.trace(logTag, "nextScene: start called, mPlayWhenReady: " + playWhenReady);
          startPlayback(false, true);
        }
      }
    }
  }

  /**
   * Pauses the renderer for the head scene. A user pause also clears shouldPlay. The position is
   * saved as resumePosition only if the scene was set to play before this call and the renderer is
   * attached, so pausing an already stopped scene keeps its earlier resume point. It then
   * refreshes and shows the controls.
   */
  private void pauseScene(boolean isTakingFromUser) {
    AppLog.trace(logTag, "pauseScene requested: isUser:" + isTakingFromUser);

    if (scenes.size() == 0) {
      AppLog.trace(logTag, "pauseScene: no scene available");
      return;
    }

    final PlaybackState playbackState = scenes.get(0);

    if (playbackState == null) {
      return;
    }

    boolean isPausedInEffect = playbackState.shouldPlay; // play state before this pause

    if (isTakingFromUser) {
      // pause requested by the user
      playbackState.shouldPlay = false;
    }

    player.pause();

    if (playbackState.isAttachedTo(player)) {
      if (isPausedInEffect) {
        playbackState.resumePosition = player.getCurrentPosition();
      }
    }

    AppLog.trace(
        logTag,
        "paused at "
            + playbackState.resumePosition
            + ", scene play state: "
            + playbackState.shouldPlay
            + ", mPlayWhenReady: "
            + playWhenReady);
    resetAfterPause();
  }

  /**
   * Starts the head scene. A user request turns shouldPlay on, while an automatic request goes
   * ahead only if it is already on. Non-plugin ads are fetched through loadAd, and every other
   * scene gets audio focus, the renderer attached and onSceneStarted.
   */
  private void startScene(boolean isInitiatedByUser) {
    AppLog.trace(logTag, "startScene requested: isUser:" + isInitiatedByUser);

    if (scenes.size() == 0) {
      AppLog.trace(logTag, "startScene: no scene available");
      return;
    }

    final PlaybackState playbackState = scenes.get(0);

    // a user request turns play on
    if (!playbackState.shouldPlay) {
      if (isInitiatedByUser) {
        playbackState.shouldPlay = true;
      }
    }

    if (playbackState != null && playbackState.shouldPlay) {
      playStarted = true;

      playbackState.shouldPlay = true;

      if (playbackState.sceneType == PlaybackState.SceneType.AD && !playbackState.pluginAd) {

        if (NetworkUtils.isNetworkAvailable(context)) {
          hideUi();
          playbackState.loadAd(context, this);
        } else {
          // While offline, a retry error is shown. Each tick returns false once the network is
          // back, after an automatic restart, and true while still offline; a touch counts as a
          // user start and is never consumed.
          uiLayer.showNetworkError(
              new ErrorListener() {

                @Override
                public boolean onRetryTick() {
                  if (NetworkUtils.isNetworkAvailable(context)) {
                    uiLayer.clearError();
                    startScene(false);
                    return false;
                  }
                  return true;
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                  if (NetworkUtils.isNetworkAvailable(context)) {
                    uiLayer.clearError();
                    startScene(true);
                  }
                  return false;
                }
              });
        }
      } else {
        requestAudioFocus();
        playbackState.attachPlayer(player);
        onSceneStarted();
      }

      AppLog.trace(logTag, "startScene executed");

      refreshUi();
    } else {
      AppLog.trace(logTag, "startScene skipped");
    }
  }

  /*
  *
  *
  *
  * ---   UI SYNC   ---
  *
  *
  *
  */

  private void publishVideoInfo() {
    // Copies the item metadata into a VtnVideoInfo and hands it to onVtnVideoReady. initialize
    // calls it last, after the storyboard is built.
    VtnVideoInfo vtnVideoInfo = new VtnVideoInfo();

    vtnVideoInfo.id = videoItem.getVideoId();
    vtnVideoInfo.key = videoItem.getVideoKey();
    vtnVideoInfo.title = videoItem.getTitle();
    vtnVideoInfo.description = videoItem.getDescription();
    vtnVideoInfo.category = videoItem.getCategory();
    vtnVideoInfo.keywords = videoItem.getKeywords();
    vtnVideoInfo.posterURL = videoItem.getPosterUrl();
    vtnVideoInfo.duration = videoItem.getDuration();
    videoItem.getPackageName();
    videoItem.getChannelName();

    playerListener.onVtnVideoReady(vtnVideoInfo);
  }

  /**
   * Hides the controls unless the current scene is stopped; with an empty queue it still hides.
   * The settings icon follows fullscreen state, and the player root goes invisible only when
   * fullscreen is allowed.
   */
  private void hideUi() {
    final PlaybackState playbackState = getCurrentScene();

    // do not hide while the scene is stopped
    if (null != playbackState) {
      if (!playbackState.shouldPlay) {
        return;
      }
    }

    AppLog.debug(logTag, "hideUiLayout");

    uiLayer.setSettingsIconVisibility(fullscreenListener.isVtnVideoInFullscreen());

    uiController.hideVtnUiView();

    if (!uiLayer.isFullscreenAllowed()) {
      return;
    }

    if (uiLayer.isFullscreenAllowed()) {
      uiLayer.getPlayerRoot().setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Runs from loadScene after the data source is set. It fills the ad views for ads, hides or
   * shows the controls by shouldPlay, and hides the logo for content and plugin ads.
   */
  private void syncSceneUi() {

    final PlaybackState playbackState = getCurrentScene();

    if (null != playbackState) {
      if (playbackState.sceneType == PlaybackState.SceneType.AD) {
        uiLayer.populateAdViews(this, playbackState);
      }

      if (playbackState.shouldPlay) {
        hideUi();
      } else {
        showUiAndAutoHide();
      }

      if (playbackState.sceneType == PlaybackState.SceneType.CONTENT
          || (playbackState.sceneType == PlaybackState.SceneType.AD && playbackState.pluginAd)) {
        uiLayer.setLogoVisible(false);
      }
    }

    refreshUi();
  }

  /**
   * Runs from onPrepared before the scene is started or paused. It sets up ad info, click-through
   * and content interactions for the head scene.
   */
  private void updateSceneUi() {
    refreshUi();

    final PlaybackState currentScene = getCurrentScene();

    if (null != currentScene) {
      boolean isAd = (currentScene.sceneType == PlaybackState.SceneType.AD);
      uiLayer.setAdInfoVisibility(isAd, currentScene.shouldPlay);
      uiLayer.setupAdClickThrough(this, currentScene);
      uiLayer.setContentUserInteractions(this, currentScene);

      if (currentScene.shouldPlay) {
        hideUi();
      }
    }
  }

  /**
   * Used after every pauseScene. showUiAndAutoHide schedules no hide here because the renderer is
   * no longer playing.
   */
  private void resetAfterPause() {
    refreshUi();

    getCurrentScene();
    showUiAndAutoHide();
  }

  /**
   * Keeps the loader, poster, progress and ad skip state in step with the renderer. It runs on
   * every refreshUi and every second while the head scene's shouldPlay stays true, and the loop
   * stops once that flag is false.
   */
  private void pollUiLayer() {
    AppLog.debugUntagged("pollUiLayerForUpdates");

    final PlaybackState playbackState = getCurrentScene();

    if (null != playbackState) {
      if (playbackState.shouldPlay) {
        if (playbackState.sceneType == PlaybackState.SceneType.CONTENT) {
          // Because && binds tighter than ||, the loader shows when the attached renderer is not
          // playing, or whenever isReady(false) is true.
          uiLayer.setLoaderVisible(
              (playbackState.isAttachedTo(player) && !player.isPlaying()
                  || playbackState.isReady(false)),
              "pollUiLayerForUpdates #1");
        } else {
          auditAd(playbackState);
        }

        uiLayer.toggleFallbackPoster(playbackState, player);
        uiLayer.updateProgressView(playbackState.sceneType, player);

        // only act when playback has moved since the last poll
        if (playbackState.isAttachedTo(player)
            && player.getCurrentPosition() > 0
            && player.getCurrentPosition() != lastSeekPosition) {
          playbackState.lastUpdateTime = System.currentTimeMillis();

          if (playbackState.sceneType == PlaybackState.SceneType.CONTENT) {
            uiLayer.setLoaderVisible(
                (playbackState.isAttachedTo(player) && !player.isPlaying()
                    || playbackState.isReady(false)),
                "pollUiLayerForUpdates #2");
          } else {
            auditAd(playbackState);
          }

          if (playbackState.isAttachedTo(player)) {
            playbackState.sceneCallbacks.notifyProgress(playbackState, player);

            lastSeekPosition = player.getCurrentPosition();
            playbackState.lastPlayedPosition = lastSeekPosition;
          }

          if (playbackState.isAttachedTo(player)) {
            if (player.getCurrentPosition() > 0) {
              // The first forward movement marks the scene as started, so start callbacks and the
              // event fire once. The refreshUi here runs a nested poll, which finds started
              // already true and re-posts the timer.
              if (!playbackState.started) {
                playbackState.started = true;
                playbackState.sceneCallbacks.notifySceneStart(playbackState);

                dispatchEvent(EventBuilder.forScene(playbackState, "start"));

                if (playbackState.autoResume) {
                  playbackState.sceneCallbacks.notifyAutoPlay(playbackState);
                }

                playbackState.awaitingUi = false;

                refreshUi();
              }

              // Live content gets no progress bar update and no onPlaybackTick. Otherwise the
              // subclass hook runs once for each poll in which the position moved.
              if (!player.isLiveContent()) {
                uiLayer.onProgressUpdate(playbackState, player, this);
                onPlaybackTick();
              }

              updateResumePosition();
            }
          }

          if (playbackState.sceneType == PlaybackState.SceneType.AD) {
            // Until the ad becomes skippable, the skip offset is checked and the skip button
            // redrawn on every moving poll.
            if (!playbackState.skippable) {
              // an ad with a skip offset becomes skippable once the offset is reached
              if (null != playbackState.ad) {
                if (playbackState.ad.getSkipOffset() > 0) {
                  if (playbackState.isAttachedTo(player)) {
                    if (player.getCurrentPosition() > 0) {
                      checkAdProgress();
                    }
                  }
                }
              }
              uiLayer.populateAdSkipButton(playbackState, player);
            }
          }
        } else if (player.getCurrentPosition() <= 0) {
          if (playbackState.sceneType == PlaybackState.SceneType.CONTENT) {
            if (!player.isLiveContent()) {
              uiLayer.setLoaderVisible(
                  (player.getCurrentPosition() <= 0 && player.getDuration() <= 0), "content audit");
            }
          } else {
            auditAd(playbackState);
          }
        }
      } else {

        uiLayer.setLoaderVisible(false, "scene play state false");
        uiLayer.toggleFallbackPoster(playbackState, player);
      }

      // Pending polls are dropped before re-posting, so extra polls triggered by refreshUi never
      // stack into several loops.
      uiHandler.removeCallbacksAndMessages(null);

      if (playbackState.shouldPlay) {
        uiHandler.postDelayed(
            new Runnable() {
              @Override
              public void run() {
                pollUiLayer();
              }
            },
            1000);
      }
    }
  }

  /**
   * Wires the play, pause, fullscreen, overlay and settings controls, and sets the fallback
   * poster. initialize calls it once, before the storyboard is built.
   */
  private void bindControls() {
    AppLog.trace(logTag, "produceUI");

    final ViewGroup controlView = uiLayer.getPlayerRoot();

    controlView
        .findViewById(R.id.vtn_btn_play)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if (!playStarted && !playRequested) {
                  // The play-tracking URL is pinged at most once, on the first click before any
                  // scene has started.
                  playRequested = true;
                  NetworkUtils.pingUrl(videoItem.getPlaybackConfig().getPlayTrackingUrl());
                }

                if (completionHandled) {
                  completionHandled = false;

                  playerListener.onVtnVideoEvent(
                      EventBuilder.forCategory(EventBuilder.EventCategory.VIDEO, "replay"));
                }

                // User start: it sets shouldPlay, clears autoResume and sends the play or resume
                // callbacks.
                startPlayback(true, false);
              }
            });

    controlView
        .findViewById(R.id.vtn_btn_pause)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // User pause: it clears playWhenReady and shouldPlay and sends the pause event.
                pausePlayback(true, false);
              }
            });

    uiLayer.setupFullscreenButtons(this, fullscreenListener);

    uiLayer.getOverlay().setOnTouchListener(
            new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the overlay click listener below
                // still receives the click.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                  AppLog.debug(logTag, "Video surface touched down");
                  showUiAndAutoHide();
                }
                return false;
              }
            });

    uiLayer.getOverlay().setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                AppLog.debug(logTag, "Video surface clicked");
                onSurfaceClicked();
              }
            });

    uiLayer.setFallbackPoster(context, videoItem);

    uiLayer.getSettingsIcon().setOnTouchListener(
        new View.OnTouchListener() {
          @Override
          public boolean onTouch(View view, MotionEvent event) {

            // Any press on the settings icon resumes the renderer; the touch is not consumed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
              if (player != null) {
                player.resume();
              }
            }

            return false;
          }
        }
    );
  }

  /*
  *
  *
  *
  * ---   FOCUS SERVICE   ---
  *
  *
  *
  */

  private void requestAudioFocus() {
    // Asks for permanent music-stream focus with this object as the listener. A denial is only
    // logged, and playback continues anyway.
    AppLog.verbose("onAudioFocusChange", "requestAudioFocus");

    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    int result =
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
      AppLog.verbose("onAudioFocusChange", "Audio channel busy");
    }
  }

  /*
  *
  *
  *
  * ---   RESUME HOOKS   ---
  *
  *
  *
  */

  private void updateResumePosition() {
    // Raises the resume point of the head content scene while the renderer is attached and inside
    // a known duration. The value is clamped to duration - 10 and never moves backwards. For
    // example, duration 60000 and position 59995 give min(59990, 59995) = 59990, while position
    // 20000 is stored only if it beats the current resumePosition.
    if (null != scenes) {
      PlaybackState playbackState = scenes.get(0);
      if (null != playbackState) {
        if (playbackState.sceneType == PlaybackState.SceneType.CONTENT) {
          if (playbackState.isAttachedTo(player)) {
            if (player.getCurrentPosition() >= 0) {
              if (player.getDuration() > 0) {
                if (player.getCurrentPosition() < player.getDuration()) {
                  // stay short of the end of the current media
                  int resumePosition =
                      Math.max(0, Math.min(player.getDuration() - 10, player.getCurrentPosition()));
                  if (resumePosition > playbackState.resumePosition) {
                    playbackState.resumePosition = resumePosition;
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /*
  *
  *
  *
  * ---   CALLBACKS / EVENTS   ---
  *
  *
  *
  */

  public void destroyView() {
    // Stops the poll and auto-hide timers and cancels the UI layer's callbacks. The renderer and
    // audio focus are left to releasePlayer.
    AppLog.infoUntagged("VIEW_DESTROYED");

    uiHandler.removeCallbacksAndMessages(null);
    hideHandler.removeCallbacksAndMessages(null);

    uiLayer.cancelPendingCallbacks();
  }

  /**
   * A skippable ad is skipped directly. A non-skippable plugin ad whose media source reports
   * isGoogleIma is forced skippable and then skipped. Any other non-skippable ad ignores the
   * request.
   */
  @Override
  public void onAdSkipped() {

    AppLog.traceUntagged("adSkippedByAdPlugin");

    final PlaybackState playbackState = getCurrentScene();

    if (playbackState != null) {
      if (playbackState.sceneType == PlaybackState.SceneType.AD) {
        if (playbackState.skippable) {

          skipAd();
        } else {
          if (!playbackState.pluginAd) {
            return;
          }
          if (playbackState.mediaSource != null && playbackState.mediaSource.isGoogleIma()) {
            playbackState.skippable = true;
            skipAd();
          }
        }
      }
    }
  }

  @Override
  public void onAdProgress(int percentComplete) {
    final PlaybackState playbackState = getCurrentScene();

    if (playbackState != null) {
      if (playbackState.sceneType == PlaybackState.SceneType.AD) {
        // Ad progress values: 1 marks the start once, 100 or more sends only the completion
        // callback with no advance or event, and anything else, 0 and 50 included, goes to
        // notifyAdProgress.
        if (percentComplete == 1) { // start of the scene
          if (!playbackState.started) {
            playbackState.started = true;

            playbackState.sceneCallbacks.notifySceneStart(playbackState);
            dispatchEvent(EventBuilder.forScene(playbackState, "start"));
          }
        } else if (percentComplete >= 100) { // end of the scene
          if (playbackState.completable) {
            playbackState.sceneCallbacks.notifyComplete(playbackState);
          }
        } else {
          playbackState.sceneCallbacks.notifyAdProgress(percentComplete, playbackState, this);
        }
      }
    }
  }

  /**
   * Setup order matters. The renderer is suspended and destroyed first, so it starts with no media
   * loaded. Listeners and controls are wired before recreateStoryboard(true) fills the queue. The
   * tracking ping and publishVideoInfo come last.
   */
  protected void initialize(
      final Context currentContext,
      final VideoItem currentVideoItem,
      final Renderer player,
      final PlayerControls uiLayer,
      final VtnPlayerListener playerListener,
      final VtnFullscreenListener fullscreenListener,
      final VtnUiController uiController,
      final VtnAdListener adListener) {

    context = currentContext;
    videoItem = currentVideoItem;

    this.player = player;
    this.player.suspendPlayback();
    this.player.destroy();

    this.uiLayer = uiLayer;
    this.playerListener = playerListener;
    this.fullscreenListener = fullscreenListener;

    this.uiController = uiController;
    this.adListener = adListener;

    this.player.setErrorListener(this); // controlled from within this class
    this.player.setCompletionListener(this); // controlled from within this class
    this.player.setPreparedListener(this); // controlled from within this class
    this.player.setSubtitleListener(this);

    bindControls();
    recreateStoryboard(true);

    completionHandled = false;

    NetworkUtils.pingUrl(videoItem.getTrackingUrl("userinfogif"));

    publishVideoInfo();
  }

  /**
   * Queues the runnable on the player root view's message queue.
   */
  protected void postToUi(Runnable runnable) {
    uiLayer.getPlayerRoot().post(runnable);
  }

  @Override
  public void showAdStatus(String status) {

    final String uiLabel = uiEnabled ? status : null;

    uiLayer.setSubtitle(uiLabel);
  }

  /**
   * Must refill scenes. It is called with true from initialize and with false by advanceScene once
   * the queue is empty.
   */
  protected abstract void recreateStoryboard(boolean isWarmupCall);

  /**
   * With completely, pauseScene clears shouldPlay and the scene is marked paused with a callback
   * and event. With isInternal, playWhenReady survives. Both timers are always cleared.
   */
  protected void pausePlayback(boolean completely, boolean isInternal) {

    if (!isInternal) {
      playWhenReady = false;
    }

    pauseScene(completely);

    if (completely) {
      final PlaybackState playbackState = getCurrentScene();

      if (playbackState != null) {
        playbackState.paused = true;

        playbackState.sceneCallbacks.notifyPaused(playbackState);
        dispatchEvent(EventBuilder.forScene(playbackState, "pause"));
      }
    }

    // Clearing after pauseScene also cancels a poll that its refreshUi may have re-posted while
    // shouldPlay was still true.
    uiHandler.removeCallbacksAndMessages(null);
    hideHandler.removeCallbacksAndMessages(null);

    uiLayer.cancelPendingCallbacks();
  }

  @Override
  public void showUiAndAutoHide() {
    AppLog.debug(logTag, "showUiLayoutAndAutoHide");

    uiLayer.setSettingsIconVisibility(fullscreenListener.isVtnVideoInFullscreen());

    uiController.showVtnUiView();

    if (!uiLayer.isFullscreenAllowed()) {
      return;
    }

    uiLayer.getPlayerRoot().setVisibility(View.VISIBLE);

    hideHandler.removeCallbacksAndMessages(null);
    final PlaybackState playbackState = getCurrentScene();
    // auto-hide only while the scene is actually playing
    if (playbackState != null && playbackState.shouldPlay) {
      if (playbackState.isAttachedTo(player)) {
        if (player.isPlaying()) {
          hideHandler.postDelayed(
              new Runnable() {
                @Override
                public void run() {
                  hideUi();
                }
              },
              1000);
        }
      }
    }
  }

  /**
   * GAIN re-pauses a stopped scene. LOSS and LOSS_TRANSIENT pause completely, but internally, and
   * only once the scene has started. Since that clears shouldPlay, regaining focus does not resume
   * playback. Ducking is only logged.
   */
  public void handleAudioFocus(int focusChange) {
    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_GAIN:
        {
          AppLog.info("onAudioFocusChange", "AUDIOFOCUS_GAIN");

          if (player != null) {
            PlaybackState playbackState = getCurrentScene();
            if (playbackState != null) {
              if (!playbackState.shouldPlay) {
                // a stopped scene stays paused when focus comes back
                pausePlayback(true, true);

                AppLog.info("onAudioFocusChange", "AUDIOFOCUS_GAIN: PAUSED AGAIN");
              }
            }
          }
        }
        break;
      case AudioManager.AUDIOFOCUS_LOSS:
        {
          if (player == null) {
            AppLog.verbose("onAudioFocusChange", "AUDIOFOCUS_LOSS SKIPPED");
          } else {
            final PlaybackState playbackState = getCurrentScene();
            if (playbackState != null && playbackState.started) {
              AppLog.info("onAudioFocusChange", "AUDIOFOCUS_LOSS");
              pausePlayback(true, true);
            } else {
              AppLog.info("onAudioFocusChange", "SKIPPED AUDIOFOCUS_LOSS");
            }
          }
        }
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        {
          if (player == null) {
            AppLog.verbose("onAudioFocusChange", "AUDIOFOCUS_LOSS_TRANSIENT SKIPPED");
          } else {
            final PlaybackState playbackState = getCurrentScene();
            if (playbackState != null && playbackState.started) {
              AppLog.info("onAudioFocusChange", "AUDIOFOCUS_LOSS_TRANSIENT");
              pausePlayback(true, true);
            } else {
              AppLog.info("onAudioFocusChange", "SKIPPED AUDIOFOCUS_LOSS_TRANSIENT");
            }
          }
        }
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        {
          AppLog.info("onAudioFocusChange", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
        }
        break;
    }
  }

  /**
   * Every event goes to the player listener. Strings starting with "ad_" also go to the ad
   * listener, and a null string reaches only the player listener.
   */
  void dispatchEvent(String eventLog) {
    playerListener.onVtnVideoEvent(eventLog);

    // ad events also go to the ad listener
    if (null != eventLog && eventLog.startsWith("ad_")) {
      adListener.onVtnAdEvent(eventLog);
    }
  }

  /**
   * Always sets playWhenReady. An internal full start marks a stopped scene as autoResume before
   * startScene turns it on. A user full start clears autoResume and reports resume if the scene
   * was paused, otherwise play; the paused flag itself is not cleared here.
   */
  protected void startPlayback(final boolean completely, boolean isInternal) {
    playWhenReady = true;
    if (isInternal && completely) {
      PlaybackState playbackState = getCurrentScene();
      if (playbackState != null) {
        if (!playbackState.shouldPlay) {
          playbackState.autoResume = true;
        }
      }
    }

    startScene(completely);

    if (!isInternal) {
      if (completely) {
        final PlaybackState playbackState = getCurrentScene();

        if (playbackState != null) {
          playbackState.autoResume = false;

          if (playbackState.paused) {
            playbackState.sceneCallbacks.notifyResumed(playbackState);
            dispatchEvent(EventBuilder.forScene(playbackState, "resume"));
          } else {
            playbackState.sceneCallbacks.notifyPlay(playbackState);
          }
        }
      }
    }
  }

  protected boolean isCurrentScene(PlaybackState matcher) {
    PlaybackState playbackState = scenes.get(0);
    // Compares by reference, not by equals.
    return playbackState != null && playbackState == matcher;
  }

  @Override
  public void onSurfaceClicked() {
    final PlaybackState playbackState = getCurrentScene();

    if (playbackState != null) {
      if (playbackState.sceneType == PlaybackState.SceneType.AD) {
        uiLayer.handleAdClickThrough(this, playbackState);
      }
    }
  }

  /**
   * Subclass hook run by pollUiLayer on each poll in which the position moved for non-live media.
   */
  protected void onPlaybackTick() {}

  /**
   * Seeks only head content with the renderer attached. resumePosition is stored first, so a later
   * re-prepare seeks to the same place. Unlike updateResumePosition, this can move it backwards.
   */
  protected void seekTo(int mSeek) {
    if (null != scenes) {
      PlaybackState playbackState = scenes.get(0);
      if (null != playbackState) {
        if (playbackState.sceneType == PlaybackState.SceneType.CONTENT) {
          if (playbackState.isAttachedTo(player)) {
            playbackState.resumePosition = mSeek;
            player.seekTo(mSeek);
          }
        }
      }
    }
  }

  /**
   * Destroys the renderer and gives up audio focus for this listener.
   */
  public void releasePlayer() {
    if (null != player) {
      player.destroy();
    }
    ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
  }

  /**
   * Sends the fullscreen or exit callback for the current scene together with the matching event;
   * nothing is sent on an empty queue.
   */
  public void setFullscreen(boolean inFullscreen) {
    final PlaybackState currentScene = getCurrentScene();

    if (null != currentScene) {
      if (inFullscreen) {
        currentScene.sceneCallbacks.notifyFullscreen(currentScene);
      } else {
        currentScene.sceneCallbacks.notifyExitFullscreen(currentScene);
      }

      dispatchEvent(
          EventBuilder.forScene(
              currentScene,
              (inFullscreen ? "fullscreen" : "exitFullscreen")));
    }
  }

  protected void skipPendingAds() {
    final PlaybackState currentScene = getCurrentScene();

    if (null != currentScene) {
      if (currentScene.sceneType == PlaybackState.SceneType.AD) {
        // Each pending ad is dropped as not completed and the check repeats on the new head. It
        // stops at content, an ad not marked skipPending or an empty queue. If the queue runs dry,
        // recreateStoryboard refills it, and the loop carries on from the new head.
        if (currentScene.skipPending) {
          advanceScene(false);
          skipPendingAds();
        }
      }
    }
  }

  public Context getContext() {
    return context;
  }

  /**
   * Returns 0 unless the renderer is attached to the head scene; getDuration follows the same
   * rule.
   */
  protected int getCurrentPosition() {
    PlaybackState playbackState = getCurrentScene();

    if (playbackState != null) {
      if (playbackState.isAttachedTo(player)) {
        return player.getCurrentPosition();
      }
    }

    return 0;
  }

  /**
   * Returns null on an empty queue, and also when the head element is itself null.
   */
  protected PlaybackState getCurrentScene() {
    if (scenes.size() == 0) return null;

    PlaybackState playbackState = scenes.get(0);

    return playbackState;
  }

  protected int getDuration() {
    PlaybackState playbackState = getCurrentScene();

    if (playbackState != null) {
      if (playbackState.isAttachedTo(player)) {
        return player.getDuration();
      }
    }

    return 0;
  }

  /**
   * Destroys the renderer even when the queue is empty, then prepares the head scene. onLoadScene
   * runs before any data source is set.
   */
  protected void loadScene() {
    if (null != player) {
      player.destroy();
    }

    if (scenes.size() == 0) {
      return;
    }

    AppLog.trace(logTag, "loadScene");

    onLoadScene();

    for (int i = 0; i < scenes.size(); i++) {
      AppLog.infoUntagged("SCENE SHOT (" + i + ") ad tag: " + scenes.get(i).adTag);
    }

    PlaybackState playbackState = scenes.get(0); // load the first scene in the queue

    if (playbackState != null) {
      // completionHandled is reset as well, so the duplicate guard in onCompletion and onError
      // starts fresh for each load.
      playbackState.prepared = false; // the audit must not rely on an earlier preparation
      playbackState.completionHandled = false;

      if (playbackState.shouldPlay) {
        uiLayer.setLoaderVisible(true, "loadScene");
      }

      // Non-plugin ads get no data source or syncSceneUi here; startScene fetches them through
      // loadAd instead.
      if (playbackState.sceneType == PlaybackState.SceneType.AD) {
        if (playbackState.pluginAd) {
          AppLog.infoUntagged("loadScene ad tag : " + playbackState.adTag);
          AppLog.infoUntagged("loadScene ad media: " + playbackState.mediaUrl);
          AppLog.infoUntagged("loadScene play: " + playbackState.shouldPlay);

          playbackState.completionHandled = false;
          player.setDataSource(playbackState.mediaUrl, playbackState.mediaSource);

          syncSceneUi();
        }
      } else {
        playbackState.completionHandled = false;
        player.setDataSource(playbackState.mediaUrl, playbackState.mediaSource);

        syncSceneUi();
      }

      refreshUi();

      if (playbackState.shouldPlay) {
        hideUi();
      } else {
        showUiAndAutoHide();
      }
    }
  }

  @Override
  public void onAudioFocusChange(int focusChange) {
    handleAudioFocus(focusChange);
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    final PlaybackState currentScene = getCurrentScene();

    // Precedence groups this as (currentScene != null && completable) || mediaPlayer == null. A
    // null player therefore advances even an uncompletable scene, or an empty queue, which leads
    // to recreateStoryboard.
    if (currentScene != null && currentScene.completable || mediaPlayer == null) {
      if (null != currentScene && currentScene.sceneType == PlaybackState.SceneType.CONTENT) {
        // For content, onCompletion and onError share completionHandled, so a scene advances at
        // most once per load.
        if (currentScene.completionHandled) {
          AppLog.trace(logTag, "DUPLICATE SCENE COMPLETED SKIPPED");
          return;
        } else {
          currentScene.completionHandled = true;
        }
      }

      AppLog.trace(logTag, "onCompletion");

      advanceScene(true);
    } else {
      AppLog.trace(logTag, "onCompletion skipped");
    }
  }

  @Override
  public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
    final PlaybackState playbackState = getCurrentScene();

    // Only the first error per scene is handled. errored stays set until the offline branch in
    // advanceScene clears it.
    if (playbackState != null && !playbackState.errored) {
      AppLog.trace(logTag, "onError");

      playbackState.errored = true;

      SdkError sdkError;

      // Later checks override earlier ones. The extra code decides the final error when it
      // matches.
      if (playbackState.sceneType == PlaybackState.SceneType.CONTENT) {
        sdkError = SdkError.fromCode(ErrorCode.EC_900);
      } else {
        sdkError = SdkError.fromCode(ErrorCode.EC_900);

        if (mediaPlayer != null) {
          // unknown media error
          if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            sdkError = SdkError.fromCode(ErrorCode.EC_900);
          }

          // media server died
          if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            sdkError = SdkError.fromCode(ErrorCode.EC_900);
            sdkError.setMessage("Media server died.");
          }

          // Bitstream is not conforming to the related coding standard or file spec.
          if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
            sdkError = SdkError.fromCode(ErrorCode.EC_405);
            sdkError.setMessage("Bitstream is not conforming to the related coding standard or file spec.");
          }

          // A file or network related operation errors, before any progress
          if (extra == MediaPlayer.MEDIA_ERROR_IO
              && playbackState
                      .lastPlayedPosition
                  <= 0) {
            sdkError = SdkError.fromCode(ErrorCode.EC_401);
            sdkError.setMessage("File or network related operation errors.");
          }

          // Bitstream is conforming to the related coding standard or file spec, but the media
          // framework does not support the feature.
          if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            sdkError = SdkError.fromCode(ErrorCode.EC_405);
            sdkError.setMessage(
                "Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.");
          }

          // Some operation takes too long to complete
          if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            sdkError = SdkError.fromCode(ErrorCode.EC_402);
            sdkError.setMessage("Some operation takes too long to complete.");
          }
        }
      }

      AppLog.trace(logTag, "onError: trackers trigger: " + sdkError);

      playbackState.sceneCallbacks.notifyError(playbackState, sdkError);

      // Ad errors also reach the ad listener, after the scene callbacks.
      if (playbackState.sceneType == PlaybackState.SceneType.AD) {
        adListener.onVtnAdError();
      }

      if (null != playbackState && playbackState.sceneType == PlaybackState.SceneType.CONTENT) {
        if (playbackState.completionHandled) {
          AppLog.trace(logTag, "DUPLICATE SCENE COMPLETED SKIPPED");
          return true;
        } else {
          playbackState.completionHandled = true;
        }
      }

      // Not a completion, so no complete callback fires. Content that errors while offline is kept
      // and paused instead of removed.
      advanceScene(false); // this scene needs to be dismissed asap
    } else {
      AppLog.trace(logTag, "onError skipped");
    }
    return true; // error handled, no completion callback follows
  }

  /**
   * Marks the head as prepared and seeks to its resume point. For a scene set to play it takes
   * audio focus and starts it; otherwise it pauses without touching shouldPlay.
   */
  @Override
  public void onPrepared(MediaPlayer mediaPlayer) {
    AppLog.trace(logTag, "onPrepared");

    if (scenes.size() == 0) {
      return;
    }

    PlaybackState playbackState = scenes.get(0);

    if (playbackState != null) {
      playbackState.prepared = true;

      AppLog.info(logTag, "onPrepared starts at " + playbackState.resumePosition);
      // For example, a resumePosition of 42000 from an earlier pause or offline keep makes the
      // fresh media start at 42000; a value of 0 starts from the beginning.
      if (playbackState.resumePosition > 0 && playbackState.isAttachedTo(player)) {
        player.seekTo(playbackState.resumePosition);
      }

      if (playbackState.shouldPlay) {
        requestAudioFocus();
      }

      updateSceneUi();

      if (playbackState.shouldPlay) {
        startScene(false);
      } else {
        pauseScene(false);
      }
    }
  }

  /**
   * Runs from startScene once the renderer is attached. It clears loading, hides the logo, shows
   * ad info only once the duration is known, and sets the settings icon from hasActivePlayer.
   */
  protected void onSceneStarted() {
    final PlaybackState playbackState = getCurrentScene();

    if (null != playbackState) {

      uiLayer.setLogoVisible(false);

      playbackState.loading = false;

      if (playbackState.sceneType == PlaybackState.SceneType.AD) {
        playbackState.awaitingUi = false;

        if (player.getDuration() > 0) {
          uiLayer.setAdInfoVisibility(true, playbackState.shouldPlay);
        }
      }

      if (playbackState.shouldPlay) {
        hideUi();
      }

      uiLayer.setSettingsIconVisibility(player.hasActivePlayer());
    }

    refreshUi();
  }

  /**
   * Subclass hook, run by loadScene only when the queue is not empty.
   */
  protected void onLoadScene() {}

  protected void skipAd() {
    final PlaybackState playbackState = getCurrentScene();

    if (playbackState != null && playbackState.sceneType == PlaybackState.SceneType.AD) {
      if (playbackState.skippable) {
        // The skipped flag makes advanceScene(true) leave out the completion report while still
        // passing the play state to the next scene.
        playbackState.skipped = true;

        playbackState.sceneCallbacks.notifySkip(playbackState);
        dispatchEvent(EventBuilder.forScene(playbackState, "skip"));

        advanceScene(true);
      }
    }
  }
}

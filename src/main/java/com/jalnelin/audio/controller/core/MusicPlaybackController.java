/*
 * Drives one item's audio playback, taking play and pause from the UI and sending them through a
 * media browser connection to the music service. Construction builds the connection and registers
 * a controller callback that mirrors session state into the UI (play/pause buttons, controls,
 * loader). It also wires the UI's play and pause actions to startPlayback and pausePlayback.
 * onStart connects and onStop disconnects. After connecting, the item is prepared through
 * MusicStateHolder, and only then does canPlayPause become true. A play requested before that
 * point is remembered in playRequested and carried out when preparation finishes.
 */
package com.jalnelin.audio.controller.core;

import com.jalnelin.core.util.AppLog;
import com.jalnelin.core.util.NetworkUtils;

import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;

import com.jalnelin.audio.media.library.MusicStateHolder;
import com.jalnelin.audio.listener.PlayerUiController;
import com.jalnelin.player.model.VideoItem;
import com.jalnelin.player.listener.PlaybackState;

public class MusicPlaybackController {

    private Context context;
    private VideoItem playerConfig; 
    private PlayerUiController playbackCallback;

    /**
     * Playback record passed to the track listener's first-play, play and pause events;
     * createConnection replaces it with a fresh one.
     */
    private PlaybackState currentTrack;

    private VtnMediaBrowserConnection browserConnection;
    /**
     * Set true only inside the preparation runnable; until then startPlayback and pausePlayback
     * send no transport commands.
     */
    private boolean canPlayPause;
    /**
     * Latest user intent: set by startPlayback, cleared by pausePlayback, and read when
     * preparation completes to decide whether to start playing at once.
     */
    private boolean playRequested;  
	

    public MusicPlaybackController(Context context, VideoItem playerData, PlayerUiController playbackCallback) {
        this.currentTrack = new PlaybackState();
        this.context = context;
        this.playerConfig = playerData;        
        this.playbackCallback = playbackCallback;

        // Must follow the field assignments, because createConnection reads context, playerConfig
        // and playbackCallback.
        this.init();
    }

    private void initExtras() {
        
    }

    private void createConnection(boolean isMusic) {
        // Starts a fresh CONTENT-scene record for playerConfig before any listener event can
        // report on it.
        PlaybackState playbackState = new PlaybackState();
        currentTrack = playbackState;
        playbackState.sceneType = PlaybackState.SceneType.CONTENT;        
        currentTrack.video = playerConfig;

        // onReady is reached from the connection's onConnected, so none of this runs until onStart
        // has called connect.
        browserConnection = new VtnMediaBrowserConnection(context.getApplicationContext()) {
            @Override
            protected void onReady() {
                 // The runnable given to prepareMusic is the only place that enables play/pause,
                 // so every transport command waits for it to run.
                 MusicStateHolder.prepareMusic(context.getApplicationContext(), playerConfig, new Runnable() {
                     public void run() {
                          AppLog.info("audio ready");
                          AppLog.info("audio prepare");
                          // Sends stop and then prepare to the session before canPlayPause is set.
                          browserConnection.getTransportControls().stop();
                          browserConnection.getTransportControls().prepare();
                          AppLog.info("audio ui thread");
                          canPlayPause = true;

                          // Carries out a play requested while preparation was pending; the UI and
                          // listener updates are the same ones startPlayback makes.
                          if(playRequested) {
                              browserConnection.getTransportControls().play();
                              playbackCallback.updatePlayPauseButtons(true);  
                              playbackCallback.setKeepVisible(true);
                              playbackCallback.setControlsVisible(false);
                              // The started flag makes onFirstPlay fire once per currentTrack,
                              // while onPlay fires on every play.
                              if(!currentTrack.started) {
                                 currentTrack.started = true;
                                 currentTrack.trackListener.onFirstPlay(currentTrack);                           
                              }
                              currentTrack.trackListener.onPlay(currentTrack);
                          }
                          else {
                              playbackCallback.updatePlayPauseButtons(false);   
                              playbackCallback.setKeepVisible(false);
                              playbackCallback.setControlsVisible(true);
                          }   
                     }
                 });
             }
         };

         // Keeps the UI in step with whatever state the session reports, including changes not
         // started from this controller's buttons.
         browserConnection.registerCallback(new MediaControllerCallback(context.getApplicationContext()) {
            @Override
            protected  void onPlayingChanged(boolean isPlaying) {
                if(isPlaying) { 
                     playbackCallback.updatePlayPauseButtons(true);
                     playbackCallback.setKeepVisible(true);
                     playbackCallback.setControlsVisible(false);  
                }
                else {
                     playbackCallback.updatePlayPauseButtons(false);
                     playbackCallback.setKeepVisible(false);
                     playbackCallback.setControlsVisible(true);  
                }
            }

            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                // The superclass derives the playing flag and calls onPlayingChanged before the
                // loader is handled here.
                super.onPlaybackStateChanged(state);

                AppLog.info("onPlaybackStateChanged: " + state);
                if(state != null) {
                     int nState = state.getState();
                    // An error shows the loader just like buffering and connecting do. Any other
                    // non-null state hides it, and a null state leaves it as it was.
                    if (nState == PlaybackStateCompat.STATE_BUFFERING ||
                        nState == PlaybackStateCompat.STATE_ERROR ||
                        nState == PlaybackStateCompat.STATE_CONNECTING) {
                        playbackCallback.setLoaderVisible(true);
                    } 
                    else {
                        playbackCallback.setLoaderVisible(false);
                    } 
                }  
            }
         });

         playbackCallback.loadPoster(context, playerConfig);
         // The UI's play and pause actions go through startPlayback and pausePlayback, which check
         // canPlayPause before touching the session.
         playbackCallback.setOnPlayAction(new Runnable() {
                        @Override
                        public void run() {
                            startPlayback();                             
                        }
         });
         playbackCallback.setOnPauseAction(new Runnable() {
                        @Override
                        public void run() {
                            pausePlayback();                            
                        }
         });                        
    }

    private void init() {
        
       createConnection(true);

       NetworkUtils.load(playerConfig.getExtra("userinfogif"));

       initExtras();
    }

    /**
     * Connecting is what eventually triggers onReady and preparation, so nothing can play before
     * onStart.
     */
    public void onStart() {
        AppLog.info("onStart");
        if(browserConnection != null) { browserConnection.connect(); }
    }

    public void onStop() {
        AppLog.info("onStop");
        if(browserConnection != null) { browserConnection.disconnect(); }
    }

    /**
     * playRequested is cleared even before preparation finishes, which cancels a pending play.
     * Transport, UI and onPause run only once canPlayPause is true.
     */
    public void pausePlayback() {
        playRequested = false;
        if(canPlayPause) {
           browserConnection.getTransportControls().pause();
           playbackCallback.updatePlayPauseButtons(false);
           playbackCallback.setKeepVisible(false);
           playbackCallback.setControlsVisible(true);
           currentTrack.trackListener.onPause(currentTrack);
        }
    }
    
    public void startPlayback() {
      // Recorded first so that, if preparation is still pending, the preparation runnable performs
      // this play later.
      playRequested = true;
      if(browserConnection != null) {
          if(canPlayPause) {
               AppLog.info("start getTransportControls play");          
               browserConnection.getTransportControls().play();
               playbackCallback.updatePlayPauseButtons(true); 
               playbackCallback.setKeepVisible(true);
               playbackCallback.setControlsVisible(false);
               if(!currentTrack.started) {
                 currentTrack.started = true;
                 currentTrack.trackListener.onFirstPlay(currentTrack);                           
               } 
               currentTrack.trackListener.onPlay(currentTrack);  
          }
          else { AppLog.info("start mCanPlayPause false"); }
        
      }
      else { AppLog.info("start mVtnMediaBrowserHelper null"); }
    }
}

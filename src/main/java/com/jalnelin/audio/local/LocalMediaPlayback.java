/*
 * Plays one audio source at a time with MediaPlayer, resolving each metadata item's media ID to a
 * source through MusicStateHolder. setMetadata keeps the current player when the source is
 * unchanged. Otherwise it releases the player, creates a new one and prepares it asynchronously,
 * reporting BUFFERING and later notifyReady or ERROR. Every state change becomes a
 * PlaybackStateCompat with position and allowed actions, sent to the PlaybackCallback. A Handler
 * tick about once a second reports whole-second position changes to the current MusicStateHolder
 * track listener.
 */
package com.jalnelin.audio.local;

import com.jalnelin.core.util.AppLog;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.jalnelin.audio.media.library.MusicStateHolder;
import com.jalnelin.audio.media.playback.BasePlayback;
import com.jalnelin.audio.media.playback.PlaybackCallback;

/**
 * A class that implements local media playback using {@link android.media.MediaPlayer}
 */
public final class LocalMediaPlayback extends BasePlayback {

    /**
     * Last state passed to updatePlaybackState; getActions reads it and seekTo re-reports it.
     */
    private int mPlaybackState;

    /**
     * Set whenever STOPPED is reported; makes the next setSource rebuild the player even when the
     * source string is the same.
     */
    private boolean stopRequested;     
    private Handler handler;
    /**
     * True between prepareAsync and the prepared or error callback; a setSource call in that
     * window always rebuilds the player.
     */
    private boolean preparing;
    private MediaPlayer mediaPlayer;

    private PlaybackCallback callback;   
    private MediaMetadataCompat metadata;
    /**
     * Seek target made while not playing, reported as the position until a PLAYING update clears
     * it; -1 means none.
     */
    private int pendingSeek = -1;

    private int trackSeconds;

    /**
     * Static, so every instance shares it; null makes the next setSource load the source, whatever
     * it is.
     */
    private static String currentSource;


    public LocalMediaPlayback(Context context, PlaybackCallback callback) {
        super(context);
        this.handler = new Handler();
        this.callback = callback;
    }

    @Override
    protected void play() {
       // Only a player that exists and is not already playing is started, so a repeated play does
       // not report PLAYING again.
       if(mediaPlayer != null && !mediaPlayer.isPlaying()) { 
            mediaPlayer.start(); 
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            scheduleProgressUpdate();
       }
    }

    @Override
    protected void pause() {
        if (mediaPlayer == null) { return; }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    @Override
    public void stop() {
        // Clearing the source and reporting STOPPED (which sets stopRequested) before release
        // makes the next setSource reload.
        currentSource = null;
        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
        releasePlayer();
    }

    @Override
    public void seekTo(long position) {
        if (mediaPlayer != null) {
            // Example: seekTo(30000) while paused stores 30000, so updates report 30000 until a
            // PLAYING update clears it.
            if (!mediaPlayer.isPlaying()) {  pendingSeek = (int) position; }
           
                mediaPlayer.seekTo((int) position);

                // Re-reports the unchanged state so listeners receive the new position.
                updatePlaybackState(mPlaybackState);
            }
        }

    @Override
    public void setVolume(float volume) {
        if (mediaPlayer != null) { mediaPlayer.setVolume(volume, volume); }
    }

    @Override
    public boolean isPlaying() {
        return (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    private void updatePlaybackState(int state) {
        mPlaybackState = state;

        if (mPlaybackState == PlaybackStateCompat.STATE_STOPPED) {
            stopRequested = true;
        }

        // Example: with pendingSeek 5000 the position sent is 5000; with none it is the player's
        // position, or 0 when no player exists.
        long pos = pendingSeek >= 0 ? pendingSeek : (mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition());

        // Clearing only on PLAYING keeps the seek target visible through paused or buffering
        // updates.
        if (pendingSeek >= 0 && mPlaybackState == PlaybackStateCompat.STATE_PLAYING) 
        { pendingSeek = -1; }

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setActions(getActions());
        // The speed of 1.0 and the elapsed-realtime stamp let readers extrapolate the current
        // position from pos.
        stateBuilder.setState(mPlaybackState,pos,1.0f,SystemClock.elapsedRealtime()); 

        callback.onPlaybackStateUpdated(stateBuilder.build());

        scheduleProgressUpdate();   
    }

    @Override
    public MediaMetadataCompat getMetadata() {
        return this.metadata;
    }

    // Transport actions allowed in the current playback state
    private long getActions() {
        // These four actions are allowed in every state. The switch adds per-state ones: PAUSED
        // adds STOP and PLAY but not PAUSE. The default covers BUFFERING, ERROR and any other
        // state.
        long actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

        switch (mPlaybackState) {
            case PlaybackStateCompat.STATE_STOPPED:
                actions |= PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE;
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                actions |= PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO;
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                actions |= PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY;
                break;
            default:
                actions |= PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP;
        }

        return actions;
    }

    @Override
    public void setMetadata(final MediaMetadataCompat metadata) {
        this.metadata = metadata;
        // metadata must be non-null, since its description's media ID is read without a check.
        setSource(MusicStateHolder.getSource(metadata.getDescription().getMediaId()));       
        scheduleProgressUpdate();
    }

    private void setSource(String source) {
        // A media ID with no source drops the player, and nothing is reported.
        if (source == null) {
            currentSource = null;
            releasePlayer();
            AppLog.info("Audio play empty file req");
            return;
        }

        // Example: current "a", new "a" is unchanged; current null or new "b" is changed.
        boolean mediaChanged = (currentSource == null || !source.equals(currentSource));

        // A prepare still in flight counts as changed, so the half-prepared player is discarded
        // and rebuilt.
        if(preparing) { mediaChanged = true; }
        AppLog.info("Audio mediaChanged: " + mediaChanged); 

        if (stopRequested) {
            mediaChanged = true;
            stopRequested = false;
        }

        // Same source still loaded: no reload, and notifyReady is repeated only when not playing.
        if(!mediaChanged) {
            if(!isPlaying()) { notifyReady(); }
            return;
        }

        // releasePlayer also nulls currentSource, which is why it is assigned again right after.
        releasePlayer();

        currentSource = source;

        ensurePlayer();

        try {
            AppLog.info("Audio loading: " + currentSource);
            mediaPlayer.setDataSource(currentSource);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            AppLog.info(e.getMessage());
            // Clearing the source makes the next setSource treat any source as changed.
            currentSource = null;
            return;
        }

        AppLog.info("Audio source set");

        try { 
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() { 
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) { 
                                    AppLog.info("Audio error");
                                    preparing = false;
                                    currentSource = null;
                                    // Handled here, so the player does not also report completion.
                                    updatePlaybackState(PlaybackStateCompat.STATE_ERROR);
                                    return true; 
                                } 
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { 
                                @Override
                                public void onPrepared(MediaPlayer mp) { 
                                    AppLog.info("Audio async prepared");
                                    preparing = false;
                                    notifyReady(); 
                                } 
            });                       
            // BUFFERING is reported before prepareAsync, and preparing becomes true only after the
            // call returns without throwing.
            updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);
            mediaPlayer.prepareAsync();  
            preparing = true; 
        } catch (Exception e) {
            AppLog.info(e.getMessage());
            return;
        }

        AppLog.info("Audio preparing async");

        scheduleProgressUpdate();     
    }

    private void ensurePlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // Completion reports PAUSED rather than STOPPED, so stopRequested stays unset and the
            // same source can be replayed without reloading.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    callback.onTrackCompleted();
                    updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
                }
            });
        }
    }

    private void scheduleProgressUpdate() {
       if (mediaPlayer != null) {
                // Several calls can queue several ticks. The first tick to run removes every
                // pending message and posts one new one, so they collapse into a single one-second
                // chain. The chain ends once no player exists.
                handler.postDelayed(new Runnable() {
                   @Override
                   public void run() {

                        handler.removeCallbacksAndMessages(null);
                        scheduleProgressUpdate();

                        reportRadioTrack();
                   }
                }, 1000);
        }
    }

    // Reports the playback position once per whole second change
    private void reportRadioTrack() {
         if(mediaPlayer != null) {
               if(MusicStateHolder.getCurrent() == null) { return; }
               // Example: 2500 ms gives 2 seconds.
               trackSeconds = (mediaPlayer.getCurrentPosition() / 1000);
               // Comparing with the track's lastTrackSecond reports each whole second once; the
               // same second count is passed for both values.
               if(trackSeconds != MusicStateHolder.getCurrent().lastTrackSecond) { 
                   AppLog.debug("RADIO TRACK: " + trackSeconds);
                   MusicStateHolder.getCurrent().trackListener.onRadioTrack(MusicStateHolder.getCurrent(), trackSeconds, trackSeconds);
                   MusicStateHolder.getCurrent().lastTrackSecond = trackSeconds;
                }
         }
    }

    /**
     * Also clears currentSource and removes all pending ticks, so no progress report runs against
     * a released player.
     */
    private void releasePlayer() {
        currentSource = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();           
            mediaPlayer = null;
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Forgets the shared source, so any instance's next setSource reloads even for the same
     * string.
     */
    public static void clearSource() {
       currentSource = null;       
    }

}

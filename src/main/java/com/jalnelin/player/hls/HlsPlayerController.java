/*
 * Plays an HLS stream through ExoPlayer on a SurfaceView and keeps rebuilding the player while
 * playback is wanted. The constructor calls setupPlayer, which drops any old player, creates a new
 * one and starts initPlayer. After a delay, initPlayerInSafeMode fetches the playlist once in the
 * background and posts populatePlayer to the UI thread, which builds the sources and renderers and
 * prepares the player. Load errors, player errors and a live stream stuck buffering for 20 s set
 * playerNeedsRebuild and start scheduleReconnect, a 5 s loop that calls preparePlayer until
 * populatePlayer clears the flag. All handlers, the isPlaying flag and the rebuild flag are shared
 * by these paths, so they are expected to run on the thread that constructed the controller.
 */
package com.jalnelin.player.hls;

import com.jalnelin.core.util.AppLog;

import android.app.Activity;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.android.exoplayer.C;
import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SingleSampleSource;
import com.google.android.exoplayer.chunk.ChunkOperationHolder;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.chunk.VideoFormatSelectorUtil;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.TsChunk;
import com.google.android.exoplayer.hls.Variant;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.google.android.exoplayer.util.MimeTypes;
import com.google.android.exoplayer.util.Util;
import com.jalnelin.player.listener.SubtitleListener;
import com.jalnelin.player.model.SubtitleTrack;
import com.jalnelin.player.playback.MediaSource;
import com.jalnelin.player.tracking.LiveTracker;
import com.jalnelin.player.tracking.LogController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Plays an HLS stream on a {@link SurfaceView} using {@link com.google.android.exoplayer.ExoPlayer},
 * rebuilding and reconnecting the player after load or playback errors.
 */
public class HlsPlayerController {

    /**
     * Player positions and durations are in milliseconds; the public getters divide by this to
     * report whole seconds.
     */
    private static final int MILLIS_PER_SECOND = 1000;
    /**
     * Matches the video, audio and optional subtitle renderers passed to prepare.
     */
    private static final int RENDERER_COUNT = 3;
    /**
     * The sample source buffer is BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT = 65536 * 256 =
     * 16777216 bytes (16 MiB).
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256;

    /**
     * Used both as the playlist URL for the manifest fetch and as the base URL of the chunk
     * source.
     */
    private String streamUrl;
    private Context context;
    private final SurfaceView surfaceView;
    /**
     * May be null; every use checks it, and a null config is handled like a non-live stream with
     * no subtitles.
     */
    private final MediaSource config;
    /**
     * Tracks the holder's current surface and is pushed to the video renderer by
     * updateVideoSurface whenever either changes.
     */
    private Surface surface;

    private ExoPlayer player;
    private MediaCodecVideoTrackRenderer videoRenderer;
    private MediaCodecAudioTrackRenderer audioRenderer;
    private TextTrackRenderer subtitleRenderer;
    /**
     * The last TS chunk chosen by the chunk source, updated by logChunk.
     */
    private TsChunk currentChunk;
    /**
     * Seconds; only the latest value from scheduleSeek is used when the delayed seek fires.
     */
    private int pendingSeekPosition;

    /**
     * Created anew in each populatePlayer call and shared by the chunk source, the media data
     * source and the subtitle data source.
     */
    private DefaultBandwidthMeter  bandwidthMeter;
    /**
     * Kept from the last master playlist so the bitrate and subtitle dialogs can rebuild the
     * sources without fetching again.
     */
    private HlsMasterPlaylist masterPlaylist;
    private String userAgent;
    private SubtitleListener subtitleListener;

    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    /**
     * Each handler is bound to the looper of the constructing thread, and each kind of delayed
     * work has its own so it can be cancelled alone.
     */
    private Handler bufferingHandler = new Handler();
    private Handler loadHandler = new Handler();
    private Handler initHandler = new Handler();
    private Handler reconnectHandler = new Handler();
    private Handler resetHandler = new Handler();
    private Handler seekHandler = new Handler();

    private String subtitleLanguage;
    private String subtitlePath;

    /**
     * The playback the caller asked for (start sets it, pause and stop clear it), not the player's
     * actual state.
     */
    private boolean isPlaying = false;
    /**
     * True whenever no prepared player exists; only populatePlayer clears it, and
     * scheduleReconnect keeps retrying while it stays true.
     */
    private boolean playerNeedsRebuild = true;
    private float volume = 1;
    /**
     * Cap in bits per second for variants; 0 or less means no cap.
     */
    private int maxBitrate = 0;
    /**
     * Set on PREPARING so the prepared listener fires only on the first READY that follows it.
     */
    private boolean preparing = false;
    /**
     * Holds the last state from onPlayerStateChanged; the starting value matches no ExoPlayer
     * state.
     */
    private int playbackState = -99999;
    /**
     * The earliest wall-clock time at which logBufferState may log again.
     */
    private long lastBufferLogTime;
    private LiveTracker liveTracker;
    /**
     * Becomes true only after a live stream was rebuilt following a 20 s buffering stall; it then
     * changes what getPosition, getDuration and isPlaying report.
     */
    private boolean isLive = false;

    private String logTag = "EXO_PLAYER";

    /**
     * Initialize the player source with media URL.
     *
     * @param surfaceView view the video is rendered on; its context is used to access resources
     * @param streamUrl stream URL for playing a remote media
     * @param config Media Source model containing other applicable data entities
     */
    public HlsPlayerController(SurfaceView surfaceView, String streamUrl, MediaSource config) {
        // Fields are set before the holder callback is added and before setupPlayer runs, since
        // both read them.
        this.streamUrl = streamUrl;
        this.config = config;
        this.surfaceView = surfaceView;
        this.context = surfaceView.getContext();
        // The initial surface. The holder callbacks replace it on create and change, and clear it
        // on destroy.
        this.surface = this.surfaceView.getHolder().getSurface();

        // The renderer may not exist yet when these callbacks fire; updateVideoSurface then
        // returns early and populatePlayer pushes the stored surface later.
        this.surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                if (surfaceHolder != null) {
                    surface = surfaceHolder.getSurface();
                    updateVideoSurface();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                if (surfaceHolder != null) {
                    surface = surfaceHolder.getSurface();
                    updateVideoSurface();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                if (surfaceHolder != null) {
                    // Clearing the surface reaches the renderer through a blocking message, so the
                    // renderer stops drawing before the holder destroys the surface.
                    surface = null;
                    updateVideoSurface();
                }
            }
        });

        userAgent = Util.getUserAgent(context, "ACME_LIVE_PLAYER_V1");
        // The live-stall state is reset so a new controller starts with normal position and state
        // reporting.
        isLive = false;

        // Builds the player right away, so the playlist fetch begins about one second after
        // construction.
        setupPlayer();
    }

    /**
     * Volume is 1 while playback is requested and 0 otherwise; the blocking send waits until the
     * playback thread has applied it.
     */
    private void updateVolume() {
        if (audioRenderer == null || player == null) {
            return;
        }

        volume = (isPlaying) ? 1 : 0;
        AppLog.w(logTag, "updateAudio: "+volume);
        player.blockingSendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, volume);
    }

    private void updateVideoSurface() {
        AppLog.w(logTag, "updateVideoSurface: "+videoRenderer+":::"+surface);
        if (videoRenderer == null || player == null) {
            return;
        }

        // A null surface must reach the renderer before surfaceDestroyed returns, so that message
        // blocks; a new surface is sent without waiting.
        if (surface == null) {
            player.blockingSendMessage(
                    videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        } else {
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }

    /**
     * Only for live configs: each entry into BUFFERING restarts a 20 s timer, and if the player is
     * still buffering when it fires, the player is released and the reconnect loop is started.
     */
    private void checkLiveBuffering() {
        if (config == null || !config.isLive()) {
            return;
        }

        AppLog.w(logTag, "checkForLiveStreamBuffering");
        bufferingHandler.removeCallbacksAndMessages(null);
        bufferingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playbackState == ExoPlayer.STATE_BUFFERING) {
                    // Marks the live-stall mode that lets getPosition and getDuration report 1 and
                    // 2 seconds while the rebuilt player has no timeline yet.
                    isLive = true;
                    // Overwrites the stored state so a later timer only acts after the new player
                    // reports BUFFERING again.
                    playbackState = -9999;
                    releasePlayer();
                    playerNeedsRebuild = true;
                    scheduleReconnect();
                }
            }
        }, 20000);

    }

    /**
     * Builds the whole media pipeline for one playlist on the current player: variant selection,
     * load control, bandwidth meter, chunk and sample sources, renderers, then prepare. It does
     * nothing if no player exists, and it is called again by the bitrate and subtitle dialogs.
     */
    private void populatePlayer(HlsPlaylist playlist) {
        if (player == null) {
            return;
        }

        AppLog.i(logTag, "populatePlayer");

        // Stays null for a media playlist, which has no variants to choose from.
        int[] variantIndices = null;
        if (playlist instanceof HlsMasterPlaylist) {
            masterPlaylist = (HlsMasterPlaylist) playlist;
            try {
                List<Variant> validVariants = new ArrayList<>();
                for (Variant variant : masterPlaylist.variants) {
                    AppLog.d(logTag, "variantIndices url: "+variant.url);
                    AppLog.d(logTag, "bitrate: "+variant.format.bitrate);
                    if (variant.format != null) {
                        AppLog.d(logTag, "variantIndices size: "+variant.format.width+"x"+variant.format.height);
                    }
                    // Example: with maxBitrate 2000000 and variants of 800000, 1500000 and
                    // 3000000, only the first two are kept.
                    if (maxBitrate > 0 && variant.format.bitrate > maxBitrate) {
                        continue;
                    }
                    validVariants.add(variant);
                }

                variantIndices = VideoFormatSelectorUtil.selectVideoFormatsForDefaultDisplay(context, validVariants, null, false);
                // If the display-based selection keeps nothing, every variant under the cap is
                // used, so the indices are 0 to validVariants.size() - 1.
                if (variantIndices.length <= 0) {
                    ArrayList<Integer> list = new ArrayList<Integer>();
                    for (int i = 0; i < validVariants.size(); i++) {
                        list.add(i);
                    }
                    variantIndices = Util.toArray(list);
                }
                // The chunk source takes indices into the whole master playlist.
                for (int i = 0; i < variantIndices.length; i++) {
                    // Example: master order [3000000, 800000, 1500000] with a 2000000 cap gives
                    // valid indices [0, 1], which map back to [1, 2].
                    variantIndices[i] = masterPlaylist.variants.indexOf(validVariants.get(variantIndices[i]));
                }

                for (Variant variant : validVariants) {
                    AppLog.w(logTag, "Selected bitrates variantIndices: "+variant.format.bitrate);
                }

            } catch (MediaCodecUtil.DecoderQueryException e) {
                AppLog.e(logTag, e.getLocalizedMessage());
            }
        }
            
        DefaultLoadControl loadControl;
        // Live streams use the default load control; other streams use watermarks of 5000 ms and
        // 60000 ms with load fractions 0.2 and 0.6, and log each loading change.
        if (config != null && config.isLive()) {
            loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
        } else {
            loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE),
                loadHandler, new DefaultLoadControl.EventListener() {
                    @Override
                    public void onLoadingChanged(boolean loading) {
                        AppLog.d(logTag, "onLoadingChanged: "+loading);
                    }
                }, 5000, 60000, 0.2f, 0.6f);
        }

        bandwidthMeter = new DefaultBandwidthMeter(loadHandler, new BandwidthMeter.EventListener() {
            @Override
            public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
                AppLog.d(logTag, "onBandwidthSample: "+elapsedMs+", "+bytes+", "+bitrateEstimate);
            }
        });
        DefaultUriDataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);

        HlsChunkSource chunkSource;
        liveTracker = new LiveTracker();
        // The live chunk source uses its default timing, while the non-live one is given two extra
        // millisecond values. Both subclasses let the superclass choose the next chunk and then
        // record it through logChunk.
        if (config != null && config.isLive()) {

            chunkSource = new HlsChunkSource(dataSource, streamUrl, playlist, bandwidthMeter, variantIndices, HlsChunkSource.ADAPTIVE_MODE_SPLICE) {
                @Override
                public void getChunkOperation(TsChunk previousChunk, long playbackPositionUs, long bufferedDurationUs, ChunkOperationHolder out) {
                    super.getChunkOperation(previousChunk, playbackPositionUs, bufferedDurationUs, out);
                    logChunk(previousChunk, playbackPositionUs, bufferedDurationUs, out);
                }
            };
        } else {
            chunkSource = new HlsChunkSource(dataSource, streamUrl, playlist, bandwidthMeter, variantIndices, HlsChunkSource.ADAPTIVE_MODE_SPLICE, 5000, 2000) {
                @Override
                public void getChunkOperation(TsChunk previousChunk, long playbackPositionUs, long bufferedDurationUs, ChunkOperationHolder out) {
                    super.getChunkOperation(previousChunk, playbackPositionUs, bufferedDurationUs, out);
                    logChunk(previousChunk, playbackPositionUs, bufferedDurationUs, out);
                }
            };
        }
        
        // Video and audio share this one sample source; load events go to sampleListener, whose
        // error callback starts the reconnect loop.
        HlsSampleSource sampleSource = new HlsSampleSource(chunkSource, loadControl,
                BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT, loadHandler, sampleListener, 0);
        videoRenderer = new MediaCodecVideoTrackRenderer(
                context, sampleSource, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource);
        // Must follow the bandwidth meter creation, because the subtitle data source is built with
        // that meter.
        setupSubtitles();

        // The flag is cleared only when prepare is actually called, so a failed build leaves the
        // reconnect loop running.
        playerNeedsRebuild = true;
        if (player != null && videoRenderer != null && audioRenderer != null) {
            playerNeedsRebuild = false;
            if (subtitleRenderer != null) {
                player.prepare(videoRenderer, audioRenderer, subtitleRenderer);
            } else {
                player.prepare(videoRenderer, audioRenderer);
            }
        }

        // Pushes the stored surface and the volume for the requested state into the renderers that
        // were just created.
        updateVideoSurface();
        updateVolume();
        player.setPlayWhenReady(isPlaying);

        // Adds the state and error listener to the player that was just prepared.
        player.addListener(playerListener);

        AppLog.i(logTag, "playWhenReady: "+isPlaying);
    }

    /**
     * Records the latest TS chunk chosen by the chunk source and reports its index to
     * LogController; other chunk types are only logged.
     */
    private void logChunk(TsChunk previousChunk, long playbackPositionUs, long bufferedDurationUs, ChunkOperationHolder out) {
        if (out != null && out.chunk != null) {
            AppLog.debug("CHUNK obj: "+out.chunk.parentId+" , "+out.chunk.trigger+" , "+out.chunk.type+" , "+(out.chunk instanceof TsChunk) +" , "+out.chunk);
            if (out.chunk instanceof TsChunk) {
                currentChunk = (TsChunk) out.chunk;
                LogController.INSTANCE.updateChunkIndex(currentChunk.chunkIndex);
                AppLog.debug("CHUNK cur: "+currentChunk.chunkIndex+" , "+((currentChunk.dataSpec != null) ? currentChunk.dataSpec.uri : ""));
            }
        }
    }

    /**
     * Position is in seconds and is applied only if it lies in [0, getDuration()); for example, 90
     * becomes a seek to 90000 ms.
     */
    private void seekLive(int position) {

        AppLog.w(logTag, "LIVE SEEK req: " + position);

        if (liveTracker != null && getDuration() > position && position >= 0 && player != null) {
            AppLog.w(logTag, "LIVE SEEK: " + position);
            player.seekTo(position * MILLIS_PER_SECOND);
        }
    }

    /**
     * Delays the playlist fetch by one second; the runnable first clears initHandler, dropping any
     * other pending init work so that only one fetch starts per burst.
     */
    private void initPlayer() {
        AppLog.w(logTag, "initPlayer");
        initHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initHandler.removeCallbacksAndMessages(null);
                initPlayerInSafeMode();
            }
        }, 1000);
    }

    /**
     * The AsyncTask only starts ManifestFetcher.singleLoad, whose callbacks arrive on
     * loadHandler's looper. A manifest is passed to populatePlayer on the UI thread through
     * surfaceView.post, and a fetch error goes back to initPlayer for another delayed try.
     */
    private void initPlayerInSafeMode() {
        AppLog.w(logTag, "initPlayerInSafeMode");
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                AppLog.i(logTag, "doInBackground");
                HlsPlaylistParser playlistParser = new HlsPlaylistParser();
                DefaultUriDataSource dataSource = new DefaultUriDataSource(context, userAgent);
                ManifestFetcher<HlsPlaylist> fetcher = new ManifestFetcher<>(streamUrl, dataSource, playlistParser);
                fetcher.singleLoad(loadHandler.getLooper(), new ManifestFetcher.ManifestCallback<HlsPlaylist>() {
                    @Override
                    public void onSingleManifest(final HlsPlaylist manifest) {
                        AppLog.w(logTag, "onSingleManifest: URL type: " + manifest.type);
                        surfaceView.post(new Runnable() {
                            @Override
                            public void run() {
                                populatePlayer(manifest);
                            }
                        });
                    }

                    @Override
                    public void onSingleManifestError(IOException e) {
                        AppLog.i(logTag, "onSingleManifestError");
                        initPlayer();
                    }
                });
                return null;
            }

            // Runs as soon as doInBackground returns, which can be before the manifest arrives, so
            // it arms the reconnect loop; if populatePlayer prepares the player first, the loop
            // sees the cleared flag and stops.
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                AppLog.i(logTag, "onPostExecute");
                playerNeedsRebuild = true;
                scheduleReconnect();
            }

        }.execute();
    }

    /**
     * Logs at most once per second, because lastBufferLogTime is set one second ahead after each
     * log; values are whole seconds.
     */
    private void logBufferState() {

        if (player == null || player == null || lastBufferLogTime >= System.currentTimeMillis() ) {
            return;
        }

        lastBufferLogTime = System.currentTimeMillis() + 1000;
        AppLog.debug("BUFFER: d: " + (player.getDuration() / MILLIS_PER_SECOND) + ", c: " + (player.getCurrentPosition() / MILLIS_PER_SECOND) + ", b: " + (player.getBufferedPosition() / MILLIS_PER_SECOND));
    }

    /**
     * Keeps the screen on while playback is requested and allows it to sleep otherwise, which
     * works only when the context is an Activity.
     */
    private void updateKeepScreenOn() {
        try {
            if (isPlaying) {
                if (context != null && context instanceof Activity) {

                    ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            } else {
                if (context != null && context instanceof Activity) {
                    ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        } catch (NullPointerException e) {
            // The activity may have no window; the flag is then left unchanged.
        }
    }

    /**
     * Creates a player if none exists (which starts its own init), then, if a previous build left
     * renderers but the rebuild flag is set, reinitializes after 1 s plus initPlayer's own 1 s.
     */
    private void preparePlayer() {

        AppLog.w(logTag, "preparePlayer");

        if (player == null) {
            setupPlayer();
        }

        // Renderers exist only after an earlier populatePlayer, so the first build relies on the
        // init started by setupPlayer.
        if (playerNeedsRebuild && videoRenderer != null && audioRenderer != null) {
            initHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initPlayer();
                }
            }, 1000);
        }
    }

    /**
     * A retry loop that runs only while playback is requested and a rebuild is pending: every 5 s
     * it calls preparePlayer and schedules itself again. Clearing the handler first keeps at most
     * one loop step pending.
     */
    private void scheduleReconnect() {
        if (!isPlaying || !playerNeedsRebuild) {
            AppLog.w(logTag, "reconnectPlayer failed");
            return;
        }
        reconnectHandler.removeCallbacksAndMessages(null);
        reconnectHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLog.w(logTag, "reconnectPlayer trigger");
                if (playerNeedsRebuild) {
                    AppLog.w(logTag, "reconnectPlayer ready");
                    preparePlayer();
                    scheduleReconnect();
                } else {
                    AppLog.w(logTag, "reconnectPlayer trigger fails");
                }
            }
        }, 5000);
    }

    private void releasePlayer() {
        AppLog.i(logTag, "releasePlayer");
        if (player != null) {
            if (liveTracker != null) {
                liveTracker.reset();
            }
            // The requested play state is applied to the old player before release.
            player.setPlayWhenReady(isPlaying);
            player.release();
            player = null;
            // Any later prepare must build a new player and pipeline.
            playerNeedsRebuild = true;
        }
    }

    /**
     * Resolves subtitlePath from subtitleLanguage, defaulting the language to the device locale.
     * "NONE" or a language with no matching track leaves the path null, and setupSubtitles then
     * skips the subtitle renderer.
     */
    private void loadSubtitleTrack() {
        subtitlePath = null;
        if (subtitleLanguage == null) {
            subtitleLanguage = Locale.getDefault().getLanguage();
        }

        if (config == null) {
            return;
        }

        if ("NONE".equals(subtitleLanguage)) {
            subtitlePath = null;
            return;
        }

        SubtitleTrack subtitleObj = config.findSubtitle(subtitleLanguage); 
        if(subtitleObj == null) {
            return;
        }
        AppLog.w(logTag, "SUBTITLE File: "+subtitleObj.getPath());
        AppLog.i("subtitleObj", "subtitleObj.getCode: "+subtitleObj.getCode());
        AppLog.i("subtitleObj", "subtitleObj.getLanguage: "+subtitleObj.getLanguage());
        AppLog.i("subtitleObj", "Locale.ENGLISH.getLanguage: "+Locale.ENGLISH.getLanguage());
        AppLog.i("subtitleObj", "Locale.getDefault.getISO3Language: "+Locale.getDefault().getISO3Language());
        AppLog.i("subtitleObj", "Locale.getDefault.getLanguage: "+Locale.getDefault().getLanguage());
        subtitlePath = subtitleObj.getPath();
    }

    /**
     * When the config has subtitles, a menu offers subtitle or bitrate choice; otherwise the
     * bitrate dialog opens directly.
     */
    private void showTrackSelection() {
        boolean isSubtitleAvailable = false;
        if (config != null && config.getSubtitles() != null && config.getSubtitles().size() > 0) {
            isSubtitleAvailable = true;
        }

        if (isSubtitleAvailable) {
            PlayerDialogs.TrackSelectorDialog.showMenu(context, new PlayerDialogs.TrackSelectorDialog.SelectionListener() {
                @Override
                public void onSubtitles() {
                    showSubtitleDialog();
                }

                @Override
                public void onBitrates() {
                    showBitrateDialog();
                }
            }, true, isSubtitleAvailable);
        } else {
            showBitrateDialog();
        }
    }

    /**
     * Releases any current player before creating the new one, then starts the delayed playlist
     * fetch through initPlayer.
     */
    private void setupPlayer() {
        releasePlayer();
        AppLog.w(logTag, "setupPlayer");
        
        ExoPlayer local;
        if (config != null && config.isLive()) {
            local = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        } else {
            // Non-live buffer and rebuffer times are max(10000, trackCount * 1000) ms, for example
            // 25 tracks give 25000 ms and 5 tracks give 10000 ms. Both end up the same because the
            // rebuffer line also starts from playerBuffer.
            int playerBuffer = 10000;
            int playerRebuffer = 10000;
            if (config != null) {
                playerBuffer = Math.max(playerBuffer, config.getTrackCount() * 1000);
                playerRebuffer = Math.max(playerBuffer, config.getTrackCount() * 1000);
            }

            playerBuffer = Math.max(playerBuffer, 10000);
            playerRebuffer = Math.max(playerRebuffer, 10000);
            AppLog.w(logTag, "CONFIG BUFFER: b: "+playerBuffer+", rb: "+playerRebuffer);
            local = ExoPlayer.Factory.newInstance(RENDERER_COUNT, playerBuffer, playerRebuffer);
        }       

        player = local;

        initPlayer();
    }

    /**
     * Rebuilt on every populatePlayer call so a changed language takes effect, leaving
     * subtitleRenderer null when no subtitle path resolves.
     */
    private void setupSubtitles() {

        subtitleRenderer = null;

        loadSubtitleTrack();

        if (config == null || subtitlePath == null) {
            return;
        }
        Uri parsed = Uri.parse(subtitlePath);
        DefaultUriDataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
        // The subtitle file is loaded as one SubRip sample whose duration matches the longest
        // other track.
        SingleSampleSource sampleSource =
                new SingleSampleSource(parsed, dataSource, MediaFormat.createTextFormat(MediaFormat.NO_VALUE, MimeTypes.APPLICATION_SUBRIP, MediaFormat.NO_VALUE, C.MATCH_LONGEST_US, null));
        // Cues are delivered on loadHandler's looper. Each update first sends empty text to clear
        // the display, then sends the text of each cue in order.
        subtitleRenderer = new TextTrackRenderer(sampleSource, new TextRenderer() {
            @Override
            public void onCues(List<Cue> list) {
                AppLog.d(logTag, "SUBTITLE: "+list+", "+subtitleListener);
                if (subtitleListener != null) {
                    subtitleListener.onSubtitleText("");
                }
                if (list == null) {
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    try {
                        AppLog.d(logTag, "SUBTITLE: "+list.get(i).text);
                        if (subtitleListener != null) {
                            subtitleListener.onSubtitleText(String.valueOf(list.get(i).text));
                        }
                    } catch(NullPointerException e) {
                        AppLog.error(e.getMessage());
                    }
                }
            }
        }, loadHandler.getLooper());
    }

    /**
     * Shows the master playlist's variants; the chosen bitrate becomes the cap and the pipeline is
     * rebuilt on the current player. Nothing opens before a master playlist has been loaded.
     */
    private void showBitrateDialog() {

        if (masterPlaylist == null) {
            return;
        }

        PlayerDialogs.TrackSelectorDialog.showBitrates(context, masterPlaylist.variants, maxBitrate, new PlayerDialogs.TrackSelectorDialog.BitrateListener() {
            @Override
            public void onBitrateSelected(int selectedBitrate) {
                maxBitrate = selectedBitrate;
                // A negative selection is stored as the cap but causes no rebuild, and since any
                // cap of 0 or less means no cap, it also lifts the limit on the next build.
                if (maxBitrate >= 0) {
                    populatePlayer(masterPlaylist);
                }
            }
        });
    }

    /**
     * Stores the chosen language and rebuilds with it only when a master playlist has been loaded.
     */
    private void showSubtitleDialog() {

        if (config == null) {
            return;
        }

        List<SubtitleTrack> subtitles = config.getSubtitles(); 

        PlayerDialogs.TrackSelectorDialog.showSubtitles(context, subtitles, subtitleLanguage, new PlayerDialogs.TrackSelectorDialog.LanguageListener() {
            @Override
            public void onLanguageSelected(String selectedLanguage) {
                subtitleLanguage = selectedLanguage;
                if (masterPlaylist != null) {
                    populatePlayer(masterPlaylist);
                }
            }
        });
    }

    /**
     * Marks playback as requested, makes sure a player exists or is being rebuilt, and applies
     * play state and surface at once. Volume is set only once playback has passed position 0.
     */
    public void start() {
        AppLog.i(logTag, "start");
        isPlaying = true;
        preparePlayer();
        if (player != null) {
            player.setPlayWhenReady(isPlaying);
            updateVideoSurface();
            if (getPosition() > 0) {
                updateVolume();
            }
        }
        updateKeepScreenOn();
    }
    
    /**
     * Releases the player and stops the reconnect loop; a later start builds a new player through
     * preparePlayer.
     */
    public void stop() {
        AppLog.i(logTag, "stop");
        isPlaying = false;
        releasePlayer();
        reconnectHandler.removeCallbacksAndMessages(null);
        
        updateKeepScreenOn();
    }

    /**
     * Each call posts a 500 ms task, and the first one to fire clears the rest. For example,
     * scheduleSeek(10) followed by scheduleSeek(20) 100 ms later performs a single seek to 20
     * seconds.
     */
    public void scheduleSeek(int seconds) {
        pendingSeekPosition = seconds;
        seekHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekHandler.removeCallbacksAndMessages(null);
                seekLive(pendingSeekPosition);
            }
        }, 500);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setSubtitleListener(SubtitleListener listener) {
        subtitleListener = listener;
    }

    /**
     * The flag is only logged; the call just reapplies the volume for the current requested state.
     */
    public void setPlayInBackground(boolean bg) {
        AppLog.w(logTag, "playInBg: " + bg);
        if (player != null) {
            updateVolume();
        }
    }

    /**
     * Stops and releases the player and clears all pending callbacks.
     */
    public void release() {
        // Calls stop first, so the player is gone before the pending handler work is dropped.
        stop();
        bufferingHandler.removeCallbacksAndMessages(null);
        loadHandler.removeCallbacksAndMessages(null);
        initHandler.removeCallbacksAndMessages(null);
        reconnectHandler.removeCallbacksAndMessages(null);
        resetHandler.removeCallbacksAndMessages(null);
        seekHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Takes the later of the player position and the live tracker position, in seconds.
     */
    public int getSeekablePosition() {
        return (liveTracker != null) ? Math.max(getPosition(), liveTracker.getPosition())
                : getPosition();
    }

    /**
     * Returns the current position of the playing the media.
     */
    public int getPosition() {

        logBufferState();

        // Reports whole seconds; in live-stall mode a position of 0 is reported as 1.
        int position = (player != null) ? (int) (player.getCurrentPosition() / MILLIS_PER_SECOND) : 0;
        if (position <= 0 && isLive && config != null && config.isLive()) {
            return 1;
        }
        return (player != null) ? position : 0;
    }

    /**
     * Returns the duration of the playing the media.
     */
    public int getDuration() {
        // The duration is never reported below the seekable position, and in live-stall mode a
        // missing duration is reported as 2 seconds, one more than getPosition's minimum.
        int pos = (liveTracker != null) ? Math.max(getPosition(), liveTracker.getPosition())
                : getPosition();
        int dur = (player != null) ? (int) (player.getDuration() / MILLIS_PER_SECOND) : 0;
        if (dur <= 0 && isLive && config != null && config.isLive()) {
            return 2;
        }
        return (dur > pos) ? dur : pos;
    }

    public String getStreamUrl() {

        return streamUrl;
    }

    /**
     * Returns true if media is playing.
     */
    public boolean isPlaying() {
        // In live-stall mode the player may be rebuilding, so the requested state is returned;
        // otherwise the player must want to play and be READY or BUFFERING.
        if (isLive && config != null && config.isLive()) {
            return isPlaying;
        }
        return player != null && player.getPlayWhenReady() && ((player.getPlaybackState() == ExoPlayer.STATE_READY) || (player.getPlaybackState() == ExoPlayer.STATE_BUFFERING));
    }

    /**
     * Pauses the player.
     */
    public void pause() {
        // Cancels the reconnect loop as well, since scheduleReconnect would stop on its next step
        // anyway once isPlaying is false.
        AppLog.i(logTag, "pause");
        isPlaying = false;
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        reconnectHandler.removeCallbacksAndMessages(null);
        updateKeepScreenOn();
        if (getPosition() > 0) {
            updateVolume();
        }
    }

    public void openSettings() {
        showTrackSelection();
    }

    /**
     * Turns player events into the MediaPlayer-style callbacks, passing null where a MediaPlayer
     * is expected.
     */
    private ExoPlayer.Listener playerListener = new ExoPlayer.Listener() {
        @Override
        public void onPlayWhenReadyCommitted() {
            AppLog.i(logTag, "onPlayWhenReadyCommitted");
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            AppLog.w(logTag, "onPlayerError: " + e.getLocalizedMessage());
            // Releases the failed player so preparePlayer builds a fresh one, then starts the
            // retry loop.
            playerNeedsRebuild = true;
            releasePlayer();
            scheduleReconnect();

            // The error listener is cleared after one call, so callers hear about only the first
            // error.
            if (errorListener != null) {
                errorListener.onError(null, 0, 0);
                errorListener = null;
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            String message = "onPlayerStateChanged: " + playWhenReady + "," + state + "=";
            // Stored before the switch so a pending live-buffering timer reads the newest state.
            playbackState = state;
            switch (state) {
                case ExoPlayer.STATE_BUFFERING:
                    message += "BUFFERING";
                    checkLiveBuffering();
                    break;
                case ExoPlayer.STATE_ENDED:
                    message += "ENDED";
                    if (completionListener != null) {
                        completionListener.onCompletion(null);
                    }
                    break;
                case ExoPlayer.STATE_IDLE:
                    message += "IDLE";
                    break;
                case ExoPlayer.STATE_PREPARING:
                    message += "PREPARING";
                    preparing = true;
                    break;
                case ExoPlayer.STATE_READY:
                    message += "READY";
                    if (preparing) {
                        preparing = false;
                        if (preparedListener != null) {
                            preparedListener.onPrepared(null);
                        }
                    }
                    break;
                default:
                    message += "UNKNOWN";
                    break;
            }
            AppLog.w(logTag, message);
            logBufferState();
        }

    };

    /**
     * Mostly logging; only a load error changes state.
     */
    private HlsSampleSource.EventListener sampleListener = new HlsSampleSource.EventListener() {

        @Override
        public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
                                    long mediaStartTimeMs, long mediaEndTimeMs) {
            AppLog.d(logTag, "onLoadStarted: " + sourceId + ", " + (format != null ? format.bitrate : "") + ", " + (format != null ? format.height : ""));
        }

        @Override
        public void onLoadCompleted(int sourceId, long length, int type, int trigger, Format format,
                                    long mediaStartTimeMs, long mediaEndTimeMs,
                                    long elapsedRealtimeMs, long loadDurationMs) {
            AppLog.d(logTag, "onLoadCompleted: " + sourceId + ", " + loadDurationMs + ", " + (format != null ? format.bitrate : "") + ", " + (format != null ? format.height : ""));
            logBufferState();
        }

        @Override
        public void onLoadCanceled(int sourceId, long bytesLoaded) {
            AppLog.i(logTag, "onLoadCanceled: " + sourceId + "," + bytesLoaded);
        }

        @Override
        public void onLoadError(int sourceId, IOException e) {
            AppLog.w(logTag, "onLoadError: " + sourceId + "," + e.getLocalizedMessage());
            // Unlike onPlayerError, this keeps the player, so the reconnect loop rebuilds the
            // pipeline on the same player through preparePlayer.
            playerNeedsRebuild = true;
            scheduleReconnect();
        }

        @Override
        public void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long positionMs) {
            AppLog.d(logTag, "onDownstreamFormatChanged: " + sourceId + ", " + positionMs + ", " + (format != null ? format.bitrate : "") + ", " + (format != null ? format.height : ""));
            logBufferState();
        }

        @Override
        public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {

        }
    };

}

/*
 * Plays a media source on one of three paths chosen in setDataSource. An HLS or live URL goes to a
 * VideoViewPlayer on the HLS view pair. A Google IMA ad goes to an AdPlayer on the plain view.
 * Anything else plays on the plain VideoView, optionally after fetching a subtitle. The adPlayer
 * and primaryPlayer fields decide where each playback call is routed: the ad player first, then
 * the HLS player, then the VideoView. Listeners must be set before setDataSource, because it hands
 * the stored listener objects to whichever player it builds.
 */
package com.jalnelin.player.playback;

import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.VideoView;

import com.jalnelin.ad.player.AdPlayer;
import com.jalnelin.player.model.SubtitleTrack;
import com.jalnelin.player.listener.SubtitleListener;
import com.jalnelin.player.view.VtnVideoView;

import app.remote.SubtitleLoader;
import com.jalnelin.core.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class LocalRenderer implements Renderer
{
    /**
     * Used for plain playback and as the ad surface; its visibility is always set opposite to the
     * HLS view pair.
     */
    private final VideoView videoView;
    private final View placeholderView;

    /**
     * Non-null only while an IMA ad source is loaded.
     */
    private AdPlayer adPlayer;

    /**
     * Shown instead of videoView and placeholderView when the HLS path is taken.
     */
    private final VideoView hlsVideoView;
    private final View hlsView;

    /**
     * Current HLS player; null while playback goes through videoView or an ad.
     */
    private VideoViewPlayer primaryPlayer;

    /**
     * Set by each onPrepared on the plain path and reset to null for every new source, so subtitle
     * attachment waits for the next preparation.
     */
    private MediaPlayer mediaPlayer;
    private String sourceUri;
    /**
     * Temp file with the fetched subtitle text; subtitleSelected keeps setupSubtitleSource from
     * adding it twice after a track is chosen.
     */
    private File subtitleFile;
    private boolean subtitleSelected;
    /**
     * Live and HLS, either by a .m3u8 URL or by an HLS MIME type.
     */
    private boolean isLiveStream = false;
    /**
     * Any live source, whichever view plays it.
     */
    private boolean isLive = false;
    /**
     * Set for any URL ending in .m3u8, live or not.
     */
    private boolean isHlsUrl = false;
    /**
     * Last playable HLS player, reused when a later source has exactly the same URL.
     */
    private VideoViewPlayer cachedPlayer;

    /**
     * These are only stored here; setDataSource hands them to the player it builds, so changing
     * them afterwards does not reach an already configured player.
     */
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private SubtitleListener subtitleListener;

    /**
     * Converts VideoView milliseconds to the seconds this renderer reports, for example 90500 ms
     * becomes 90.
     */
    private static final int MILLIS_PER_SECOND = 1000;

    /**
     * Only stores the views; nothing plays until setDataSource is called.
     */
    public LocalRenderer(View placeholderView, VideoView videoView, View hlsView, VideoView hlsVideoView)
    {
        this.placeholderView = placeholderView;
        this.videoView = videoView;
        this.hlsView = hlsView;
        this.hlsVideoView = hlsVideoView;
    }

    /**
     * Starts an asynchronous download of the subtitle for the device language, or the default
     * track via findSubtitle. Returns true so the caller leaves setting the URI to the loader
     * callbacks. Returns false with no source, an existing subtitle file or no track, and the
     * caller then sets the URI itself.
     */
    private boolean loadSubtitle(MediaSource mSource) {
        if (mSource != null && subtitleFile == null) {
            final SubtitleTrack subtitleObj = mSource.findSubtitle(Locale.getDefault().getLanguage());

            if (subtitleObj != null) {
                AppLog.debug("subtitleObj", "subtitleObj.getFile: " + subtitleObj.getFile());
                AppLog.debug("subtitleObj", "subtitleObj.getCode: " + subtitleObj.getCode());
                AppLog.debug("subtitleObj", "subtitleObj.getLanguage: " + subtitleObj.getLanguage());

                AppLog.debug("subtitleObj", "Locale.ENGLISH.getLanguage: " + Locale.ENGLISH.getLanguage());
                AppLog.debug("subtitleObj", "Locale.getDefault.getISO3Language: " + Locale.getDefault().getISO3Language());
                AppLog.debug("subtitleObj", "Locale.getDefault.getLanguage: " + Locale.getDefault().getLanguage());

                // Snapshot of the source this download belongs to, compared with sourceUri in both
                // callbacks.
                final String loadedFor = sourceUri;
                SubtitleLoader subtitle = new SubtitleLoader(videoView.getContext()) {
                    @Override
                    protected void onLoaded(String subtitle) {
                        AppLog.debug("subtitle ready");
                        // a load for a source that has since been replaced is dropped
                        if (!TextUtils.equals(loadedFor, sourceUri)) {
                            return;
                        }
                        if (subtitle != null) {
                            // write the subtitle text to a temporary file
                            try {
                                // The random number only becomes part of the prefix;
                                // createTempFile adds its own unique part and, with a null suffix,
                                // a .tmp ending in the app cache directory.
                                File outputFile = File.createTempFile("sample_" + new Random().nextInt(1000) + ".vtt", null, videoView.getContext().getCacheDir());
                                outputFile.deleteOnExit(); // so it deletes after program ends

                                subtitleFile = outputFile;

                                FileOutputStream stream = new FileOutputStream(outputFile);
                                OutputStreamWriter streamWriter = new OutputStreamWriter(stream);
                                streamWriter.write(subtitle.trim());
                                streamWriter.close();
                                stream.flush();
                                stream.close();
                            } catch (IOException e) {
                                AppLog.error(e.getLocalizedMessage());
                            }
                            // A MediaPlayer here means the video was prepared before the text
                            // arrived. Playback is stopped and that state dropped, so the URI is
                            // set again and the subtitle can attach on the new preparation.
                            if (mediaPlayer != null) {
                                videoView.stopPlayback();
                                mediaPlayer = null;
                                // if media player is active
                                subtitleSelected = false;
                            }
                            // mediaPlayer is null at this point, so the call below only clears
                            // shown text; the actual attach happens from onPrepared after this URI
                            // is prepared.
                            applyVideoSource();
                            AppLog.debug("GetSubTitle ==> setupSubtitleSource");
                            setupSubtitleSource();
                        } else {
                            // Without text the video still plays, just without subtitles.
                            applyVideoSource();
                        }
                    }

                    @Override
                    protected void onError() {
                        if (!TextUtils.equals(loadedFor, sourceUri)) {
                            return;
                        }
                        // A failed download still lets the video play without subtitles.
                        applyVideoSource();
                    }
                };

                subtitle.setUrl(subtitleObj.getFile());
                subtitle.load();

                return true;
            }
        }

        return false;
    }

    /**
     * Points the plain VideoView at sourceUri; from API 21 the request carries a fixed app header,
     * and older versions use the header-less path call.
     */
    private void applyVideoSource() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Map<String,String> headerMap = new HashMap<>();
            headerMap.put("X-JALNELIN-APP", "v3.0");
            videoView.setVideoURI(Uri.parse(sourceUri), headerMap);
        } else {
            videoView.setVideoPath(sourceUri);
        }
    }

    /**
     * Clears any shown subtitle text, then attaches the subtitle file. This only runs once a
     * prepared MediaPlayer and a subtitle file both exist and no track has been selected yet. It
     * adds the file as a timed-text source, selects a track and installs a cue listener. It is
     * called from onPrepared, start and the loader callback, and subtitleSelected keeps repeated
     * calls from adding the source again.
     */
    private void setupSubtitleSource() {
        if (subtitleListener != null) {
            subtitleListener.onSubtitle(null);
        }
        if (mediaPlayer == null || subtitleFile == null) {
            return;
        }
        if (subtitleSelected) {
            return;
        }
        AppLog.debug("loading subtitle");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                mediaPlayer.addTimedTextSource(subtitleFile.getPath(),
                        "application/x-subrip");
            } catch (IOException e) {
                AppLog.error(e.getLocalizedMessage());
            }

            AppLog.debug("loaded subtitle");
            // Selects the first timed-text track; if adding the file failed or no such track
            // exists, subtitleSelected stays false and no cue listener is installed.
            MediaPlayer.TrackInfo[] info = mediaPlayer.getTrackInfo();
            for (int i = 0; i < info.length; ++i) {
                MediaPlayer.TrackInfo trackInfo = info[i];
                if (trackInfo.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    mediaPlayer.selectTrack(i);
                    AppLog.debug("selected subtitle");
                    subtitleSelected = true;
                    break;
                } else if (trackInfo.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                    AppLog.debug("subtitle track avail at: " + i);
                }
                AppLog.debug("getTrackType: " + i + ", : " + trackInfo.getTrackType());
            }

            if (subtitleSelected) {
                mediaPlayer
                        .setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                            // Starting as empty rather than null lets the first null cue through,
                            // so the listener is told to clear; later repeated null cues are
                            // skipped.
                            public String lastText = "";

                            public void onTimedText(MediaPlayer mp,
                                                    TimedText text) {
                                String trimmedText = null;
                                if (text != null) {
                                    trimmedText = text.getText();
                                }
                                // nothing to report when there was and is no text
                                if (lastText == null && trimmedText == null)
                                    return;

                                // The untrimmed text is kept, so a whitespace-only cue followed by
                                // a null cue still reaches the listener.
                                lastText = trimmedText;

                                AppLog.verbose("onTimedText: " + trimmedText);

                                if (subtitleListener != null) {
                                    if (trimmedText != null) {
                                        trimmedText = trimmedText.trim();
                                    }
                                    // Blank cues are reported as null, the same as no cue, for
                                    // example "  " becomes null.
                                    if ("".equals(trimmedText)) {
                                        trimmedText = null;
                                    }
                                    subtitleListener.onSubtitle(trimmedText);
                                }
                            }
                        });
            }
            AppLog.debug("setOnTimedTextListener subtitle");
        }
    }

    @Override
    public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        // Wraps the caller's listener so each preparation first records the MediaPlayer, updates a
        // VtnVideoView ratio to the decoded frame size, and attaches the subtitle. Only then is
        // the caller told. setDataSource hands this wrapper to each player.
        this.preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                if (mp != null) {
                    if (videoView instanceof VtnVideoView) {
                        AppLog.verbose("video dimen: " + mp.getVideoWidth() + "x" + mp.getVideoHeight());
                        // MediaPlayer reports 0 while the size is unknown or there is no video, so
                        // the ratio is only changed for real sizes such as 1280x720.
                        if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
                            if (((VtnVideoView) videoView).getRatioWidth() != mp.getVideoWidth() ||
                                    ((VtnVideoView) videoView).getRatioHeight() != mp.getVideoHeight()) {
                                ((VtnVideoView) videoView).setRatio(mp.getVideoWidth(), mp.getVideoHeight());
                            }
                        }
                    }
                }

                AppLog.debug("onPrepared ==> setupSubtitleSource");
                setupSubtitleSource();
                // Forces a new layout so a changed ratio takes effect.
                videoView.requestLayout();
                videoView.invalidate();
                if (listener != null) {
                    listener.onPrepared(mp);
                }
            }
        };
    }

    /**
     * Also forwards to a current HLS player; an AdPlayer only receives the listener when
     * setDataSource creates it.
     */
    @Override
    public void setSubtitleListener(SubtitleListener subListener) {
        subtitleListener = subListener;
        if(primaryPlayer != null){
            primaryPlayer.setSubtitleListener(subListener);
        }
    }

    /**
     * Resets all per-source state, releases any ad player and detaches the previous HLS player,
     * then classifies the source and picks a path. Example: a live item at a .m3u8 URL sets
     * isLive, isLiveStream and isHlsUrl. A non-live .m3u8 URL sets only isHlsUrl but still takes
     * the HLS path. A live item with an HLS MIME type and an .mp4 URL sets isLiveStream through
     * isHlsLive.
     */
    @Override
    public void setDataSource(String sourceUri, MediaSource mSource) {
        this.sourceUri = sourceUri;
        mediaPlayer = null;
        subtitleFile = null;
        subtitleSelected = false;
        isHlsUrl = false;

        isLiveStream = false;
        isLive = false;

        // Released rather than paused; a new AdPlayer is built for each IMA source.
        if (adPlayer != null) {
            adPlayer.setCompletionListener(null);
            adPlayer.setErrorListener(null);
            adPlayer.setPreparedListener(null);

            adPlayer.release();
        }
        adPlayer = null;

        // Only detached, not released, since it may be cachedPlayer and be reused below.
        if (primaryPlayer != null)
        {
            primaryPlayer.setCompletionListener(null);
            primaryPlayer.setErrorListener(null);
            primaryPlayer.setPreparedListener(null);
        }

        if (mSource != null) {
            if (mSource.isLive()) {
                isLive = true;
            }
            // Because && binds tighter than ||, this reads as (.m3u8 URL and live) or (live and
            // HLS MIME type).
            if ((sourceUri != null && sourceUri.toLowerCase().endsWith(".m3u8") && mSource.isLive()) ||
                    (mSource.isLive()) && (mSource.isHlsLive())) {
                isLiveStream = true;
            }

            if (sourceUri != null && sourceUri.toLowerCase().endsWith(".m3u8")) {
                isHlsUrl = true;
            }
        }

        boolean isLiveStreamLoaded = false;
        // Below API 16 every source falls through to the plain view.
        if ((isLiveStream || isHlsUrl) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            placeholderView.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.INVISIBLE);

            hlsView.setVisibility(View.VISIBLE);
            hlsVideoView.setVisibility(View.VISIBLE);

            // Stops the plain view before the HLS view takes over.
            videoView.pause();
            if (videoView.canPause()) {
                videoView.stopPlayback();
                videoView.suspend();
            }

            // Reuse needs an exact URL match; only a newly built player is given the subtitle
            // listener here.
            if(sourceUri != null && cachedPlayer != null && sourceUri.equals(cachedPlayer.getSourceUrl())){
                primaryPlayer = cachedPlayer;
            }
            else {
                primaryPlayer = new VideoViewPlayer(hlsVideoView, sourceUri, mSource);
                if(subtitleListener != null) {
                    primaryPlayer.setSubtitleListener(subtitleListener);
                }
            }

            // If the player is not playable, isLiveStreamLoaded stays false and the plain-view
            // branch below runs instead.
            if(primaryPlayer.isPlayable()) {

                if(hlsVideoView instanceof VtnVideoView) {
                    // mSource cannot be null here, since both flags that lead here need it. An
                    // explicit ratio wins; otherwise 4:3 or the 16:9 default is applied until the
                    // real frame size is known.
                    if (mSource.getRatioWidth() > 0 && mSource.getRatioHeight() > 0) {
                        ((VtnVideoView) hlsVideoView).setRatio(mSource.getRatioWidth(), mSource.getRatioHeight());
                    } else {
                        if (mSource.isRatio4x3()) {
                            ((VtnVideoView) hlsVideoView).setRatio4x3();
                        } else {
                            ((VtnVideoView) hlsVideoView).setRatio16x9();
                        }
                    }
                }

                isLiveStreamLoaded = true;
                cachedPlayer = primaryPlayer;

                primaryPlayer.setCompletionListener(completionListener);
                // Live streams get no error listener, so their HLS player errors are not passed to
                // the caller's listener.
                primaryPlayer.setErrorListener((isLiveStream ? null : errorListener));
                primaryPlayer.setPreparedListener(preparedListener);
                primaryPlayer.setMuted(false);
                // The player is left paused after setup; playback begins with start().
                primaryPlayer.pause();
            }
        }

        // fall back to the plain video view when no HLS player could be used
        if (!isLiveStreamLoaded) {

            placeholderView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);

            hlsView.setVisibility(View.INVISIBLE);
            hlsVideoView.setVisibility(View.INVISIBLE);

            // The previous HLS player is paused and dropped from primaryPlayer; cachedPlayer still
            // holds the last playable one.
            if(primaryPlayer != null) {
                primaryPlayer.pause();
                primaryPlayer.setMuted(false);
            }
            primaryPlayer = null;

            if (videoView.canPause()) {
                videoView.stopPlayback();
                videoView.suspend();
            }

            // The plain view's own listeners are cleared so only the AdPlayer reports events; the
            // method returns without loading subtitles or setting a URI.
            if (mSource != null && mSource.isGoogleIma())
            {
                AppLog.info("Load google Ima Ad: " + sourceUri);

                videoView.setOnCompletionListener(null);
                videoView.setOnErrorListener(null);
                videoView.setOnPreparedListener(null);

                adPlayer = new AdPlayer(videoView.getContext(), videoView, mSource.getAdContainer());
                adPlayer.setCompletionListener(completionListener);
                adPlayer.setErrorListener(errorListener);
                adPlayer.setPreparedListener(preparedListener);
                adPlayer.setSubtitleListener(subtitleListener);
                adPlayer.load(sourceUri);
                return;
            }

            // When a subtitle download has started, its callback sets the URI later; otherwise the
            // URI is set now.
            boolean waitForSubtitle = loadSubtitle(mSource);
            if (!waitForSubtitle) {
                applyVideoSource();
            }

            // The prepared listener here is the wrapper from setPreparedListener, which attaches
            // subtitles.
            videoView.setOnCompletionListener(completionListener);
            videoView.setOnErrorListener(errorListener);
            videoView.setOnPreparedListener(preparedListener);
        }
    }

    /**
     * True only while the HLS path is in use; ad and plain playback report false.
     */
    @Override
    public boolean hasActivePlayer() {
        return (primaryPlayer != null);
    }

    /**
     * True for any live source, including one played on the plain view.
     */
    @Override
    public boolean isLiveContent() {
        return isLiveStream || isLive;
    }

    /**
     * Only the HLS player is resumed; the ad player and plain view are left as they are.
     */
    @Override
    public void resume() {
        if(primaryPlayer != null){
            primaryPlayer.resume();
        }
    }

    /**
     * An active ad player is suspended on its own; otherwise the HLS player, the cached one
     * (possibly the same object) and the plain view are all suspended.
     */
    @Override
    public void suspendPlayback() {

        if(adPlayer != null){
            adPlayer.suspend();
            return;
        }

        if(primaryPlayer != null){
            primaryPlayer.suspend();
        }
        if(cachedPlayer != null){
            cachedPlayer.suspend();
        }
        videoView.suspend();
    }

    /**
     * Listeners are cleared on every player before anything is released. Then primaryPlayer is
     * released if present, and otherwise cachedPlayer.
     */
    @Override
    public void destroy() {

        if(adPlayer != null){
            adPlayer.setCompletionListener(null);
            adPlayer.setErrorListener(null);
            adPlayer.setPreparedListener(null);
            adPlayer.release();
            adPlayer = null;
        }

        if(primaryPlayer != null) {
            primaryPlayer.setCompletionListener(null);
            primaryPlayer.setErrorListener(null);
            primaryPlayer.setPreparedListener(null);
        }

        if(videoView != null) {
            videoView.setOnCompletionListener(null);
            videoView.setOnErrorListener(null);
            videoView.setOnPreparedListener(null);
        }

        if(primaryPlayer != null){
            primaryPlayer.release();
            primaryPlayer  = null;
        }
        else {
            if(cachedPlayer != null){
                cachedPlayer.release();
                cachedPlayer = null;
            }
        }
    }

    /**
     * Ad player first, then HLS player, then plain view; the calls below use the same priority.
     */
    @Override
    public int getBufferPercentage() {
        if(adPlayer != null){
            return adPlayer.getBufferPercentage();
        }
        if(primaryPlayer != null){
            return primaryPlayer.getBufferPercentage();
        }
        return videoView.getBufferPercentage();
    }

    /**
     * The plain view reports milliseconds, so 90500 becomes 90; the other players' values are
     * returned unchanged.
     */
    @Override
    public int getCurrentPosition() {
        if(adPlayer != null){
            return adPlayer.getCurrentPosition();
        }
        if(primaryPlayer != null){
            return primaryPlayer.getCurrentPosition();
        }
        return videoView.getCurrentPosition() / MILLIS_PER_SECOND;
    }

    @Override
    public int getDuration() {
        if(adPlayer != null){
            return adPlayer.getDuration();
        }
        if(primaryPlayer != null){
            return primaryPlayer.getDuration();
        }
        // For a live stream on the plain view the duration equals the position, so 125 seconds
        // played gives a duration of 125.
        return isLiveStream ? getCurrentPosition() : videoView.getDuration() / MILLIS_PER_SECOND;
    }

    @Override
    public boolean isPlaying() {
        if(adPlayer != null){
            return adPlayer.isPlaying();
        }
        if(primaryPlayer != null){
            return primaryPlayer.isPlaying();
        }
        return videoView.isPlaying();
    }

    @Override
    public void pause() {
        if(adPlayer != null){
            adPlayer.pause();
            return;
        }
        if(primaryPlayer != null){
            primaryPlayer.pause();
            return;
        }
        videoView.pause();
    }

    /**
     * On the plain view, position is in seconds, so 42 becomes 42000 ms; live streams and views
     * that cannot seek forward ignore the request.
     */
    @Override
    public void seekTo(int position) {
        AppLog.verbose("LOCAL_RENDERER", "seekTo: " + position);

        if(adPlayer != null){
            adPlayer.seekTo(position);
            return;
        }

        if(primaryPlayer != null){
            primaryPlayer.seekTo(position);
            return;
        }
        // Ignore request if stream is live
        else if (!isLiveStream && videoView.canSeekForward())
        {
            videoView.seekTo(position * MILLIS_PER_SECOND);
        }
    }

    /**
     * An HLS player is unmuted after each start. On the plain view, subtitle setup is tried again
     * first, and subtitleSelected keeps it from adding the track twice.
     */
    @Override
    public void start() {

        if(adPlayer != null){
            adPlayer.start();
            return;
        }

        if(primaryPlayer != null){
            primaryPlayer.start();
            primaryPlayer.setMuted(false);
            return;
        }

        AppLog.debug("start ==> setupSubtitleSource");
        setupSubtitleSource();
        videoView.start();
    }

}

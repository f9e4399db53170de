/*
 * Wraps either a video item or an ad configuration and answers the renderer's questions: subtitle
 * lookup by language, stream kind (live, HLS live, IMA ad) and display ratio. The constructor used
 * decides which of playerConfig and adConfig is set. For an ad source, getters that read
 * playerConfig return 0, false or null. adContainer is set separately and is only read for IMA
 * playback.
 */
package com.jalnelin.player.playback;

import android.view.ViewGroup;

import com.jalnelin.ad.model.Ad;
import com.jalnelin.ad.tracking.AdMetadata;
import com.jalnelin.player.model.SubtitleTrack;
import com.jalnelin.player.model.VideoItem;

import java.util.List;

public class MediaSource {
    protected String mimeType;
    protected String streamType;
    protected String playbackType;
    private VideoItem playerConfig;
    private Ad adConfig;
    private ViewGroup adContainer;
    private String adProvider;

    public MediaSource(VideoItem playerConfig){
        this.playerConfig = playerConfig;
        this.playerConfig.isAutoPlay();
        mimeType = this.playerConfig.getMimeType();
        streamType = this.playerConfig.getStreamType();
        playbackType = this.playerConfig.getPlaybackType();
    }

    public MediaSource(Ad adConfig){
        this.adConfig = adConfig;
        // Without metadata an ad source has no MIME type or provider, so isGoogleIma returns
        // false.
        AdMetadata metadata = this.adConfig.getMetadata();
        if(metadata != null) {
            mimeType = metadata.getMimeType();
            adProvider = metadata.getProvider();
        }
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    /**
     * Compares defaultLang with each track code ignoring case, so "en" matches "EN". A null
     * language, no match or an ad source falls back to getDefaultSubtitle.
     */
    public SubtitleTrack findSubtitle(String defaultLang) {
        if(defaultLang == null){
            return getDefaultSubtitle();
        }

        if(playerConfig != null) {
            List<SubtitleTrack> subtitles = playerConfig.getSubtitles();
            if (subtitles != null) {
                for (SubtitleTrack subtitle : subtitles) {
                    if (defaultLang.equalsIgnoreCase(subtitle.getCode())) {
                        return subtitle;
                    }
                }
            }
        }
        return getDefaultSubtitle();
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public int getTrackCount() {

        if(playerConfig != null){
            return playerConfig.getTrackCount();
        }

        return 0;
    }

    public SubtitleTrack getDefaultSubtitle() {

        if(playerConfig != null){
            return playerConfig.getDefaultSubtitle();
        }

        return null;
    }

    public int getRatioHeight() {

        if(playerConfig != null){
            return playerConfig.getRatioHeight();
        }

        return 0;
    }

    public int getRatioWidth() {

        if(playerConfig != null){
            return playerConfig.getRatioWidth();
        }

        return 0;
    }

    public List<SubtitleTrack> getSubtitles() {

        if(playerConfig != null){
            return playerConfig.getSubtitles();
        }

        return null;
    }

    /**
     * Needs both the IMA MIME type and the provider name, each compared ignoring case; video
     * sources always return false.
     */
    public boolean isGoogleIma(){

        if(adConfig == null){
            return false;
        }

        if("application/vnd.jalnelin-googleima".equalsIgnoreCase(mimeType) && "GoogleIMA".equalsIgnoreCase(adProvider)) {
            return true;
        }

        return false;
    }

    /**
     * Either streamType or playbackType equal to "live", in any case, marks the source live; an ad
     * source sets neither, so it is never live.
     */
    public boolean isLive(){
        if(streamType != null && streamType.toLowerCase().equalsIgnoreCase("live")){
            return true;
        }
        if(playbackType != null && playbackType.toLowerCase().equalsIgnoreCase("live")){
            return true;
        }
        return false;
    }

    /**
     * Needs isLive plus one of two HLS MIME types, compared ignoring case.
     */
    public boolean isHlsLive(){
        if(isLive()){
            if(mimeType != null) {
                if ("application/x-mpegURL".equalsIgnoreCase(mimeType) ||
                        "vnd.apple.mpegURL".equalsIgnoreCase(mimeType)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isRatio4x3() {
        if(playerConfig != null){
            return playerConfig.isRatio4x3();
        }

        return false;
    }
}

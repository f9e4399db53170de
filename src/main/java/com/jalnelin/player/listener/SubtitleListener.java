package com.jalnelin.player.listener;

/**
 * What the renderers and the ad plugin report to the player: subtitle text (the plain path's
 * timed text, the HLS path's cues), ad progress, skip and status, and touches.
 */
public interface SubtitleListener {
    /** The whole subtitle now shown; null for none. */
    void onSubtitle(String text);

    /** One cue of the subtitle now shown; "" starts a new subtitle. */
    void onSubtitleText(String text);

    void onAdSkipped();

    void onAdProgress(int percentComplete);

    void showAdStatus(String status);

    void showUiAndAutoHide();

    void onSurfaceClicked();
}

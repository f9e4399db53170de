package com.jalnelin.utils;

/**
 * The page that hosts the player and can take it fullscreen.
 */
public interface VtnFullscreenListener {
    Boolean isVtnVideoInFullscreen();

    void toggleVtnFullscreen(boolean fullscreen);
}

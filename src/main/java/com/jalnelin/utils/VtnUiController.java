package com.jalnelin.utils;

/**
 * Told when the player shows or hides its controls, so the page can follow.
 */
public interface VtnUiController {
    void showVtnUiView();

    void hideVtnUiView();
}

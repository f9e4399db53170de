package com.jalnelin.player;

/**
 * Where the player shows the video's info: embedded in the player view.
 */
public enum VtnVideoInfoView {
    PLAYER_EMBEDDED
}

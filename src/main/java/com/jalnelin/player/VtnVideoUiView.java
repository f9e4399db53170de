package com.jalnelin.player;

/**
 * Where the player's controls live: embedded in the player view, with its fullscreen buttons.
 */
public enum VtnVideoUiView {
    PLAYER_EMBEDDED
}

package com.jalnelin.player.constants;

/**
 * The glyph the centre play button shows: play, or replay once the video has ended.
 */
public enum ButtonLabel {
    CENTERPLAY("\u02C3"),
    REPLAY("\u1424");

    private final String glyph;

    ButtonLabel(String glyph) {
        this.glyph = glyph;
    }

    @Override
    public String toString() {
        return glyph;
    }
}

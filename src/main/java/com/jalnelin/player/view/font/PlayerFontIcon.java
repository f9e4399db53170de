package com.jalnelin.player.view.font;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The player's icon views: glyphs of the player's icon font.
 */
public class PlayerFontIcon extends AwesomeFontTextView {

    public PlayerFontIcon(Context context) {
        super(context);
    }

    public PlayerFontIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getFontPath() {
        return "fonts/jalnelin_mobile.ttf";
    }
}

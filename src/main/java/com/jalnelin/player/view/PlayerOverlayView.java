package com.jalnelin.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layer over the video: the poster, the loader and the logo. Touches on it show the controls,
 * clicks open an ad's click-through.
 */
public class PlayerOverlayView extends FrameLayout {

    public PlayerOverlayView(Context context) {
        super(context);
    }

    public PlayerOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

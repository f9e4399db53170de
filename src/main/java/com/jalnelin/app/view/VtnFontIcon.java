package com.jalnelin.app.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An icon: a glyph of the solid icon font, sized to the view.
 */
public class VtnFontIcon extends VtnAbsFontIcon {

    public VtnFontIcon(Context context) {
        super(context);
    }

    public VtnFontIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getFontPath() {
        return "fonts/fa-solid-900.ttf";
    }
}

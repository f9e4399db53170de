/*
 * A VtnFontIcon whose only change is the font path it returns; both constructors pass their
 * arguments straight to the parent.
 */
package com.jalnelin.base.v1.lib.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelin.app.view.VtnFontIcon;

/**
 * An icon of the legacy icon font.
 */
public class VtnTextViewAwesomeFont_v1 extends VtnFontIcon {

    public VtnTextViewAwesomeFont_v1(Context context) {
        super(context);
    }

    public VtnTextViewAwesomeFont_v1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getFontPath() {
        return "fonts/fontawesome-webfont.ttf";
    }
}

/*
 * Same icon view as VtnFontIcon, but getFontPath names the app's own font asset, so glyphs are
 * drawn from that font instead of the solid icon font.
 */
package com.jalnelin.app.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An icon of the app's own icon font.
 */
public class VtnJalnelinFontIcon extends VtnFontIcon {

    public VtnJalnelinFontIcon(Context context) {
        super(context);
    }

    public VtnJalnelinFontIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getFontPath() {
        return "fonts/jalnelin_mobile.ttf";
    }
}

/*
 * TextView base that draws a glyph from an icon font asset chosen by the subclass through
 * getFontPath, applied in every constructor. After each global layout pass it sets the pixel text
 * size to the smaller of the view's width and height, so the single-line glyph fills the largest
 * square that fits.
 */
package com.jalnelin.app.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.jalnelin.lib.VtnLog;

abstract class VtnAbsFontIcon extends TextView {

  public static enum FONT {
    SOLID,
    REGULAR,
    LEGACY,
    JALNELIN_PLAYER_SDK
  };

  private TextView tv;
  private FONT fontType = FONT.SOLID;

  public VtnAbsFontIcon(Context context) {
    super(context);
    vtnRenderIcon(context);
  }

  public VtnAbsFontIcon(Context context, AttributeSet attrs) {
    super(context, attrs);
    vtnRenderIcon(context);
  }

  public VtnAbsFontIcon(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    vtnRenderIcon(context);
  }

  private void vtnRenderIcon(Context context) {
    tv = this;
    // getFontPath is called during construction, before subclass field initializers run, so
    // implementations must not read their own instance fields; createFromAsset fails with a
    // runtime exception if the asset cannot be found.
    Typeface font = Typeface.createFromAsset(context.getAssets(), getFontPath());
    this.setTypeface(font);
    tv.setSingleLine();
    ViewTreeObserver vto = tv.getViewTreeObserver();
    // The listener is never removed, so it runs again on every layout pass and follows size
    // changes.
    vto.addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {

          @SuppressWarnings("deprecation")
          @Override
          public void onGlobalLayout() {

            int width = tv.getWidth();
            int height = tv.getHeight();

            // For a 120x80 view this gives a text size of 80px; before the first layout both sides
            // are 0, which yields size 0.
            int wxh = Math.min(width, height);
            float textSize = 1.0f * wxh;

            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            VtnLog.verbose(
                "VtnTextViewAwesomeFont: " + tv.getTag(), "WxH: " + width + "x" + height);
          }
        });
  }

  /**
   * Falls back to the solid font path for any value that no case matches.
   */
  private String getFontPathByType() {
    String path = "fonts/fa-solid-900.ttf";
    switch (fontType) {
      case SOLID:
        path = "fonts/fa-solid-900.ttf";
        break;
      case REGULAR:
        path = "fonts/fa-regular-400.ttf";
        break;
      case LEGACY:
        path = "fonts/fontawesome-webfont.ttf";
        break;
      case JALNELIN_PLAYER_SDK:
        path = "fonts/jalnelin_mobile.ttf";
        break;
    }

    return path;
  }

  protected abstract String getFontPath();
}

/*
 * Button that applies a typeface from assets when the vtn_use_custom_font boolean resource is
 * true. It uses the path returned by getFontPath.
 */
package com.jalnelin.app.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.jalnelin.base.v1.R;

public class VtnButton extends Button {
  public VtnButton(Context context) {
    super(context);
    vtnRenderIcon(context);
  }

  public VtnButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    vtnRenderIcon(context);
  }

  public VtnButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    vtnRenderIcon(context);
  }

  private void vtnRenderIcon(Context context) {
    if (context.getResources().getBoolean(R.bool.vtn_use_custom_font)) {
      String p_font = getFontPath(context);
      // A null path leaves the default typeface in place, so subclasses can opt out by returning
      // null.
      if (p_font != null) {
        Typeface tf_Primary = Typeface.createFromAsset(context.getAssets(), p_font);
        this.setTypeface(tf_Primary);
      }
    }
  }

  /**
   * Runs from the constructors, so overrides execute before subclass fields are initialized.
   */
  protected String getFontPath(Context context) {
    return context.getString(R.string.vt_font_primary);
  }
}

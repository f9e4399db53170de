/*
 * Provides a single-line TextView that draws with a typeface loaded from an asset path supplied by
 * a subclass, and whose text size tracks the view's bounds. Every constructor ends in init, which
 * applies the font and forces a single line. It then registers a global-layout listener that,
 * after each layout pass, sets the text size in pixels to the smaller side of the view.
 */
package com.jalnelin.player.view.font;

import com.jalnelin.core.util.AppLog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Single-line TextView drawn with an icon font whose text size follows the view's bounds.
 */
abstract class AwesomeFontTextView extends TextView {

	/**
	 * Font types available to this view.
	 */
	public enum FontType {
		JALNELIN_PLAYER_SDK;

	}

	private TextView textView;

	private FontType fontType = FontType.JALNELIN_PLAYER_SDK;

	protected abstract String getFontPath();

	private String getFontPathByType() {
		switch (fontType) {
			case JALNELIN_PLAYER_SDK:
			default:
				return "fonts/jalnelin_mobile.ttf";
		}
	}

	public AwesomeFontTextView(Context context) {
		super(context);
		init(context);
	}

	public AwesomeFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AwesomeFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {

		this.textView = this;

		// getFontPath runs inside the constructor, before subclass fields are initialized, so
		// overrides must not rely on their own instance state.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), getFontPath());
		setTypeface(tf);

		this.setSingleLine();
		ViewTreeObserver vto = this.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Scale the glyph to the smaller side of the view
				int w = textView.getWidth();
				int h = textView.getHeight();

				// Example: a 120x80 view gets an 80px text size, while an unmeasured 0x0 view gets
				// 0.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(w,h)*1.0f);

				AppLog.log("VtnTextViewAwesomeFont: " + textView.getTag(), "WxH: " + w + "x" + h);
			}
		});

	}
}

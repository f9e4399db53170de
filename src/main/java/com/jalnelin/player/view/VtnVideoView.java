/*
 * Takes the size its parent offers and shrinks one side to fit the ratio. setRatio stores the new
 * ratio and requests a layout, so the change is measured again.
 */
package com.jalnelin.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that keeps the video's aspect ratio (16:9 until told otherwise) inside the space it
 * is given.
 */
public class VtnVideoView extends VideoView {

    private int ratioWidth = 16;
    private int ratioHeight = 9;

    public VtnVideoView(Context context) {
        super(context);
    }

    public VtnVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getRatioWidth() {
        return ratioWidth;
    }

    public int getRatioHeight() {
        return ratioHeight;
    }

    public void setRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    public void setRatio4x3() {
        setRatio(4, 3);
    }

    public void setRatio16x9() {
        setRatio(16, 9);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        // If the space is too wide, the width is cut to fit the height: 1000x400 at 16:9 gives
        // 6400/9 = 711 by 400. Otherwise, or with no height, the height follows the width:
        // 1000x800 gives 1000 by 9000/16 = 562.
        if (width * ratioHeight > height * ratioWidth && height > 0) {
            width = height * ratioWidth / ratioHeight;
        } else {
            height = width * ratioHeight / ratioWidth;
        }
        setMeasuredDimension(width, height);
    }
}

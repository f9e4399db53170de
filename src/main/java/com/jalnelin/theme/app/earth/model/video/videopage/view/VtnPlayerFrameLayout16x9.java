/*
 * Keeps a FrameLayout's height at 9/16 of its width. Every constructor registers a global layout
 * listener, and on each layout pass the listener rewrites the height from the current width, but
 * only while keep-aspect is on and the resources report a non-landscape orientation. In all other
 * cases the layout params are left as they are.
 */
package com.jalnelin.theme.app.earth.model.video.videopage.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelin.lib.VtnLog;

public class VtnPlayerFrameLayout16x9 extends FrameLayout {

    /**
     * Starts true, so the 16:9 height applies until setVtnKeepAspectRatio turns it off.
     */
    private boolean mKeepAspectRatio = true;
    private VtnPlayerFrameLayout16x9 mView;
    private boolean mIsViewInLandscape;
    private ViewGroup.LayoutParams mLayout;
    /**
     * The last applied height and width are recorded so the log line can show them.
     */
    private int mLastHt = 0, mTmpHt = 0;
    private int mLastWt = 0;
    private long mPollMs;

    public VtnPlayerFrameLayout16x9(@NonNull Context context) {
        super(context);
        vtnRenderLayout(context);
    }

    public VtnPlayerFrameLayout16x9(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        vtnRenderLayout(context);
    }

    public VtnPlayerFrameLayout16x9(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        vtnRenderLayout(context);
    }

    public void setVtnKeepAspectRatio(boolean keepAspectRatio) {
        this.mKeepAspectRatio = keepAspectRatio;
    }

    private void vtnRenderLayout(Context context) {
        mView = this;

        // Keep the height at 16:9 of the width while in portrait.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mLayout = mView.getLayoutParams();

                mIsViewInLandscape = false;
                if (mView.getResources() != null
                        && mView.getResources().getConfiguration() != null
                        && mView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mIsViewInLandscape = true;
                }


                if (mKeepAspectRatio == true && mIsViewInLandscape == false) {
                    // Integer division rounds down: a width of 1080 gives 1080 * 9 / 16 = 9720 /
                    // 16 = 607.
                    mTmpHt = (mView.getWidth()) * 9 / 16;
                    // Setting the same height again would request a layout, and so another pass.
                    if (mLayout.height == mTmpHt) { return; }
                    mLayout.height = mTmpHt;
                    mPollMs = System.currentTimeMillis() + 10;
                    mLastHt = mLayout.height;
                    mLastWt = mView.getWidth();

                    // This requests another layout, which runs the listener again; on that pass
                    // the height already matches and the method returns.
                    mView.setLayoutParams(mLayout);

                    VtnLog.logger("VtnFrameLayout16x9: " + mLayout.width + "x" + mLayout.height + ", " + mView.getWidth() + "x" + mView.getHeight() + ", " + mLastWt + "x" + mLastHt);
                }
            }
        });
    }


}

/*
 * Runs a video or audio player page that switches between a fullscreen landscape mode and a
 * portrait mode that shows the page's header, footer, navigation and content holders. One flag,
 * misVtnVideoInFullscreen, drives the whole layout. It is set from the configuration orientation
 * in onCreate, onConfigurationChanged and setupVtnView, or by the player through
 * toggleVtnFullscreen. Hiding or showing the system bars then refreshes every holder's visibility
 * and the aspect container. Player fragments register through the setters and are told whenever
 * the current widget changes.
 */
package com.jalnelin.theme.app.earth.model.video.videopage.v1;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.audio.player.VtnAudioPlayerFragment;
import com.jalnelin.theme.app.earth.model.compositeList.BaseCompositeListActivityImpl;
import com.jalnelin.theme.app.earth.model.video.videopage.callback.VtnVideoPlayerPageCallback;
import com.jalnelin.theme.app.earth.model.video.videopage.player.fragment.VtnVideoPlayerFragment;
import com.jalnelin.theme.app.earth.model.video.videopage.view.VtnPlayerFrameLayout16x9;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;
import com.jalnelin.utils.VtnFullscreenListener;

public class VtnVideoPageActivity_v1 extends BaseCompositeListActivityImpl implements VtnFullscreenListener, VtnVideoPlayerPageCallback {

    /**
     * Used only to post the delayed orientation release in toggleVtnFullscreen.
     */
    private Handler mHandler = new Handler();
    private boolean misVtnVideoInFullscreen;
    /**
     * Stays null until setupVtnView runs, so hideVtnSystemUI and showVtnSystemUI do nothing before
     * then.
     */
    private View mContentView;
    private View mVideoPageContentHld;
    private View mVideoPageTopContentHld;
    private VtnVideoPlayerFragment mVtnVideoPlayerFragment;
    private VtnAudioPlayerFragment mVtnAudioPlayerFragment;

    private VtnPlayerFrameLayout16x9 mVideoAspectContainer;
    private ViewGroup mNonFullscreenContainer;

    protected VtnWidget mVtnCurrentVideoWidget;

    @Override
    protected View getVtnContentView(ViewGroup vtnPageContainer) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.vtn_video_page, vtnPageContainer, false);
        return view;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the views are not found yet, only the flag is set here; the bar and layout updates
        // wait for the call in setupVtnView.
        handleConfigChanges(getResources().getConfiguration());

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleConfigChanges(newConfig);
    }

    /**
     * Any orientation other than landscape or portrait leaves both the flag and the UI unchanged.
     */
    private void handleConfigChanges(Configuration newConfig) {
        VtnLog.d("handleConfigChanges start");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.misVtnVideoInFullscreen = true;
            VtnLog.d("handleConfigChanges: ORIENTATION_LANDSCAPE");
            hideVtnSystemUI();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.misVtnVideoInFullscreen = false;
            VtnLog.d("handleConfigChanges: ORIENTATION_PORTRAIT");
            showVtnSystemUI();
        }
    }

    // This snippet hides the system bars.
    protected void hideVtnSystemUI() {
        if (mContentView != null) {
            // Set the IMMERSIVE flag.
            // Set the content to appear under the system bars so that the content
            // doesn't resize when the system bars hide and show.
            getWindow().getDecorView().setSystemUiVisibility(
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE) : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    )
            );
            updateVtnVideoPageContentUI();
        }
    }

    // This snippet shows the system bars by clearing all the flags.
    private void showVtnSystemUI() {
        if (mContentView != null) {
            // Clearing every flag brings back the status and navigation bars and the normal
            // layout.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            updateVtnVideoPageContentUI();
        }
    }

    @Override
    protected void setupVtnView() {
        super.setupVtnView();

        mContentView = findViewById(R.id.vtn_player_fragment_wrapper);
        mVideoPageContentHld = findViewById(R.id.vtn_video_page_content_hld);
        mVideoPageTopContentHld = findViewById(R.id.vtn_top_tab_bar);
        mNonFullscreenContainer = findViewById(R.id.vtn_player_fragment_container);
        mVideoAspectContainer = findViewById(R.id.vtn_player_aspect_container);
        // Runs again now that the views exist, so the current orientation is applied to them.
        handleConfigChanges(getResources().getConfiguration());
    }

    /**
     * Each view is GONE in fullscreen and VISIBLE otherwise; a null holder is skipped.
     */
    private void updateVtnVideoPageContentUI() {
        View header = getVtnPageHeaderContainer();
        if (header != null) {
            header.setVisibility((misVtnVideoInFullscreen == true) ? View.GONE : View.VISIBLE);
        }
        View footer = getVtnPageFooterContainer();
        if (footer != null) {
            footer.setVisibility((misVtnVideoInFullscreen == true) ? View.GONE : View.VISIBLE);
        }
        View navbar = getVtnPageNavigationView();
        if (navbar != null) {
            navbar.setVisibility((misVtnVideoInFullscreen == true) ? View.GONE : View.VISIBLE);
        }
        if (mVideoPageContentHld != null) {
            mVideoPageContentHld.setVisibility((misVtnVideoInFullscreen == true) ? View.GONE : View.VISIBLE);
        }
        if (mVideoPageTopContentHld != null) {
            mVideoPageTopContentHld.setVisibility((misVtnVideoInFullscreen == true) ? View.GONE : View.VISIBLE);
        }

        if (mVideoAspectContainer != null) {
            // A value of -1 is MATCH_PARENT for both width and height, so in either mode the
            // container fills its parent, and the keep-aspect flag alone decides whether its
            // height is cut to 16:9.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            if (misVtnVideoInFullscreen == true) {
                params = new FrameLayout.LayoutParams(-1, -1);
            }
            // In portrait this turns keep-aspect on, so the container's layout listener sets its
            // height to 9/16 of its width; in fullscreen it is turned off.
            mVideoAspectContainer.setVtnKeepAspectRatio((misVtnVideoInFullscreen == true) ? false : true);
            mVideoAspectContainer.setLayoutParams(params);
        }
    }


    @Override
    public Boolean isVtnVideoInFullscreen() {
        return misVtnVideoInFullscreen;
    }

    @Override
    public void toggleVtnFullscreen(boolean fullscreen) {
        VtnLog.d("toggleVtnFullscreen: " + fullscreen);
        misVtnVideoInFullscreen = fullscreen;
        if (fullscreen) {
            // Requests landscape, so the device rotates to match; the config change that follows
            // reaches handleConfigChanges and sets the same flag value again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            hideVtnSystemUI();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            showVtnSystemUI();
        }

        // Needed when mContentView is still null, because the hide and show calls above skip their
        // own refresh in that case.
        updateVtnVideoPageContentUI();

        // Give the sensor back control of the orientation after a short delay.
        mHandler.removeCallbacksAndMessages(null);
        // After 4000 ms the sensor decides orientation again; a later rotation reaches
        // onConfigurationChanged, which sets fullscreen from the new orientation.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, 4000);
    }

    @Override
    public void hideVtnUiView() {
        // Re-hides the bars only in fullscreen; in portrait the bars stay visible.
        if (misVtnVideoInFullscreen == true) {
            hideVtnSystemUI();
        }
    }

    @Override
    public void showVtnUiView() {

    }

    @Override
    public void setVtnVideoPlayerFragment(VtnVideoPlayerFragment vtnVideoPlayerFragment) {
        mVtnVideoPlayerFragment = vtnVideoPlayerFragment;
    }

    @Override
    public void setVtnAudioPlayerFragment(VtnAudioPlayerFragment vtnAudioPlayerFragment) {
        mVtnAudioPlayerFragment = vtnAudioPlayerFragment;
    }

    @Override
    public VtnWidget getVtnVideoPlayerWidget() {
        return mVtnCurrentVideoWidget;
    }

    @Override
    public void updateVtnCurrentVideoPlayerWidget(VtnWidget vtnWidget) {
        mVtnCurrentVideoWidget = vtnWidget;

        if (mVtnVideoPlayerFragment != null) {
            mVtnVideoPlayerFragment.updateVideoPlayerWidget();
        }

        if (mVtnAudioPlayerFragment != null) {
            mVtnAudioPlayerFragment.updateVideoPlayerWidget();
        }
    }
}

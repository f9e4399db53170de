/*
 * Hosts an embedded video player page whose video comes from widget JSON. On attach it picks up
 * whichever host interfaces the context implements and creates a cast handler that pauses local
 * playback when a cast session starts. View creation wraps the inflated layout, finds and builds
 * the player, wires the back button and the cast route button, then passes each widget through
 * parseWidget. Video-details widgets load a video by key only when the key or user id has changed.
 * onAttach must run before onCreateView, because setupVtnLayout needs the widget provider and the
 * cast handler.
 */
package com.jalnelin.theme.app.earth.model.video.videopage.player.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.VtnVideoInfo;
import com.jalnelin.player.VtnVideoInfoView;
import com.jalnelin.player.VtnVideoPlayer;
import com.jalnelin.player.VtnVideoUiView;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.cast.VtnCastHandler;
import com.jalnelin.theme.app.earth.model.video.videopage.callback.VtnVideoPlayerPageCallback;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetProvider;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnMeta;
import com.jalnelin.utils.VtnUiController;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnVideoPlayerFragment
    extends Fragment
    implements VtnPlayerListener, VtnUiController
{
    /**
     * Its queued callbacks and messages are all cleared in onDestroy before the player is
     * destroyed.
     */
    private Handler mHandler = new Handler();

    private Context   mContext;
    private View      mRootView;
    private View      mHeadNav;
    private View      mBackBtn;
    private MediaRouteButton mMediaRouteButton;

    protected VtnVideoPlayer      mPlayer;
    private   VtnWidgetProvider   mVtnWidgetProvider;
    private   VtnFullscreenListener mVtnFullscreenListener;

    private VtnVideoData         mVtnVideoData;
    private VtnVideoDetailsWidget mVtnVideoDetailsWidget;
    /**
     * Holds videoKey + "||" + user id of the last video loaded, e.g. key "abc" and user "42" give
     * "abc||42"; null makes the next details widget load.
     */
    private String               mLastKnownVideoRequestHash;

    private VtnVideoPlayerPageCallback mVtnVideoPlayerPageCallback;
    private VtnCastHandler             mVtnCastHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if(context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider)context;
        }

        if(context instanceof VtnFullscreenListener) {
           mVtnFullscreenListener = (VtnFullscreenListener)context;
        }

        if(context instanceof VtnVideoPlayerPageCallback) {
           mVtnVideoPlayerPageCallback = (VtnVideoPlayerPageCallback)context;
           mVtnVideoPlayerPageCallback.setVtnVideoPlayerFragment(this);
        }

        // The subclass pauses local playback once casting starts; mPlayer can still be null here
        // if a session starts before the view exists.
        mVtnCastHandler = new VtnCastHandler(context) {
               @Override
               protected void onVtnCastSessionStarted() {
                   super.onVtnCastSessionStarted();
                   if (mPlayer != null) {
                       mPlayer.pause();
                   }
               }
           };
        mVtnCastHandler.onCreate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending handler work is dropped first so nothing queued can reach the player after it is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if(mPlayer != null) {
            mPlayer.destroy();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // If setupVtnLayout returns early, the layout is still shown but mPlayer stays null and
        // the player is never built.
        createVtnFragmentView(inflater, container);
        return mRootView;
    }

    private void createVtnFragmentView(LayoutInflater inflater, ViewGroup container) {
        // The inflated page goes inside a new FrameLayout; attachToRoot is false so the container
        // is not made its parent.
        mRootView = new FrameLayout(getActivity());
        ((FrameLayout) mRootView).addView(
                         inflater.inflate(R.layout.vtn_video_player_page, container, false)
        );
        setupVtnLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupVtnBackButtonForOrientationChanges(newConfig);
    }

    /**
     * The back button is visible only in landscape. In portrait it is INVISIBLE, not GONE, so it
     * keeps its space in the head nav. Every guard returns quietly while the view or activity is
     * missing.
     */
    private void setupVtnBackButtonForOrientationChanges(Configuration newConfig) {
        if (newConfig == null) {
            return;
        }

        if (mRootView == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (mBackBtn != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mBackBtn.setVisibility(View.VISIBLE);
            } else {
                mBackBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Without a widget provider this returns before mPlayer is assigned, and every later
     * null-checked use of the player is skipped.
     */
    private void setupVtnLayout() {
        if(mRootView == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if(mVtnWidgetProvider == null) {
            return;
        }

        // Clearing the hash means a recreated view loads its first video even if the key matches
        // the one loaded before.
        mLastKnownVideoRequestHash = null;
        mPlayer    = (VtnVideoPlayer)mRootView.findViewById(R.id.video_player);
        mHeadNav   = mRootView.findViewById(R.id.vtn_video_player_head_nav_hld);
        mBackBtn   = mHeadNav.findViewById(R.id.vtn_back_btn);
        if(getResources() != null) {
            setupVtnBackButtonForOrientationChanges(getResources().getConfiguration());
        }
        // The player must be built before it is handed to the cast handler and before
        // updateWidgets. Loading a details widget calls pause and loadVideoByKey on it.
        setupListeners();
        mPlayer.setUiController(this);
        mPlayer.setFullscreenListener(mVtnFullscreenListener);
        mPlayer.buildPlayer(getString(R.string.jalnelin_app_key),
                            VtnVideoUiView.PLAYER_EMBEDDED,
                            VtnVideoInfoView.PLAYER_EMBEDDED,
                            this
        );
        mVtnCastHandler.setVideoPlayerForCast(mPlayer);
        mPlayer.setVtnCastMediaListener(mVtnCastHandler);
        updateWidgets();

        //Init Cast
        CastContext.getSharedInstance(getActivity());

        // The shared CastContext fetched just above sets up the Cast framework. CastButtonFactory
        // then binds this button so it lists available cast routes.
        mMediaRouteButton = (MediaRouteButton) mRootView.findViewById(R.id.media_route_button);
        CastButtonFactory.setUpMediaRouteButton(
                          getActivity().getApplicationContext(),
                          mMediaRouteButton);
        CastContext.getSharedInstance(getActivity());
    }

    /**
     * Provider widgets are parsed in array order, then the page callback's player widget. Each
     * later details widget overwrites mVtnVideoData, and null array entries are skipped by
     * parseWidget.
     */
    private void updateWidgets() {
        JSONArray widgets = getWidgets();
        if (widgets != null) {
            for (int i = 0; i < widgets.length(); i++) {
                JSONObject widget = widgets.optJSONObject(i);
                parseWidget(widget);
            }
        }

        VtnLog.trace("mVtnVideoPlayerPageCallback: " + mVtnVideoPlayerPageCallback);
        if(mVtnVideoPlayerPageCallback != null) {
            VtnWidget mVtnWidget = mVtnVideoPlayerPageCallback.getVtnVideoPlayerWidget();
            VtnLog.trace("mVtnWidget: " + mVtnWidget);
            parseWidget(mVtnWidget);
        }
    }

    /**
     * The default reads from mVtnWidgetProvider, which setupVtnLayout has already checked for
     * null.
     */
    protected JSONArray getWidgets() {
        return mVtnWidgetProvider.getWidgets();
    }

    /**
     * Lets the host re-apply its player widget after setup. It needs mPlayer, because details
     * widgets call into it.
     */
    public void updateVideoPlayerWidget() {
        if(mVtnVideoPlayerPageCallback != null) {
           VtnWidget vtnWidget = mVtnVideoPlayerPageCallback.getVtnVideoPlayerWidget();
           parseWidget(vtnWidget);
        }
    }

    private void setupListeners() {
        // The click listener does nothing; finishing happens through the touch-up wrapper.
        // Returning false there leaves the view's normal touch handling in place.
        mBackBtn.setOnClickListener(getDummyOnClickListener());
        mBackBtn.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return false;
            }
        }));
    }

    /**
     * Wraps raw JSON in a VtnWidget; null input from optJSONObject is ignored.
     */
    private void parseWidget(JSONObject widget) {
        if (widget == null) {
            return;
        }
        VtnWidget vtnWidget = new VtnWidget(widget);
        parseWidget(vtnWidget);
    }

    private void parseWidget(VtnWidget vtnWidget) {
        if (vtnWidget == null) {
            return;
        }
        // The three details types share one handler; any other type is only logged.
        switch (vtnWidget.getType()) {
            case "VideoDetails":
            case "LiveVideoDetails":
            case "RadioDetails":
                setupVideoDetailsWidget(vtnWidget);
                break;
            default:
                VtnLog.trace("UNSUPPORTED WIDGET: " + vtnWidget.getType());
                break;
        }
    }

    /**
     * Pauses first, then loads only when the key-user pair differs from the last one. For example,
     * a repeated "abc||42" keeps the current video and its position, while a new user id reloads
     * the same key.
     */
    private void setupVideoDetailsWidget(VtnWidget vtnWidget) {
        mVtnVideoDetailsWidget = vtnWidget.getVtnVideoDetailsWidget();
        mVtnVideoData          = mVtnVideoDetailsWidget.getVtnVideoDataObj();
        String videoKey        = mVtnVideoData.getVideoKey();
        VtnLog.trace("video key: " + videoKey);

        // A fresh profile is read on each call, so a change of user id since the last load
        // triggers a reload.
        VtnUserProfile mVtnUserProfile = new VtnUserProfile(mContext);
        String video_request_hash = videoKey + "||" + mVtnUserProfile.getUserId();
        VtnMeta vtn_app_user_meta = new VtnMeta();
                vtn_app_user_meta.meta("user_id", mVtnUserProfile.getUserId());
        mPlayer.pause();
        mPlayer.addUserParams(vtn_app_user_meta);

        if ((video_request_hash != null) &&
            !video_request_hash.equals(mLastKnownVideoRequestHash)) {
            mLastKnownVideoRequestHash = video_request_hash;
            mPlayer.loadVideoByKey(videoKey);
        }

        // A freshly loaded video is paused again while a cast session is connected, so it doesn't
        // play locally during casting.
        if(mVtnCastHandler != null &&
           mVtnCastHandler.isConnected()) {
           mPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        // The cast handler is notified before super.onResume, and the player resumes after it.
        if(mVtnCastHandler != null) {
            mVtnCastHandler.onResume();
        }
        super.onResume();
        if (mPlayer != null) {
            mPlayer.onResume();
        }
    }

    @Override
    public void onPause() {
        // The order mirrors onResume: cast handler first, then super, then the player.
        if(mVtnCastHandler != null) {
            mVtnCastHandler.onPause();
        }
        super.onPause();
        if (mPlayer != null) {
            mPlayer.onPause();
        }
    }

    @Override
    public void onVtnVideoReady(VtnVideoInfo mVtnVideoInfo) {
        if (mPlayer != null) {
            if(mVtnCastHandler != null &&
               mVtnCastHandler.isConnected()) {
               mPlayer.pause();
            }
        }
    }

    @Override
    public void onVtnVideoEvent(String vtnVideoPlayerEvent) {
    }

    @Override
    public void onVtnVideoPlaybackCompleted() {
    }

    /**
     * The head nav shows and hides with the player controls, and the same call is passed on to the
     * host page.
     */
    @Override
    public void showVtnUiView() {
        mHeadNav.setVisibility(View.VISIBLE);
        if (mVtnVideoPlayerPageCallback != null) {
            mVtnVideoPlayerPageCallback.showVtnUiView();
        }
    }

    @Override
    public void hideVtnUiView() {
        // GONE also removes the head nav's layout space while the controls are hidden.
        mHeadNav.setVisibility(View.GONE);
        if (mVtnVideoPlayerPageCallback != null) {
            mVtnVideoPlayerPageCallback.hideVtnUiView();
        }
    }

    /**
     * Calls l only for ACTION_UP inside the view's bounds. Lifting a finger after dragging off the
     * button returns false without calling l, and every other action also returns false.
     */
    private View.OnTouchListener getTouchUpListener(View.OnTouchListener l) {
        View.OnTouchListener touchUpListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event == null) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        return VtnUtils.isTouchInside(v, event) && l.onTouch(v, event);
                    default:
                        return false;
                }
            }
        };
        return touchUpListener;
    }

    /**
     * An empty listener; setting it makes the view clickable so it keeps receiving touch events.
     */
    private View.OnClickListener getDummyOnClickListener() {
        View.OnClickListener dummyOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        return dummyOnClickListener;
    }
}

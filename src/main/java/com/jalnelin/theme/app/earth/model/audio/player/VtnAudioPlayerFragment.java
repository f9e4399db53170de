/*
 * Hosts an audio player that plays whatever video-details widget the host activity supplies. On
 * attach, a host implementing VtnVideoPlayerPageCallback is kept and given this fragment. The view
 * is then created, and the player inside it is built with the app key. The host later calls
 * updateVideoPlayerWidget, which takes the current widget and, for detail-type widgets only, loads
 * the item when its key or the user changes. onStart and onStop are passed to the player once it
 * exists.
 */
package com.jalnelin.theme.app.earth.model.audio.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.jalnelin.audio.VtnAudioPlayer;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.earth.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.earth.model.video.videopage.callback.VtnVideoPlayerPageCallback;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetProvider;
import com.jalnelin.utils.VtnMeta;

public class VtnAudioPlayerFragment extends Fragment {

    private Handler mHandler = new Handler();

    private Context mContext = null;

    private View mRootView = null;

    private VtnAudioPlayer mPlayer = null;
    /**
     * Holds "videoKey||userId" from the last load. It is reset to null whenever the layout is set
     * up, so a freshly built player always loads its first item.
     */
    private String mLastKnownVideoRequestHash = null;

    private VtnVideoData mVtnVideoData = null;
    private VtnVideoDetailsWidget mVtnVideoDetailsWidget = null;

    private VtnVideoPlayerPageCallback mVtnVideoPlayerPageCallback = null;

    public VtnAudioPlayerFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if(mContext instanceof VtnWidgetProvider) { }
        if(mContext instanceof VtnCardClickHandler) { }
        if(mContext instanceof VtnAppPageMetaDataProvider) { }
        // Only a host implementing this callback can feed widgets in. Otherwise the field stays
        // null and updateVideoPlayerWidget does nothing.
        if(mContext instanceof VtnVideoPlayerPageCallback) {
            mVtnVideoPlayerPageCallback = (VtnVideoPlayerPageCallback )mContext;
            mVtnVideoPlayerPageCallback.setVtnAudioPlayerFragment(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createVtnFragmentView(inflater, container);
        return mRootView;
    }

    private void createVtnFragmentView(LayoutInflater inflater, ViewGroup container) {
        // The inflated page is wrapped in a new FrameLayout, which becomes the fragment's root
        // view.
        FrameLayout root = new FrameLayout(getActivity());
        mRootView = root;

        root.addView(inflater.inflate(R.layout.vtn_audio_player_page, container, false));

        setupVtnLayout();
    }

    private void setupVtnLayout() {
        if(mRootView == null) return;
        if(getActivity() == null) return;

        mLastKnownVideoRequestHash = null;
        mPlayer = mRootView.findViewById(R.id.audio_player);
        // updateVideoPlayerWidget depends on mPlayer being set here, so the host should call it
        // only after the view has been created.
        mPlayer.buildPlayer(getString(R.string.jalnelin_app_key));
    }

    /**
     * Does nothing without a host callback, and parseWidget ignores a null widget.
     */
    public void updateVideoPlayerWidget() {
        if(mVtnVideoPlayerPageCallback != null) {
            VtnWidget vtnWidget = mVtnVideoPlayerPageCallback.getVtnVideoPlayerWidget();
            parseWidget(vtnWidget);
        }
    }

    private void parseWidget(VtnWidget vtnWidget) {
        if(vtnWidget == null) {
            return;
        }

        // VideoDetails, LiveVideoDetails and RadioDetails share one path. Any other type is only
        // logged, and the player is left untouched.
        switch (vtnWidget.getType()) {
            case "VideoDetails":
            case "LiveVideoDetails":
            case "RadioDetails":
                setupVideoDetailsWidget(vtnWidget);
                break;
            default:
                VtnLog.trace("UNSUPPORTED WIDGET: " +vtnWidget.getType());
                break;
        }
    }

    private void setupVideoDetailsWidget(VtnWidget vtnWidget) {
        mVtnVideoDetailsWidget = vtnWidget.getVtnVideoDetailsWidget();
        mVtnVideoData = mVtnVideoDetailsWidget.getVtnVideoDataObj();
        String videoKey = mVtnVideoData.getVideoKey();
        VtnLog.trace("video key: " + videoKey);

        VtnUserProfile mUserProfile = new VtnUserProfile(mContext);

        // Example: key "abc" with user id "42" gives "abc||42". If a later call has the same pair,
        // it matches mLastKnownVideoRequestHash and the reload is skipped.
        String videoRequestHash = videoKey + "||" + mUserProfile.getUserId();

        VtnMeta mVideoParam = new VtnMeta();
        mVideoParam.meta("user_id", mUserProfile.getUserId());

        // User params are refreshed on every call. Only a new video or user pauses the player and
        // reloads, so the same one keeps playing.
        mPlayer.addUserParams(mVideoParam);
        if(videoRequestHash == null || videoRequestHash.equals(mLastKnownVideoRequestHash)) return;

        // Pausing stops the current item before the new key loads. The hash is recorded before
        // loading, so a repeated update does not load again.
        mPlayer.pause();
        mLastKnownVideoRequestHash = videoRequestHash;
        mPlayer.loadVideoByKey(videoKey);
    }

    @Override
    public void onStart() {
        super.onStart();
        // mPlayer stays null until setupVtnLayout runs, so lifecycle calls that arrive before the
        // view exists are skipped.
        if(mPlayer != null) {
            mPlayer.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mPlayer != null) {
            mPlayer.onStop();
        }
    }
}

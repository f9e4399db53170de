/*
 * Shows the splash screen, optionally plays a bundled video, and works out which screen to open
 * next. onCreate picks the request URL, then fetchConfig, fetchRoutingData and handleRouterModel
 * run in that order, the first two retrying through the shared mHandler when there is no network
 * or no config. The resulting intent is stored in mTargetIntent and launched by
 * executeSplashTarget. That method is reached from handleSplashTarget or from the video callbacks,
 * so the screen leaves only once both the target and, when required, the video are done.
 */
package com.jalnelin.theme.app.earth.model.splash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.VideoView;

import com.jalnelin.base.mobile.model.fcm.lib.VtnFcmUtils;
import com.jalnelin.base.v2.api.beacon.VtnApiBeaconAppDetails;
import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.fcm.VtnFcmData;
import com.jalnelin.base.v2.serverconfig.VtnServerConfig;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.home.BaseHomeActivityImpl;
import com.jalnelin.theme.app.earth.model.router.VtnRouter;
import com.jalnelin.theme.app.earth.topnode.activity.VtnBaseAppCompatActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public abstract class BaseSplashActivityImpl extends VtnBaseAppCompatActivity {

    private Context mContext;
    /**
     * One handler holds every delayed retry and the prefetch timeout; each post clears it first,
     * so only the latest pending task survives.
     */
    private Handler mHandler= new Handler();
    private String mReqUrl;
    private Intent mTargetIntent;
    /**
     * Set once the HOME prefetch path has moved on, so whichever of the prefetch callback and the
     * timeout runs second does nothing.
     */
    private boolean mIsPrefetchHandled;


    private View mVideoHolder;
    private VideoView mPlayer;
    /**
     * True only when resources require the video to finish first; the completed flag is set by
     * completion, by error or by onPause.
     */
    private boolean mWaitForVideoPlaybackComplete = false;
    private boolean mSplashVideoPlaybackCompleted = false;

    private VtnFcmData mVtnFcmData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext= this;

        VtnLog.trace("SPLASH_ACTIVITY","APP_VERSION: " +getString(R.string.vtn_app_version));
        VtnLog.trace("FCM TOKEN",new VtnUserProfile(mContext).getPushNotificationToken());

        VtnFcmUtils mVtnFcmUtils= new VtnFcmUtils(this);
        mVtnFcmUtils.checkForPushNotificationTokenUpdate();

        setContentView(R.layout.vtn_splash_screen);

        mVideoHolder= findViewById(R.id.vtn_splash_video_hld);
        mPlayer= findViewById(R.id.vtn_splash_video);

        // Default request URL, which may be replaced below by an http deep link and then by an
        // internal push URL, the last one winning.
        mReqUrl= VtnServerConfig.getHomePageURL(mContext);

        Intent intent = getIntent();
        if(intent!=null) {
            String action = intent.getAction();
            Uri data = intent.getData();
            VtnLog.trace("SPLASH_ACTIVITY","action: " +action);
            VtnLog.trace("SPLASH_ACTIVITY","data: " +data);

            if(data!=null) {
                String dataStr= String.valueOf(data);
                // The check is case-insensitive, so an uppercase "HTTPS" link is also accepted.
                if(dataStr!=null && dataStr.toLowerCase().startsWith("http")) {
                    mReqUrl = dataStr;
                }
            }

            mVtnFcmData= new VtnFcmData(this,intent);
            if(mVtnFcmData.isValid()){
                VtnLog.trace("SPLASH_ACTIVITY","getUrl: " +mVtnFcmData.getUrl());
                VtnLog.trace("SPLASH_ACTIVITY","getUrlType: " +mVtnFcmData.getUrlType());
                VtnLog.trace("SPLASH_ACTIVITY","isInternalURL: " +mVtnFcmData.isInternalURL());
                VtnLog.trace("SPLASH_ACTIVITY","getTitle: " +mVtnFcmData.getTitle());
                VtnLog.trace("SPLASH_ACTIVITY","getMessage: " +mVtnFcmData.getMessage());

                if(mVtnFcmData.isInternalURL()) {
                    mReqUrl= mVtnFcmData.getUrl();
                }
            }
        }

        VtnUserProfile mVtnUserProfile= new VtnUserProfile(this);
        // A positive guest id means the device is already known; otherwise the config is fetched
        // only after the device id has been prepared.
        if(mVtnUserProfile.getGuestId()>0) {
            fetchConfig();
        } else {
            // wait for the device id before fetching the config
            mVtnUserProfile.prepareDeviceId(new Runnable() {
                @Override
                public void run() {
                    fetchConfig();
                }
            });
        }

        printHashKey(this);

        checkAndPlayVideo();
    }
    /**
     * Logs a Base64 SHA digest of each signing certificate; any failure is only logged and never
     * stops the splash.
     */
    private void printHashKey(Context pContext) {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                VtnLog.trace("SPLASH_ACTIVITY", "FB Hash Key: "+ new String(android.util.Base64.encode(md.digest(), android.util.Base64.DEFAULT)));
            }
        } catch (NoSuchAlgorithmException e) {
            VtnLog.e("SPLASH_ACTIVITY","printHashKey(): "+e.getMessage());
        } catch (Exception e) {
            VtnLog.e("SPLASH_ACTIVITY","printHashKey(): "+e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending retries and the prefetch timeout so none of them runs after the activity
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen counts as the video having finished, so a target that arrives later
        // is launched at once instead of waiting.
        mSplashVideoPlaybackCompleted= true;
    }

    private void fetchConfig() {
        // Without a network it retries every 2000 ms; clearing the handler first keeps at most one
        // retry queued.
        if(!VtnUtils.isNetworkAvailable(this)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchConfig();
                }
            }, 2000);
            return;
        }

        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig config) {
                String mRoutingApiURL= VtnServerConfig.getRoutingApiURL(mContext);
                // A null routing URL means no config was obtained, so the routing call cannot be
                // made yet.
                if(mRoutingApiURL==null) {
                    VtnLog.trace("SPLASH_ACTIVITY","NO CACHE CONFIG AVAILABLE. RETRYING NOW...");
                    // Didn't fetch config, no option but to retry
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchConfig();
                        }
                    }, 2000);
                } else {
                    fetchRoutingData();
                }
            }
        });
    }

    private void fetchRoutingData() {
        if(!VtnUtils.isNetworkAvailable(this)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchRoutingData();
                }
            }, 2000);
            return;
        }

        GetRoutingHandle handle= new GetRoutingHandle(mContext) {
            @Override
            protected void onResult(JSONObject apiResp) {
                // The router is told which URL produced this response before it builds the intent.
                VtnRouter mBase= new VtnRouter(apiResp);
                mBase.setRouteSourceUrl(mReqUrl);
                handleRouterModel(mBase);
            }

            @Override
            protected void onError() {
                delayedRetry(mHandler);
            }
        };
        handle.setURL(mReqUrl);
        handle.fetch();
    }

    private void handleRouterModel(VtnRouter model) {

        VtnApiBeaconAppDetails mVtnApiBeaconAppDetails= new VtnApiBeaconAppDetails(this);
        mVtnApiBeaconAppDetails.fetch(VtnBaseApiConfig.getNotificationTrackURL(mContext));

        final Intent mLocalTargetIntent= model.getIntentToLoad(mContext);
        // For the home screen, home data is prefetched before leaving; e.g. if the prefetch calls
        // back after 3 s, that run sets the target and clears the handler, cancelling the 10 s
        // timeout, and if it never calls back, the timeout runs instead.
        if("HOME".equals(model.getIntentName())) {
            VtnLog.trace("PREFETCH","Requested");
            mIsPrefetchHandled= false;
            Runnable mRunOnTimeout= new Runnable() {
                @Override
                public void run() {
                    if(!mIsPrefetchHandled) {
                        mTargetIntent = mLocalTargetIntent;
                        mHandler.removeCallbacksAndMessages(null);
                        VtnLog.trace("PREFETCH","Data Ready");
                        mIsPrefetchHandled= true;
                        handleSplashTarget();
                    } else {
                        VtnLog.trace("PREFETCH","Duplicate trigger");
                    }
                }
            };
            // continue once the home data is prefetched, or after the timeout
            BaseHomeActivityImpl.prefetchVtnHomeData(mContext, mLocalTargetIntent,mRunOnTimeout);
            // Clears earlier retries before queuing the 10000 ms timeout.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mRunOnTimeout,10000);
        } else {
            mTargetIntent= mLocalTargetIntent;
            handleSplashTarget();
        }
    }

    private void handleSplashTarget() {
        // If the video must finish and has not yet, nothing happens here; the completion or error
        // callback later calls executeSplashTarget.
        if(mWaitForVideoPlaybackComplete) {
            if(mSplashVideoPlaybackCompleted) {
                executeSplashTarget();
            }
        } else {
            executeSplashTarget();
        }
    }

    private void executeSplashTarget() {
        // Nothing happens until a target is known, so a video that finishes before routing is done
        // does no harm.
        if(mTargetIntent!=null) {
            startActivity(mTargetIntent);
            // open the external url of a push notification
            if(mVtnFcmData!=null && mVtnFcmData.isValid() && !mVtnFcmData.isInternalURL()) {
                Intent mExternalIntent = mVtnFcmData.getExternalUrlIntent();
                if (mExternalIntent != null) {
                    startActivity(mExternalIntent);
                }
            }
            // Finishing takes the splash off the back stack, so Back does not return to it.
            finish();
        }
    }

    /**
     * Marks the video done, then launches at once if the target is already known.
     */
    private void onVtnSplashScreenVideoPlaybackCompleted() {
        mSplashVideoPlaybackCompleted= true;
        executeSplashTarget();
    }

    private void checkAndPlayVideo() {
        if(getResources().getBoolean(R.bool.vtn_splash_video_player)) {
            mVideoHolder.setVisibility(View.VISIBLE);
            // Without this flag the target is launched as soon as routing finishes, even
            // mid-video.
            if(getResources().getBoolean(R.bool.vtn_splash_video_wait_for_complete)) {
                mWaitForVideoPlaybackComplete= true;
            }

            // Builds an android.resource URI from the raw resource id so VideoView plays the
            // bundled asset.
            String videoUri= "android.resource://" + getPackageName() + "/" +R.raw.splash_video_asset;
            mPlayer.setOnCompletionListener(getVtnVideoCompletionListener());
            mPlayer.setOnErrorListener(getVtnVideoErrorListener());
            mPlayer.setVideoURI(Uri.parse(videoUri));
            mPlayer.start();
        } else {
            mVideoHolder.setVisibility(View.INVISIBLE);
        }
    }

    private MediaPlayer.OnErrorListener getVtnVideoErrorListener() {

        return new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onVtnSplashScreenVideoPlaybackCompleted();
                // Returning true marks the error as handled, so the completion listener is not
                // also called; a failed video is treated as finished so the splash does not hang.
                return true;
            }
        };
    }

    private MediaPlayer.OnCompletionListener getVtnVideoCompletionListener() {

        return new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // With looping enabled the video restarts, but each pass still counts as finished
                // and tries to launch the target.
                if(getResources().getBoolean(R.bool.vtn_splash_video_loop)) {
                    mPlayer.seekTo(0);
                    mPlayer.start();
                }
                onVtnSplashScreenVideoPlaybackCompleted();
            }
        };
    }
}

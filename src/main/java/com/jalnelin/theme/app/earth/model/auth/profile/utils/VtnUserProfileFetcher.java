/*
 * Fetches the user's profile and hands it to a callback. getUserProfileData stores the callback
 * and starts fetchUserProfileData, which sends a VtnApiChangePassword request to
 * VtnBaseApiConfig.getProfileURL. While the network is down or the request fails, it retries every
 * 4000 ms through one shared Handler, clearing any pending retry first so that only one is queued.
 * A result is read as page data, and its widgets are scanned for a "UserProfile" widget whose
 * "user" object becomes the VtnUserData passed to the callback.
 */
package com.jalnelin.theme.app.earth.model.auth.profile.utils;

import android.content.Context;
import android.os.Handler;

import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.page.VtnBasePageData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.api.auth.profile.password.VtnApiChangePassword;
import com.jalnelin.theme.app.earth.model.auth.profile.utils.callback.VtnUserProfileFetcherCallback;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnUserProfileFetcher {

    protected Context        mContext;
    /**
     * Handler() binds to the looper of the thread that builds the fetcher, so that thread needs a
     * Looper, and retries and request starts run on it.
     */
    private Handler          mHandler = new Handler();
    private VtnUserProfileFetcherCallback mVtnUserProfileFetcherCallback;

    public VtnUserProfileFetcher(Context context) {
        mContext = context;
    }

    /**
     * Each call replaces the stored callback, so only the latest caller is told about the result.
     */
    public void getUserProfileData(VtnUserProfileFetcherCallback mVtnUserProfileFetcherCallback) {
        this.mVtnUserProfileFetcherCallback = mVtnUserProfileFetcherCallback;

        fetchUserProfileData();
    }

    private void fetchUserProfileData() {
        // Without network, retry later instead of calling the API
        if ( !VtnUtils.isNetworkAvailable(mContext) ) {
            // Clears any queued retry before posting a new one, so repeated offline checks never
            // stack up timers.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ( mContext == null ) {
                        return;
                    }
                    fetchUserProfileData();
                }
            }, 4000L);
            return;
        }

        // A live request is about to start, so any pending offline retry is dropped.
        mHandler.removeCallbacksAndMessages(null);

        VtnApiChangePassword mVtnApiChangePassword = new VtnApiChangePassword(mContext){

            @Override
            protected void onResult(JSONObject jsonObject) {

                if ( mContext == null ) {
                    return;
                }

                handleOnProfileFormResponse(jsonObject);

            }

            @Override
            protected void onError() {

                // On failure the request is sent again after 4000 ms, and this keeps repeating
                // until a result arrives.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ( mContext == null ) {
                            return;
                        }
                        fetchUserProfileData();
                    }
                }, 4000L);

            }

        };
        mVtnApiChangePassword.fetch(VtnBaseApiConfig.getProfileURL(mContext));
    }

    /**
     * Any missing level (the JSON, "response" or its widgets) ends parsing silently, with no
     * callback and no retry.
     */
    private void handleOnProfileFormResponse(JSONObject jsonObject) {

        if ( mContext == null ) {
            return;
        }

        if( jsonObject == null ) {
            return;
        }

        JSONObject response = jsonObject.optJSONObject("response");

        if ( response == null ) {
            return;
        }

        VtnUserData mVtnUserData = null;
        VtnBasePageData mVtnPageData = new VtnPageData(response);
        JSONArray widgets = mVtnPageData.getWidgets();

        if ( widgets == null ) {
            return;
        }

        // Every widget is scanned, so if several are "UserProfile" widgets, the last one's user
        // wins.
        for(int i = 0; i < widgets.length(); i++) {
            JSONObject widgetObj = widgets.optJSONObject(i);
            if ( widgetObj == null ) {
                continue;
            }
            VtnBaseWidget vtnWidget = new VtnWidget(widgetObj);

            String widgetType = vtnWidget.getType();

            if ("UserProfile".equals(widgetType)) {

                JSONObject dataObject = vtnWidget.getData();
                JSONObject userObject = dataObject.optJSONObject("user");

                mVtnUserData = new VtnUserData(userObject);

            }

        }

        // The callback fires only when a "UserProfile" widget was found; otherwise the caller
        // hears nothing.
        if ( mVtnUserData != null ) {
            if ( mVtnUserProfileFetcherCallback != null ) {
                mVtnUserProfileFetcherCallback.OnUserProfileData(mVtnUserData);
            }
        }

    }

}

/*
 * Activity that shows a pre-loader, loads its page data from the route carried in its launching
 * intent, then switches to the control-screen layout. The loaded page data and its widget array
 * are exposed through the provider interfaces; before loading finishes, both getters return null.
 * A navigation request either routes directly or resolves a URL through a routing request, after
 * which the matching activity is started and this one finished. Offline checks and failed requests
 * retry through one shared handler, and the callbacks stop once onDestroy has cleared mContext.
 */
package com.jalnelin.theme.app.earth.model.controlscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.base.v2.api.routing.VtnBaseRouter;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.earth.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.earth.model.router.VtnRouter;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetListener;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetProvider;
import com.jalnelin.theme.app.earth.topnode.activity.VtnBaseAppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseControlScreenActivityImpl extends VtnBaseAppCompatActivity implements VtnWidgetProvider, VtnPageDataProvider, VtnNavUrlHandler {

    protected String TAG = BaseControlScreenActivityImpl.class.getSimpleName();

    /**
     * Cleared in onDestroy; the async callbacks check it so they stop work once the activity is
     * gone.
     */
    protected Context mContext;
    protected Activity mActivity;
    protected AppCompatActivity mAppCompatActivity;

    private VtnPageData mVtnPageData;
    private JSONArray mWidgets;

    private View mPageLoaderView;

    /**
     * Shared by all delayed retries; clearing it cancels whichever retry is pending.
     */
    protected final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mContext = this;
        mActivity = this;
        mAppCompatActivity = this;
        // The pre-loader layout stays until page data arrives, then setupVtnView replaces it.
        setupVtnPreLoader();
        fetchAuthPageData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mContext = null;
        mActivity = null;
        // Removes pending retries so no fetch restarts after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void setupVtnPreLoader() {
        setContentView(R.layout.vtn_activity_pre_loader_page);
    }

    /**
     * While offline it rechecks every 4000 ms. Once online it loads the API config, builds a
     * router from the launching intent, and requests the router's API URL, setting the intent's
     * source URL on the request. An error repeats the whole sequence after 4000 ms.
     */
    protected void fetchAuthPageData() {

        if (!VtnUtils.isNetworkAvailable(mContext)) {

            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(mContext == null) {
                        return;
                    }

                    fetchAuthPageData();
                }
            }, 4000);
            return;
        }

        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {

            @Override
            public void onConfig(VtnBaseApiConfig mVtnBaseApiConfig) {

                if(BaseControlScreenActivityImpl.this.mContext == null) {
                    return;
                }

                final VtnBaseRouter aVtnRouter = new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(BaseControlScreenActivityImpl.this.mActivity));
                VtnLog.trace(BaseControlScreenActivityImpl.this.TAG, "ROUTE PAGE: " + aVtnRouter.getApiUrl());
                // Without an API URL there is nothing to load, and the pre-loader stays on screen.
                if(aVtnRouter.getApiUrl() == null) {
                    return;
                }

                GetPageData mGetPageData = new GetPageData(BaseControlScreenActivityImpl.this.mContext) {
                    @Override
                    protected void onResult(JSONObject mResponse) {

                        if (BaseControlScreenActivityImpl.this.mContext == null) {
                            return;
                        }

                        loadAuthPageWidget(mResponse);
                        // The layout switches even when the response carried no page data, in
                        // which case the getters keep returning null.
                        setupVtnView();
                    }

                    @Override
                    protected void onError() {
                        BaseControlScreenActivityImpl.this.mHandler.removeCallbacksAndMessages(null);
                        BaseControlScreenActivityImpl.this.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if(BaseControlScreenActivityImpl.this.mContext == null) {
                                    return;
                                }

                                fetchAuthPageData();
                            }
                        }, 4000);
                    }
                };

                mGetPageData.setURL(VtnRouter.getRouteSourceUrlFromActivityIntent(BaseControlScreenActivityImpl.this.mActivity));
                mGetPageData.fetch(aVtnRouter.getApiUrl());
            }
        });
    }

    /**
     * Reads the payload under the "response" key and stores both the page data and its widget
     * array; a null response or a missing key leaves the earlier values in place.
     */
    protected void loadAuthPageWidget(JSONObject response) {

        if (mContext == null) {
            return;
        }

        if (response == null) {
            return;
        }

        JSONObject mResponse = response.optJSONObject("response");
        if (mResponse == null) {
            return;
        }

        mVtnPageData = new VtnPageData(mResponse);
        setWidgets(mVtnPageData.getWidgets());
    }

    @Override
    public VtnPageData getPageData() {
        return mVtnPageData;
    }

    protected void setWidgets(JSONArray widgets) {
        mWidgets = widgets;
    }

    @Override
    public JSONArray getWidgets() {
        return mWidgets;
    }

    @Override
    public void addVtnWidgetListener(VtnWidgetListener vtnWidgetListener) {
    }

    @Override
    public void removeVtnWidgetListener(VtnWidgetListener vtnWidgetListener) {
    }

    /**
     * Replaces the pre-loader with the control-screen layout and looks up its loader view.
     */
    private void setupVtnView() {

        if (mContext == null) {
            return;
        }

        setContentView(R.layout.vtn_control_screen_activity_page);
        mPageLoaderView = findViewById(R.id.vtn_page_loader);
    }

    /**
     * mPageLoaderView is assigned only in setupVtnView, so these two methods need that layout to
     * be in place.
     */
    private void showLoaderView() {
        mPageLoaderView.setVisibility(View.VISIBLE);
    }

    private void hideLoaderView() {
        mPageLoaderView.setVisibility(View.GONE);
    }

    // Url Handling

    @Override
    public void triggerNavUrl(Object navUrl) {

        // Takes a VtnNodeUrl or any other object in text form; a node URL that has a route goes to
        // VtnRouter at once, and any other URL is resolved through fetchRoutingData.
        if (navUrl == null) {
            return;
        }

        String mNavURL = null;
        if (navUrl instanceof VtnNodeUrl) {

            VtnNodeUrl mVtnNodeUrl = (VtnNodeUrl) navUrl;
            if (mVtnNodeUrl.hasRoute()) {
                VtnRouter.routeNavUrl(this, mVtnNodeUrl);
                return;
            }
            mNavURL = mVtnNodeUrl.getNavURL();
        } else {
            // For other objects the text form is used; a String passes through as itself.
            mNavURL = String.valueOf(navUrl);
        }

        if (mNavURL == null) {
            return;
        }

        if ("".equals(mNavURL)) {
            return;
        }

        // Also rejects the literal text "null" in any letter case, such as "Null".
        if ("null".equalsIgnoreCase(mNavURL)) {
            return;
        }

        // Any pending retry is dropped before the loader is shown and routing starts.
        mHandler.removeCallbacksAndMessages(null);
        showLoaderView();
        fetchRoutingData(mNavURL);
    }

    /**
     * While offline it rechecks every 2000 ms with no mContext check; a queued check is cancelled
     * by the handler clear in onDestroy. On a failed request it passes the shared handler to
     * delayedRetry.
     */
    private void fetchRoutingData(String mNavURL) {

        if (!VtnUtils.isNetworkAvailable(mContext)) {

            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchRoutingData(mNavURL);
                }
            }, 2000);

            return;
        }

        GetRoutingHandle mGetRoutingHandle = new GetRoutingHandle(mContext) {
            @Override
            protected void onResult(JSONObject mResponse) {

                if (BaseControlScreenActivityImpl.this.mContext == null) {
                    return;
                }
                hideLoaderView();
                // The response becomes a router tagged with the requested URL as its source before
                // an activity is chosen.
                VtnRouter mVtnRouter = new VtnRouter(mResponse);
                mVtnRouter.setRouteSourceUrl(mNavURL);
                handleRouterModel(mVtnRouter);
            }

            @Override
            protected void onError() {
                delayedRetry(BaseControlScreenActivityImpl.this.mHandler);
            }
        };

        mGetRoutingHandle.setURL(mNavURL);
        mGetRoutingHandle.fetch();
    }

    /**
     * Starts the router's intent and finishes this activity so that it leaves the back stack; with
     * no intent, the user stays here with the loader hidden.
     */
    private void handleRouterModel(VtnRouter mVtnRouter) {

        Intent mIntentToLoad = mVtnRouter.getIntentToLoad(BaseControlScreenActivityImpl.this.mContext);
        if (mIntentToLoad != null) {
            startActivity(mIntentToLoad);
            finish();
        } else {
            hideLoaderView();
        }
    }
}

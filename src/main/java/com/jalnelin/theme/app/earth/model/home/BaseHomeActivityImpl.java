/*
 * Base for home screen activities that picks its header from configuration and can open with page
 * data fetched before launch. prefetchVtnHomeData resolves the route from an intent, fetches its
 * page JSON and stores it in a static slot. It runs the callback on every early exit and from both
 * fetch outcomes. fetchPageData then uses that stored response once instead of fetching, and
 * otherwise defers to the parent.
 */
package com.jalnelin.theme.app.earth.model.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.api.routing.VtnBaseRouter;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.config.VtnAppBaseApiConfig;
import com.jalnelin.theme.app.earth.model.compositeList.BaseCompositeListActivityImpl;
import com.jalnelin.theme.app.earth.model.router.VtnRouter;

import org.json.JSONObject;

public abstract class BaseHomeActivityImpl extends BaseCompositeListActivityImpl {

    /**
     * Static, so it is shared by every instance and holds at most one response; it is nulled after
     * first use so the next home page fetches fresh data.
     */
    private static JSONObject __PREFETCH_HOME_DATA = null;

    @Override
    protected View getVtnHeaderView(ViewGroup vtnContainer) {
        // A configured value of 2 selects the hidden header layout; any other value falls through
        // to the parent's header.
        int layout_type_id   = VtnAppBaseApiConfig.layoutHomeHeader(this);
        switch (layout_type_id) {
            case 2: {
                return getLayoutInflater().inflate(R.layout.vtn_app_header_hidden, vtnContainer, false);
            }
        }

        return super.getVtnHeaderView(vtnContainer);
    }

    @Override
    protected boolean isVtnNavigationBarDisabled() {
        int layout_type_id   = VtnAppBaseApiConfig.layoutHomeHeader(this);
        // Passes the same configured header id to the parent overload that decides whether the
        // navigation bar is disabled.
        return super.isVtnNavigationBarDisabled(layout_type_id);
    }

    protected void fetchPageData() {
        // Consumes the prefetched response exactly once; clearing it afterwards keeps a later
        // screen from reusing stale data.
        if (__PREFETCH_HOME_DATA != null) {
            handlePageDataResponse(__PREFETCH_HOME_DATA);
            __PREFETCH_HOME_DATA = null;
        } else {
            super.fetchPageData();
        }
    }

    /**
     * Without a callback nothing happens at all, not even the fetch, since the callback is how the
     * caller learns prefetch is done.
     */
    public static void prefetchVtnHomeData(Context context, Intent intent, Runnable mCallback) {
        if (mCallback == null) {
            return;
        }

        if (context == null) {
            mCallback.run();
            return;
        }

        if (intent == null) {
            mCallback.run();
            return;
        }

        if (!VtnUtils.isNetworkAvailable(context)) {
            VtnLog.trace("PREFETCH", "no internet available");
            mCallback.run();
            return;
        }

        JSONObject route_data = VtnRouter.getRouteDataFromActivityIntent(intent);
        // An empty route object means there is nothing to prefetch; a null route_data is not
        // caught here and is passed on to the router.
        if ((route_data != null) && (route_data.length() == 0)) {
            mCallback.run();
            return;
        }

        VtnBaseRouter mVtnRouter = new VtnRouter(route_data);
        VtnLog.trace("PREFETCH", "ROUTE PAGE: " + mVtnRouter.getApiUrl());
        // A route with no API URL has nothing to fetch, so the callback runs at once.
        if (mVtnRouter.getApiUrl() != null) {
            GetPageData mGetPageData = new GetPageData(context) {
                @Override
                protected void onResult(JSONObject resp) {
                    VtnLog.trace("PREFETCH", "Data fetched");
                    // Stored before the callback runs, so an activity started from the callback
                    // sees it in fetchPageData.
                    __PREFETCH_HOME_DATA = resp;
                    mCallback.run();
                }

                @Override
                protected void onError() {
                    VtnLog.trace("PREFETCH", "Network error");
                    mCallback.run();
                }
            };
            // The request is tagged with the source URL from the intent, while the data comes from
            // the router's API URL.
            mGetPageData.setURL(VtnRouter.getRouteSourceUrlFromActivityIntent(intent));
            mGetPageData.fetch(mVtnRouter.getApiUrl());
        } else {
            mCallback.run();
        }
    }
}

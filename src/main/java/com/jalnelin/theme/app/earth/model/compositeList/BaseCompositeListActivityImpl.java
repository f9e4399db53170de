/*
 * Drives a composite list page. On create it waits for network and the API config, turns the
 * launch intent into an API URL, and fetches the page, storing its title, widgets and next-page
 * URL before building the view. After the first page it keeps fetching paginated pages one after
 * another, appending widgets not already present and notifying registered widget listeners. Card
 * clicks and nav URLs are routed directly when the node carries its own route, or else by fetching
 * routing data and starting the resulting activity. Offline or failed requests retry after a fixed
 * delay: mHandler carries page and routing retries, and mNextPageHandler carries pagination
 * retries.
 */
package com.jalnelin.theme.app.earth.model.compositeList;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.api.page.GetPaginationResponse;
import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.base.v2.api.routing.VtnBaseRouter;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.config.VtnAppBaseApiConfig;
import com.jalnelin.theme.app.earth.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.earth.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.earth.model.card.url.VtnCardUrlHandler;
import com.jalnelin.theme.app.earth.model.layout.compositeList.activity.VtnAbstractBaseCompositeListActivity;
import com.jalnelin.theme.app.earth.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.earth.model.router.VtnRouter;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetListener;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseCompositeListActivityImpl
    extends VtnAbstractBaseCompositeListActivity
    implements VtnWidgetProvider, VtnCardClickHandler, VtnNavUrlHandler, VtnPageDataProvider {

    /**
     * Widgets for the whole page: set from the first page, then grown in place by each paginated
     * page.
     */
    private JSONArray mWidgets;
    private VtnPageData mVtnPageData;
    /**
     * URL of the next page to fetch; null or empty ends pagination.
     */
    private String mPaginateNextUrl;
    /**
     * Created on the first fetchNextPage that has a URL, then reused for every later page.
     */
    private GetPaginationResponse mGetPaginationResponseObj;
    /**
     * Listeners told when paginated widgets are appended; adding the same listener twice keeps a
     * single entry.
     */
    private List<VtnWidgetListener> mVtnWidgetListenerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts right after the base setup; the content view is built only once the page
        // response arrives, in handlePageDataResponse.
        fetchPageData();
    }

    @Override
    protected View getVtnNavigationBarView(ViewGroup parent) {
        // When the default header layout is one that hides the bar, null is returned and no
        // navigation bar is shown.
        if (isVtnNavigationBarDisabled()) {
            return null;
        }
        return getLayoutInflater().inflate(R.layout.vtn_app_navbar, parent, false);
    }

    protected boolean isVtnNavigationBarDisabled() {
        return isVtnNavigationBarDisabled(VtnAppBaseApiConfig.layoutDefaultHeader(this));
    }

    @Override
    protected View getVtnHeaderView(ViewGroup parent) {
        return getPageHeaderByLayout(parent, VtnAppBaseApiConfig.layoutDefaultHeader(this));
    }

    /**
     * Maps a header layout index to a layout: 2, 3 and 4 each have their own header, while 0, 1
     * and any other value, such as 7, fall back to the default header.
     */
    protected View getPageHeaderByLayout(ViewGroup parent, int layoutIndex) {
        switch (layoutIndex) {
            case 0:
            case 1:
            default:
                return getLayoutInflater().inflate(R.layout.vtn_app_header, parent, false);
            case 2:
                return getLayoutInflater().inflate(R.layout.vtn_app_header_type2, parent, false);
            case 3:
                return getLayoutInflater().inflate(R.layout.vtn_app_header_type3, parent, false);
            case 4:
                return getLayoutInflater().inflate(R.layout.vtn_app_header_type4, parent, false);
        }
    }

    @Override
    protected View getVtnContentView(ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.vtn_home_fragment_content, parent, false);
    }

    @Override
    protected View getVtnFooterView(ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.vtn_app_footer, parent, false);
    }

    /**
     * The chain runs network check, then API config, then route from the launch intent, then the
     * page request; the offline path and a failed request both restart the whole chain after 4
     * seconds.
     */
    protected void fetchPageData() {

        checkAndUpdateLoaderMsgForInternet();

        // Callbacks already queued on mHandler are dropped first, so only one retry is pending
        // while offline.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(
                new Runnable() {
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        fetchPageData();
                    }
                },
                4000L
            );
            return;
        }

        VtnBaseApiConfig.getConfig(
            mContext,
            new VtnBaseApiConfig.OnBaseApiConfig() {
                @Override
                public void onConfig(VtnBaseApiConfig apiConfig) {
                    // A null context means the activity is no longer usable, so the config result
                    // is ignored.
                    if(mContext == null) {
                        return;
                    }

                    JSONObject launchData = VtnRouter.getRouteDataFromActivityIntent(mActivity);
                    // Launch data that exists but has no keys means there is nothing to show, so
                    // the activity closes; null launch data still goes on to the router.
                    if (
                        launchData != null &&
                        launchData.length() == 0
                    ) {
                        finish();
                        return;
                    }

                    VtnBaseRouter router = new VtnRouter(launchData);
                    VtnLog.trace(TAG, "ROUTE PAGE: " + router.getApiUrl());
                    // Without an API URL there is nothing to request, and no retry is scheduled.
                    if (router.getApiUrl() == null) {
                        return;
                    }

                    GetPageData pageDataRequest = new GetPageData(mContext) {
                        @Override
                        protected void onResult(JSONObject responseDecoded) {
                            if(BaseCompositeListActivityImpl.this.mContext == null) {
                                return;
                            }
                            handlePageDataResponse(responseDecoded);
                        }
                        @Override
                        protected void onError() {
                            // A failed page request reruns the whole chain, config lookup
                            // included, after 4 seconds.
                            BaseCompositeListActivityImpl.this.mHandler.removeCallbacksAndMessages(null);
                            BaseCompositeListActivityImpl.this.mHandler.postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (BaseCompositeListActivityImpl.this.mContext == null) {
                                            return;
                                        }
                                        fetchPageData();
                                    }
                                },
                                4000L
                            );
                        }
                    };

                    // The route's source URL and any extra parameters from subclasses are attached
                    // before the request is sent.
                    String routeSourceUrl = VtnRouter.getRouteSourceUrlFromActivityIntent(mActivity);

                    pageDataRequest.setURL(routeSourceUrl);
                    pageDataRequest.addExtraParams(getPageExtraParams());

                    pageDataRequest.fetch(router.getApiUrl());
                }
            }
        );
    }

    /**
     * Widgets must be stored before setupVtnView so the built view finds them.
     */
    protected void handlePageDataResponse(JSONObject responseDecoded) {
        loadHomePageWidget(responseDecoded);
        setupVtnView();
    }

    /**
     * Hook for subclasses to add request parameters; the default adds none.
     */
    protected HashMap<String, String> getPageExtraParams() {
        return new HashMap<String, String>();
    }

    protected void loadHomePageWidget(JSONObject jsonDataObj) {
        if (mContext == null) {
            return;
        }
        if (jsonDataObj == null) {
            return;
        }
        // The page payload sits under "response"; a missing context, body or "response" object
        // leaves page state unchanged and starts no pagination.
        JSONObject jsonObj = jsonDataObj.optJSONObject("response");

        if (jsonObj == null) {
            return;
        }

        mVtnPageData = new VtnPageData(jsonObj);
        setVtnAppPageTitle(mVtnPageData.getTitle());
        setWidgets(mVtnPageData.getWidgets());
        mPaginateNextUrl = mVtnPageData.getPaginateNextUrl();
        // Pagination starts right after the first page; fetchNextPage does nothing when there is
        // no next URL.
        fetchNextPage();
    }
    protected void setWidgets(JSONArray widgets) {
        mWidgets = widgets;
    }

    @Override
    public JSONArray getWidgets() {
        return mWidgets;
    }

    @Override
    public VtnPageData getPageData() {
        return mVtnPageData;
    }

    /**
     * Called only after a paginated page actually appended widgets.
     */
    protected final void fireVtnWidgetChangedEvents() {
        for (VtnWidgetListener vtnWidgetListener : mVtnWidgetListenerList) {
            vtnWidgetListener.onWidgetsChanged();
        }
    }

    @Override
    public void addVtnWidgetListener(VtnWidgetListener listener) {
        // The contains check keeps each listener once, so it is notified once per change.
        if (mVtnWidgetListenerList.contains(listener) == false) {
            mVtnWidgetListenerList.add(listener);
        }
    }

    @Override
    public void removeVtnWidgetListener(VtnWidgetListener listener) {
        if (mVtnWidgetListenerList.contains(listener)) {
            mVtnWidgetListenerList.remove(listener);
        }
    }

    /**
     * Tries, in order: a node URL that carries its own route is routed at once; otherwise a valid
     * nav card's nav object (a routed node URL, a node URL's nav URL, or a string) yields a URL
     * resolved through the routing service. Returns true once navigation has started, and false
     * for null, non-nav cards or an empty URL.
     */
    @Override
    public boolean handleVtnCardClick(Object mCardModel) {
        if (mCardModel == null) {
            return false;
        }

        VtnLog.trace("handleVtnCardClick: " + mCardModel);

        VtnCardUrlHandler vtnCardUrlHandler = new VtnCardUrlHandler(this, mCardModel);

        vtnCardUrlHandler.hasActionToConsume(this);

        if ((mCardModel instanceof VtnNodeUrl)) {
            VtnNodeUrl vtnCardModel = (VtnNodeUrl)mCardModel;
            if (vtnCardModel.hasRoute()) {
                VtnRouter.routeNavUrl(this, vtnCardModel, null);
                return true;
            }
        }

        if (vtnCardUrlHandler.isValidNavCard()) {
            String mNavURL = "";
            Object navObj = vtnCardUrlHandler.getNavURL();
            if (navObj != null) {
                if ((navObj instanceof VtnNodeUrl)) {
                    VtnNodeUrl vtnNodeUrl = (VtnNodeUrl)navObj;
                    if (vtnNodeUrl.hasRoute()) {
                        VtnRouter.routeNavUrl(this, vtnNodeUrl, null);
                        return true;
                    }
                    mNavURL = vtnNodeUrl.getNavURL();
                } else if ((navObj instanceof String)) {
                    mNavURL = (String)navObj;
                }
            }
            // With no usable URL, false is returned without showing the loader.
            if (mNavURL == null || "".equals(mNavURL)) {
                return false;
            }
            showLoaderView();
            fetchRoutingData(mNavURL);
            return true;
        }
        // A card that is not a nav card hides any loader and is reported as unhandled.
        hideLoaderView();
        return false;
    }

    /**
     * Resolves a nav URL through the routing service and starts the activity it points to; while
     * offline it retries every 2 seconds until the network returns.
     */
    private void fetchRoutingData(final String mNavURL) {
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(
                new Runnable() {
                    public void run() {
                        fetchRoutingData(mNavURL);
                    }
                },
                2000L
            );
            return;
        }

        GetRoutingHandle routingHandle = new GetRoutingHandle(mContext) {
            @Override
            protected void onResult(JSONObject responseDecoded) {
                hideLoaderView();
                VtnRouter vtnRouter = new VtnRouter(responseDecoded);
                vtnRouter.setRouteSourceUrl(mNavURL);
                handleRouterModel(vtnRouter);
            }
            @Override
            protected void onError() {
                delayedRetry(BaseCompositeListActivityImpl.this.mHandler);
            }
        };
        routingHandle.setURL(mNavURL);
        routingHandle.fetch();
    }

    /**
     * If the router gives no intent, nothing is started.
     */
    private void handleRouterModel(VtnRouter router) {
        Intent mIntent = router.getIntentToLoad(this.mContext);
        if (mIntent != null) {
            startActivity(mIntent);
        }
    }

    /**
     * Like a card click but for a raw nav object: a node URL with a route is routed directly, and
     * any other object is turned into text with String.valueOf before it is resolved.
     */
    @Override
    public void triggerNavUrl(Object navObj) {
        if (navObj == null) {
            return;
        }
        String navURL    = "";

        if ((navObj instanceof VtnNodeUrl)) {
            VtnNodeUrl vtnNodeUrl = (VtnNodeUrl)navObj;
            if (vtnNodeUrl.hasRoute()) {
                VtnRouter.routeNavUrl(this, vtnNodeUrl);
                return;
            }
            navURL    = vtnNodeUrl.getNavURL();
        } else {
            navURL    = String.valueOf(navObj);
        }

        if (navURL == null) {
            return;
        }
        if ("".equals(navURL)) {
            return;
        }
        // String.valueOf can yield the text "null"; that text, in any case, is treated as no URL,
        // just like an empty string.
        if ("null".equalsIgnoreCase(navURL)) {
            return;
        }

        // Pending retries on mHandler are cleared first, so an older page or routing retry cannot
        // fire after this navigation.
        mHandler.removeCallbacksAndMessages(null);
        showLoaderView();
        fetchRoutingData(navURL);
    }

    /**
     * Each successful page calls handlePaginatedContent, which updates the next URL and calls back
     * here, so pages are fetched one at a time until the server gives no next URL.
     */
    private void fetchNextPage() {
        if (
            mPaginateNextUrl != null &&
            !("".equals(mPaginateNextUrl))
        ) {
            if (mGetPaginationResponseObj == null) {
                mGetPaginationResponseObj = new GetPaginationResponse(this) {
                    @Override
                    protected void onResult(JSONObject responseDecoded) {
                        VtnLog.d(String.valueOf(responseDecoded));
                        if (responseDecoded == null) {
                            return;
                        }
                        // A body without "response" ends pagination quietly; no retry is
                        // scheduled.
                        JSONObject jsonDataObj = responseDecoded.optJSONObject("response");
                        if (jsonDataObj == null) {
                            return;
                        }

                        VtnPageData vtnPageData = new VtnPageData(jsonDataObj);
                        handlePaginatedContent(vtnPageData);
                    }

                    @Override
                    protected void onError() {
                        // On error the last request is cancelled and the same URL is tried again
                        // after 2 seconds.
                        mGetPaginationResponseObj.cancelLastRequest();
                        mNextPageHandler.removeCallbacksAndMessages(null);
                        mNextPageHandler.postDelayed(
                            new Runnable() {
                                public void run() {
                                    fetchNextPage();
                                }
                            },
                            2000L
                        );
                    }
                };
            }

            // While offline, pagination retries every 2 seconds on its own handler, leaving
            // mHandler's page and routing retries alone.
            if (!VtnUtils.isNetworkAvailable(this)) {
                mNextPageHandler.removeCallbacksAndMessages(null);
                mNextPageHandler.postDelayed(
                    new Runnable() {
                        public void run() {
                            fetchNextPage();
                        }
                    },
                    2000L
                );
                return;
            }

            if (mGetPaginationResponseObj.fetch(mPaginateNextUrl)) {
                VtnLog.trace("FETCHING NEXT PAGE: " + mPaginateNextUrl);
            }
        }
    }

    /**
     * The next URL is taken first, so the fetchNextPage at the end follows the new page's link.
     * New widgets are appended to the current array, or to a new one if none exists, skipping
     * duplicates. Listeners fire only when something was added: with existing [A] and an incoming
     * [A, B], A is skipped, B is appended and listeners fire once.
     */
    private void handlePaginatedContent(VtnPageData vtnPageData) {
        this.mPaginateNextUrl = vtnPageData.getPaginateNextUrl();
        JSONArray mWidgets = getWidgets();
        if (mWidgets == null) {
            mWidgets = new JSONArray();
        }

        JSONArray vtnWidgetsList = vtnPageData.getWidgets();
        boolean isContentPainted = false;

        if (vtnWidgetsList != null) {
            for (int i = 0; i < vtnWidgetsList.length(); i++) {
                JSONObject widgetJson = vtnWidgetsList.optJSONObject(i);
                if (isDuplicateWidget(widgetJson)) {
                    continue;
                }
                mWidgets.put(widgetJson);
                isContentPainted = true;
            }
        }
        if(isContentPainted) {
            setWidgets(mWidgets);
            fireVtnWidgetChangedEvents();
        }
        // Runs even when nothing was added, so pagination goes on until the next URL is empty.
        fetchNextPage();
    }

    /**
     * A null entry counts as a duplicate, so it is never appended. A widget matches when an
     * existing one has the same type and an equal title longer than 2 characters, so titles such
     * as "" or "Hi" never match and those widgets are always appended.
     */
    private boolean isDuplicateWidget(JSONObject widgetJson) {
        if (widgetJson == null) {
            return true;
        }
        VtnBaseWidget newWidget = new VtnWidget(widgetJson);
        JSONArray widgets = getWidgets();
        if (widgets != null) {
            for (int i = 0; i < widgets.length(); i++) {
                JSONObject jsonObj = widgets.optJSONObject(i);
                VtnBaseWidget vtnWidget = new VtnWidget(jsonObj);

                if (
                    vtnWidget.getType().equals(newWidget.getType()) &&
                    newWidget.getTitle().equals(vtnWidget.getTitle()) &&
                    (newWidget.getTitle().length() > 2)
                ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Header layouts 2, 3 and 4 hide the navigation bar; every other index keeps it.
     */
    protected boolean isVtnNavigationBarDisabled(int layoutIndex) {
        return layoutIndex == 2 || layoutIndex == 3 || layoutIndex == 4;
    }
}

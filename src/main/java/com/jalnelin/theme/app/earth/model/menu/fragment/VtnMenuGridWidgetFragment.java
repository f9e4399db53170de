/*
 * Grid menu page that loads its widgets from the network, shows them in a grid and sends live
 * video and radio widgets to the host. The factory stores the API and source URLs as arguments.
 * onAttach picks up the host as VtnVideoPlayerPageCallback when it implements that interface,
 * reads the URLs and fetches unless widgets are already loaded. Offline checks and failed requests
 * retry after four seconds, and a good reply replaces mWidgets and rebuilds the layout.
 * consumeVtnWidget diverts the two player widget types to the callback instead of the default
 * handling.
 */
package com.jalnelin.theme.app.earth.model.menu.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.model.gridwidget.fragment.VtnGridWidgetFragment;
import com.jalnelin.theme.app.earth.model.layout.viewpager.adapter.VtnBaseViewPagerItem;
import com.jalnelin.theme.app.earth.model.video.videopage.callback.VtnVideoPlayerPageCallback;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnMenuGridWidgetFragment extends VtnGridWidgetFragment {

    private final Handler mHandler = new Handler();
    /**
     * Stays null when the host does not implement the callback; player widgets are then consumed
     * without being passed on.
     */
    private VtnVideoPlayerPageCallback mVtnVideoPlayerPageCallback;

    private String mApiUrl;
    private String mSourceUrl;
    private JSONArray mWidgets;

    public static VtnBaseViewPagerItem getVtnBaseViewPagerItem(final String apiUrl, final String sourceUrl) {
        VtnBaseViewPagerItem item = new VtnBaseViewPagerItem();
        item.setTitle("");

        Fragment fragment = new VtnMenuGridWidgetFragment();

        Bundle argus = new Bundle();
        argus.putString("vtn_apiUrl", apiUrl);
        argus.putString("vtn_sourceUrl", sourceUrl);

        fragment.setArguments(argus);

        item.setFragment(fragment);

        return item;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof VtnVideoPlayerPageCallback) {
            mVtnVideoPlayerPageCallback = (VtnVideoPlayerPageCallback)context;
        }

        mApiUrl = getArguments().getString("vtn_apiUrl");
        mSourceUrl = getArguments().getString("vtn_sourceUrl");

        // Widgets already loaded on this instance are reused instead of fetched again.
        if(mWidgets == null) {
            fetchPageWidgets();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected JSONArray getWidgets() {
        return mWidgets;
    }

    private void fetchPageWidgets() {
        Activity activity = getActivity();
        if(activity == null) return;

        // No activity or no API URL means no request and no retry.
        if(mApiUrl == null) return;

        if(!VtnUtils.isNetworkAvailable(mContext)) {
            // Clearing first keeps at most one queued retry, which runs four seconds later.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) return;
                    fetchPageWidgets();
                }
            }, 4 * 1000); //4 Seconds

            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        GetPageData pageDataRequest = new GetPageData(mContext) {
            @Override
            protected void onResult(JSONObject response) {
                if(mContext == null) return;
                handleOnDataWidgets(response);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mContext == null) return;
                        fetchPageWidgets();
                    }
                }, 4 * 1000); //4 Seconds
            }
        };
        pageDataRequest.setURL(mSourceUrl);
        pageDataRequest.addExtraParams(getPageExtraParams());
        pageDataRequest.fetch(mApiUrl);
    }

    protected HashMap<String,String> getPageExtraParams() {
        return new HashMap<>();
    }

    private void handleOnDataWidgets(JSONObject response) {
        if(mContext == null) return;

        // A null reply or one without a response object keeps the current widgets and does not
        // retry.
        if(response == null) return;

        JSONObject respData = response.optJSONObject("response");
        if(respData == null) return;

        VtnPageData pageData = new VtnPageData(respData);

        mWidgets = pageData.getWidgets();

        setupVtnLayout();
    }

    @Override
    protected boolean consumeVtnWidget(final VtnWidget widget) {
        if(widget == null) return super.consumeVtnWidget(widget);

        String widgetType = widget.getType();
        // Both player types fall through to the same branch and return true, so the superclass
        // never handles them. For example, a RadioDetails widget goes to the host callback, while
        // any other type gets the default handling.
        switch (widgetType) {
            case "LiveVideoDetails":
            case "RadioDetails": {
                setupVideoPlayerWidget(widget);
            }
            return true;

            default:
                return super.consumeVtnWidget(widget);
        }
    }

    private void setupVideoPlayerWidget(final VtnWidget widget) {
        // With no callback this does nothing.
        if(mVtnVideoPlayerPageCallback != null)
            mVtnVideoPlayerPageCallback.updateVtnCurrentVideoPlayerWidget(widget);
    }
}

/*
 * Menu page that loads its widget list from the network and shows it as a composite list. The
 * factory packs the API and source URLs into fragment arguments; onAttach reads them and starts a
 * fetch unless widgets are already loaded. Offline checks and failed requests both run the fetch
 * again after four seconds on mHandler. A successful reply stores the widgets that getWidgets
 * hands to the superclass, and updateWidgets then refreshes the list.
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
import com.jalnelin.theme.app.earth.model.compositeList.fragment.VtnCompositeListFragment;
import com.jalnelin.theme.app.earth.model.layout.viewpager.adapter.VtnBaseViewPagerItem;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnMenuCompositeListFragment extends VtnCompositeListFragment {

    /**
     * Holds the pending retry; onDestroy clears it so that no fetch starts after the fragment is
     * destroyed.
     */
    private final Handler mHandler = new Handler();

    private String mApiUrl;
    private String mSourceUrl;
    private JSONArray mWidgets;

    public static VtnBaseViewPagerItem getVtnBaseViewPagerItem(final String apiUrl, final String sourceUrl) {
        VtnBaseViewPagerItem item = new VtnBaseViewPagerItem();
        item.setTitle("");

        Fragment fragment = new VtnMenuCompositeListFragment();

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

        mApiUrl = getArguments().getString("vtn_apiUrl");
        mSourceUrl = getArguments().getString("vtn_sourceUrl");

        // A fragment attached again after a successful load reuses its widgets instead of fetching
        // them again.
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
        // Without an activity or an API URL the fetch is dropped and no retry is scheduled.
        if(activity == null) return;

        if(mApiUrl == null) return;

        if(!VtnUtils.isNetworkAvailable(mContext)) {
            // Any queued retry is removed first, so at most one retry is pending at a time.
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
        // The source URL is set on the request, while the API URL is the endpoint passed to fetch.
        pageDataRequest.setURL(mSourceUrl);
        pageDataRequest.addExtraParams(getPageExtraParams());
        pageDataRequest.fetch(mApiUrl);
    }

    /**
     * Hook for subclasses to add request parameters; the default adds none.
     */
    protected HashMap<String,String> getPageExtraParams() {
        return new HashMap<>();
    }

    private void handleOnDataWidgets(JSONObject response) {
        if(mContext == null) return;

        if(response == null) return;

        JSONObject respData = response.optJSONObject("response");
        // A null reply or a reply without a response object leaves the old widgets in place and
        // schedules no retry.
        if(respData == null) return;

        VtnPageData pageData = new VtnPageData(respData);

        mWidgets = pageData.getWidgets();

        updateWidgets();
    }
}

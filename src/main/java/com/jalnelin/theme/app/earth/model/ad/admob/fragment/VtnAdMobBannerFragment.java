/*
 * Shows an AdMob banner in a fragment. Attaching initializes the ad manager with the host Context.
 * Creating the view inflates the banner layout and then either loads an ad into its AdView or
 * hides the root view when ads are disabled. Detaching clears the Context, and destroying the view
 * drops the handler's pending callbacks.
 */
package com.jalnelin.theme.app.earth.model.ad.admob.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.jalnelin.base.mobile.model.ad.admob.VtnAdMobManager;
import com.jalnelin.theme.app.earth.R;

public class VtnAdMobBannerFragment extends Fragment {
    protected final Handler mHandler = new Handler();

    private View mRootView = null;
    private Context mContext = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        new VtnAdMobManager(mContext).initialize();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_ad_content_admob_banner, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {
        // setupVtnLayout runs from onCreateView after onAttach has set mContext. A null Context
        // here means the fragment is detached, so no banner is requested.
        if(mRootView == null) return;
        if(mContext == null) return;

        AdView vtnAdMobBanner = mRootView.findViewById(R.id.adView);
        VtnAdMobManager vtnAdMobManager = new VtnAdMobManager(mContext);
        if(!vtnAdMobManager.isAdEnabled()) {
            mRootView.setVisibility(View.GONE);
            return;
        }
        vtnAdMobManager.loadBannerAd(vtnAdMobBanner);
    }
}

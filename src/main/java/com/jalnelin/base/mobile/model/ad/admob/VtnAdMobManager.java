package com.jalnelin.base.mobile.model.ad.admob;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.jalnelin.base.v2.R;

/**
 * The app's ads, when the bool resource vtn_admob_enabled turns them on: a banner that shows only
 * once an ad has loaded, and one interstitial per run of the app, shown when a page is left.
 */
public class VtnAdMobManager {

    private static InterstitialAd interstitialAd;
    private static boolean interstitialShown;

    private final Context mContext;

    public VtnAdMobManager(Context context) {
        mContext = context;
    }

    public void initialize() {
        MobileAds.initialize(mContext.getApplicationContext());
    }

    public boolean isAdEnabled() {
        return mContext.getResources().getBoolean(R.bool.vtn_admob_enabled);
    }

    public void loadBannerAd(final AdView adView) {
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadInterstitialAd() {
        if (!isAdEnabled() || interstitialShown || interstitialAd != null) {
            return;
        }
        interstitialAd = new InterstitialAd(mContext.getApplicationContext());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialAd = null;
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the interstitial if one has loaded and none has been shown yet; onClose runs when it
     * closes. False when nothing is shown.
     */
    public boolean checkAndShowOneTimeInterstitialAd(final Runnable onClose) {
        if (interstitialAd == null || !interstitialAd.isLoaded() || interstitialShown) {
            return false;
        }
        interstitialShown = true;
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                onClose.run();
            }
        });
        interstitialAd.show();
        return true;
    }
}

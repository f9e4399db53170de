/*
 * Builds a page from navigation bar, header, content and footer slots that subclasses fill, and
 * acts as the metadata provider that header fragments listen to. onCreate shows a preloader screen
 * with a connection message and starts loading an interstitial ad. setupVtnView later swaps in the
 * list layout and fills each slot from its abstract getter. Title changes are pushed to registered
 * listeners. finish and back press first offer a one-time interstitial ad whose close handler
 * calls finish again, and lifecycle calls are forwarded to a cast handler.
 */
package com.jalnelin.theme.app.earth.model.layout.compositeList.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.jalnelin.base.mobile.model.ad.admob.VtnAdMobManager;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.cast.VtnCastHandler;
import com.jalnelin.theme.app.earth.model.header.callback.VtnAppHeaderListener;
import com.jalnelin.theme.app.earth.model.header.callback.VtnAppPageMetaDataListener;
import com.jalnelin.theme.app.earth.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.earth.model.navbar.callback.VtnNavDrawerController;
import com.jalnelin.theme.app.earth.topnode.activity.VtnBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class VtnAbstractBaseCompositeListActivity extends VtnBaseAppCompatActivity implements VtnAppHeaderListener, VtnNavDrawerController, VtnAppPageMetaDataProvider {

    private ViewGroup               mContentContainer;
    private ViewGroup               mFooterContainer;
    private ViewGroup               mHeaderContainer;
    private TextView                mLoaderMsg;
    private View                    mLoaderView;
    private ViewGroup               mNavigationBarContainer;
    private DrawerLayout            mDrawerLayout;
    private NavigationView          mNavigationView;
    protected Activity              mActivity;
    protected AppCompatActivity     mAppCompatActivity;
    protected Context               mContext;
    protected String TAG = getClass().getSimpleName();
    /**
     * Both handlers have all pending callbacks and messages dropped in onDestroy.
     */
    protected final Handler mHandler = new Handler();
    protected final Handler mNextPageHandler = new Handler();
    private   String                mAppPageTitle;
    /**
     * Listeners notified on title change; add rejects duplicates by equality.
     */
    private List<VtnAppPageMetaDataListener> mVtnAppPageMetaDataListenerList = new ArrayList<>();;
    private VtnCastHandler          mVtnCastHandler;
    private VtnAdMobManager         mVtnAdMobManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cast handler is created and started before super.onCreate.
        mVtnCastHandler = new VtnCastHandler(this);
        mVtnCastHandler.onCreate();
        super.onCreate(savedInstanceState);

        mContext = this;
        mActivity = this;
        mAppCompatActivity = this;

        // Sets the preloader layout first; setupVtnView later replaces it with getVtnViewRes.
        setupVtnPreLoader();

        mVtnAdMobManager = new VtnAdMobManager(mContext);
        // Subclasses returning false skip loading here, and finish and onBackPressed check the
        // same hook before using the ad manager.
        if (isVtnInterstitialAdAllowed()) {
            mVtnAdMobManager.loadInterstitialAd();
        }
    }

    @Override
    protected void onResume() {
        if (mVtnCastHandler != null) {
            mVtnCastHandler.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mVtnCastHandler != null) {
            mVtnCastHandler.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mContext = null;
        mActivity = null;

        // A null token removes every queued callback and message.
        mHandler.removeCallbacksAndMessages(null);
        mNextPageHandler.removeCallbacksAndMessages(null);
    }

    private void setupVtnPreLoader() {
        setContentView(R.layout.vtn_activity_pre_loader_page);
        mLoaderMsg = findViewById(R.id.vtn_loader_msg);
        checkAndUpdateLoaderMsgForInternet();
    }

    /**
     * A null message clears and hides the label; an empty string shows an empty label.
     */
    protected void updateLoaderMsg(String msg) {
        if (mLoaderMsg != null) {
            mLoaderMsg.setText((msg != null) ? msg : "");
            mLoaderMsg.setVisibility((msg != null) ? View.VISIBLE : View.GONE);
        }
    }

    protected void checkAndUpdateLoaderMsgForInternet() {
        if (!VtnUtils.isNetworkAvailable(this)) {
            updateLoaderMsgForNoInternet();
        } else {
            updateLoaderMsg(null);
        }
    }

    protected void updateLoaderMsgForNoInternet() {
        updateLoaderMsg(getString(R.string.vstr_no_data_connection_available_retrying));
    }

    protected void setupVtnView() {
        setupVtnListView();
    }

    private void setupVtnListView() {
        // setContentView discards the preloader views, so the loader message is looked up again in
        // the new layout.
        setContentView(getVtnViewRes());

        mLoaderView     = findViewById(R.id.vtn_loader_hld);
        mLoaderMsg      = findViewById(R.id.vtn_loader_msg);

        // The navigation bar is set up before the slots so the drawer views are bound first.
        setupNavBar();
        loadFragments();
    }

    protected int getVtnViewRes() {
        return R.layout.vtn_base_list_activity;
    }

    private void setupNavBar() {
        mDrawerLayout           = findViewById(R.id.drawer_layout);
        mNavigationView         = findViewById(R.id.nav_view);

        mNavigationBarContainer = findViewById(R.id.vtn_base_container_nav_content);

        updateVtnNavigationBarView();
    }

    private void loadFragments() {
        mHeaderContainer = findViewById(R.id.vtn_container_header);
        mContentContainer = findViewById(R.id.vtn_container_content);
        mFooterContainer  = findViewById(R.id.vtn_container_footer);

        updateVtnHeaderView();
        updateVtnContentView();
        updateVtnFooterView();
    }

    protected void updateVtnNavigationBarView() {
        if (mNavigationBarContainer == null) {
            return;
        }

        View nav_view = getVtnNavigationBarView(mNavigationBarContainer);
        if (nav_view != null) {
            // A non-null view replaces whatever the container held.
            mNavigationBarContainer.removeAllViews();
            mNavigationBarContainer.addView(nav_view);
        } else {
            if (mNavigationView != null) {
                mNavigationView.setVisibility(View.GONE);
            }

            if (mDrawerLayout != null) {
                // With no navigation content, the navigation view is hidden and the drawer is
                // locked closed so a swipe cannot open it.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    protected void updateVtnHeaderView() {
        if (mHeaderContainer == null) {
            return;
        }

        View header_view = getVtnHeaderView(mHeaderContainer);
        // A null header view leaves the container's current children in place; content and footer
        // follow the same rule.
        if (header_view != null) {
            mHeaderContainer.removeAllViews();
            mHeaderContainer.addView(header_view);
        }
    }

    protected void updateVtnContentView() {
        if (mContentContainer == null) {
            return;
        }

        View content_view = getVtnContentView(mContentContainer);
        if (content_view != null) {
            mContentContainer.removeAllViews();
            mContentContainer.addView(content_view);
        }
    }

    protected void updateVtnFooterView() {
        if (mFooterContainer == null) {
            return;
        }

        View footer_view = getVtnFooterView(mFooterContainer);
        if (footer_view != null) {
            mFooterContainer.removeAllViews();
            mFooterContainer.addView(footer_view);
        }
    }

    @Override
    public void closeVtnDrawer() {
        // A drawer counts as present only when the navigation view was found in the layout.
        if (mDrawerLayout != null && hasDrawerLayout()) {
            mDrawerLayout.closeDrawers();
        }
    }

    public void openVtnDrawer() {
        if (mDrawerLayout != null && hasDrawerLayout()) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private boolean hasDrawerLayout() {
        return (mNavigationView != null);
    }

    protected void hideLoaderView() {
        toggleLoaderView(false);
    }

    protected void showLoaderView() {
        toggleLoaderView(true);
    }

    private void toggleLoaderView(boolean is_loader_visible) {
        if (mLoaderView != null) {
            mLoaderView.setVisibility(is_loader_visible ? View.VISIBLE : View.GONE);
            // Each toggle also refreshes the connection message, so showing the loader offline
            // displays the retrying text.
            checkAndUpdateLoaderMsgForInternet();
        }
    }

    /**
     * Subclass hooks for the four slots; returning null leaves a slot unchanged, and for the
     * navigation bar it also disables the drawer.
     */
    protected abstract View getVtnNavigationBarView(ViewGroup nav_container);
    protected abstract View getVtnHeaderView(ViewGroup page_container);
    protected abstract View getVtnContentView(ViewGroup page_container);
    protected abstract View getVtnFooterView(ViewGroup page_container);

    @Override
    public void onVtnNavigationButtonClicked(Fragment fragment) {
        openVtnDrawer();
    }

    private void fireOnVtnAppPageMetaDataChangedEvents() {
        // Listeners are called in registration order and read the new values back from this
        // activity.
        for (VtnAppPageMetaDataListener vtnAppPageMetaDataListener : mVtnAppPageMetaDataListenerList) {
            vtnAppPageMetaDataListener.onVtnAppPageMetaDataChanged(this);
        }
    }

    public void setVtnAppPageTitle(String page_title) {
        // A null or empty title is ignored: the previous title stays and no listener is notified.
        if (TextUtils.isEmpty(page_title)) {
            return;
        }
        mAppPageTitle = page_title;
        fireOnVtnAppPageMetaDataChangedEvents();
    }

    public String getVtnAppPageTitle() {
        return mAppPageTitle;
    }

    @Override
    public boolean showVtnAppPageTitle() {
        return true;
    }

    @Override
    public boolean showVtnAppNavIcon() {
        return true;
    }

    public void addVtnAppPageMetaDataListener(VtnAppPageMetaDataListener vtnAppPageMetaDataListener) {
        if (!mVtnAppPageMetaDataListenerList.contains(vtnAppPageMetaDataListener)) {
            mVtnAppPageMetaDataListenerList.add(vtnAppPageMetaDataListener);
        }
    }

    public void removeVtnAppPageMetaDataListener(VtnAppPageMetaDataListener vtnAppPageMetaDataListener) {
        // Removal of an unregistered listener is a no-op.
        if (mVtnAppPageMetaDataListenerList.contains(vtnAppPageMetaDataListener)) {
            mVtnAppPageMetaDataListenerList.remove(vtnAppPageMetaDataListener);
        }
    }

    protected final ViewGroup getVtnPageHeaderContainer() {
        return mHeaderContainer;
    }

    protected final ViewGroup getVtnPageFooterContainer() {
        return mFooterContainer;
    }

    protected final NavigationView getVtnPageNavigationView() {
        return mNavigationView;
    }

    @Override
    public void finish() {
        if (isVtnInterstitialAdAllowed()) {
            // If the manager shows an ad it returns true and finishing is deferred; the close
            // handler then calls finish again, which completes only once the manager returns
            // false.
            boolean flag = mVtnAdMobManager.checkAndShowOneTimeInterstitialAd(
                    getOnInterstitialAdCloseHandler());
            if (flag) { return; }
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (isVtnInterstitialAdAllowed()) {
            // Same ad check as finish, but the close handler calls finish rather than
            // onBackPressed.
            boolean flag = mVtnAdMobManager.checkAndShowOneTimeInterstitialAd(
                    getOnInterstitialAdCloseHandler());
            if (flag) { return; }
        }
        super.onBackPressed();
    }

    private Runnable getOnInterstitialAdCloseHandler() {
        return new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
    }

    /**
     * Default hook allowing interstitial ads; subclasses override it to turn ads off.
     */
    protected boolean isVtnInterstitialAdAllowed() {
        return true;
    }
}

/*
 * Hosts a row of tabs built from widget JSON supplied by the host context. onCreateView inflates a
 * layout chosen by getVtnLayoutResId, then setupVtnLayout binds the holder and divider views and
 * sends each widget to a handler by type. Video and radio detail widgets go to the player
 * callback. A Menu widget turns its links into tabs and pages. Selecting a tab swaps the matching
 * adapter fragment into the content container through the manager from getVtnFragmentManager.
 * Subclasses can change the layout, the background and the fragment manager through overridable
 * hooks.
 */
package com.jalnelin.theme.app.earth.model.tab.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.layout.viewpager.adapter.VtnBaseViewPagerItem;
import com.jalnelin.theme.app.earth.model.menu.fragment.VtnMenuNavLoaderFragment;
import com.jalnelin.theme.app.earth.model.tab.adapter.VtnTabViewPagerAdapter;
import com.jalnelin.theme.app.earth.model.video.videopage.callback.VtnVideoPlayerPageCallback;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnTabHostFragment extends Fragment {

    protected Context mContext;

    /**
     * Its queued callbacks and messages are dropped in onDestroy.
     */
    private Handler mHandler;

    private View mRootView;

    private ViewGroup mContentLayout;
    private TabLayout mTabLayout;

    private VtnTabViewPagerAdapter mVtnTabViewPagerAdapter;
    private View mTabHolder;


    /**
     * Set only when the host context implements the interface; setupVtnLayout does nothing without
     * the widget provider.
     */
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnVideoPlayerPageCallback mVtnVideoPlayerPageCallback;

    /**
     * A subclass layout may lack these views, so every use of them checks for null.
     */
    private View mView_vtn_tab_menu_wrapper;
    private View mTabDivider;
    private View mTabDividerOnTop;
    public VtnTabHostFragment() {
        mHandler = new Handler();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }
        if (context instanceof VtnVideoPlayerPageCallback) {
            mVtnVideoPlayerPageCallback = (VtnVideoPlayerPageCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        mRootView = inflater.inflate(
                getVtnLayoutResId(),
                container,
                false);

        setupVtnLayout();

        return mRootView;
    }

    protected int getVtnLayoutResId() {
        return R.layout.vtn_tab_host_page;
    }

    /**
     * Each guard returns before any view lookup. A missing activity or provider, or a null widget
     * array, leaves the inflated layout unpopulated.
     */
    protected void setupVtnLayout() {
        if (mRootView == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (mVtnWidgetProvider == null) {
            return;
        }

        JSONArray jWidgets = getWidgets();
        if (jWidgets == null) {
            return;
        }

        mTabHolder = mRootView.findViewById(R.id.vtn_tab_hld);
        mView_vtn_tab_menu_wrapper = mRootView.findViewById(R.id.vtn_tab_menu_wrapper);

        mTabDivider = mRootView.findViewById(R.id.vtn_tab_divider);
        mTabDividerOnTop = mRootView.findViewById(R.id.vtn_tab_divider_on_top);
        // The divider is set up before any widget is parsed.
        toggleVtnTabDivider(true);

        setupVtnTabBackground();

        // Widgets are handled in array order, and null entries are dropped in parseWidget.
        for (int index = 0; index < jWidgets.length(); index++) {
            JSONObject jWidget = jWidgets.optJSONObject(index);
            parseWidget(jWidget);
        }

    }

    /**
     * Empty hook; a subclass can call updateVtnTabBackground from here.
     */
    protected void setupVtnTabBackground() {
    }

    /**
     * Only the secondary nav background also gives the menu wrapper vertical padding from
     * vtn_dimen_4dp; any other resource leaves the padding unchanged.
     */
    protected void updateVtnTabBackground(int resId) {
        if (mTabHolder != null) {
            mTabHolder.setBackgroundResource(resId);
            if(resId == R.drawable.vtn_theme_tab_nav_secondary_bg) {
                if(mView_vtn_tab_menu_wrapper != null) {
                    int pad_v = getResources().getDimensionPixelSize(R.dimen.vtn_dimen_4dp);
                    mView_vtn_tab_menu_wrapper.setPadding(0, pad_v, 0, pad_v);
                }
            }
        }
    }

    /**
     * The bool resource picks which divider may show, and the other is always hidden. For example,
     * with the indicator on top and show true, the top divider is visible and the bottom one is
     * gone; show false hides both.
     */
    protected void toggleVtnTabDivider(boolean show) {
        if(getResources().getBoolean(R.bool.vtn_tab_indicator_on_top)) {
            if(mTabDivider != null) {
                mTabDivider.setVisibility(View.GONE);
            }
            if(mTabDividerOnTop != null) {
                mTabDividerOnTop.setVisibility((show) ? View.VISIBLE : View.GONE);
            }
        } else {
            if(mTabDivider != null) {
                mTabDivider.setVisibility((show) ? View.VISIBLE : View.GONE);
            }
            if(mTabDividerOnTop != null) {
                mTabDividerOnTop.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Relies on mVtnWidgetProvider being non-null, which setupVtnLayout checks before calling it.
     */
    protected JSONArray getWidgets() {
        return mVtnWidgetProvider.getWidgets();
    }

    private void parseWidget(JSONObject jWidget) {
        if (jWidget == null) return;
        VtnWidget vwi = new VtnWidget(jWidget);

        String vwi_type = vwi.getType();
        // getType must not return null here, because a switch on a null String throws
        // NullPointerException.
        switch (vwi_type) {
            case "LiveVideoDetails":
                setupVideoPlayerWidget(vwi);
                break;
            // Radio widgets take the same path as live video ones.
            case "RadioDetails":
                setupVideoPlayerWidget(vwi);
                break;
            case "Menu":
                setupMenuWidget(vwi);
                break;
            default:
                VtnLog.trace("UNSUPPORTED WIDGET: " + vwi.getType());
                break;
        }
    }

    /**
     * Forwards the whole widget and does nothing when the host has no player callback.
     */
    private void setupVideoPlayerWidget(VtnWidget vwi) {
        if(mVtnVideoPlayerPageCallback != null) {
            mVtnVideoPlayerPageCallback.updateVtnCurrentVideoPlayerWidget(vwi);
        }
    }

    /**
     * Turns the link entries into parallel tab and page lists. Entries that are not link cards,
     * have no nav URL or yield no loader item are skipped before either list grows, so tab index
     * and page index always match.
     */
    private void setupMenuWidget(VtnWidget vwi) {
        mTabLayout = mRootView.findViewById(R.id.vtn_tab_layout);
        mContentLayout = mRootView.findViewById(R.id.vtn_tab_layout_content);

        if(getResources().getBoolean(R.bool.vtn_tab_indicator_on_top)) {
            mTabLayout.setSelectedTabIndicatorGravity(TabLayout.INDICATOR_GRAVITY_TOP);
        }

        JSONArray jLinks = vwi.getLinks();
        if (jLinks == null) return;

        // An empty or missing link array returns before the adapter is created.
        if (jLinks.length() <= 0) return;

        int position = 0;
        List<VtnBaseViewPagerItem> mVtnBaseViewPagerItems = new ArrayList<>();
        for (int index = 0; index < jLinks.length(); index++) {
            JSONObject jCD = jLinks.optJSONObject(index);
            Object mCD = VtnCardData.getCardDataObj(jCD);

            if (mCD == null) continue;
            if (!(mCD instanceof VtnLinkCardData)) continue;

            VtnLinkCardData mVtnLinkCardData = (VtnLinkCardData) mCD;
            VtnBaseViewPagerItem mVtnBaseViewPagerItem = null;

            if (mVtnLinkCardData.getNavURL() != null) {
                mVtnBaseViewPagerItem =
                        VtnMenuNavLoaderFragment.getVtnMenuNavLoaderFragment(jCD);
            }

            if (mVtnBaseViewPagerItem == null) continue;

            // The list size before the add is this item's index, so the last active link wins. For
            // example, with links [non-link, A, B active], the items are [A, B] and position is 1.
            if(mVtnLinkCardData.isLinkActive()) {
                position = mVtnBaseViewPagerItems.size();
            }

            mVtnBaseViewPagerItems.add(mVtnBaseViewPagerItem);

            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setText(mVtnLinkCardData.getTitle());
            mTabLayout.addTab(tab);
        }

        // Four or more tabs, or exactly one, scroll; two or three are fixed. For example, 4 items
        // give MODE_SCROLLABLE and 2 give MODE_FIXED.
        mTabLayout.setTabMode((mVtnBaseViewPagerItems.size() > 3) ||
                (mVtnBaseViewPagerItems.size() == 1) ?
                                    TabLayout.MODE_SCROLLABLE :
                                    TabLayout.MODE_FIXED);

        // In this class the adapter only maps a position to its fragment, through getItem in
        // buildTabAtPosition.
        mVtnTabViewPagerAdapter =
                new VtnTabViewPagerAdapter(
                        mContext,
                        getChildFragmentManager(),
                        mVtnBaseViewPagerItems);

        // With zero items no page is built and no tab is selected; out-of-range positions fall
        // back to the first tab.
        if (mVtnBaseViewPagerItems.size() > 0) {
            if(position >= mVtnBaseViewPagerItems.size()) {
                position = 0;
            }
            // The first page is built directly because the selection listener is attached only
            // afterward, so select() here does not trigger a second build.
            buildTabAtPosition(position);
            mTabLayout.getTabAt(position).select();
            mTabLayout.setScrollPosition(position, 0f, true);
        }

        TabLayout.OnTabSelectedListener mOnTabSelectedListener =
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        VtnLog.trace("onTabSelected");
                        buildTabAtPosition(tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        VtnLog.trace("onTabUnselected");
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        VtnLog.trace("onTabReselected");
                    }
                };

        // API level O and newer use addOnTabSelectedListener, and older ones use
        // setOnTabSelectedListener.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mTabLayout.addOnTabSelectedListener(mOnTabSelectedListener);
        } else {
            mTabLayout.setOnTabSelectedListener(mOnTabSelectedListener);
        }
    }

    /**
     * Gets the fragment for a tab position and swaps it into the content container. A null
     * fragment or fragment manager skips the transaction, and commit applies it asynchronously.
     */
    private void buildTabAtPosition(int pos){
        Fragment fr = mVtnTabViewPagerAdapter.getItem(pos);
        if (fr == null) return;

        FragmentManager frm = getVtnFragmentManager();
        if (frm == null) return;

        FragmentTransaction ft = frm.beginTransaction();
        ft.replace(R.id.vtn_tab_layout_content, fr);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    /**
     * By default this is the child manager; VtnSplitTabFragment returns getFragmentManager
     * instead.
     */
    protected FragmentManager getVtnFragmentManager() {
        return getChildFragmentManager();
    }
}

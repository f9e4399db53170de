/*
 * Shows one grid or single-column list of cards built from widget JSON supplied by the host
 * activity, and pages in more cards as the user scrolls. onAttach picks up the host's provider,
 * click-handler and metadata interfaces and registers a listener, so updateWidgets reruns whenever
 * the widgets change; onCreateView inflates the layout and runs updateWidgets once. Each supported
 * widget type gets a fresh adapter with its own card layout and column setup, optional tabs, and
 * its first cards. Scrolling near the end fetches the next-page URL, and selecting a tab clears
 * the grid and loads that tab's page. Both fetches retry every 2 seconds through one shared
 * Handler while the network is down.
 */
package com.jalnelin.theme.app.earth.model.gridwidget.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.api.page.GetPaginationResponse;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.earth.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.earth.model.layout.grid.adapter.VtnGridWidgetAdapter;
import com.jalnelin.theme.app.earth.model.search.BaseSearchActivityImpl;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetListener;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnGridWidgetFragment
        extends Fragment {

    /**
     * URL of the next page for the current listing; renderGridList overwrites it from every page
     * it renders, and a null or empty value makes fetchNextPage do nothing.
     */
    protected String mDataNextUrl;

    /**
     * Data URL of the selected tab; fetchTabTargetUrl reads it afresh on each try, including
     * delayed retries.
     */
    protected String mTabTargetUrl;

    protected Context mContext;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;

    private View mLoader;
    private View mGridTabHld;
    private TabLayout mGridTabLayout;
    private View mGridTabDivider;
    private View mNoDataView;
    private VtnWidgetListener mVtnWidgetListener;

    private View mRootView;

    protected GridView mGridView;
    protected VtnGridWidgetAdapter mAdapter;

    /**
     * Type of the last rendered widget; when a tab's page arrives, only the widget of this same
     * type is rendered.
     */
    private String mGridWidgetType;
    /**
     * Created on the first paging request and then reused, so triggerTabAction can cancel its
     * pending request when the tab changes.
     */
    private GetPaginationResponse mGetPaginationResponseObj;

    /**
     * Holds the delayed network retries; every place that posts first clears all callbacks, so at
     * most one retry waits at a time, and onDestroy drops it.
     */
    private Handler mHandler;

    public VtnGridWidgetFragment() {
        getClass().getSimpleName();
        mHandler = new Handler();
    }

    /**
     * Runs before onCreateView in the fragment lifecycle, so setupVtnLayout finds the provider
     * already set when the host implements it; the listener registered here is the same instance
     * onDetach removes.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }

        if(context instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = (VtnCardClickHandler) context;
        }

        if(context instanceof VtnAppPageMetaDataProvider) {
            mVtnAppPageMetaDataProvider = (VtnAppPageMetaDataProvider) context;
        }
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
            mVtnWidgetProvider.addVtnWidgetListener(getVtnWidgetListener());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        removeVtnWidgetListener();
    }

    /**
     * Does nothing when no listener was ever created or the host is not a provider.
     */
    private void removeVtnWidgetListener() {
        if(mVtnWidgetListener==null){ return; }
        if(mVtnWidgetProvider==null){ return; }
        mVtnWidgetProvider.removeVtnWidgetListener(mVtnWidgetListener);
    }

    /**
     * Creates the listener lazily and keeps it, so registration and removal use the same object.
     */
    private VtnWidgetListener getVtnWidgetListener() {
        if(mVtnWidgetListener==null) {
             mVtnWidgetListener = new VtnWidgetListener(){
                 @Override
                 public void onWidgetsChanged() {
                     updateWidgets();
                 }
             };
        }
        return mVtnWidgetListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending network retry so it cannot run after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        mRootView = inflater.inflate(R.layout.vtn_grid_page_content, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Without a host activity or provider no views are looked up, so the grid stays empty. The tab
     * bar starts hidden until a widget brings tabs, and the loader shows until cards arrive or the
     * no-data view replaces it.
     */
    protected void setupVtnLayout() {
        if(mRootView==null) { return; }
        if (getActivity() == null) {
            return;
        }
        if (mVtnWidgetProvider == null) {
            return;
        }

        mGridView = mRootView.findViewById(R.id.gridview);

        mLoader = mRootView.findViewById(R.id.loader);
        toggleLoaderVisibility(true);

        mGridTabHld = mRootView.findViewById(R.id.vtn_grid_tab_hld);
        mGridTabHld.setVisibility(View.GONE);
        mGridTabLayout = mRootView.findViewById(R.id.vtn_grid_tab_layout);
        mGridTabDivider = mRootView.findViewById(R.id.vtn_grid_tab_divider);

        mNoDataView = mRootView.findViewById(R.id.vtn_no_data_hld);

        updateWidgets();
    }

    /**
     * Runs on setup and on every provider change. Widgets are parsed in order, and since each
     * supported listing builds a new adapter, the last supported widget in the array is the one
     * the grid shows; the no-data check comes last.
     */
    private void updateWidgets() {
        if(mRootView==null) { return; }
        if (getActivity() == null) { return; }
        if (mVtnWidgetProvider == null) { return; }

        JSONArray widgets = getWidgets();
        if (widgets == null) {
            return;
        }
        JSONObject widget;
        for (int i = 0; i < widgets.length(); i++) {
            widget = widgets.optJSONObject(i);
            parseWidget(widget);
        }
        checkForNoDataMessage();
    }

    /**
     * Inside a search activity the loader is never shown, whatever the caller asks.
     */
    protected void toggleLoaderVisibility(boolean show) {
        if(getActivity() instanceof BaseSearchActivityImpl) {
            show = false;
        }
        if (mLoader != null) {
            mLoader.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void clearNoDataMessage() {
        if(mNoDataView!=null) {
            mNoDataView.setVisibility(View.GONE);
        }
    }

    /**
     * No data means there is no adapter or it holds no cards; a search activity never shows this
     * view. Showing it also hides the loader, so the two never appear together.
     */
    private void checkForNoDataMessage() {
        boolean noData = (mAdapter==null || mAdapter.getCount()<=0);
        if(getActivity() instanceof BaseSearchActivityImpl){
            noData = false;
        }
        if(mNoDataView!=null) {
            if(noData) {
                toggleLoaderVisibility(false);
            }
            mNoDataView.setVisibility(noData ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Overridable source of widget JSON; the provider is non-null here because updateWidgets
     * checks it before calling.
     */
    protected JSONArray getWidgets() {
        return mVtnWidgetProvider.getWidgets();
    }

    /**
     * A subclass can take a widget first through consumeVtnWidget. Otherwise each case picks a
     * card layout and column width, sets up the adapter and tabs, then adds the widget's first
     * cards.
     */
    private void parseWidget(JSONObject widgetData) {
        if(widgetData == null) {
            return;
        }
        VtnWidget widget = new VtnWidget(widgetData);
        if(consumeVtnWidget(widget)) {
            return;
        }
        switch (widget.getType()) {
            case "MovieGridListing":
                setupVtnGridAdapter(widget, R.layout.vtn_fullview_card_movie, getMovieCardWidth());
                renderGridList(widget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                // Movie grids are fixed at three stretched columns.
                mGridView.setNumColumns(3);
                break;
            case "VideoGridListing":
                // The column count is not set here, so it stays as the layout or an earlier widget
                // left it; a 3x4 image ratio picks a separate card layout.
                setupVtnGridAdapter(widget, VtnUtilWidget.isImageRatio3x4(widget)?R.layout.vtn_fullview_card_video_3x4:R.layout.vtn_fullview_card_video, getVideoCardWidth());
                renderGridList(widget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                break;
            case "VideoVerticalListing":
                setupVtnGridAdapter(widget, R.layout.vtn_card_lh_video, getLinearListCardWidth());
                renderGridList(widget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                // Vertical listings use one column, so each card spans the grid width.
                mGridView.setNumColumns(1);
                break;
            case "ShowVerticalListing":
                // Layout 2 selects the 16:9 show card; any other layout value uses the wide show
                // card.
                setupVtnGridAdapter(widget,widget.getLayout()==2?R.layout.vtn_card_show_lh_16x9_l2:R.layout.vtn_wide_show_card, getLinearListCardWidth());
                renderGridList(widget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                mGridView.setNumColumns(1);
                break;
            case "EpgVerticalListing":
                setupVtnGridAdapter(widget, R.layout.vtn_epg_card, getLinearListCardWidth());
                renderGridList(widget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                mGridView.setNumColumns(1);
                break;
            case "CatchupVerticalListing":
            case "CatchupVideoVerticalListing":
            case "CatchupRadioVerticalListing":
                setupVtnGridAdapter(widget, R.layout.vtn_card_video_catchup, getLinearListCardWidth());
                renderGridList(widget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                mGridView.setNumColumns(1);
                break;
            case "MessageVerticalListing":
                setupVtnGridAdapter(widget, R.layout.vtn_card_message_list, getLinearListCardWidth());
                renderGridList(widget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                mGridView.setNumColumns(1);
                break;
            case "LoadMore":
                setupVtnGridAdapter(widget, R.layout.vtn_card_load_more_link, getLinearListCardWidth());
                renderGridList(widget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                mGridView.setNumColumns(1);
                break;
            default:
                VtnLog.trace("GRID: UNSUPPORTED WIDGET: " + widget.getType());
                break;
        }
    }

    /**
     * Replaces any earlier adapter with an empty one for this widget, so cards from a previous
     * widget do not carry over. Card clicks go to handleVtnCardClick so subclasses can override
     * them, and the scroll listener and tabs are set up again for the new adapter.
     */
    protected void setupVtnGridAdapter(VtnWidget widget, int cardLayout, int cardColumnWidth) {
        mAdapter = new VtnGridWidgetAdapter(getActivity(), cardLayout, new ArrayList<Object>()){
            @Override
            protected void onVtnCardClicked(View view, Object obj) {
                handleVtnCardClick(view, obj);
            }
        };
        mAdapter.setWidget(widget);
        mGridView.setAdapter(mAdapter);
        mGridView.setColumnWidth(cardColumnWidth);
        mGridView.setOnScrollListener(getVtnScrollListener(mGridView));

        setupVtnTabs(widget.getTabs());
    }

    /**
     * Shared by the first render, next-page results and tab results, so cards are always appended
     * to the current adapter. The type and next URL are stored before the empty check, so a page
     * with no cards still updates paging; for example, an empty last page with an empty next URL
     * stops further fetches.
     */
    protected void renderGridList(VtnWidget widget) {
        if(widget==null) {
            return;
        }
        mGridWidgetType = widget.getType();
        mDataNextUrl = widget.getNextUrl();

        JSONArray cards = widget.getCards();
        if (cards == null) {
            return;
        }
        if (cards.length() <= 0) {
            return;
        }

        // The loader is hidden only once a page brings at least one card.
        toggleLoaderVisibility(false);

        ArrayList<Object> cardsData = buildCardGridList(widget);
        if (cardsData == null) {
            return;
        }
        mAdapter.addNewCards(cardsData);
        checkForNoDataMessage();
    }

    /**
     * A widget with no tabs array returns before the existing tabs are touched, so earlier tabs
     * stay; an empty array clears the tabs and hides the bar.
     */
    private void setupVtnTabs(JSONArray tabs) {
        if (mGridTabHld == null) {
            return;
        }

        if (mGridTabLayout == null) {
            return;
        }
        if (tabs == null) {
            return;
        }

        // A widget update builds the tabs afresh, so the earlier tabs and their listener go.
        mGridTabLayout.clearOnTabSelectedListeners();
        mGridTabLayout.removeAllTabs();

        if (tabs.length() <= 0) {
            mGridTabHld.setVisibility(View.GONE);
            return;
        }

        mGridTabHld.setVisibility(View.VISIBLE);
        boolean showTabDivider = true;

        // Holds only the tabs actually added, in the same order, so a tab's position indexes its
        // card; skipped entries never shift the mapping.
        final List<VtnCardData> mTabItems = new ArrayList<>();

        JSONObject tabData;
        VtnCardData item;
        int tabLayout;
        Object cardData;
        for (int i = 0; i < tabs.length(); i++) {
            tabData = tabs.optJSONObject(i);
            if (tabData == null) {
                continue;
            }
            cardData = VtnCardData.getCardDataObj(tabData.optJSONObject("link"));
            if (cardData == null) {
                continue;
            }
            if (!(cardData instanceof VtnCardData)) {
                continue;
            }
            item = (VtnCardData)cardData;

            if (!isTabCardSupported(item)) {
                continue;
            }
            mTabItems.add(item);

            tabLayout = R.layout.vtn_grid_tab_item;
            // A single layout-2 tab switches the whole bar to the secondary background and hides
            // the divider for every tab.
            if(item.getLayout()==2) {
                tabLayout = R.layout.vtn_grid_tab_item_l2;
                mGridTabHld.setBackgroundResource(R.drawable.vtn_theme_tab_nav_secondary_bg);
                showTabDivider = false;
            }

            TabLayout.Tab newTab = mGridTabLayout.newTab();
            newTab.setCustomView(tabLayout);
            newTab.setText(item.getTitle());
            mGridTabLayout.addTab(newTab);
        }

        mGridTabDivider.setVisibility(showTabDivider ? View.VISIBLE : View.GONE);

        // Up to three tabs share the width equally, and four or more scroll; for example, 3 tabs
        // give MODE_FIXED and 4 give MODE_SCROLLABLE.
        mGridTabLayout.setTabMode(mTabItems.size()<=3?TabLayout.MODE_FIXED:TabLayout.MODE_SCROLLABLE);
        TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                VtnLog.trace("TAB" + ": onTabSelected");
                VtnCardData tabData = mTabItems.get(tab.getPosition());
                triggerTabAction(tabData);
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

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mGridTabLayout.addOnTabSelectedListener(onTabSelectedListener);
        } else {

            mGridTabLayout.setOnTabSelectedListener(onTabSelectedListener);
        }
    }

    /**
     * Clearing the next URL first stops the scroll listener from paging the old tab while the new
     * one loads. mAdapter is non-null here because tabs are built only inside setupVtnGridAdapter,
     * after the adapter is assigned. A tab that is not a link card clears the grid and fetches
     * nothing.
     */
    private void triggerTabAction(VtnCardData tabData) {
        if (tabData == null) {
            return;
        }

        toggleLoaderVisibility(true);
        mDataNextUrl = "";
        mTabTargetUrl = "";
        // A next page of the old tab still on its way is not added to the new tab's grid.
        if (mGetPaginationResponseObj != null) {
            mGetPaginationResponseObj.cancelLastRequest();
        }
        mAdapter.clearCards();
        if (tabData instanceof VtnLinkCardData) {
            clearNoDataMessage();
            mTabTargetUrl = ((VtnLinkCardData) tabData).getDataURL();
            fetchTabTargetUrl();
        }
    }

    /**
     * Only cards of type Link become tabs; any other type is logged and skipped.
     */
    private boolean isTabCardSupported(VtnCardData card) {
        if (card == null) {
            return false;
        }
        switch (card.getType()) {
            case "Link":
                break;
            default:
                VtnLog.trace("UNSUPPORTED TAB CARD: " + card.getType());
                return false;
        }
        return true;
    }

    /**
     * Keeps only parsed VtnCardData of a supported type, in the order of the widget's cards. It
     * expects getCards to be non-null, which renderGridList checks before calling.
     */
    protected ArrayList<Object> buildCardGridList(VtnWidget widget) {
        JSONArray cards = widget.getCards();
        ArrayList<Object> cardsData = new ArrayList<>();
        Object cardData;
        for (int i = 0; i < cards.length(); i++) {
            cardData = VtnCardData.getCardDataObj(cards.optJSONObject(i));
            if (cardData == null) {
                continue;
            }
            if (!(cardData instanceof VtnCardData)) {
                continue;
            }
            if (!isCardSupported((VtnCardData)cardData)) {
                continue;
            }
            cardsData.add(cardData);
        }
        return cardsData;
    }

    /**
     * Overridable allow-list of card types the adapter may show; unknown types are logged and
     * dropped.
     */
    protected boolean isCardSupported(VtnCardData card) {
        if (card == null) {
            return false;
        }
        switch (card.getType()) {
            case "CarouselVideoCard":
            case "MovieCard":
            case "VideoCard":
            case "PlaylistCard":
            case "ShowCard":
            case "ChannelCard":
            case "Title":
            case "EpgCard":
            case "CatchupVideoCard":
            case "CatchupRadioCard":
            case "MessageCard":
            case "Link":
                break;
            default:
                VtnLog.trace("UNSUPPORTED WIDGET: " + card.getType());
                return false;
        }
        return true;
    }

    private int getMovieCardWidth() {
        int cardWidgetDynamicColumnWidth = -1;
        return cardWidgetDynamicColumnWidth;
    }

    private int getVideoCardWidth() {
        int cardWidgetDynamicColumnWidth = -1;
        return cardWidgetDynamicColumnWidth;
    }

    /**
     * Hook for subclasses: returning true stops parseWidget from handling the widget, and the base
     * class consumes none.
     */
    protected boolean consumeVtnWidget(VtnWidget widget) {
        return false;
    }

    /**
     * Overridable column width for single-column listings; the base returns -1, as the movie and
     * video widths do.
     */
    protected int getLinearListCardWidth() {
        int cardWidgetDynamicColumnWidth = -1;

        return cardWidgetDynamicColumnWidth;
    }

    /**
     * Only the card object reaches the host's handler, and the view argument is left for
     * overrides. Without a handler the click is only logged.
     */
    protected void handleVtnCardClick(View view, Object obj) {
        if(mVtnCardClickHandler!=null) {
            mVtnCardClickHandler.handleVtnCardClick(obj);
        } else {
            VtnLog.trace("CARD CLICK HANDLER NOT IMPLEMENTED: " + getActivity());
        }
    }

    private AbsListView.OnScrollListener getVtnScrollListener(GridView gridView) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Start loading the next page 30 items before reaching the end
                int lastInScreen = firstVisibleItem + visibleItemCount + 30;
                // Example: with first 10 and visible 12, lastInScreen is 52; with 40 items loaded,
                // 52 > 40 triggers a fetch. The zero check keeps an empty grid from paging.
                // onScroll fires repeatedly near the end, so one page can trigger many calls.
                if ((totalItemCount > 0) && (lastInScreen > totalItemCount)) {
                    fetchNextPage();
                }
            }
        };
    }

    private void fetchNextPage() {
        if (getActivity() == null) {
            return;
        }
        // A null or empty next URL means there are no further pages, which includes the moment
        // right after a tab switch.
        if (mDataNextUrl == null || "".equals(mDataNextUrl)) {
            return;
        }

        if (mGetPaginationResponseObj == null) {
            mGetPaginationResponseObj = new GetPaginationResponse(getActivity()) {
                @Override
                protected void onResult(JSONObject response) {
                    VtnLog.d(String.valueOf(response));
                    if(response==null) { return; }
                    JSONObject dataObj = response.optJSONObject("response");
                    if(dataObj==null) { return; }
                    // Each page appends its cards and replaces mDataNextUrl, which chains the next
                    // fetch.
                    renderGridList(new VtnWidget(dataObj));
                }

                @Override
                protected void onError() {
                    mGetPaginationResponseObj.cancelLastRequest();
                }
            };
        }

        // When offline, the fetch is retried in 2000 ms. Clearing the handler first replaces any
        // pending retry, including a tab-fetch retry.
        if(!VtnUtils.isNetworkAvailable(getActivity())) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchNextPage();
                }
            }, 2000);
            return;
        }

        // The trace is written only when fetch reports true.
        if (mGetPaginationResponseObj.fetch(mDataNextUrl)) {
            VtnLog.trace("FETCHING NEXT PAGE: " + mDataNextUrl);
        }
    }

    /**
     * Loads the selected tab's page and renders only the widget matching the current grid type
     * into the cleared adapter.
     */
    private void fetchTabTargetUrl() {
        if (getActivity() == null) {
            return;
        }
        if (mTabTargetUrl == null || "".equals(mTabTargetUrl)) {
            return;
        }

        VtnLog.trace("FETCHING TAB TARGET DATA: " + mTabTargetUrl);

        if(!VtnUtils.isNetworkAvailable(getActivity())) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchTabTargetUrl();
                }
            }, 2000);
            return;
        }

        // A new request object is made for each attempt and is not kept in a field.
        GetPageData getPageDataObj = new GetPageData(getActivity()) {
            @Override
            protected void onResult(JSONObject response) {
                if(response==null) { return; }
                JSONObject dataObj = response.optJSONObject("response");
                if(dataObj==null) { return; }
                VtnPageData pageData = new VtnPageData(dataObj);
                JSONArray widgets = pageData.getWidgets();
                if(widgets==null) { return; }
                JSONObject widgetData;
                for(int i=0;i<widgets.length();i++) {
                    widgetData = widgets.optJSONObject(i);
                    // Stops at the first missing entry, so widgets after a null entry are never
                    // checked; only the first widget of the matching type is rendered.
                    if(widgetData==null) { break; }
                    VtnWidget widget = new VtnWidget(widgetData);
                    if (widget.getType().equals(mGridWidgetType)) {
                        renderGridList(widget);
                        break;
                    }
                }
                // Runs even when no widget matched, so outside search an unmatched tab shows the
                // no-data view.
                checkForNoDataMessage();
            }

            @Override
            protected void onError() {
                // Retry fetching the tab data after a delay
                mHandler.removeCallbacksAndMessages(null);
                // Each error schedules another try in 2000 ms with no limit. Because mTabTargetUrl
                // is read afresh, a retry that runs after a later tab switch loads the newer tab.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchTabTargetUrl();
                    }
                }, 2000);
            }
        };
        getPageDataObj.fetch(mTabTargetUrl);
    }
}

/*
 * Drives a search page: each query text from the search box is debounced on mHandler, fetched
 * through GetSearchResults, and loaded into the inherited composite widget list, with a no-results
 * panel toggled from the widget count. mSearchQuery and mIsSearchResultsActive are the shared
 * state that the delayed runnables and async callbacks re-read, so late work for an outdated or
 * cleared query is skipped. setupVtnView must run before queries arrive, because it looks up the
 * holder views that onVtnSearchQueryChanged and updateNoResultsViewVisibility use.
 */
package com.jalnelin.theme.app.earth.model.search;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.api.search.GetSearchResults;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.compositeList.BaseCompositeListActivityImpl;
import com.jalnelin.theme.app.earth.model.search.callback.VtnSearchQueryListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseSearchActivityImpl extends BaseCompositeListActivityImpl implements VtnSearchQueryListener {

    /**
     * True while a non-empty query is being searched; cleared when the text is emptied, so pending
     * fetches and late results are ignored.
     */
    private boolean mIsSearchResultsActive = false;

    // Search
    private View mNoResultsHldView;
    private View mSearchTagsHld;
    private View mSearchResultsHldView;
    private String mSearchQuery;

    @Override
    protected View getVtnContentView(ViewGroup aParentView) {
        return (getLayoutInflater().inflate(R.layout.vtn_search_page, aParentView, false));
    }

    /**
     * Only null and "" count as empty; a query of a single space still starts a search.
     */
    private boolean isEmptyStr(String aStr) {

        if ((aStr == null) || ("".equals(aStr))) {
            return (true);
        }

        return (false);
    }

    @Override
    protected void setupVtnView() {

        super.setupVtnView();
        setupVtnSearchPageFrame();
    }

    private void setupVtnSearchPageFrame() {

        // Without a context the holder views stay null; updateNoResultsViewVisibility tolerates a
        // null no-results view.
        if (mContext == null) {

            return;
        }

        mNoResultsHldView = findViewById(R.id.vtn_search_page_no_results_hld);
        mSearchResultsHldView = findViewById(R.id.vtn_search_results_content);
        mSearchTagsHld = findViewById(R.id.vtn_search_tags_hld);
    }

    @Override
    public void onVtnSearchQueryChanged(String searchQuery) {

        mSearchQuery = searchQuery;

        // Any query change, even clearing the box, hides the tag holder.
        mSearchTagsHld.setVisibility(View.GONE);

        // An empty query resets the list to no widgets and shows the no-results panel instead of
        // fetching; a pending run still fires but stops on the cleared flag.
        if (isEmptyStr(mSearchQuery) == true) {

            mIsSearchResultsActive = false;

            hideLoaderView();
            setWidgets(new JSONArray());
            fireVtnWidgetChangedEvents();
            updateNoResultsViewVisibility();

            return;
        }

        mIsSearchResultsActive = true;

        // Debounce: only search once typing pauses
        mHandler.removeCallbacksAndMessages(null);
        // Dropping every pending callback first means typing "a" then "ab" within 500 ms leaves
        // one fetch, 500 ms after the last change; it also drops any pending offline or error
        // retry.
        mHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        fetchSearchResults();
                    }
                },
                500
        );
    }

    private void fetchSearchResults() {

        // A delayed run can outlive its query, so both the flag and the text are checked again
        // here.
        if (mIsSearchResultsActive == false) { return; }
        if (isEmptyStr(mSearchQuery) == true) { return; }

        // The loader stays up through offline and error retries until a result arrives or an empty
        // query hides it.
        showLoaderView();

        if (VtnUtils.isNetworkAvailable(mContext) == false) {

            // Retry later while offline
            mHandler.removeCallbacksAndMessages(null);
            // Retries every 4000 ms while offline; the rerun reads the latest mSearchQuery, not
            // the one that was waiting.
            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {

                            if (mContext == null) {

                                return;
                            }

                            fetchSearchResults();
                        }
                    },
                    4000
            );

            return;
        }

        // Captured at request time so onResult can tell whether the reply still matches the
        // current query.
        final String fetchedQuery = mSearchQuery;
        GetSearchResults searchResultsApi = new GetSearchResults(mContext) {
            @Override
            protected void onResult(JSONObject json) {

                if (BaseSearchActivityImpl.this.mContext == null) {

                    return;
                }

                // A reply to a query that has since changed is dropped.
                if (!fetchedQuery.equals(mSearchQuery)) {

                    return;
                }

                VtnLog.trace(BaseSearchActivityImpl.this.TAG, String.valueOf(json));

                loadSearchPageWidget(json);
            }

            @Override
            protected void onError() {

                BaseSearchActivityImpl.this.mHandler.removeCallbacksAndMessages(null);
                // Errors retry after 4000 ms with whatever query is current then, replacing any
                // pending debounce run.
                BaseSearchActivityImpl.this.mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {

                                if (BaseSearchActivityImpl.this.mContext == null) {

                                    return;
                                }

                                fetchSearchResults();
                            }
                        },
                        4000
                );
            }
        };

        searchResultsApi.setQuery(mSearchQuery);
        searchResultsApi.fetch();
    }

    /**
     * Only the active flag is checked here; onResult has already dropped replies to older queries.
     */
    private void loadSearchPageWidget(JSONObject aSearchResultJSON) {

        if (mContext == null) {

            return;
        }

        if (mIsSearchResultsActive == true) {

            hideLoaderView();
            loadHomePageWidget(aSearchResultJSON);
            fireVtnWidgetChangedEvents();
            updateNoResultsViewVisibility();
        }
        else {

            VtnLog.trace(TAG, "search results cancelled");
        }
    }

    private void updateNoResultsViewVisibility() {

        if (mContext == null) {

            return;
        }

        if (mNoResultsHldView == null) {

            return;
        }

        JSONArray widgets = getWidgets();
        // A null or empty widget array both count as no results.
        boolean noResults = (widgets == null) || (widgets.length() <= 0);

        mNoResultsHldView.setVisibility((noResults ? View.VISIBLE : View.GONE));
        // INVISIBLE keeps the results area's layout space while the no-results panel is shown.
        mSearchResultsHldView.setVisibility((noResults ? View.INVISIBLE : View.VISIBLE));
    }
}

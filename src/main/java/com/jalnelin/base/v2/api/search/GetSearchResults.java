package com.jalnelin.base.v2.api.search;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;

/**
 * Posts a query to the base config's search page; the answer is a page whose widgets are the
 * results.
 */
public abstract class GetSearchResults extends VtnBaseDataAPI {

    public GetSearchResults(Context context) {
        super(context);
    }

    public GetSearchResults setQuery(String query) {
        mParams.put("query", query);
        return this;
    }

    public void fetch() {
        fetchAPI(VtnBaseApiConfig.getSearchURL(mContext));
    }
}

/*
 * Callback through which the search box reports each new query text.
 */
package com.jalnelin.theme.app.earth.model.search.callback;

public interface VtnSearchQueryListener {

    void onVtnSearchQueryChanged(String searchQuery);
}

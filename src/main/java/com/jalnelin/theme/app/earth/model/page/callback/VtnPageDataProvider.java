/*
 * Lets a component hand its VtnPageData to whoever holds it.
 */
package com.jalnelin.theme.app.earth.model.page.callback;

import com.jalnelin.base.v2.model.page.VtnPageData;

public interface VtnPageDataProvider {
    public VtnPageData getPageData();
}

/*
 * Builds the browse page from the composite list activity, choosing its header and navigation bar
 * behaviour from the browse page header type in the app config and using a tab fragment container
 * as content.
 */
package com.jalnelin.theme.app.earth.model.show.listpage;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.config.VtnAppBaseApiConfig;
import com.jalnelin.theme.app.earth.model.compositeList.BaseCompositeListActivityImpl;

public class BaseBrowseActivityImpl extends BaseCompositeListActivityImpl {
    public BaseBrowseActivityImpl() {
    }

    @Override
    protected View getVtnHeaderView(ViewGroup view) {
        int pageHeaderType = VtnAppBaseApiConfig.layoutBrowsePageHeader(this);
        View pageHeaderView;

        // Header types 2 and 3 get a header layout chosen from that type; any other value falls
        // back to the parent's default header.
        switch (pageHeaderType) {
        case 2:
        case 3:
            pageHeaderView = this.getPageHeaderByLayout(view, VtnAppBaseApiConfig.layoutBrowsePageHeader(this));
            break;
        default:
            pageHeaderView = super.getVtnHeaderView(view);
        }

        return pageHeaderView;
    }

    @Override
    protected View getVtnContentView(ViewGroup view) {
        return this.getLayoutInflater().inflate(R.layout.vtn_tab_fragment_container, view, false);
    }

    @Override
    protected boolean isVtnNavigationBarDisabled() {
        // The parent decides from the same browse header type whether the navigation bar is
        // disabled.
        return super.isVtnNavigationBarDisabled(VtnAppBaseApiConfig.layoutBrowsePageHeader(this));
    }
}

/*
 * Abstract more-menu list activity whose only change is a header view inflated from the callout
 * layout.
 */
package com.jalnelin.theme.app.earth.model.moremenu;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.video.listpage.BaseListActivityImpl;

public abstract class BaseMoreMenuActivityImpl extends BaseListActivityImpl {
    @Override
    protected View getVtnHeaderView(ViewGroup mViewGroup) {
        return getLayoutInflater().inflate(R.layout.vtn_app_header_callout, mViewGroup, false);
    }
}

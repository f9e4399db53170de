/*
 * Activity that keeps the composite-list screen of its parent and supplies the connect layout,
 * inflated without attaching it, as the content view.
 */
package com.jalnelin.theme.app.earth.model.connect;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.compositeList.BaseCompositeListActivityImpl;

public class BaseConnectActivityImpl extends BaseCompositeListActivityImpl {

    @Override
    protected View getVtnContentView(ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.vtn_connect_fragment_content, parent, false);
    }

}

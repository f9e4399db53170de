/*
 * Composite-list activity whose content area is the grid fragment layout, inflated with
 * attachToRoot false so the wrapper only supplies layout parameters.
 */
package com.jalnelin.theme.app.earth.model.gridwidget;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.compositeList.BaseCompositeListActivityImpl;

public class BaseGridWidgetActivityImpl
        extends BaseCompositeListActivityImpl {

    @Override
    protected View getVtnContentView(ViewGroup vtnContentWrapper) {
        return getLayoutInflater().inflate(R.layout.vtn_grid_fragment_content, vtnContentWrapper, false);
    }
}

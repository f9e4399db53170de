/*
 * Extends the grid adapter so that items of type VtnSearchTagData are drawn as search tag cards
 * after the base rendering, with each card's click passed on to this adapter's onVtnCardClicked.
 */
package com.jalnelin.theme.app.earth.model.search.tags.adapter;

import android.content.Context;
import android.view.View;

import com.jalnelin.theme.app.earth.model.layout.grid.adapter.VtnGridWidgetAdapter;
import com.jalnelin.theme.app.earth.model.search.tags.card.VtnSearchTagCardRender;
import com.jalnelin.theme.app.earth.model.search.tags.data.VtnSearchTagData;

import java.util.List;

public abstract class VtnSearchTagAdapter extends VtnGridWidgetAdapter {

    public VtnSearchTagAdapter(Context aContext, int aColumnCount, List<Object> aItems) {
        super(aContext, aColumnCount, aItems);
    }

    @Override
    protected void renderVtnCardView(Object aItem, View aCardView) {

        super.renderVtnCardView(aItem, aCardView);

        if (aItem instanceof VtnSearchTagData) {

            (new VtnSearchTagCardRender(mContext) {
                @Override
                protected void fireOnVtnCardClicked(View aView, Object aItems) {
                    VtnSearchTagAdapter.this.onVtnCardClicked(aView, aItems);
                }
            }).renderCardView(aCardView, aItem);
        }
    }
}

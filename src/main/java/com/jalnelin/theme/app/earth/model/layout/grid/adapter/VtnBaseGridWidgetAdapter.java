/*
 * Backs a grid or list with a card list supplied by the caller, and hands each row to the subclass
 * to fill. getView asks the subclass to build a row view only when no recycled view is offered,
 * but asks it to render on every call, so rendering must fully refresh a reused view. The list is
 * shared with the caller and changed in place by addNewCards and clearCards, and each of these
 * triggers a redraw.
 */
package com.jalnelin.theme.app.earth.model.layout.grid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

import java.util.ArrayList;
import java.util.List;

abstract class VtnBaseGridWidgetAdapter extends ArrayAdapter<Object> {
    protected final Context mContext;
    private final List<Object> mItems;
    private VtnWidget mVtnWidget=null;

    public VtnBaseGridWidgetAdapter(Context context, int resource, List<Object> items) {
        // The items are not passed to ArrayAdapter, so the count and items come only from mItems
        // through the overrides below, never from the base adapter's own store.
        super(context, resource);
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object data_card = getItem(position);
        if(convertView==null) {
            convertView = getVtnCardView(data_card, convertView, parent);
        }
        renderVtnCardView(data_card, convertView);
        return convertView;
    }

    protected abstract View getVtnCardView(Object data_card,View convertView, ViewGroup parent);
    protected abstract void renderVtnCardView(Object data_card, View convertView);

    public void addNewCards(ArrayList<Object> cardArrayList) {
        mItems.addAll(cardArrayList);
        notifyDataSetChanged();
    }

    public void clearCards() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void setWidget(VtnWidget gridWidget) {
        mVtnWidget = gridWidget;
    }
    public VtnWidget getVtnWidget() {
        return mVtnWidget;
    }
}

/*
 * Backs a list of widgets with a caller-supplied List and builds each row through two hooks that
 * subclasses supply: getVtnCardView inflates a new row and its holder, and renderVtnCardView fills
 * it. getView keeps the holder in the row's tag, so recycled rows skip inflation and are only
 * rendered again.
 */
package com.jalnelin.theme.app.earth.model.layout.compositeList.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

import java.util.List;

abstract class VtnBaseWidgetAdapter extends ArrayAdapter<VtnWidget> {

    /**
     * Held by reference, not copied, so reloadWidgetItems empties and refills the very list the
     * constructor received.
     */
    private final List<VtnWidget> mItems;
    protected final Context mContext;

    public VtnBaseWidgetAdapter(Context context, int resource, List<VtnWidget> widgetItems) {
        super(context, resource);
        this.mContext = context;
        this.mItems = widgetItems;
    }

    @Override
    public int getCount() {
        return this.mItems.size();
    }

    @Override
    public VtnWidget getItem(int i) {
        return this.mItems.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VtnWidget widget = getItem(position);
        VtnBaseWidgetViewHolder holder = null;
        View root_view = null;

        // Only a fresh row gets a new holder; the tag carries it to later calls that recycle this
        // view.
        if (convertView == null) {
            holder = getVtnCardView(widget, convertView, parent);
            root_view = holder.getRootView();
            root_view.setTag(holder);
        }
        else{
            holder = (VtnBaseWidgetViewHolder)convertView.getTag();
            root_view = convertView;
        }

        renderVtnCardView(widget, holder);

        return root_view;
    }

    public void reloadWidgetItems(List<VtnWidget> widget_items) {
        this.mItems.clear();
        // The list is announced empty before it is refilled, then announced again with the new
        // items.
        super.notifyDataSetChanged();
        this.mItems.addAll(widget_items);
        super.notifyDataSetChanged();
    }

    protected abstract VtnBaseWidgetViewHolder getVtnCardView(VtnWidget widget, View convertView, ViewGroup parent);
    protected abstract void renderVtnCardView(VtnWidget widget, VtnBaseWidgetViewHolder holder);

}

/*
 * Backs a list adapter with a caller-supplied List rather than ArrayAdapter's own storage:
 * getCount and getItem read mItems, and getView inflates a row only when none is recycled, then
 * always hands it to renderVtnCardView.
 */
package com.jalnelin.theme.app.earth.model.navbar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

abstract class VtnBaseNavBarAdapter extends ArrayAdapter<Object> {
    protected final Context mContext;
    private final List<Object>  mItems;

    protected abstract void renderVtnCardView(Object mItem, View convertView);

    protected abstract View getVtnCardView(Object mItem, View convertView, ViewGroup parent);

    public VtnBaseNavBarAdapter(Context context, int textViewResourceId, List<Object> items) {
        super(context, textViewResourceId);
        mContext = context;
        // The list is kept by reference, so addNewItems grows the caller's list too.
        mItems = items;
    }
    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int pos) {
        return mItems.get(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object item = getItem(position);

        if(convertView==null){
           convertView=getVtnCardView(item,convertView,parent);
        }

          renderVtnCardView(item,convertView);
          return convertView;
    }

    public void addNewItems(List<Object> mItems){
        // The parameter shadows the field, so this.mItems is needed here, and notifying afterwards
        // redraws the rows.
        this.mItems.addAll(mItems);
        notifyDataSetChanged();
    }
}

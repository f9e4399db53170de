/*
 * Fills each navigation row from the shared vtn_nav_item_layout. Rendering reuses or builds a
 * VtnNavBarViewHolder from the row's tag. For link and app-version items only, it passes the
 * holder's links layout to a fresh VtnNavLinksRender whose click hook forwards to
 * onVtnCardClicked, which subclasses implement.
 */
package com.jalnelin.theme.app.earth.model.navbar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.base.v2.model.utils.card.VtnUtilAppVersionCardData;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.navbar.card.links.VtnNavLinksRender;

import java.util.List;

public abstract class VtnNavBarAdapter extends VtnBaseNavBarAdapter {

    public VtnNavBarAdapter(Context context, List<Object> items) {
        super(context, R.layout.vtn_nav_item_layout, items);
    }


    @Override
    protected View getVtnCardView(Object mItem, View convertView, ViewGroup parent){
          // The item and the recycled view are ignored, so every row inflates the same layout.
          return LayoutInflater.from(getContext()).inflate(R.layout.vtn_nav_item_layout, parent, false);
    }

    @Override
    protected void renderVtnCardView(Object mItem, View mCardView){
       if(mCardView==null){
          return;
       }
       VtnNavBarViewHolder viewHolder=null;
       if(mCardView.getTag() instanceof VtnNavBarViewHolder){
          viewHolder=(VtnNavBarViewHolder)mCardView.getTag();
       }
       if(viewHolder==null){
         viewHolder=VtnNavBarViewHolder.getInstance(mCardView);
         mCardView.setTag(viewHolder);
       }

         // Items of any other type leave the row as it was inflated or last rendered.
         if((mItem instanceof VtnLinkCardData) || (mItem instanceof VtnUtilAppVersionCardData)){
            // A new render per binding lets this anonymous subclass route the row's clicks back to
            // the adapter.
            VtnNavLinksRender navLinksRender = new VtnNavLinksRender(mContext) {
                @Override
                protected void fireOnVtnCardClicked(View cardView, Object mData) {
                    VtnNavBarAdapter.this.onVtnCardClicked(cardView,mData);
                }
            };
            navLinksRender.renderCardView(viewHolder.getLinksLayout(),mItem);

         }
    }

    protected abstract void onVtnCardClicked(View cardView, Object mData) ;

}

/*
 * Wraps a navigation row and finds its links container once, so later binds reuse the reference
 * through getLinksLayout.
 */
package com.jalnelin.theme.app.earth.model.navbar.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.earth.R;

public class VtnNavBarViewHolder {

	private ViewGroup vtn_nav_links_hld;
	private View   mRootView;

	public static VtnNavBarViewHolder getInstance(View viewHolder){
        VtnNavBarViewHolder holder=new VtnNavBarViewHolder();
        holder.setupLayoutReferences(viewHolder);
        return holder;
    }

	private void setupLayoutReferences(View viewHolder){
      this.mRootView=viewHolder;
      // A view with this id that is not a ViewGroup makes the cast throw.
      vtn_nav_links_hld=(ViewGroup) viewHolder.findViewById(R.id.vtn_nav_links_hld);
    }

	public ViewGroup getLinksLayout(){
      return vtn_nav_links_hld;
    }
	
}

/*
 * Binds one navigation entry into a links container, with a VtnNavLinksViewHolder cached in the
 * container's tag holding the title view. A VtnLinkCardData entry gets its title, a size chosen by
 * getNavTextSize, and a tap handler that calls the subclass's fireOnVtnCardClicked. A
 * VtnUtilAppVersionCardData entry gets its title in the small size and no tap handler.
 */
package com.jalnelin.theme.app.earth.model.navbar.card.links;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.base.v2.model.utils.card.VtnUtilAppVersionCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;

public abstract class VtnNavLinksRender {

    private final Context mContext;

    public VtnNavLinksRender(Context activity){
      mContext=activity;
    }

    public void renderCardView(final ViewGroup mRootView, final Object item){
       // A tag holding anything else is treated as absent and replaced with a new holder.
       VtnNavLinksViewHolder viewHolder=(mRootView.getTag() instanceof VtnNavLinksViewHolder)?(VtnNavLinksViewHolder)mRootView.getTag():null;
       if(viewHolder==null){
         viewHolder=new VtnNavLinksViewHolder();
         viewHolder.title=mRootView.findViewById(R.id.title);
         mRootView.setTag(viewHolder);
       }

       if(item instanceof VtnLinkCardData){
            VtnLinkCardData mData=(VtnLinkCardData) item;
            viewHolder.title.setText(VtnUtils.formatHTML(mData.getTitle()));
            int titleTextSize= getNavTextSize(mData);
            // getDimension already returns pixels, so the size is set in PX to avoid scaling it a
            // second time.
            viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(titleTextSize));
            // The empty click listener makes the row clickable, so it receives the gesture through
            // ACTION_UP.
            mRootView.setOnClickListener(new View.OnClickListener() { @Override
                                                                      public void onClick(View v) {  } });
            mRootView.setOnTouchListener(new View.OnTouchListener(){
                                          @Override
                                          public boolean onTouch(View v, MotionEvent event) {
                                                 if(event!=null && event.getAction() == MotionEvent.ACTION_UP && VtnUtils.isTouchInside(v, event)){
                                                    fireOnVtnCardClicked(mRootView,item);
                                                 }
                                                    // Returning false keeps the row's default touch
                                                    // handling, such as press feedback.
                                                    return false;
                                          }
            });
       } else if(item instanceof VtnUtilAppVersionCardData){
            VtnUtilAppVersionCardData mData=(VtnUtilAppVersionCardData) item;
            // A recycled link row keeps no touch listener of the link it showed before.
            mRootView.setOnTouchListener(null);
            viewHolder.title.setText(VtnUtils.formatHTML(mData.getTitle()));
            int titleTextSize=R.dimen.vtn_navbar_text_size_small;
            viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(titleTextSize));
       }
    }

    protected abstract void fireOnVtnCardClicked(View cardView, Object item);

    private int getNavTextSize(VtnLinkCardData item){
       // This default is used when the string matches neither case, so "large" gives the normal
       // size.
       int    size=R.dimen.vtn_navbar_text_size_normal;
       String text=item.getTextSize();
       // getTextSize must not return null, because switching on a null String throws
       // NullPointerException.
       switch (text){
         case "normal":
            size=R.dimen.vtn_navbar_text_size_normal;
            break;
         case "small":
            size=R.dimen.vtn_navbar_text_size_small;
            break;
       }
       return size;
    }
}

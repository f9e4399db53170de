/*
 * Binds movie data to an inflated movie card and reports taps on it. renderCardView reuses or
 * creates a VtnMovieCardViewHolder kept in the card's tag. It fills the poster, title, date and
 * premium tag from the data. It then wires a touch listener that calls fireOnVtnCardClicked with
 * the data's navigation URL when a finger lifts on the card.
 */
package com.jalnelin.theme.app.earth.model.movie.card;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.data.movie.VtnLoadMoreMovieData;
import com.jalnelin.base.v2.model.data.movie.VtnMovieData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

public abstract class VtnMovieCardRender extends VtnBaseCardRender {

    public VtnMovieCardRender(Context activity){
      super(activity);
    }

    @Override
    protected View getCardView(ViewGroup parent, VtnWidget mWidget){
         return LayoutInflater.from(mContext).inflate(R.layout.vtn_card_movie, parent, false);
    }

    @Override
    public void renderCardView(View mCardView, final Object mData){

       // Data of any other type returns at once and leaves whatever the card showed last.
       if(!(mData instanceof VtnMovieData)) {
          return;
       }

       final VtnMovieData mVtnMovieData=(VtnMovieData)mData;
       final View mCardViewF=mCardView;

       VtnMovieCardViewHolder viewHolder=null;
       // The holder lives in the card's tag, so findViewById runs only the first time a given card
       // view is rendered, and later renders reuse the cached children.
       if(mCardView.getTag() instanceof VtnMovieCardViewHolder){
          viewHolder=(VtnMovieCardViewHolder)mCardView.getTag();
       }
       if(viewHolder==null){
         viewHolder=new VtnMovieCardViewHolder();
         viewHolder.image=mCardView.findViewById(R.id.image);
         viewHolder.title=mCardView.findViewById(R.id.title);
         viewHolder.date=mCardView.findViewById(R.id.date);
         viewHolder.vtn_tag_premium_hld=mCardView.findViewById(R.id.vtn_tag_premium_hld);
         viewHolder.vtn_tag_premium_text=mCardView.findViewById(R.id.vtn_tag_premium_text);
         mCardView.setTag(viewHolder);
       }
       // The 150-wide 3x4 thumbnail is requested alongside the full poster and shown until the
       // poster arrives, and the placeholder covers the time before either loads.
       Glide.with(mContext).load(
               mVtnMovieData.getPosterURL(mContext)).placeholder(R.drawable.vtn_card_default_3x4).thumbnail(Glide.with(mContext).load(mVtnMovieData.getThumb3x4_w150())).into(viewHolder.image);
       // Setting min and max to the same count fixes the title at exactly that many lines, so
       // short and long titles take the same height.
       viewHolder.title.setMaxLines(mVtnMovieData.maxTitleLine());
       viewHolder.title.setMinLines(mVtnMovieData.maxTitleLine());
       viewHolder.title.setVisibility( (  mVtnMovieData.canShowTitleYN() ) ? View.VISIBLE : View.GONE  );
       viewHolder.title.setText(VtnUtils.formatHTML( mVtnMovieData.getTitle()));
       // A load-more entry centres its title, while ordinary movies align it left.
       viewHolder.title.setGravity((mData instanceof VtnLoadMoreMovieData) ? Gravity.CENTER : Gravity.LEFT);
       viewHolder.date.setVisibility( (  mVtnMovieData.canShowDateYN() ) ? View.VISIBLE : View.GONE  );
       viewHolder.date.setText(VtnUtils.formatHTML( mVtnMovieData.getVideoPublishDateFormatted() ));

       viewHolder.vtn_tag_premium_hld.setVisibility(( mVtnMovieData.isPremiumYN() )  ? View.VISIBLE : View.GONE );
       
       // The empty click listener makes the card clickable, so it takes the whole gesture through
       // to ACTION_UP and the touch listener below sees the lift.
       mCardView.setOnClickListener(getDummyOnClickListener());
       mCardView.setOnTouchListener(getTouchUpListener(new OnTouchListener() {
       public boolean onTouch(View v, MotionEvent event) {
                                                      fireOnVtnCardClicked(mCardViewF,mVtnMovieData.getNavURL());
                                                          return false;
                                                      }
       }));
    }

    // Forwards only ACTION_UP events to the wrapped listener.
    private OnTouchListener getTouchUpListener(final OnTouchListener mOnTouchListener){
     OnTouchListener mTouchListener=new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
           if(motionEvent!=null && motionEvent.getAction() == MotionEvent.ACTION_UP){
              // The && short-circuits, so the wrapped listener runs only on a lift that
              // VtnUtils.isTouchInside accepts, and its false result is passed back so default
              // handling continues.
              return VtnUtils.isTouchInside(view, motionEvent) && mOnTouchListener.onTouch(view, motionEvent);
           }
           return false;
        }
     };
     return mTouchListener;
    }

    private OnClickListener getDummyOnClickListener(){
     OnClickListener listener=new OnClickListener(){
       public void onClick(View view){
                                          }
     };
     return listener;
    }

}

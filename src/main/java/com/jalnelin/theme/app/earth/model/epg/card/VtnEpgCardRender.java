/*
 * Abstract card renderer that inflates an EPG card and binds a VtnEpgCardData into it: an optional
 * poster, a top padding mask for the first card, and one line per program. Child views are found
 * once and kept in a VtnEpgCardViewHolder stored as the view's tag, so a recycled card skips the
 * lookups. A touch that lifts inside the card reports the card's nav URL through
 * fireOnVtnCardClicked. setupFirstEpgCardLayout must be called before rendering for the mask to
 * show, and it then stays on for every card this instance renders.
 */
package com.jalnelin.theme.app.earth.model.epg.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.data.epg.VtnEpgCardData;
import com.jalnelin.base.v2.model.node.program.VtnNodeProgram;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

import java.util.List;

public abstract class VtnEpgCardRender extends VtnBaseCardRender {

    /**
     * Set only by setupFirstEpgCardLayout and never reset, so it applies to every later card from
     * this renderer.
     */
    private boolean mIsFirstEpgCard = false;
    
    public VtnEpgCardRender(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(ViewGroup parent, VtnWidget vtnWidget) {
        View mCardView;
        // The parent supplies layout params while attachToRoot false leaves adding the view to the
        // caller.
        mCardView = LayoutInflater.from(mContext).inflate(R.layout.vtn_epg_card, parent, false);
        return(mCardView);
    }

    @Override
    public void renderCardView(final View mCardView, Object obj) {
    
        VtnEpgCardViewHolder mCardViewHolder = null;
        
        // A recycled card view already carries its holder in the tag, so the findViewById calls
        // below run only for a fresh view.
        if(mCardView.getTag() instanceof VtnEpgCardViewHolder) {
           mCardViewHolder = (VtnEpgCardViewHolder)mCardView.getTag();
        }
        
        if(mCardViewHolder == null) {
           mCardViewHolder = new VtnEpgCardViewHolder();
           mCardViewHolder.image = (ImageView)mCardView.findViewById(R.id.image);
           mCardViewHolder.image_hld = mCardView.findViewById(R.id.image_hld);
           mCardViewHolder.mask_top_padding = mCardView.findViewById(R.id.mask_top_padding);
           mCardViewHolder.epg_program_hld = (ViewGroup)mCardView.findViewById(R.id.epg_program_hld);
           mCardView.setTag(mCardViewHolder);
        }
        
        // For any other data type the holder is still created, but nothing is bound and no
        // listeners are set.
        if(obj instanceof VtnEpgCardData) {
        
            final VtnEpgCardData mVtnCardData = (VtnEpgCardData)obj;
			// Hiding both the holder and the image removes the empty poster space when no image is
			// shown.
			mCardViewHolder.image_hld.setVisibility(mVtnCardData.canShowEpgImage() ? View.VISIBLE : View.GONE);
            mCardViewHolder.image.setVisibility(mVtnCardData.canShowEpgImage() ? View.VISIBLE : View.GONE);

            if(mVtnCardData.canShowEpgImage()) {
               // Glide shows the placeholder, then the smaller 150-wide thumbnail as a quick
               // preview, then the full poster.
               Glide.with(mContext).load(mVtnCardData.getPosterURL())
                    .placeholder(R.drawable.vtn_card_default_16x9)
                    .thumbnail(Glide.with(mContext).load(mVtnCardData.getThumb16x9_w150()))
                    .into(mCardViewHolder.image);
            }
            
            mCardViewHolder.mask_top_padding.setVisibility(mIsFirstEpgCard ? View.VISIBLE : View.GONE);
            buildPrograms(mVtnCardData, mCardViewHolder);
            
            // The click listener is empty; navigation is fired from the touch listener below.
            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            
            mCardView.setOnTouchListener(new View.OnTouchListener() {
                   @Override
                   public boolean onTouch(View v, MotionEvent event) {
                      // Fires only when the finger lifts inside the card; returning false leaves
                      // the event to the view's normal handling.
                      if((event != null) && (event.getAction() == MotionEvent.ACTION_UP) && VtnUtils.isTouchInside(v, event)) {
                          fireOnVtnCardClicked(mCardView, mVtnCardData.getNavURL());                      
                      }
                      return(false);
                   }
            });
        }
    }

    private void buildPrograms(VtnEpgCardData mVtnCardData, VtnEpgCardViewHolder mCardViewHolder) {
        
            if(mContext == null) { return; }
            if(mVtnCardData == null) { return; }
            if(mCardViewHolder == null) { return; }

            // Old program lines are removed first so a recycled card does not keep the previous
            // channel's programs.
            mCardViewHolder.epg_program_hld.removeAllViews();
            List<VtnNodeProgram> mProgramList = mVtnCardData.getProgramList();
            if(mProgramList == null) { 
               return;
            }

            // A single program shows start time and name together in one text line.
            boolean showAsList = (mProgramList.size() == 1);
            for(VtnNodeProgram mNodeProgram : mProgramList) {

                View mEpgProgramLine = LayoutInflater.from(mContext).inflate(R.layout.vtn_epg_program_line, mCardViewHolder.epg_program_hld, false);
                mCardViewHolder.epg_program_hld.addView(mEpgProgramLine);
                
                View timeHold = (View)mEpgProgramLine.findViewById(R.id.time_hld);
                TextView timeText = (TextView)mEpgProgramLine.findViewById(R.id.time);
                TextView text = (TextView)mEpgProgramLine.findViewById(R.id.text);
                
               // In single-program mode the separate time column is hidden because the time is
               // folded into the text.
               timeHold.setVisibility(showAsList ? View.GONE : View.VISIBLE);
               if(showAsList) {
                   String mStartTimeWithProgramName = (VtnUtils.formatHTML(mNodeProgram.getStart()) + "\n" + VtnUtils.formatHTML(mNodeProgram.getName()));
                   text.setText(mStartTimeWithProgramName);
               } else {
                   timeText.setText(VtnUtils.formatHTML(mNodeProgram.getStart()));
                   text.setText(VtnUtils.formatHTML(mNodeProgram.getName()));
                   // Each program in multi-program mode is followed by a 16dp spacer, including
                   // the last, so three programs add six child views.
                   mCardViewHolder.epg_program_hld.addView(LayoutInflater.from(mContext).inflate(R.layout.vtn_dummy_space_16dp, mCardViewHolder.epg_program_hld, false));
               }

               // The active program uses the primary text colour and the rest the secondary one;
               // both views get it, even when the time column is hidden.
               int mProgramTextColor = (mNodeProgram.isActive() ? R.color.textColorPrimary : R.color.textColorSecondary);
               timeText.setTextColor(mContext.getResources().getColor(mProgramTextColor));
               text.setTextColor(mContext.getResources().getColor(mProgramTextColor));

            }
    }

    public void setupFirstEpgCardLayout() {
        mIsFirstEpgCard = true;
    }
}

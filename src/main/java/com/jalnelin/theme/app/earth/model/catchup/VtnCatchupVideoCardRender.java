/*
 * Renders a catch-up video or radio card. It inflates the card layout, caches its child views in a
 * holder stored as the view's tag, and fills them from the card data. Taps are detected on
 * touch-up inside the card and reported through fireOnVtnCardClicked with the card's navigation
 * URL. setupTopPaddingFlag must be called before rendering to take effect, since the flag is read
 * only in renderCardView.
 */
package com.jalnelin.theme.app.earth.model.catchup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.data.catchup.VtnCatchupRadioCardData;
import com.jalnelin.base.v2.model.data.catchup.VtnCatchupVideoCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

public abstract class VtnCatchupVideoCardRender extends VtnBaseCardRender {

    /**
     * Read on each render to show or hide the top padding mask; false by default.
     */
    private boolean mAddTopPaddingToCard;

    public VtnCatchupVideoCardRender(Context context){
        super(context);
        mAddTopPaddingToCard = false;
    }

    @Override
    protected View getCardView(ViewGroup viewGroup, VtnWidget widget) {
        return LayoutInflater.from(mContext).inflate(R.layout.vtn_card_video_catchup, viewGroup, false);
    }

    @Override
    public void renderCardView(final View cardView, Object data) {
        VtnCatchupVideoCardViewHolder viewHolder = null;
        // Reuses the holder from a recycled view; any other tag, or none, leads to a fresh lookup
        // of the child views.
        if(cardView.getTag() instanceof VtnCatchupVideoCardViewHolder) {
            viewHolder = (VtnCatchupVideoCardViewHolder) cardView.getTag();
        }
        if (viewHolder == null) {
            viewHolder = new VtnCatchupVideoCardViewHolder();
            viewHolder.image = (ImageView) cardView.findViewById(R.id.image);
            viewHolder.title = (TextView) cardView.findViewById(R.id.title);
            viewHolder.time = (TextView) cardView.findViewById(R.id.time);
            viewHolder.txtHld = (ViewGroup)cardView.findViewById(R.id.txtHld);
            viewHolder.mask_top_padding = cardView.findViewById(R.id.mask_top_padding);

            cardView.setTag(viewHolder);
        }

        // Data of any other type leaves the view untouched, apart from the holder set up above.
        if (data instanceof VtnCatchupVideoCardData) {

            // Radio cards give the text holder width 0 and weight 8, so it takes its share of the
            // row by weight rather than by its own size.
            if(data instanceof VtnCatchupRadioCardData){
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 8f);
                viewHolder.txtHld.setLayoutParams(param);
            }

            viewHolder.mask_top_padding.setVisibility(mAddTopPaddingToCard?View.VISIBLE:View.GONE);

            final VtnCatchupVideoCardData mVtnCardData = (VtnCatchupVideoCardData) data;
            // When no EPG image may be shown, the image view is hidden rather than left showing an
            // earlier bind.
            if(mVtnCardData.canShowEpgImage()) {
                viewHolder.image.setVisibility(View.VISIBLE);
                // Shows the default 16x9 drawable while loading, with the getThumb16x9_w150 image
                // requested as a thumbnail that appears until the poster arrives.
                Glide.with(mContext).
                        load(mVtnCardData.getPosterURL()).
                        placeholder(R.drawable.vtn_card_default_16x9).
                        thumbnail(Glide.with(mContext).load(mVtnCardData.getThumb16x9_w150())).
                        into(viewHolder.image);
            } else {
                viewHolder.image.setVisibility(View.GONE);
            }
            viewHolder.title.setText(VtnUtils.formatHTML(mVtnCardData.getTitle()));
            viewHolder.time.setText(VtnUtils.formatHTML(mVtnCardData.getDate()));

            // The card click is fired on touch-up; the click listener itself does nothing.
            cardView.setOnClickListener(getDummyOnClickListener());
            // The wrapped handler returns false, so the wrapper returns false as well and the
            // touch is never consumed, leaving normal click handling to run.
            cardView.setOnTouchListener(getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Uses the navigation URL captured when the card was bound.
                        fireOnVtnCardClicked(cardView, mVtnCardData.getNavURL());
                        return false;
                    }
                })
            );
        }
    }

    /**
     * Wraps a listener so it runs only on an ACTION_UP that VtnUtils.isTouchInside accepts; a null
     * event or any other action, such as ACTION_DOWN or ACTION_MOVE, returns false without calling
     * it.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener onTouchListener){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event!=null && event.getAction() == MotionEvent.ACTION_UP) {
                    // Short-circuits, so the wrapped listener is not called when the position
                    // check fails.
                    return VtnUtils.isTouchInside(v, event) && onTouchListener.onTouch(v, event);
                }
                return false;
            }
        };
    }

    /**
     * Registering this makes the card clickable, which keeps the view receiving the touch sequence
     * through to ACTION_UP.
     */
    private View.OnClickListener getDummyOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
    }

    /**
     * Affects only cards rendered after the call; views already bound keep their mask until they
     * are rendered again.
     */
    public void setupTopPaddingFlag(boolean addTopPadding){
        mAddTopPaddingToCard = addTopPadding;
    }
}

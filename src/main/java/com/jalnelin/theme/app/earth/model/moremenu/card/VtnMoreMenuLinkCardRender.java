/*
 * Draws a more-menu link card: it shows the HTML-formatted title from VtnLinkCardData. When a
 * touch ends on the card, it calls fireOnVtnCardClicked with the whole card item. Taps are
 * detected the same way as in the message list card render.
 */
package com.jalnelin.theme.app.earth.model.moremenu.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

public abstract class VtnMoreMenuLinkCardRender extends VtnBaseCardRender {

    public VtnMoreMenuLinkCardRender(Context context)  {
        super(context);
    }
    
    @Override
    protected  View getCardView(ViewGroup parent, VtnWidget mVtnWidget) {
        // Every call inflates the same layout, whatever the widget or its type.
        if (mVtnWidget != null) {
            if ("LoadMore".equals(mVtnWidget.getType())) {
            }
        }
        return LayoutInflater.from(mContext).inflate(R.layout.vtn_card_load_more_link, parent, false);
    }

    @Override
    public void renderCardView(View mCardView, final Object item) {
        // Non-link data returns before any holder is created or listener is set, so a reused view
        // keeps its previous title and listeners.
        if ((item instanceof VtnLinkCardData) == false) {
            return;
        }

        final VtnLinkCardData mCardData = (VtnLinkCardData)item;
        // The title view is looked up once and cached in the tag for later renders of the same
        // view.
        VtnMoreMenuLinkCardViewHolder mCardViewHolder = (mCardView.getTag() instanceof VtnMoreMenuLinkCardViewHolder) ? (VtnMoreMenuLinkCardViewHolder)mCardView.getTag() : null;
        if (mCardViewHolder == null) {
            mCardViewHolder = new VtnMoreMenuLinkCardViewHolder();
            mCardViewHolder.title = (TextView) mCardView.findViewById(R.id.title);
            mCardView.setTag(mCardViewHolder);
        }

        mCardViewHolder.title.setText(VtnUtils.formatHTML(mCardData.getTitle()));

        // A click listener makes the view clickable, so ACTION_UP reaches the touch listener.
        mCardView.setOnClickListener(getDummyOnClickListener());
        mCardView.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View mView, MotionEvent mMotionEvent) {
                // Passes the original item, not a URL as the message card does.
                fireOnVtnCardClicked(mCardView, item);
                return false;
            }
        }));
    }

    /**
     * Calls the wrapped listener only for an ACTION_UP that VtnUtils.isTouchInside accepts. Every
     * other event returns false, so the view's default handling still runs.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent mMotionEvent) {
                if (mMotionEvent != null && mMotionEvent.getAction() == MotionEvent.ACTION_UP) {
                    return VtnUtils.isTouchInside(v, mMotionEvent) && mOnTouchListener.onTouch(v, mMotionEvent);
                } else {
                    return false;
                }
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }
}

/*
 * Fills a message card's subject, time and body from VtnMessageCardData, and turns a tap that ends
 * on the card into fireOnVtnCardClicked with the message's nav URL. View lookups happen once per
 * card view and are cached in its tag. A flag set by setAsMessageDetailLayout switches from
 * compact list rows to the detail form, so it must be set before renderCardView.
 */
package com.jalnelin.theme.app.earth.model.message.list.card;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.base.v2.model.data.message.VtnMessageCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

public abstract class VtnMessageListCardRender extends VtnBaseCardRender {

    /**
     * Only ever goes from false to true, so once an instance is switched it renders every card in
     * detail mode.
     */
    private boolean isMessageDetailLayout = false;

    public VtnMessageListCardRender(Context context)  {
        super(context);
    }

    @Override
    protected  View getCardView(ViewGroup parent, VtnWidget mVtnWidget) {
        return LayoutInflater.from(mContext).inflate(R.layout.vtn_card_message_list, parent, false);
    }

    @Override
    public void renderCardView(View mCardView, Object mCardData) {
        // Reuses the holder stored in the tag. A view with any other tag gets a new holder, which
        // replaces that tag.
        VtnMessageListCardViewHolder mCardViewHolder = (mCardView.getTag() instanceof VtnMessageListCardViewHolder) ? (VtnMessageListCardViewHolder)mCardView.getTag() : null;
        if (mCardViewHolder == null) {
            mCardViewHolder = new VtnMessageListCardViewHolder();
            mCardViewHolder.subject = (TextView) mCardView.findViewById(R.id.subject);
            mCardViewHolder.time = (TextView) mCardView.findViewById(R.id.time);
            mCardViewHolder.body = (TextView) mCardView.findViewById(R.id.body);
            mCardView.setTag(mCardViewHolder);
        }

        // Any other data type leaves the texts and listeners as they were.
        if (mCardData instanceof VtnMessageCardData) {
            final VtnMessageCardData mVtnCardData = (VtnMessageCardData) mCardData;
            // Detail mode hides the time but still sets its text below. List mode limits subject
            // and body to one line and makes the subject bold when the message is unread, building
            // on the subject's current typeface.
            if (isMessageDetailLayout) {
                mCardViewHolder.time.setVisibility(View.GONE);
            } else {
                mCardViewHolder.subject.setMaxLines(1);
                mCardViewHolder.body.setMaxLines(1);
                mCardViewHolder.subject.setTypeface(Typeface.create(mCardViewHolder.subject.getTypeface(), mVtnCardData.isMessageUnread() ? Typeface.BOLD : Typeface.NORMAL));
            }
            mCardViewHolder.subject.setText(VtnUtils.formatHTML(mVtnCardData.getSubject()));
            mCardViewHolder.time.setText(VtnUtils.formatHTML(mVtnCardData.getTime()));
            mCardViewHolder.body.setText(VtnUtils.formatHTML(mVtnCardData.getBody()));

            // The empty click listener makes the view clickable, so it keeps receiving the touch
            // stream up to the ACTION_UP that the touch listener waits for.
            mCardView.setOnClickListener(getDummyOnClickListener());
            mCardView.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View mView, MotionEvent mMotionEvent) {
                    // Returning false lets the view's own touch handling run after the callback.
                    fireOnVtnCardClicked(mCardView, mVtnCardData.getNavURL());
                    return false;
                }
            }));

        }// card data
    }

    /**
     * The wrapped listener fires only on ACTION_UP, and only when VtnUtils.isTouchInside accepts
     * the event; the && skips the call otherwise. Every other action returns false.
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

    public void setAsMessageDetailLayout() {
        isMessageDetailLayout = true;
    }
}

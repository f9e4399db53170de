/*
 * Renders one search tag card, either a non-clickable header or a tappable tag, from a
 * VtnSearchTagData item. The card's child views are cached in a VtnSearchTagViewHolder stored as
 * the view's tag, so reused views skip the lookups. A release inside a tag card calls
 * fireOnVtnCardClicked with the tag's text, which subclasses override to route the click.
 */
package com.jalnelin.theme.app.earth.model.search.tags.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.earth.model.search.tags.data.VtnSearchTagData;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

public abstract class VtnSearchTagCardRender extends VtnBaseCardRender {

    public VtnSearchTagCardRender(Context aContext) {
        super(aContext);
    }

    @Override
    protected View getCardView(ViewGroup aParent, VtnWidget aWidget) {
        return (LayoutInflater.from(mContext).inflate(R.layout.vtn_search_tag_card, aParent, false));
    }

    @Override
    public void renderCardView(View aView, Object aItem) {

        final View mCardView = aView;
        VtnSearchTagViewHolder viewHolder;

        // A view whose tag holds another type gets a fresh holder that replaces that tag.
        if ((mCardView.getTag() instanceof VtnSearchTagViewHolder)) {
            viewHolder = (VtnSearchTagViewHolder) mCardView.getTag();
        }
        else {
            viewHolder = null;
        }

        if (viewHolder == null) {
            viewHolder = new VtnSearchTagViewHolder();
            viewHolder.header = (TextView) mCardView.findViewById(R.id.header);
            viewHolder.tag = (TextView) mCardView.findViewById(R.id.tag);
            viewHolder.mask_top_padding = mCardView.findViewById(R.id.mask_top_padding);
            mCardView.setTag(viewHolder);
        }

        final VtnSearchTagData mVtnCardData;

        // Items of any other type leave the card's previous text, visibility and listeners
        // unchanged.
        if (aItem instanceof VtnSearchTagData) {
            mVtnCardData = (VtnSearchTagData) aItem;
        }
        else {
            mVtnCardData = null;
        }

        if (mVtnCardData != null) {
            // Both text views get the same text; isHeader decides which one is visible, and a
            // header also shows the top padding mask.
            viewHolder.tag.setText(VtnUtils.formatHTML(mVtnCardData.getText()));
            viewHolder.header.setText(VtnUtils.formatHTML(mVtnCardData.getText()));
            viewHolder.tag.setVisibility(mVtnCardData.isHeader() == true ? View.GONE : View.VISIBLE);
            viewHolder.header.setVisibility(mVtnCardData.isHeader() == true ? View.VISIBLE : View.GONE);
            viewHolder.mask_top_padding.setVisibility(mVtnCardData.isHeader() == true ? View.VISIBLE : View.GONE);

            // The empty click listener makes the card clickable so it receives ACTION_UP after
            // ACTION_DOWN.
            mCardView.setOnClickListener(getDummyOnClickListener());
            mCardView.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    // Headers ignore taps; a tag sends its text, not the data object, as the
                    // clicked item.
                    if (mVtnCardData.isHeader() == false) {
                        fireOnVtnCardClicked(mCardView, mVtnCardData.getText());
                    }

                    return (false);
                }
            }));
        }
    }

    private View.OnTouchListener getTouchUpListener(
            View.OnTouchListener mOnTouchListener
    ) {
        return (new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_UP reaches the wrapped listener, and only when
                // VtnUtils.isTouchInside accepts the point.
                if ((event == null) || (event.getAction() != MotionEvent.ACTION_UP)) {

                    return (false);
                }

                return VtnUtils.isTouchInside(v, event) && mOnTouchListener.onTouch(v, event);
            }
        });
    }

    private View.OnClickListener getDummyOnClickListener() {
        return (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}

/*
 * Renders a channel card: it inflates the channel card layout and caches the image view in a
 * holder stored as the view's tag, so a reused view skips the lookup. It loads the poster with
 * Glide, showing a 16x9 placeholder and then a small thumbnail until the full image arrives. A
 * touch released inside the card reports a card click carrying the item's nav URL.
 */
package com.jalnelin.theme.app.earth.model.channel.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.data.channel.VtnChannelCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

public abstract class VtnChannelCardRender extends VtnBaseCardRender {

    public VtnChannelCardRender(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(ViewGroup parent, VtnWidget widget) {
        return LayoutInflater.from(mContext).inflate(R.layout.vtn_card_channel, parent, false);
    }

    @Override
    public void renderCardView(
        final View mCardView,
        Object cardModel
    ) {
        // Any model that is not channel card data leaves the view untouched, so a reused view
        // keeps whatever it showed before.
        if ((cardModel instanceof VtnChannelCardData) == false) {
            return;
        }
        final VtnChannelCardData item = (VtnChannelCardData)cardModel;
        VtnChannelCardViewHolder viewHolder = null;

        // A view bound earlier already carries its holder in the tag; a tag of any other type is
        // replaced by a new holder.
        if (mCardView.getTag() instanceof VtnChannelCardViewHolder) {
            viewHolder = (VtnChannelCardViewHolder) mCardView.getTag();
        }
        if (viewHolder == null) {
            viewHolder = new VtnChannelCardViewHolder();
            viewHolder.image = mCardView.findViewById(R.id.image);

            mCardView.setTag(viewHolder);
        }

        // The w150 thumbnail shows first and is swapped for the full poster when that arrives; the
        // placeholder covers the time before either loads.
        Glide
            .with(mContext)
            .load(item.getPosterURL())
            .placeholder(R.drawable.vtn_card_default_16x9)
            .thumbnail(
                Glide.with(mContext).load(item.getThumb16x9_w150())
            )
            .into(viewHolder.image);

        mCardView.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View view) {
                }
            }
        );

        // The click is detected from the touch stream: ACTION_UP only counts if the finger is
        // still over the view, so dragging off the card cancels it.
        mCardView.setOnTouchListener(
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event != null && MotionEvent.ACTION_UP == event.getAction() && VtnUtils.isTouchInside(v, event)) {
                        fireOnVtnCardClicked(mCardView, item.getNavURL());
                    }
                    // Returning false leaves the event unconsumed, so the view's own touch and
                    // click handling still runs.
                    return false; //CONTINUE PROCESSING
                }
            }
        );
    }
}

/*
 * Inflates one fixed 16:9 show card layout and binds a VtnShowCardData item into it. The looked-up
 * child views are cached in a VtnGridShowCardViewHolder stored as the card view's tag, so a reused
 * view skips the findViewById calls. Glide loads the poster, showing the small 16x9 thumbnail
 * first and a default drawable until an image arrives. Card clicks are reported from the touch
 * listener rather than the click listener.
 */
package com.jalnelin.theme.app.earth.model.show.card.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.data.show.VtnShowCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

public abstract class VtnGridShowCardRender extends VtnBaseCardRender {

    public VtnGridShowCardRender(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(final ViewGroup rootView,final VtnWidget widget) {
        if (widget!=null && "ShowHorizontalListing".equals(widget.getType())) {
            // the widget type does not change the layout
        }
        // attachToRoot is false, so the parent's layout params apply but the caller is responsible
        // for adding the view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.vtn_card_show_16x9_l1,rootView,false);
        return view;
    }

    @Override
    public void renderCardView(final View mCardView,final Object item) {
        // Items of any other type are ignored, and the view keeps whatever it showed before.
        if (item instanceof VtnShowCardData) {
            VtnShowCardData data = (VtnShowCardData) item;

            VtnGridShowCardViewHolder vh = null;
            // A missing tag, or a tag of another type, is treated as no holder, and a new one
            // replaces it.
            if (mCardView.getTag() instanceof VtnGridShowCardViewHolder) {
                vh = (VtnGridShowCardViewHolder) mCardView.getTag();
            }
            if (vh == null) {
                vh = new VtnGridShowCardViewHolder();
                vh.image = mCardView.findViewById(R.id.image);
                vh.title = mCardView.findViewById(R.id.title);
                vh.desc = mCardView.findViewById(R.id.desc);
                mCardView.setTag(vh);
            }

            // Load the high-res image
            Glide.with(mContext)
                    .load(data.getPosterURL())
                    .placeholder(R.drawable.vtn_card_default_16x9)
                    .thumbnail(Glide.with(mContext).load(data.getThumb16x9_w150()))
                    .into(vh.image);

            // Setting min and max to the same count gives every title the same height, so short
            // and long titles take equal space.
            vh.title.setMaxLines(data.maxTitleLine());
            vh.title.setMinLines(data.maxTitleLine());
            vh.title.setVisibility(data.canShowTitleYN() ? View.VISIBLE : View.GONE);
            vh.title.setText(VtnUtils.formatHTML(data.getTitle()));

            vh.desc.setText(VtnUtils.formatHTML(data.getDescription()));

            // Registering a listener makes the view clickable; the card click itself is fired from
            // the touch listener below.
            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            mCardView.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    // Only a finger lifted inside the view counts, so a drag that ends outside
                    // does not fire; returning false leaves the event to the view's normal pressed
                    // and click handling.
                    if (event != null && event.getAction() == MotionEvent.ACTION_UP && VtnUtils.isTouchInside(v, event)) {
                        fireOnVtnCardClicked(mCardView, item);
                    }
                    return false;
                }

            });
        }
    }
}

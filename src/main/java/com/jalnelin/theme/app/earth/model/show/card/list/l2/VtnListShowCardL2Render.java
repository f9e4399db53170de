/*
 * Inflates a 16:9 list card layout and binds a VtnShowCardData item into it: the poster is loaded
 * through Glide with a thumbnail and placeholder, the title and description are shown as formatted
 * HTML, and an episode-count text is added. Child views are cached in a VtnListShowCardL2VH stored
 * as the view's tag. Clicks reach fireOnVtnCardClicked through the touch listener.
 */
package com.jalnelin.theme.app.earth.model.show.card.list.l2;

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

public abstract class VtnListShowCardL2Render extends VtnBaseCardRender {

    public VtnListShowCardL2Render(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(final ViewGroup rootView,VtnWidget widget) {
        // The widget is not consulted; every card uses the same layout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.vtn_card_show_lh_16x9_l2,rootView,false);
        return view;
    }

    @Override
    public void renderCardView(final View mCardView,final Object item) {
        if (item instanceof VtnShowCardData) {
            VtnShowCardData data= (VtnShowCardData) item;

            VtnListShowCardL2VH vh = null;
            if (mCardView.getTag() instanceof VtnListShowCardL2VH) {
                vh = (VtnListShowCardL2VH) mCardView.getTag();
            }
            // The holder is built once per view, so a view reused for another item keeps its tag
            // and skips the lookups.
            if (vh == null) {
                vh = new VtnListShowCardL2VH();
                vh.image = mCardView.findViewById(R.id.image);
                vh.title = mCardView.findViewById(R.id.title);
                vh.desc = mCardView.findViewById(R.id.desc);
                vh.episode_title = mCardView.findViewById(R.id.episode_title);
                vh.episode_count = mCardView.findViewById(R.id.episode_count);

                mCardView.setTag(vh);
            }

            // Load the high-res image
            Glide.with(mContext)
                    .load(data.getPosterURL())
                    .placeholder(R.drawable.vtn_card_default_16x9)
                    .thumbnail(Glide.with(mContext).load(data.getThumb16x9_w150()))
                    .into(vh.image);

            // Equal min and max lines give every title a fixed height, whatever the length of its
            // text.
            vh.title.setMaxLines(data.maxTitleLine());
            vh.title.setMinLines(data.maxTitleLine());
            vh.title.setVisibility(data.canShowTitleYN() ? View.VISIBLE : View.GONE);
            vh.title.setText(VtnUtils.formatHTML(data.getTitle()));

            vh.desc.setText(VtnUtils.formatHTML(data.getDescription()));

            // Both episode views show the same count string, which is empty when the show has no
            // videos.
            vh.episode_title.setText(VtnUtils.formatHTML(getEpisodeCountStr(data)));
            vh.episode_count.setText(VtnUtils.formatHTML(getEpisodeCountStr(data)));

            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            mCardView.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    // Fires only on ACTION_UP inside the view bounds; returning false still lets
                    // the view run its own touch and click handling.
                    if (event != null && event.getAction() == MotionEvent.ACTION_UP && VtnUtils.isTouchInside(v, event)) {
                        fireOnVtnCardClicked(mCardView,item);
                    }
                    return false;
                }

            });
        }
    }

    /**
     * Pluralizes the video count: 1 gives "1 Episode" and 4 gives "4 Episodes", while zero or a
     * negative count gives an empty string, so the views show nothing.
     */
    private String getEpisodeCountStr(VtnShowCardData data) {
        // Episode count
        String result = "";
        if (data.getVideosCount() > 0) {
            int count = data.getVideosCount();
            result = "" + count + " Episode";
            if (count > 1) {
                result += "s";
            }
        }
        return result;
    }
}

/*
 * Renders a video item as a list row with a 16:9 poster, title, show name, publish time and
 * premium tag. Every widget gets the same row layout. The row's child views are found once and
 * kept in a VtnListVideoCardViewHolder stored as the view's tag. Lifting a finger inside the row
 * reports it through fireOnVtnCardClicked.
 */
package com.jalnelin.theme.app.earth.model.video.card.list;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.data.video.VtnLoadMoreVideoData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

public abstract class VtnListVideoCardRender extends VtnBaseCardRender {

  public VtnListVideoCardRender(Context mContext) {
    super(mContext);
  }

  @Override
  protected View getCardView(ViewGroup vtnParent, VtnWidget vtnWidget) {
    // The widget argument is not consulted, so every row uses the same layout.
    return LayoutInflater.from(mContext).inflate(R.layout.vtn_card_lh_video, vtnParent, false);
  }

  @Override
  public void renderCardView(View mCardView, Object item) {
    if (!(item instanceof VtnVideoData)) {
      return;
    }
    VtnVideoData vtnVideoDataObj = (VtnVideoData) item;

    // A tag of another type, or no tag, triggers the lookups below, which overwrite the tag.
    VtnListVideoCardViewHolder mCardViewHolder = null;
    if (mCardView.getTag() instanceof VtnListVideoCardViewHolder) {
      mCardViewHolder = (VtnListVideoCardViewHolder) mCardView.getTag();
    }

    if (mCardViewHolder == null) {
      mCardViewHolder = new VtnListVideoCardViewHolder();
      mCardViewHolder.image = (ImageView) mCardView.findViewById(R.id.image);
      mCardViewHolder.title = (TextView) mCardView.findViewById(R.id.title);

      mCardViewHolder.vtn_tag_premium_hld =
          (View) mCardView.findViewById(R.id.vtn_tag_premium_hld);

      mCardViewHolder.show = (TextView) mCardView.findViewById(R.id.show);
      mCardViewHolder.time = (TextView) mCardView.findViewById(R.id.time);

      mCardView.setTag(mCardViewHolder);
    }

    // There is no 3:4 branch here. The 16:9 poster loads with the 150-wide 16:9 thumbnail shown
    // first and the 16:9 drawable as placeholder.
    Glide.with(mContext)
        .load(vtnVideoDataObj.getPosterURL(mContext))
        .placeholder(R.drawable.vtn_card_default_16x9)
        .thumbnail(Glide.with(mContext).load(vtnVideoDataObj.getThumb16x9_w150()))
        .into(mCardViewHolder.image);

    mCardViewHolder.title.setVisibility(vtnVideoDataObj.canShowTitleYN() ? View.VISIBLE : View.GONE);
    mCardViewHolder.title.setText(VtnUtils.formatHTML(vtnVideoDataObj.getTitle()));
    mCardViewHolder.show.setText(VtnUtils.formatHTML(vtnVideoDataObj.getVideoShowName()));

    mCardViewHolder.time.setText(VtnUtils.formatHTML(vtnVideoDataObj.getVideoPublishDate()));

    // Load-more entries get a centred title, and other items are left-aligned.
    mCardViewHolder.title.setGravity(
        item instanceof VtnLoadMoreVideoData ? Gravity.CENTER : Gravity.LEFT);

    mCardViewHolder.vtn_tag_premium_hld.setVisibility(vtnVideoDataObj.isPremiumYN() ? View.VISIBLE:View.GONE);

    // The no-op click listener makes the row clickable, so ACTION_UP still reaches the touch
    // listener.
    mCardView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {}
        });

    mCardView.setOnTouchListener(
        new View.OnTouchListener() {
          public boolean onTouch(View v, MotionEvent event) {
            // The click fires only for a release inside the row. Returning false leaves the event
            // to the view's default handling.
            if (event != null && event.getAction() == MotionEvent.ACTION_UP && VtnUtils.isTouchInside(v, event)) {
              fireOnVtnCardClicked(mCardView, item);
            }
            return false;
          }
        });
  }
}

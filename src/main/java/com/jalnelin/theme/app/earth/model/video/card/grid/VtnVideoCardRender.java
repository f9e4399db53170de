/*
 * Turns a video data item into a poster card for grid-style widgets. getCardView inflates a 3:4 or
 * 16:9 card layout based on the widget's settings. renderCardView then fills that view from a
 * VtnVideoData item. It keeps the child views in a VtnVideoCardViewHolder stored as the view's
 * tag, so a reused view skips the lookups. A tap is reported through fireOnVtnCardClicked only
 * when the finger lifts inside the card.
 */
package com.jalnelin.theme.app.earth.model.video.card.grid;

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
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoHorizontalListingWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

public abstract class VtnVideoCardRender extends VtnBaseCardRender {

  public VtnVideoCardRender(Context mContext) {
    super(mContext);
  }

  @Override
  protected View getCardView(ViewGroup vtnParent, VtnWidget vtnWidget) {
    // The 3:4 layout needs all three checks to pass. A null widget, any other widget type, or a
    // horizontal listing without the 3:4 flag gets the 16:9 card.
    if (vtnWidget != null
        && "VideoHorizontalListing".equals(vtnWidget.getType())
        && (new VtnVideoHorizontalListingWidget(vtnWidget.getWidgetJSONObject())
            .isImageRatio3x4())) {
      return LayoutInflater.from(mContext).inflate(R.layout.vtn_card_video_3x4, vtnParent, false);
      } else {
      return LayoutInflater.from(mContext).inflate(R.layout.vtn_card_video, vtnParent, false);
      }
  }

  @Override
  public void renderCardView(View mCardView, Object item) {
    // Items that are not VtnVideoData leave the view exactly as it was, including any earlier
    // binding and listeners.
    if (!(item instanceof VtnVideoData)) {
      return;
    }

    VtnVideoData vtnVideoDataObj = (VtnVideoData) item;

    // The tag holds the holder from an earlier bind. A missing tag, or a tag of another type,
    // leads to fresh lookups below that replace that tag.
    VtnVideoCardViewHolder mCardViewHolder = null;
    if (mCardView.getTag() instanceof VtnVideoCardViewHolder) {
      mCardViewHolder = (VtnVideoCardViewHolder) mCardView.getTag();
    }

    if (mCardViewHolder == null) {
      mCardViewHolder = new VtnVideoCardViewHolder();
      mCardViewHolder.image = (ImageView) mCardView.findViewById(R.id.image);
      mCardViewHolder.title = (TextView) mCardView.findViewById(R.id.title);
      mCardViewHolder.date = (TextView) mCardView.findViewById(R.id.date);

      mCardViewHolder.vtn_tag_premium_hld =
          (View) mCardView.findViewById(R.id.vtn_tag_premium_hld);

      mCardView.setTag(mCardViewHolder);
    }

    String videoGridImgUrl;
    String placeholderImgUrl;
    // The image choice follows the item's own ratio flag, not the layout getCardView picked. For a
    // 3:4 item, the full 3:4 poster loads while the 150-wide 3:4 thumbnail shows first, over the
    // 3:4 drawable placeholder. Any other item uses the 16:9 poster, thumbnail and placeholder.
    int placeholderImgResID =
        vtnVideoDataObj.isImageRatio3x4()
            ? R.drawable.vtn_card_default_3x4
            : R.drawable.vtn_card_default_16x9;

    if (vtnVideoDataObj.isImageRatio3x4()) {
      videoGridImgUrl = vtnVideoDataObj.getPosterURLr3x4(mContext);
      placeholderImgUrl = vtnVideoDataObj.getThumb3x4_w150();
    } else {
      videoGridImgUrl = vtnVideoDataObj.getPosterURL(mContext);
      placeholderImgUrl = vtnVideoDataObj.getThumb16x9_w150();
    }

    Glide.with(mContext)
        .load(videoGridImgUrl)
        .placeholder(placeholderImgResID)
        .thumbnail(Glide.with(mContext).load(placeholderImgUrl))
        .into(mCardViewHolder.image);

    // The title's line limit and visibility come from the item, so a reused view takes on the new
    // item's settings each bind.
    mCardViewHolder.title.setMaxLines(vtnVideoDataObj.maxTitleLine());
    mCardViewHolder.title.setVisibility(vtnVideoDataObj.canShowTitleYN() ? View.VISIBLE : View.GONE);
    // Load-more entries get centred titles, and ordinary videos are left-aligned. This is set on
    // every bind because views are reused across both kinds.
    mCardViewHolder.title.setGravity(
        item instanceof VtnLoadMoreVideoData ? Gravity.CENTER : Gravity.LEFT);
    mCardViewHolder.title.setText(VtnUtils.formatHTML(vtnVideoDataObj.getTitle()));
    mCardViewHolder.date.setVisibility(vtnVideoDataObj.canShowDateYN() ? View.VISIBLE : View.GONE);
    mCardViewHolder.date.setText(VtnUtils.formatHTML(vtnVideoDataObj.getVideoPublishDate()));

    mCardViewHolder.vtn_tag_premium_hld.setVisibility(vtnVideoDataObj.isPremiumYN() ? View.VISIBLE:View.GONE);

      // The click listener makes the card clickable, so it keeps receiving the touch stream
      // through ACTION_UP. The real action lives in the touch listener below.
      mCardView.setOnClickListener(getDummyOnClickListener());
      mCardView.setOnTouchListener(
        getTouchUpListener(
            new View.OnTouchListener() {
              // Returning false leaves the event to the view's own handling, such as its pressed
              // state and the empty click.
              public boolean onTouch(View v, MotionEvent event) {
                fireOnVtnCardClicked(mCardView, item);
                return false;
              }
            }));
  }

  /**
   * Wraps a listener so it runs only for an ACTION_UP that lands inside the view. The && skips it
   * when the release is outside the view, and other actions return false without calling it.
   */
  private View.OnTouchListener getTouchUpListener(
      final View.OnTouchListener mOnTouchListener) {
    return new View.OnTouchListener() {

      public boolean onTouch(View v, MotionEvent event) {
        if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
          return VtnUtils.isTouchInside(v, event) && mOnTouchListener.onTouch(v, event);
        }
        return false;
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

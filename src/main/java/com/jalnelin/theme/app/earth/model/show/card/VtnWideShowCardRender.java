/*
 * Renders a wide card that can show a header section, a show content section, or both, depending
 * on the type of the data. renderCardView caches the five subviews in a holder kept in the view's
 * tag. It then shows content only for VtnShowCardData and a header only for VtnTitleCardData,
 * hiding each section otherwise. Show content uses the same Glide poster-plus-thumbnail load and
 * touch-release click as the browse cards.
 */
package com.jalnelin.theme.app.earth.model.show.card;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jalnelin.base.v2.model.card.VtnBaseCardData;
import com.jalnelin.base.v2.model.data.show.VtnShowCardData;
import com.jalnelin.base.v2.model.data.title.VtnTitleCardData;
import com.jalnelin.base.v2.model.data.video.VtnLoadMoreVideoData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

public abstract class VtnWideShowCardRender extends VtnBaseCardRender {

  public VtnWideShowCardRender(Context context) {
    super(context);
  }

  @Override
  protected View getCardView(ViewGroup container_view, VtnWidget vtnWidget) {
    return LayoutInflater.from(mContext)
        .inflate(R.layout.vtn_wide_show_card, container_view, false);
  }

  @Override
  public void renderCardView(View card_view, Object data) {
    // The touch listener fires clicks with this reference, so clicks report the card view that was
    // bound.
    final View mCardView = card_view;

    // Create / Read View Holder
    VtnWideShowCardViewHolder video_wide_view_holder = null;
    // When a recycled view already has a holder, the five findViewById lookups are skipped.
    Object holder = card_view.getTag();
    if (holder instanceof VtnWideShowCardViewHolder) {
      video_wide_view_holder = (VtnWideShowCardViewHolder) card_view.getTag();
    }
    if (video_wide_view_holder == null) {
      video_wide_view_holder = new VtnWideShowCardViewHolder();

      video_wide_view_holder.content_hld = card_view.findViewById(R.id.content_hld);
      video_wide_view_holder.image = card_view.findViewById(R.id.image);
      video_wide_view_holder.title = card_view.findViewById(R.id.title);

      video_wide_view_holder.header_hld = card_view.findViewById(R.id.header_hld);
      video_wide_view_holder.header_text = card_view.findViewById(R.id.header_text);

      card_view.setTag(video_wide_view_holder);
    }

    // Visibility is set on every bind because recycled views may still show the state of their
    // previous data.
    if (data instanceof VtnShowCardData) {
      video_wide_view_holder.content_hld.setVisibility(View.VISIBLE);

      VtnShowCardData mShowCardData = (VtnShowCardData) data;

      // The placeholder shows until an image arrives, and the w150 thumbnail shows while the full
      // poster loads.
      RequestBuilder requestBuilder =
          Glide.with(mContext)
              .load(mShowCardData.getPosterURL())
              .placeholder(com.jalnelin.theme.app.earth.R.drawable.vtn_card_default_16x9);
      requestBuilder
          .thumbnail(Glide.with(mContext).load(mShowCardData.getThumb16x9_w150()))
          .into(video_wide_view_holder.image);

      video_wide_view_holder.title.setText(VtnUtils.formatHTML(mShowCardData.getTitle()));
      // Load-more items get a centred title, and other show cards are left-aligned.
      video_wide_view_holder.title.setGravity(
          data instanceof VtnLoadMoreVideoData ? Gravity.CENTER : Gravity.LEFT);

      // An empty click listener keeps the card clickable so that it receives ACTION_UP events.
      mCardView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
          });

      mCardView.setOnTouchListener(
          new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              boolean onMove = false;
              if (event != null) {
                switch (event.getAction()) {
                  case MotionEvent.ACTION_UP:
                    {
                      // Only a release that VtnUtils.isTouchInside accepts counts as a click, and
                      // every other action leaves onMove false.
                      onMove = VtnUtils.isTouchInside(v, event);
                    }
                    break;
                }
              }

              if (onMove) {
                fireOnVtnCardClicked(mCardView, data);
              }
              // The event is never consumed, so the view's default touch handling still runs.
              return false;
            }
          });
    } else {
      video_wide_view_holder.content_hld.setVisibility(View.GONE);
      // A recycled show card keeps no touch listener of the show it showed before.
      mCardView.setOnTouchListener(null);
    }

    // The header check is independent of the content check. A title card that is not a show card
    // shows only its header, and other non-show data hides both sections.
    if (data instanceof VtnTitleCardData) {

      video_wide_view_holder.header_hld.setVisibility(View.VISIBLE);
      // getTitle is read through the VtnBaseCardData type, and the header text is HTML-formatted
      // like the show title.
      VtnBaseCardData mHeadingCardData = (VtnBaseCardData) data;
      video_wide_view_holder.header_text.setText(VtnUtils.formatHTML(mHeadingCardData.getTitle()));

    } else {
      video_wide_view_holder.header_hld.setVisibility(View.GONE);
    }
  }
}

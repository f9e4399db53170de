/*
 * Binds show card data into a card view that subclasses supply, and turns a touch released on the
 * card into a card click. The renderer caches the image and title views in a holder stored in the
 * view's tag, so recycled views skip the lookups. Glide loads the poster, with a small thumbnail
 * shown first and a default 16x9 drawable as the placeholder. Data that is not a VtnShowCardData
 * leaves the view untouched.
 */
package com.jalnelin.theme.app.earth.model.show.card;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jalnelin.base.v2.model.data.show.VtnShowCardData;
import com.jalnelin.base.v2.model.data.video.VtnLoadMoreVideoData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.card.VtnBaseCardRender;

public abstract class VtnBrowseCardRender extends VtnBaseCardRender {

  public VtnBrowseCardRender(Context context) {
    super(context);
  }

  @Override
  public void renderCardView(View card_view, Object data) {
    if (data instanceof VtnShowCardData) {
      VtnShowCardData mShowCard = (VtnShowCardData) data;

      // Create / Read View Holder
      VtnShowCardViewHolder show_card_view_holder = null;
      // A recycled view already carries its holder in the tag, so findViewById runs only on the
      // first bind.
      Object holder = card_view.getTag();
      if (holder instanceof VtnShowCardViewHolder) {
        show_card_view_holder = (VtnShowCardViewHolder) card_view.getTag();
      }
      if (show_card_view_holder == null) {
        show_card_view_holder = new VtnShowCardViewHolder();
        show_card_view_holder.image = card_view.findViewById(R.id.image);
        show_card_view_holder.title = card_view.findViewById(R.id.title);
        card_view.setTag(show_card_view_holder);
      }

      // The poster request shows the placeholder until something loads, and the w150 thumbnail
      // request fills in while the full poster is still loading.
      RequestBuilder requestBuilder =
          Glide.with(mContext)
              .load(mShowCard.getPosterURL())
              .placeholder(com.jalnelin.theme.app.earth.R.drawable.vtn_card_default_16x9);
      requestBuilder
          .thumbnail(Glide.with(mContext).load(mShowCard.getThumb16x9_w150()))
          .into(show_card_view_holder.image);

      show_card_view_holder.title.setText(VtnUtils.formatHTML(mShowCard.getTitle()));
      // Load-more items get a centred title, and every other show card is left-aligned.
      show_card_view_holder.title.setGravity(
          data instanceof VtnLoadMoreVideoData ? Gravity.CENTER : Gravity.LEFT);

      // An empty click listener still makes the card clickable, so it keeps receiving the touch
      // sequence through ACTION_UP.
      card_view.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
          });

      card_view.setOnTouchListener(
          new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              // Only an ACTION_UP on the card fires the card click.
              boolean onMove = false;
              if (event != null) {
                switch (event.getAction()) {
                  case MotionEvent.ACTION_UP:
                    {
                      // The click counts only if VtnUtils.isTouchInside accepts the release point
                      // for this view.
                      onMove = VtnUtils.isTouchInside(v, event);
                    }
                    break;
                }
              }

              if (onMove) {
                fireOnVtnCardClicked(card_view, data);
              }
              // Returning false leaves the event unconsumed, so the view's normal touch handling,
              // such as pressed state, still runs.
              return false;
            }
          });
    }
  }
}

/*
 * Caches the views of one video detail card, stored as the view's tag, so renderCardView looks
 * them up only once per view. Each of the three cast fields holds a row holder.
 */
package com.jalnelin.theme.app.earth.model.video.videopage.card;

import android.view.View;
import android.widget.TextView;

class VtnVideoDetailCardViewHolder {
  public TextView title;
  public TextView desc;
  public TextView date;

  public View menu_separator;
  public View menu;
  public View menu_hld;
  public View menu_collapse;
  public View menu_feedback;
  public View menu_share;

  public VtnVideoDetailCardCastViewHolder cast_host;
  public VtnVideoDetailCardCastViewHolder cast_producer;
  public VtnVideoDetailCardCastViewHolder cast_director;

}

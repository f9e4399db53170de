/*
 * Caches the list row's image, title, premium tag, show name and time views. They are filled once
 * per inflated row and kept as its tag.
 */
package com.jalnelin.theme.app.earth.model.video.card.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VtnListVideoCardViewHolder {
  public ImageView image;
  public TextView title;
  public View vtn_tag_premium_hld;
  public TextView show;
  public TextView time;
}

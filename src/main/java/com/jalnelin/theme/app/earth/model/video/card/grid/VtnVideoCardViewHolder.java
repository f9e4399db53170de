/*
 * Holds the grid card's image, title, date and premium-tag views, so a card view that was already
 * bound does not repeat findViewById.
 */
package com.jalnelin.theme.app.earth.model.video.card.grid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VtnVideoCardViewHolder {
    public ImageView image;
    public TextView title;
    public TextView date;
    public View vtn_tag_premium_hld;
}

/*
 * Caches a show card's poster image and title views, stored as the card view's tag.
 */
package com.jalnelin.theme.app.earth.model.show.card;

import android.widget.ImageView;
import android.widget.TextView;

class VtnShowCardViewHolder {
    public ImageView image;
    public TextView title;
}

package com.jalnelin.theme.app.earth.model.show.card.grid;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the card's image, title and description views as the card view's tag.
 */
class VtnGridShowCardViewHolder {
    public ImageView image;
    public TextView title;
    public TextView desc;
}

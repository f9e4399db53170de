package com.jalnelin.theme.app.earth.model.show.card.list.l2;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the list card's image, title, description and both episode views as the card view's tag.
 */
class VtnListShowCardL2VH {
    public ImageView image;
    public TextView title;
    public TextView desc;
    public TextView episode_title;
    public TextView episode_count;
}

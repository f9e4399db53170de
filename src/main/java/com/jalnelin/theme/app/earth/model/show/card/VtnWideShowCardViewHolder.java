/*
 * Caches a wide card's header views and content views so that renderCardView can toggle either
 * section without looking them up again.
 */
package com.jalnelin.theme.app.earth.model.show.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VtnWideShowCardViewHolder {
    public View header_hld;
    public TextView header_text;

    public View content_hld;
    public ImageView image;
    public TextView title;
}

/*
 * Caches the card's child views so renderCardView can skip repeated findViewById calls when a view
 * is reused.
 */
package com.jalnelin.theme.app.earth.model.catchup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

class VtnCatchupVideoCardViewHolder {
    public ImageView image;
    public TextView title;
    public TextView time;
    public ViewGroup txtHld;
    public View mask_top_padding;
}

/*
 * Holds a card's image view so that a bound view need not look it up again.
 */
package com.jalnelin.theme.app.earth.model.channel.card;

import android.widget.ImageView;

class VtnChannelCardViewHolder {
    public ImageView image;
}

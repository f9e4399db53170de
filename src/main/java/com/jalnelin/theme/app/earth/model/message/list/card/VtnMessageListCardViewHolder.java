/*
 * Caches a card's subject, time and body views in its view tag.
 */
package com.jalnelin.theme.app.earth.model.message.list.card;

import android.widget.TextView;

class VtnMessageListCardViewHolder {
    public TextView subject;
    public TextView time;
    public TextView body;
}

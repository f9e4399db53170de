package com.jalnelin.theme.app.earth.model.moremenu.card;

import android.widget.TextView;

/**
 * Holds the title view and is cached as the card view's tag.
 */
class VtnMoreMenuLinkCardViewHolder {
    public TextView title;
}

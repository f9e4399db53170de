/*
 * Caches a tag card's child views so each reused card looks them up once.
 */
package com.jalnelin.theme.app.earth.model.search.tags.card;

import android.view.View;
import android.widget.TextView;

class VtnSearchTagViewHolder {

    public TextView header;
    public TextView tag;
    public View mask_top_padding;
}

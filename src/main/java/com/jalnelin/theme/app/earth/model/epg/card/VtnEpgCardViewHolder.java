/*
 * Holds a card's child views so VtnEpgCardRender finds them once and reuses them through the tag.
 */
package com.jalnelin.theme.app.earth.model.epg.card;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

class VtnEpgCardViewHolder {
    public ImageView image;
    public View image_hld;
    public View mask_top_padding;
    public ViewGroup epg_program_hld;
}

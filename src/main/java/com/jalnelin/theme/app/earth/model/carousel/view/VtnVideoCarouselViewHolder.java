/*
 * Holds the pager and dot container of a carousel view and its dot icons, stored in the view's tag
 * so rebinding skips the lookups.
 */
package com.jalnelin.theme.app.earth.model.carousel.view;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.jalnelin.app.view.VtnFontIcon;

import java.util.List;

class VtnVideoCarouselViewHolder {
    public ViewPager vtn_viewpager;
    public ViewGroup vtn_carousel_dots_hld;

    /**
     * Null after clearAllCarouselDots until the first dot is added; indices match pager positions.
     */
    public List<VtnFontIcon> mCarouselDotList;
}

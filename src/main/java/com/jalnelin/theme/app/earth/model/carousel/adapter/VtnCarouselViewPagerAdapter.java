/*
 * A pager adapter for carousels that adds an auto-swipe step on top of the base adapter's items.
 */
package com.jalnelin.theme.app.earth.model.carousel.adapter;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.jalnelin.theme.app.earth.model.layout.viewpager.adapter.VtnBaseViewPagerAdapter;
import com.jalnelin.theme.app.earth.model.layout.viewpager.adapter.VtnBaseViewPagerItem;

import java.util.List;

public class VtnCarouselViewPagerAdapter extends VtnBaseViewPagerAdapter {

    public VtnCarouselViewPagerAdapter(Context context, FragmentManager fragmentManager, List<VtnBaseViewPagerItem> viewPagerItems) {
        super(context, fragmentManager, viewPagerItems);
    }

    /**
     * Moves the pager one page forward with animation and returns to page 0 after the last one;
     * with 3 pages, item 1 goes to 2 and item 2 goes to 0. A null pager or an empty adapter leaves
     * it as it is.
     */
    public void triggerAutoSwipe(ViewPager viewPager) {

        if ( viewPager == null ) {
            return;
        }

        int c = getCount();
        if ( c < 1 ) {
            return;
        }

        // Advance to the next page, wrapping around to the first
        if ( viewPager.getCurrentItem() < c -1 ) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        } else {
            viewPager.setCurrentItem(0, true);
        }

    }

}

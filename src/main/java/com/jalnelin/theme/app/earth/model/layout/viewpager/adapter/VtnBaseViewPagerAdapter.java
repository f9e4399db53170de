/*
 * Serves a list of pager items, where position n gives the nth item's fragment and title.
 */
package com.jalnelin.theme.app.earth.model.layout.viewpager.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * A pager of the fragments of its items, titled by the items.
 */
public class VtnBaseViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * The list is held by reference, not copied, so changes to it need notifyDataSetChanged before
     * the pager sees them.
     */
    private final List<VtnBaseViewPagerItem> items;

    public VtnBaseViewPagerAdapter(Context context, FragmentManager fragmentManager, List<VtnBaseViewPagerItem> items) {
        // Only the visible page's fragment is resumed, and its neighbours stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks only when it holds no fragment for the position, so the item's
        // own instance is reused across visits.
        return items.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getTitle();
    }
}

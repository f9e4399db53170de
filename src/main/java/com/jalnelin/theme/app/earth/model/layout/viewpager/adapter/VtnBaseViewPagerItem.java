package com.jalnelin.theme.app.earth.model.layout.viewpager.adapter;

import androidx.fragment.app.Fragment;

/**
 * One page of a view pager: its title and its fragment.
 */
public class VtnBaseViewPagerItem {

    private String title;
    private Fragment fragment;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}

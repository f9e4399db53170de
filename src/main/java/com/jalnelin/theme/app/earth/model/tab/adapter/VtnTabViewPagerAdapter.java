/*
 * Tab-specific adapter that passes the context, fragment manager and page items straight to its
 * base class. VtnTabHostFragment builds one for a Menu widget and asks it for each tab's fragment
 * by position.
 */
package com.jalnelin.theme.app.earth.model.tab.adapter;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.jalnelin.theme.app.earth.model.layout.viewpager.adapter.VtnBaseViewPagerAdapter;
import com.jalnelin.theme.app.earth.model.layout.viewpager.adapter.VtnBaseViewPagerItem;

import java.util.List;

public class VtnTabViewPagerAdapter extends VtnBaseViewPagerAdapter {
    public VtnTabViewPagerAdapter(Context context, FragmentManager fm, List<VtnBaseViewPagerItem> vtnBaseViewPagerItems) {
        super(context, fm, vtnBaseViewPagerItems);
    }
}

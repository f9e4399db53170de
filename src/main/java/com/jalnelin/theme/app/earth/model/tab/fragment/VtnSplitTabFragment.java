/*
 * Tab host that inflates the split tab layout and commits its pages through getFragmentManager
 * instead of the child fragment manager.
 */
package com.jalnelin.theme.app.earth.model.tab.fragment;

import androidx.fragment.app.FragmentManager;

import com.jalnelin.theme.app.earth.R;

public class VtnSplitTabFragment extends VtnTabHostFragment {

    @Override
    protected int getVtnLayoutResId() {
        return R.layout.vtn_split_tab_host_page;
    }

    @Override
    protected FragmentManager getVtnFragmentManager() {
        return getFragmentManager();
    }
}

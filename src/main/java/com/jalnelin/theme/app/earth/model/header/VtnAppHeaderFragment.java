/*
 * Builds the inherited header and swaps the navigation button's label for the menu icon. A
 * completed tap on that button is forwarded to the host activity if it implements
 * VtnAppHeaderListener.
 */
package com.jalnelin.theme.app.earth.model.header;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.header.callback.VtnAppHeaderListener;
import com.jalnelin.theme.app.earth.model.header.type2.VtnAppHeaderFragmentType2;

/**
 * The default header: the page title and the navigation button, which the host is told of (it
 * opens the side bar).
 */
public class VtnAppHeaderFragment extends VtnAppHeaderFragmentType2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) root.findViewById(R.id.vtn_nav_tv_btn)).setText(R.string.vstr_icon_menu);
        // This is a touch listener, not a click listener. It reports only on ACTION_UP inside the
        // button's bounds, so a finger slid off does nothing. Returning false leaves the event to
        // the view's own handling.
        root.findViewById(R.id.vtn_nav_btn).setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && VtnUtils.isTouchInside(view, event) && getActivity() instanceof VtnAppHeaderListener) {
                ((VtnAppHeaderListener) getActivity()).onVtnNavigationButtonClicked(this);
            }
            return false;
        });
        return root;
    }
}

package com.jalnelin.theme.app.earth.model.header.callback;

import androidx.fragment.app.Fragment;

/**
 * Implemented by the page that hosts a header; told when the header's navigation button is tapped.
 */
public interface VtnAppHeaderListener {
    void onVtnNavigationButtonClicked(Fragment fragment);
}

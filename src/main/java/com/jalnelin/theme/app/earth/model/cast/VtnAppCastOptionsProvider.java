package com.jalnelin.theme.app.earth.model.cast;

import com.jalnelin.theme.app.earth.activity.BaseCastExpandedControlsActivity;

/**
 * The app's cast options, named in the manifest: the expanded controls are
 * BaseCastExpandedControlsActivity.
 */
public class VtnAppCastOptionsProvider extends VtnCastOptionsProvider {

    @Override
    protected String getVtnCastExpandableActivityName() {
        return BaseCastExpandedControlsActivity.class.getName();
    }
}

/*
 * Profile screen limited to signed-in users whose content area is the user-profile fragment
 * layout.
 */
package com.jalnelin.theme.app.earth.model.auth.profile;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.compositeList.BaseCompositeListActivityImpl;

public class BaseUserProfileActivityImpl extends BaseCompositeListActivityImpl {

    @Override
    protected boolean setThisVtnActivityOnlyForAuthUser() {
        return true;
    }

    @Override
    protected View getVtnContentView(ViewGroup vtnContentContainer) {
        // attachToRoot is false, so the container supplies layout params but the returned view is
        // not added to it here.
        return(
                this.getLayoutInflater().inflate(
                        R.layout.vtn_user_profile_fragment_content,
                        vtnContentContainer, false
                )
        );
    }

}

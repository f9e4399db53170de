/*
 * Message detail screen on the composite list activity: it returns true from
 * setThisVtnActivityOnlyForAuthUser and takes its content from the message detail layout.
 */
package com.jalnelin.theme.app.earth.model.message.detail;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.compositeList.BaseCompositeListActivityImpl;

public class BaseMessageDetailActivityImpl extends BaseCompositeListActivityImpl {

    @Override
    protected boolean setThisVtnActivityOnlyForAuthUser() {
        return true;
    }

    @Override
    protected View getVtnContentView(ViewGroup mViewGroup) {
        return getLayoutInflater().inflate(R.layout.vtn_message_detail_fragment_content, mViewGroup, false);
    }
}
